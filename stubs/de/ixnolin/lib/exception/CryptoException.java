// Stand-in for the maker's own library de.ixnolin.lib, which no registry serves: only what this project calls.
package de.ixnolin.lib.exception;

/**
 * Checked failure of a key or password operation.
 */
public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptoException(final String message) {
        super(message);
    }

    public CryptoException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

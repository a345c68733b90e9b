/*
 * Unchecked exception thrown by the protocol parsers when text does not match the expected format.
 */
package de.ixnolin.connectivity.protocol.v1.exception;

public class UnknownMessageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnknownMessageException(final String message) {
        super(message);
    }

}

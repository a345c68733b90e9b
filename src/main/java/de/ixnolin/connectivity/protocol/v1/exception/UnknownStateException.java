/*
 * Unchecked exception that carries only a message text and adds no state of its own.
 */
package de.ixnolin.connectivity.protocol.v1.exception;

public class UnknownStateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnknownStateException(final String message) {
        super(message);
    }

}

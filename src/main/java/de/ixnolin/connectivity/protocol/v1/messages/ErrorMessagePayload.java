package de.ixnolin.connectivity.protocol.v1.messages;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Payload of an ERROR message: the error text after the message type, kept as it is.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ErrorMessagePayload implements Payload {

    private String errorMessage;

    @Override
    public Payload parseMessage(String message) {
        // The whole text after the type is kept, colons included, so "E:anything: at all" prints
        // back unchanged.
        setErrorMessage(message);
        return this;
    }

    @Override
    public String toString() {
        // Null when no text was ever set.
        return errorMessage;
    }

}

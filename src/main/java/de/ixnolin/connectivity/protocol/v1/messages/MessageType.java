/*
 * Message directions, each tied to the one-letter code used on the wire.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

public enum MessageType {
    IN("I"),
    OUT("O"),
    ERROR("E");

    private final String communicationCode;

    MessageType(String communicationCode) {
        this.communicationCode = communicationCode;
    }

    public final String getCommunicationCode() {
        return communicationCode;
    }

    /**
     * Matches codes without regard to case, so "e" gives ERROR. An unknown code returns null.
     */
    public static MessageType fromCode(String code) {
        for (MessageType dir : MessageType.values()) {
            if (dir.communicationCode.equalsIgnoreCase(code)) {
                return dir;
            }
        }
        return null;
    }
}

/*
 * Content kinds of a message payload, each tied to the one-letter code used on the wire.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

public enum ContentType {
    STATE("S"),
    NOTIFICATION("N")
    ;

    private final String contentCode;

    ContentType(String contentCode) {
        this.contentCode = contentCode;
    }

    public final String contentCode() {
        return contentCode;
    }

    /**
     * Matches codes without regard to case, so "n" gives NOTIFICATION. An unknown code returns
     * null, so callers must check for it.
     */
    public static ContentType fromCode(String contentCode) {
        for (ContentType type : ContentType.values()) {
            if (type.contentCode.equalsIgnoreCase(contentCode)) {
                return type;
            }
        }
        return null;
    }
}

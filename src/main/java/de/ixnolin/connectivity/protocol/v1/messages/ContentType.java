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
     * Matches case-insensitively; an unknown code gives null, not an exception.
     */
    public static ContentType fromCode(String contentCode) {
        for (ContentType dir : ContentType.values()) {
            if (dir.contentCode.equalsIgnoreCase(contentCode)) {
                return dir;
            }
        }
        return null;
    }
}

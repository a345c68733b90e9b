package de.ixnolin.connectivity.protocol.v1.messages;

/**
 * Implementation of Notification Body.
 */
public interface NotificationBody {
    /**
     * Parses the text into this instance and returns it; wrong input throws
     * UnknownMessageException.
     */
    NotificationBody parseBody(String body);

}

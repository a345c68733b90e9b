/*
 * Body for notifications without content. Parsing ignores the text and it prints as an empty
 * string.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

public class DefaultBody implements NotificationBody {

    @Override
    public String toString() {
        return "";
    }

    @Override
    public NotificationBody parseBody(final String body) {
        return this;
    }

}

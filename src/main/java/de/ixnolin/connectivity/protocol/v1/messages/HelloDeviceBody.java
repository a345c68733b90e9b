/*
 * Keeps a hello notification body as an opaque proof-of-ownership token string.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class HelloDeviceBody implements NotificationBody {

    /**
     * "." does not match line breaks, so a body with a newline throws. Any single-line text is
     * kept, the empty string included.
     */
    private static final String regexNotification = "(.*)";
    private static final Pattern pattern = Pattern.compile(regexNotification);
    private String proofOfOwnershipToken;

    @Override
    public NotificationBody parseBody(final String body) {
        if (body.matches(regexNotification)) {
            Matcher matcher = pattern.matcher(body);
            matcher.find();
            proofOfOwnershipToken = matcher.group(1);
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }
        return this;
    }

    @Override
    public String toString() {
        // Null until a body has been parsed or passed to the constructor.
        return proofOfOwnershipToken;
    }

}

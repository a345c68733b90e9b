/*
 * Holds the body of an OTA request notification and converts it to and from a colon-separated
 * string of update reason, firmware version, size, SHA-1 hex checksum and URL. parseBody hands the
 * string to parseMessage, which fills this instance in place and returns it. toString writes the
 * fields back in the same order.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles the OTA-Request body of a {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationMessageContent}
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.ProtocolMessage} and {@link de.ixnolin.connectivity.protocol.v1.messages.Payload}
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class OtaRequestNotificationContent implements NotificationBody {

    private long sizeInBytes;
    private String sha1ChecksumHex;
    private String firmwareUrl;
    private String firmwareVersion;
    private UpdateReason updateReason;

    private static final String regexNotificationContent = "(\\w+):(\\w+):([0-9]*):([A-Fa-f0-9]*):(.*)";
    private static final Pattern pattern = Pattern.compile(regexNotificationContent);

    private OtaRequestNotificationContent parseMessage(String message) {
        if (message.matches(regexNotificationContent)) {
            Matcher matcher = pattern.matcher(message);
            // String.matches does not touch this matcher, so find must run before any group is
            // read.
            matcher.find();
            // A reason outside UpdateReason makes valueOf throw IllegalArgumentException, not
            // UnknownMessageException.
            this.updateReason = UpdateReason.valueOf(matcher.group(1));
            this.firmwareVersion = matcher.group(2);
            // An empty size passes the pattern, but Long.parseLong then throws
            // NumberFormatException.
            this.sizeInBytes = Long.parseLong(matcher.group(3));
            this.sha1ChecksumHex = matcher.group(4);
            this.firmwareUrl = matcher.group(5);
            return this;
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }

    }

    @Override
    public String toString() {
        return this.updateReason.toString() + ":"
                + this.firmwareVersion + ":"
                + this.sizeInBytes + ":"
                + this.sha1ChecksumHex + ":"
                + this.firmwareUrl;
    }

    /**
     *
     * @param body The body-string which will be parsed to that {@link NotificationBody}.
     * @return {@link OtaRequestNotificationContent} with the values of the body-string.
     */
    @Override
    public NotificationBody parseBody(String body) {
        return parseMessage(body);
    }
}

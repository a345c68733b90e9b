package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles the OTA-Response body of a {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationMessageContent}
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.ProtocolMessage} and {@link de.ixnolin.connectivity.protocol.v1.messages.Payload}
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class OtaResponseNotificationContent implements NotificationBody {

    private UpdateState updateState;

    /**
     * The response body is a single word with no colons, for example "SUCCESS".
     */
    private static final String regexNotificationContent = "(\\w+)";
    private static final Pattern pattern = Pattern.compile(regexNotificationContent);

    private OtaResponseNotificationContent parseMessage(String message) {
        // A null body from a bare "OTA_RESPONSE" throws NullPointerException here rather than
        // UnknownMessageException.
        if (message.matches(regexNotificationContent)) {
            Matcher matcher = pattern.matcher(message);
            matcher.find();

            // Any word that is not an UpdateState constant throws IllegalArgumentException instead
            // of UnknownMessageException.
            this.updateState = UpdateState.valueOf(matcher.group(1));
            return this;
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }

    }

    @Override
    public String toString() {
        // This throws NullPointerException if called before a successful parse, because
        // updateState is still null.
        return this.updateState.toString();
    }

    /**
     * {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationBody} has a method to parse the given String
     * to its {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationBody} object.
     *
     * @param body String which will be parsed to the {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationBody}
     * @return {@link de.ixnolin.connectivity.protocol.v1.messages.OtaResponseNotificationContent}
     * object containing the values of the parsed String.
     */
    @Override
    public NotificationBody parseBody(String body) {
        return parseMessage(body);
    }
}

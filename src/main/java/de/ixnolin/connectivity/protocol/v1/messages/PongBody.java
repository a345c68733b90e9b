package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles the Pong body of a {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationMessageContent}
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.ProtocolMessage} and {@link de.ixnolin.connectivity.protocol.v1.messages.Payload}
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PongBody implements NotificationBody {

    /**
     * The body is result:elapsed, for example "OK:42". The regex lists the same three names as
     * PingResult, so valueOf cannot fail here.
     */
    private static final String regexNotification = "(OK|HB|TIMEOUT):(\\d+)";
    private static final Pattern pattern = Pattern.compile(regexNotification);

    private PingResult pingResult;
    private long timeElapsed;

    /**
     * Returns this {@link PongBody}.
     * Sets the parsed {@link PingResult} and the time elapsed by the ping request.
     *
     * @param body The body-string which will be parsed to a {@link NotificationBody} object.
     *
     * @return {@link PongBody} object which contains the parsed {@link PingResult} and the time elapsed by the ping request.
     */
    @Override
    public NotificationBody parseBody(String body) {
        // A null body, produced by a bare "PONG" message, makes matches throw
        // NullPointerException.
        if (body.matches(regexNotification)) {
            Matcher matcher = pattern.matcher(body);
            matcher.find();
            this.pingResult = PingResult.valueOf(matcher.group(1));
            // A run of digits too long for a long still passes the regex but throws
            // NumberFormatException.
            this.timeElapsed = Long.parseLong(matcher.group(2));
            return this;
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }
    }

    @Override
    public String toString() {
        return pingResult.toString() + ":" + timeElapsed;
    }
}

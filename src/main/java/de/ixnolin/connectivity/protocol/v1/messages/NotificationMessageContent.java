package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles the content of a Notification Message.
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.ProtocolMessage} and {@link de.ixnolin.connectivity.protocol.v1.messages.Payload}
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class NotificationMessageContent implements Content {

    /**
     * Group 1 is the type name made of word characters, and group 3 is everything after the first
     * colon, so a body may itself contain colons.
     */
    private static final String regexNotification = "(\\w+)(:(.*))?";
    private static final Pattern pattern = Pattern.compile(regexNotification);
    private NotificationType type;
    private NotificationBody body;


    /**
     * Tries to parse the given String to the {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationBody}
     * If possible a {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationMessageContent} will
     * be returned which contains an notification-body based on the given {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationType}
     *
     * @param content The String which will be parsed.
     * @return Returns a {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationMessageContent}
     * which contains values based on the content string.
     * @throws UnknownMessageException Gets thrown if the given String does not match to any other NotificationType
     */
    @Override
    public Content parseContent(String content) {
        // matches() demands that the whole string fit the pattern. The find() below then fills the
        // groups from that same full match.
        if (content.matches(regexNotification)) {
            Matcher matcher = pattern.matcher(content);
            matcher.find();
            // valueOf throws IllegalArgumentException for a name that is not a NotificationType,
            // so an unknown word never reaches the default branch.
            this.setType(NotificationType.valueOf(matcher.group(1)));
            switch (this.type) {
                case PING:
                    this.body = new DefaultBody();
                    break;
                case PONG:
                    this.body = new PongBody();
                    break;
                case OTA_REQUEST:
                    this.body = new OtaRequestNotificationContent();
                    break;
                case OTA_RESPONSE:
                    this.body = new OtaResponseNotificationContent();
                    break;
                case LOG:
                    this.body = new LogBody();
                    break;
                case CONFIG:
                    this.body = new ConfigBody();
                    break;
                case BOOT:
                    this.body = new BootBody();
                    break;
                case HELLO_DEVICE:
                    this.body = new HelloDeviceBody();
                    break;
                case DEEPSLEEP:
                    this.body = new DeepsleepBody();
                    break;
                // WARNING, ERROR and INFO pass valueOf but have no body class, so they end up
                // here.
                default:
                    throw new UnknownMessageException("Message type not supported.");
            }
            // With no colon in the input, group 3 is null and the body's parseBody receives null.
            // "PING:" instead passes an empty string.
            this.body.parseBody(matcher.group(3));

            return this;
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }

    }

    /**
     * Returns a string representation of the {@link NotificationMessageContent} object.
     *
     * @return String containing the {@link NotificationType} and the string representation of the
     * {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationBody} of the message object.
     */
    @Override
    public String toString() {
        // An empty body string is left out so that a type without content prints bare, as "PING"
        // rather than "PING:".
        if (this.body == null || "".equals(this.body.toString())) {
            return this.type.toString();
        } else {
            return this.type.toString() + ":" + this.body.toString();
        }
    }
}

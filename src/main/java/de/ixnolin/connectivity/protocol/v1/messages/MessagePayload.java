/*
 * Parses the part after the direction code, "<timestamp>:<N|S>:<content>". The digits are
 * converted to an Instant through DeviceTimeUtil, and the content letter picks
 * NotificationMessageContent or StateContent. The chosen content then parses the rest. toString
 * rebuilds the same three-part form.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.base.DeviceTimeUtil;
import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Implementation of the message payload.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class MessagePayload implements Payload {

    /**
     * The timestamp must be plain digits and the content code an uppercase N or S. The content
     * group takes the rest of the line, colons included.
     */
    private static final String REGEX_PAYLOAD = "(\\d+):(N|S):(.*)";
    private static final Pattern pattern = Pattern.compile(REGEX_PAYLOAD);
    private Instant timestamp;
    private ContentType contentType;
    private Content content;

    @Override
    public Payload parseMessage(String message) {
        if (message.matches(REGEX_PAYLOAD)) {
            Matcher matcher = pattern.matcher(message);
            matcher.find();
            // More digits than a long can hold throws NumberFormatException.
            setTimestamp(DeviceTimeUtil.deviceTimestampToInstant(Long.parseLong(matcher.group(1))));
            // The regex allows only N or S, so fromCode returns a value here and the switch in
            // parseContent gets a known type.
            setContentType(ContentType.fromCode(matcher.group(2)));
            parseContent(contentType,matcher.group(3));
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }
        return this;
    }

    /**
     * Stores the new content in the field before parsing it, so the field is already replaced if
     * the content parse throws.
     */
    private Content parseContent(ContentType contentType, String content) {
        switch (contentType) {
            case NOTIFICATION:
                this.content = new NotificationMessageContent();
                break;
            case STATE:
                this.content = new StateContent();
                break;
            default:
                throw new UnknownMessageException("Message type not supported.");
        }
        this.content.parseContent(content);
        return this.content;
    }

    @Override
    public String toString() {
        // Fills a missing timestamp with the current time and keeps it, so later calls render the
        // same value.
        timestamp = timestamp == null ? Instant.now() : timestamp;
        return DeviceTimeUtil.instantToDeviceTimestamp(timestamp).toString()  + ":" + contentType.contentCode() + ":" + content.toString();
    }

}

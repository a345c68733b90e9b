/*
 * Parses a log notification body into subject, level and message text. toString puts them back
 * together in the same order.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * regexp = (D|\d+):(DEBUG|INFO|WARN|ERROR):(.*)
 *
 * Implementation of Notification Log Body. Format: [subject]:[log level]:[log message]
 *
 * <p>Subject can be D for device or an interface number.
 *
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class LogBody implements NotificationBody {

    /**
     * The level must be uppercase. The message group takes the rest of the line, so "D:INFO:a:b"
     * gives subject "D", INFO and message "a:b". A body with a line break does not match.
     */
    private static final String regexNotificationContent = "(D|\\d+):(DEBUG|INFO|WARN|ERROR):(.*)";
    private static final Pattern pattern = Pattern.compile(regexNotificationContent);
    String subject;
    NotificationLogLevel level;
    String message;

    @Override
    public NotificationBody parseBody(final String body) {
        if (body.matches(regexNotificationContent)) {
            Matcher matcher = pattern.matcher(body);
            matcher.find();
            subject = matcher.group(1);
            // The regex allows only the four constant names, so valueOf cannot fail here.
            level = NotificationLogLevel.valueOf(matcher.group(2));
            message = matcher.group(3);
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }
        return this;
    }

    @Override
    public String toString() {
        // Fails on an unparsed instance, because level is null until set.
        return subject + ":" + level.toString() + ":" + message;
    }

}

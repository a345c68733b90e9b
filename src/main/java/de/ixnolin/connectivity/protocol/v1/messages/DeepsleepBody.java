/*
 * Parses a deep-sleep notification body made only of decimal digits into a duration in seconds. It
 * prints the number back unchanged.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class DeepsleepBody implements NotificationBody {

    /**
     * Digits only, so a sign, a decimal point or an empty body is rejected.
     */
    private static final String regexNotification = "(\\d+)";
    private static final Pattern pattern = Pattern.compile(regexNotification);
    private Integer deepsleepInSeconds;

    @Override
    public NotificationBody parseBody(final String body) {
        if (body.matches(regexNotification)) {
            Matcher matcher = pattern.matcher(body);
            matcher.find();
            // The regex allows any length, so a value above 2147483647, such as "3000000000",
            // throws NumberFormatException rather than UnknownMessageException.
            deepsleepInSeconds = Integer.valueOf(matcher.group(1));
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }
        return this;
    }

    @Override
    public String toString() {
        // Requires a parsed or set value; a new instance has a null duration.
        return deepsleepInSeconds.toString();
    }

}

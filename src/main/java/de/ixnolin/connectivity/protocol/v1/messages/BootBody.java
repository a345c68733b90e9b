/*
 * Parses the text of a boot notification into a BootReason. A null or empty body and a missing
 * reason all give OTHER, and any other unknown text throws.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Implementation of Boot Body.
 */
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class BootBody implements NotificationBody {

    /**
     * Builds the pattern from the enum names, such as "(REGULAR|DEEPSLEEP|…|OTHER)?". A new
     * BootReason constant is therefore accepted with no further change, and the trailing "?" lets
     * the empty string match.
     */
    private static final String regexNotification = ("(" + Arrays.stream(BootReason.values())
            .map(Objects::toString).collect(Collectors.joining("|")) + ")" + "?");
    private static final Pattern pattern = Pattern.compile(regexNotification);
    private BootReason bootReason = BootReason.OTHER;

    @Override
    public NotificationBody parseBody(final String body) {
        // A null body counts as OTHER instead of failing, unlike the other notification bodies.
        if (body == null) {
            bootReason = BootReason.OTHER;
        } else if (body.matches(regexNotification)) {
            Matcher matcher = pattern.matcher(body);
            if (matcher.find()) {
                // the reason is optional, an empty body means OTHER
                bootReason = matcher.group(1) != null ? BootReason.valueOf(matcher.group(1)) : BootReason.OTHER;
            }
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }
        return this;
    }

    @Override
    public String toString() {
        // Prints the enum name, so parseBody can read the output back.
        return bootReason != null ? bootReason.toString() : "";
    }

}

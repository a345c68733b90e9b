package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles the content of a State Message.
 * See {@link ProtocolMessage} and {@link de.ixnolin.connectivity.protocol.v1.messages.Payload}
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class StateContent implements Content {

    /**
     * Either "D" for the device or an item number, followed by a status code and, optionally,
     * type:value. For example "3:20:INT:5" or "D:20". The value may contain colons.
     */
    private static final String REGEX_ITEM_STATE = "(D|\\d+):(\\d+)(:(\\w+):(.*))?";
    private static final Pattern pattern = Pattern.compile(REGEX_ITEM_STATE);

    // if isDevice is true, the item-values will not be set
    boolean isDevice = false;
    /**
     * The default of 20 applies only until a parse overwrites it.
     */
    Integer statusCode = 20;
    Integer itemNumber;
    // if hasState is false, the datatype and the state-value will not be set
    boolean hasState = false;
    // enum
    ItemType dataType;
    // state value as described in the type enum
    String stateString;

    /**
     * Tries to parse the given string into an {@link StateContent}-object.
     * If the given string does not match any known pattern an {@link UnknownMessageException} will be thrown.
     *
     * @param s String that is to parse.
     * @return {@link StateContent}-object
     * @throws UnknownMessageException String could not be parsed
     */
    @Override
    public Content parseContent(String s) {

        if (s.matches(REGEX_ITEM_STATE)) {
            Matcher matcher = pattern.matcher(s);
            matcher.find();
            // For the device, itemNumber stays null, and toString depends on isDevice to avoid
            // unboxing it.
            if (matcher.group(1).equals("D")) {
                this.isDevice = true;
            } else {
                // An item number longer than the int range passes the regex but throws
                // NumberFormatException.
                this.itemNumber = Integer.parseInt(matcher.group(1));
            }
            this.statusCode = Integer.parseInt(matcher.group(2));
            // Group 3 is null only when the whole optional type:value tail is absent.
            if (matcher.group(3) != null) {
                this.hasState = true;
                // An unknown type word throws IllegalArgumentException, not
                // UnknownMessageException.
                this.dataType = ItemType.valueOf(matcher.group(4));
                this.stateString = matcher.group(5);
            }
            return this;
        } else {
            throw new UnknownMessageException("Message could not be parsed correctly");
        }

    }

    /**
     * @return String representation of this {@link StateContent}
     */
    @Override
    public String toString() {
        // This fails with NullPointerException when isDevice is false and no item number was ever
        // set.
        String itemOrDevice = this.isDevice ? "D" : Integer.toString(this.itemNumber);
        if (this.hasState) {
            return itemOrDevice + ":" + this.statusCode + ":" + this.dataType.toString() + ":" + this.stateString;
        } else {
            return itemOrDevice + ":" + this.statusCode;
        }

    }
}

/*
 * Parses and renders whole device messages. fromMessage accepts only "V1:<uuid>:<I|O|E>:<rest>",
 * and the direction code picks the payload class that parses the rest. toString renders the V1
 * form, or the form without a prefix when the version is V0. equals and hashCode both compare by
 * that rendered text.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceMessageTo {

    /**
     * Defaults to V0, so a message built by hand with no setVersion prints without the "V1:"
     * prefix.
     */
    private String version = ProtocolVersion.V0.name();
    private UUID deviceId;
    private MessageType messageType;
    private Payload payload;

    /**
     * Only lowercase hex is accepted for the UUID, and the direction letter must be uppercase. The
     * last group takes the rest of the text, colons included.
     */
    private static final String regexGeneralV1 =
            "(V1):([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}):(I|O|E):(.*)";
    private static final Pattern patternV1 = Pattern.compile(regexGeneralV1);

    public static DeviceMessageTo fromMessage(String message) throws UnknownMessageException {
        if (message.matches(regexGeneralV1)) {
            DeviceMessageTo deviceMessage = new DeviceMessageTo();
            Matcher matcher = patternV1.matcher(message);
            // matches() already checked the whole text, so find() succeeds and the groups are
            // filled.
            matcher.find();
            deviceMessage.setVersion(matcher.group(1));
            deviceMessage.setDeviceId(UUID.fromString(matcher.group(2)));
            // The regex allows only I, O or E, so fromCode cannot return null here.
            deviceMessage.setMessageType(MessageType.fromCode(matcher.group(3)));
            String remainder = matcher.group(4);
            return parsePayloadV1(deviceMessage, remainder);
        }

        throw new UnknownMessageException("Message could not be parsed correctly");
    }

    private static DeviceMessageTo parsePayloadV1(DeviceMessageTo deviceMessage, String remainder) {
        Payload payload;
        // IN and OUT share MessagePayload and ERROR uses ErrorMessagePayload. Payload parse errors
        // pass to the caller of fromMessage.
        switch (deviceMessage.messageType) {
            case IN:
                payload = new MessagePayload();
                break;
            case OUT:
                payload = new MessagePayload();
                break;
            case ERROR:
                payload = new ErrorMessagePayload();
                break;
            default:
                throw new UnknownMessageException("Message type not supported.");
        }

        payload.parseMessage(remainder);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }

    @Override
    public String toString() {
        // Compared by name, so any version text other than "V0" is printed as V1.
        if (version.equals(ProtocolVersion.V0.name())) {
            return deviceId.toString() + ":" + messageType.getCommunicationCode() + ":" + payload.toString();
        }
        return ProtocolVersion.V1.name() + ":" + deviceId.toString() + ":" + messageType.getCommunicationCode() + ":"
                + payload.toString();
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof DeviceMessageTo)) {
            return false;
        }
        // Two messages are equal when their rendered text matches. Rendering a MessagePayload with
        // no timestamp stores the current time in it, so this call can change the payload.
        return toString().equals(object.toString());
    }

    @Override
    public int hashCode() {
        // Uses the same rendered text as equals, which keeps the two consistent.
        return toString().hashCode();
    }


    public String getVersion() {
        return version;
    }


    public UUID getDeviceId() {
        return deviceId;
    }


    public MessageType getMessageType() {
        return messageType;
    }


    public Payload getPayload() {
        return payload;
    }


    public void setVersion(final String version) {
        this.version = version;
    }


    public void setDeviceId(final UUID deviceId) {
        this.deviceId = deviceId;
    }


    public void setMessageType(final MessageType messageType) {
        this.messageType = messageType;
    }


    public void setPayload(final Payload payload) {
        this.payload = payload;
    }


    public DeviceMessageTo(final String version, final UUID deviceId, final MessageType messageType,
            final Payload payload) {
        super();
        this.version = version;
        this.deviceId = deviceId;
        this.messageType = messageType;
        this.payload = payload;
    }


    public DeviceMessageTo() {
        super();
    }

}

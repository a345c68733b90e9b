package de.ixnolin.connectivity.base;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.ixnolin.connectivity.protocol.v1.messages.BootBody;
import de.ixnolin.connectivity.protocol.v1.messages.BootReason;
import de.ixnolin.connectivity.protocol.v1.messages.ConfigBody;
import de.ixnolin.connectivity.protocol.v1.messages.ContentType;
import de.ixnolin.connectivity.protocol.v1.messages.DeepsleepBody;
import de.ixnolin.connectivity.protocol.v1.messages.DefaultBody;
import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;
import de.ixnolin.connectivity.protocol.v1.messages.HelloDeviceBody;
import de.ixnolin.connectivity.protocol.v1.messages.ItemType;
import de.ixnolin.connectivity.protocol.v1.messages.LogBody;
import de.ixnolin.connectivity.protocol.v1.messages.MessagePayload;
import de.ixnolin.connectivity.protocol.v1.messages.MessageType;
import de.ixnolin.connectivity.protocol.v1.messages.NotificationBody;
import de.ixnolin.connectivity.protocol.v1.messages.NotificationLogLevel;
import de.ixnolin.connectivity.protocol.v1.messages.NotificationMessageContent;
import de.ixnolin.connectivity.protocol.v1.messages.NotificationType;
import de.ixnolin.connectivity.protocol.v1.messages.ProtocolVersion;
import de.ixnolin.connectivity.protocol.v1.messages.StateContent;

import java.time.Instant;
import java.util.UUID;

import org.springframework.util.Assert;

/**
 * Utility to build simple {@link DeviceMessageTo}s. This could be used to support simple client implementations where
 * the full set of potential information does not have to be explictly considered.
 *
 */
public class MessageUtil {


    /**
     * Shared mapper, used only for reading and writing trees in getFullConfigJson.
     */
    private static final ObjectMapper mapper = new ObjectMapper();


    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing the device's overall state.
     *
     * @param messageType  Defines message type.
     * @param deviceId     Id of the device.
     * @param lastChanged  Timestamp of last state change.
     * @param dataType     Datatype of the value.
     * @param stateString  Device's state data.
     * @return The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildDeviceStateMessage(MessageType messageType, UUID deviceId, Instant lastChanged,
                                                          ItemType dataType, String stateString) {

        DeviceMessageTo deviceMessage = buildWithHeader(ProtocolVersion.V1.name(), deviceId, messageType);

        // First flag true marks state for the whole device; the item variant below passes false
        // and a pin instead.
        StateContent content = new StateContent(true, 20, null, true, dataType, stateString);
        MessagePayload payload = buildStatePayload(lastChanged, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }


    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing a single item's state.
     *
     * @param messageType   Defines message type.
     * @param deviceId      ID of the device.
     * @param pin           Pin number of item which changed.
     * @param lastChanged   Time Stamp of changed state.
     * @param dataType      Data type of the item.
     * @param stateString   Items state data.
     * @return  The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildDeviceMessageForItem(MessageType messageType, UUID deviceId, Integer pin,
                                                            Instant lastChanged, ItemType dataType, String stateString) {
        DeviceMessageTo deviceMessage = buildWithHeader(ProtocolVersion.V1.name(), deviceId, messageType);

        // Same values as the device-level state, except the first flag is false and a pin
        // identifies the item.
        StateContent content = new StateContent(false, 20, pin, true, dataType, stateString);
        MessagePayload payload = buildStatePayload(lastChanged, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }


    /**
     * Shared by both state builders so the payload content type is always STATE for them.
     */
    private static MessagePayload buildStatePayload(Instant lastChanged, StateContent content) {
        MessagePayload messagePayload = new MessagePayload();
        messagePayload.setTimestamp(lastChanged);
        messagePayload.setContentType(ContentType.STATE);
        messagePayload.setContent(content);
        return messagePayload;
    }


    /**
     * Fills in only the header; the payload has to be set by the caller before the message is
     * complete.
     */
    private static DeviceMessageTo buildWithHeader(String protocolVersion, UUID deviceId, MessageType messageType) {
        DeviceMessageTo deviceMessage = new DeviceMessageTo();
        deviceMessage.setVersion(protocolVersion);
        deviceMessage.setDeviceId(deviceId);
        deviceMessage.setMessageType(messageType);
        return deviceMessage;

    }


    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing a PING Notification for request or response.
     *
     * @param messageType   Defines message type.
     * @param deviceId      ID of the device.
     * @param timestamp     Time Stamp for request or response.
     * @return The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildDeviceMessageForPing(MessageType messageType, UUID deviceId, Instant timestamp) {
        DeviceMessageTo deviceMessage = new DeviceMessageTo();
        deviceMessage.setVersion(ProtocolVersion.V1.name());
        deviceMessage.setDeviceId(deviceId);
        deviceMessage.setMessageType(messageType);
        NotificationBody ping = new DefaultBody();
        NotificationMessageContent content = new NotificationMessageContent(NotificationType.PING, ping);
        MessagePayload payload = new MessagePayload(timestamp, ContentType.NOTIFICATION, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }


    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing a DEEP_SLEEP Notification.
     *
     * @param messageType    Defines message type.
     * @param deviceId       ID of the device.
     * @param timestamp      Time Stamp for request or response.
     * @param sleepInSeconds Time period for the device to sleep.
     * @return The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildDeepSleepMessage(MessageType messageType, UUID deviceId, Instant timestamp,
                                                        Integer sleepInSeconds) {
        DeviceMessageTo deviceMessage = new DeviceMessageTo();
        deviceMessage.setVersion(ProtocolVersion.V1.name());
        deviceMessage.setDeviceId(deviceId);
        deviceMessage.setMessageType(messageType);
        NotificationBody deepSleep = new DeepsleepBody(sleepInSeconds);
        NotificationMessageContent content = new NotificationMessageContent(NotificationType.DEEPSLEEP, deepSleep);
        MessagePayload payload = new MessagePayload(timestamp, ContentType.NOTIFICATION, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }


    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing a HELLO_DEVICE Notification.
     *
     * @param deviceId       ID of the device.
     * @param timestamp      Time Stamp for request or response.
     * @param proofOfOwnershipToken Proof fo ownership Token.
     * @return The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildHelloDeviceMessage(UUID deviceId, Instant timestamp,
                                                          String proofOfOwnershipToken) {
        DeviceMessageTo deviceMessage = new DeviceMessageTo();
        deviceMessage.setVersion(ProtocolVersion.V1.name());
        deviceMessage.setDeviceId(deviceId);
        // Hello messages are always IN, boot and log messages always OUT; the caller cannot choose
        // the direction.
        deviceMessage.setMessageType(MessageType.IN);
        NotificationBody helloDevice = new HelloDeviceBody(proofOfOwnershipToken);
        NotificationMessageContent content = new NotificationMessageContent(NotificationType.HELLO_DEVICE, helloDevice);
        MessagePayload payload = new MessagePayload(timestamp, ContentType.NOTIFICATION, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }


    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing a BOOT Notification.
     *
     * @param deviceId          ID of the device.
     * @param timestamp         Time Stamp for request or response.
     * @param bootReason        Reason for the boot message. {@link BootReason}
     * @return The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildBootMessage(UUID deviceId, Instant timestamp,
                                                   BootReason bootReason) {
        DeviceMessageTo deviceMessage = new DeviceMessageTo();
        deviceMessage.setVersion(ProtocolVersion.V1.name());
        deviceMessage.setDeviceId(deviceId);
        deviceMessage.setMessageType(MessageType.OUT);
        NotificationBody bootBody = new BootBody(bootReason);
        NotificationMessageContent content = new NotificationMessageContent(NotificationType.BOOT, bootBody);
        MessagePayload payload = new MessagePayload(timestamp, ContentType.NOTIFICATION, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }


    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing a LOG Notification.
     *
     * @param deviceId      ID of the device.
     * @param timestamp     Time Stamp for request or response.
     * @param subject       Subject of the Log.
     * @param logLevel      Log {@link NotificationLogLevel}
     * @param message       Detailed log message.
     * @return The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildLogMessage(UUID deviceId, Instant timestamp, String subject,
                                                  NotificationLogLevel logLevel, String message) {
        DeviceMessageTo deviceMessage = new DeviceMessageTo();
        deviceMessage.setVersion(ProtocolVersion.V1.name());
        deviceMessage.setDeviceId(deviceId);
        deviceMessage.setMessageType(MessageType.OUT);
        NotificationBody logBody = new LogBody(subject, logLevel, message);
        NotificationMessageContent content = new NotificationMessageContent(NotificationType.LOG, logBody);
        MessagePayload payload = new MessagePayload(timestamp, ContentType.NOTIFICATION, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }


    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing a ConfigBody Notification.
     * The field 'config' should be given as a json path expression e.g. "$.pins[?(@.id==4)].comment"
     *
     * @param deviceId      ID of the device.
     * @param timestamp     Time Stamp for request or response.
     * @return The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildConfigRequest(UUID deviceId, Instant timestamp, String jsonPathExpression) {
        Assert.notNull(jsonPathExpression, "A json path expression must be given.");
        Assert.notNull(deviceId, "Device id must be given.");
        // Unlike the other notification builders, a null timestamp is replaced with the current
        // time rather than kept.
        if (timestamp == null) {
            timestamp = Instant.now();
        }
        DeviceMessageTo deviceMessage = new DeviceMessageTo();
        deviceMessage.setVersion(ProtocolVersion.V1.name());
        deviceMessage.setDeviceId(deviceId);
        deviceMessage.setMessageType(MessageType.IN);
        // The json path expression is carried in the same ConfigBody type that config patches use;
        // only the content tells them apart.
        NotificationBody config = new ConfigBody(jsonPathExpression);
        NotificationMessageContent content = new NotificationMessageContent(NotificationType.CONFIG, config);
        MessagePayload payload = new MessagePayload(timestamp, ContentType.NOTIFICATION, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }

    /**
     *
     * Packs config, driver code and firmwareInfo as as json string.
     * At least one of them should be != null.
     */
    public static String getFullConfigJson(String configJson, String driverCode, String firmwareInfo)
            throws JsonProcessingException {
        // Empty strings pass this check but are then skipped, so three empty arguments yield "{}".
        Assert.isTrue(configJson != null || driverCode != null || firmwareInfo != null,
                "Either config, driver or firmwareInfo object have to be given.");
        ObjectNode fullConfig = mapper.createObjectNode();
        if (configJson != null && !configJson.isEmpty()) {
            // config and firmwareInfo have to be valid JSON and are embedded as nested objects;
            // readTree throws JsonProcessingException otherwise.
            JsonNode configNode = mapper.readTree(configJson);
            fullConfig.set("config", configNode);
        }
        if (driverCode != null && !driverCode.isEmpty()) {
            // Driver code is stored as a plain string value, not parsed, so it need not be JSON.
            fullConfig.put("driver", driverCode);
        }
        if (firmwareInfo != null && !firmwareInfo.isEmpty()) {
            JsonNode firmwareInfoNode = mapper.readTree(firmwareInfo);
            fullConfig.set("firmwareInfo", firmwareInfoNode);
        }
        return mapper.writeValueAsString(fullConfig);
    }

    /**
     * Build new {@link DeviceMessageTo} with given parameters.
     * Containing a ConfigBody Notification.
     * The field 'config' should contain a patch to update the configuration of the device.
     *
     * Expects a patch as json patch string.
     *
     * e.g. "[{ "op": "replace", "path":"/wifi/ssid", "value": "mywifi" }]"
     *
     * @param messageType   Defines message type, IN if null.
     * @param deviceId      ID of the device.
     * @param timestamp     Time Stamp for request or response.
     * @return The {@link DeviceMessageTo}
     */
    public static DeviceMessageTo buildDeviceMessageForConfigChange(MessageType messageType, UUID deviceId, Instant timestamp, String configJsonPatch) {
        // The patch is only checked for null and is not parsed or validated here.
        Assert.notNull(configJsonPatch, "A patch must be given.");
        Assert.notNull(deviceId, "Device id must be given.");
        if (timestamp == null) {
            timestamp = Instant.now();
        }
        // Defaults to IN, matching buildConfigRequest; an explicit OUT is kept as given.
        if (messageType == null) {
            messageType = MessageType.IN;
        }
        DeviceMessageTo deviceMessage = new DeviceMessageTo();
        deviceMessage.setVersion(ProtocolVersion.V1.name());
        deviceMessage.setDeviceId(deviceId);
        deviceMessage.setMessageType(messageType);
        NotificationBody config = new ConfigBody(configJsonPatch);
        NotificationMessageContent content = new NotificationMessageContent(NotificationType.CONFIG, config);
        MessagePayload payload = new MessagePayload(timestamp, ContentType.NOTIFICATION, content);
        deviceMessage.setPayload(payload);
        return deviceMessage;
    }
}

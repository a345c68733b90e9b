/*
 * Pins the V1 wire text "V1:<id>:<direction>:<timestamp>:<kind>:..." produced by the MessageUtil
 * builders. It checks that every notification, state and error form prints back unchanged after
 * parsing, and that parsed parts land in their typed objects. It also checks that each kind of
 * malformed text throws UnknownMessageException.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.ixnolin.connectivity.base.DeviceTimeUtil;
import de.ixnolin.connectivity.base.MessageUtil;
import de.ixnolin.connectivity.protocol.v1.exception.UnknownMessageException;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DeviceMessageToTest {

    private static final String ID = "0f8fad5b-d9cb-469f-a165-70867728950e";
    private static final UUID DEVICE = UUID.fromString(ID);
    /**
     * Device time 1000, so every built message shows "1000" as its timestamp.
     */
    private static final Instant T = DeviceTimeUtil.deviceTimestampToInstant(1000L);

    @Test
    void buildersGiveWireTextThatParsesBackToAnEqualMessage() {
        // Map keys depend on DeviceMessageTo's equals and hashCode; two equal messages here would
        // make Map.of throw.
        Map<DeviceMessageTo, String> expected = Map.of(
                MessageUtil.buildDeviceStateMessage(MessageType.OUT, DEVICE, T, ItemType.INT, "5"), "O:1000:S:D:20:INT:5",
                MessageUtil.buildDeviceMessageForItem(MessageType.IN, DEVICE, 3, T, ItemType.GPS, "1.5:2.5"), "I:1000:S:3:20:GPS:1.5:2.5",
                MessageUtil.buildDeviceMessageForPing(MessageType.IN, DEVICE, T), "I:1000:N:PING",
                MessageUtil.buildDeepSleepMessage(MessageType.IN, DEVICE, T, 60), "I:1000:N:DEEPSLEEP:60",
                MessageUtil.buildHelloDeviceMessage(DEVICE, T, "token"), "I:1000:N:HELLO_DEVICE:token",
                MessageUtil.buildBootMessage(DEVICE, T, BootReason.CONNECTION_LOSS), "O:1000:N:BOOT:CONNECTION_LOSS",
                MessageUtil.buildLogMessage(DEVICE, T, "D", NotificationLogLevel.WARN, "low: battery"), "O:1000:N:LOG:D:WARN:low: battery",
                MessageUtil.buildConfigRequest(DEVICE, T, "$.wifi.ssid"), "I:1000:N:CONFIG:$.wifi.ssid",
                MessageUtil.buildDeviceMessageForConfigChange(null, DEVICE, T, "[{\"op\":\"remove\",\"path\":\"/a\"}]"),
                "I:1000:N:CONFIG:[{\"op\":\"remove\",\"path\":\"/a\"}]");
        expected.forEach((message, text) -> {
            // toString adds the "V1:" prefix and the lower-case id in front of each expected text.
            assertEquals("V1:" + ID + ":" + text, message.toString());
            // Parsing the printed text must give back an equal message, so building and parsing
            // agree.
            assertEquals(message, DeviceMessageTo.fromMessage(message.toString()));
        });
    }

    /**
     * Text after the body keyword is kept whole, colons included, as the error text "anything: at
     * all" shows.
     */
    @ParameterizedTest
    @ValueSource(strings = {"I:5:N:PING", "O:5:N:PONG:TIMEOUT:42", "I:5:N:OTA_REQUEST:UPDATE:v2:1024:a1b2:http://h/f.bin",
            "O:5:N:OTA_RESPONSE:NEWER_VERSION", "O:5:N:LOG:7:DEBUG:x", "I:5:N:CONFIG:{\"config\":{\"a\":1}}",
            "O:5:N:BOOT:REGULAR", "I:5:N:HELLO_DEVICE:abc", "I:5:N:DEEPSLEEP:0", "O:5:S:D:40", "O:5:S:12:20:BOOLEAN:true",
            "E:anything: at all"})
    void everyBodyAndStateFormParsesAndPrintsBackUnchanged(String rest) {
        String text = "V1:" + ID + ":" + rest;
        assertEquals(text, DeviceMessageTo.fromMessage(text).toString());
    }

    @Test
    void parsedPartsLandInTheirTypes() {
        // PONG with result HB and elapsed time 7, sent outbound.
        DeviceMessageTo message = DeviceMessageTo.fromMessage("V1:" + ID + ":O:5:N:PONG:HB:7");
        assertEquals(DEVICE, message.getDeviceId());
        assertEquals(MessageType.OUT, message.getMessageType());
        // The casts trace where the body sits: payload, then notification content, then body.
        PongBody pong = (PongBody) ((NotificationMessageContent) ((MessagePayload) message.getPayload()).getContent()).getBody();
        assertEquals(PingResult.HB, pong.getPingResult());
        assertEquals(7, pong.getTimeElapsed());
        // An "E" kind gives an ErrorMessagePayload instead of a MessagePayload.
        assertInstanceOf(ErrorMessagePayload.class, DeviceMessageTo.fromMessage("V1:" + ID + ":E:boom").getPayload());
    }

    /**
     * Rejected, in order: wrong version; upper-case id; unknown direction; missing timestamp;
     * unknown kind; unknown notification; unknown pong result; negative sleep; unknown log level;
     * non-JSON config; unknown boot reason; a state item that is neither a number nor "D".
     */
    @ParameterizedTest
    @ValueSource(strings = {"V2:" + ID + ":I:5:N:PING", "V1:0F8FAD5B-D9CB-469F-A165-70867728950E:I:5:N:PING", "V1:" + ID + ":X:5:N:PING",
            "V1:" + ID + ":I:N:PING", "V1:" + ID + ":I:5:Q:PING", "V1:" + ID + ":I:5:N:WARNING",
            "V1:" + ID + ":I:5:N:PONG:LATE:1", "V1:" + ID + ":I:5:N:DEEPSLEEP:-1", "V1:" + ID + ":I:5:N:LOG:D:TRACE:x",
            "V1:" + ID + ":I:5:N:CONFIG:not json", "V1:" + ID + ":I:5:N:BOOT:REBOOT", "V1:" + ID + ":O:5:S:X:20"})
    void malformedTextThrows(String text) {
        assertThrows(UnknownMessageException.class, () -> DeviceMessageTo.fromMessage(text));
    }
}

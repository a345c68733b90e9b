/*
 * A device program built on the MqttFacade singleton. A single Configuration object gives both the
 * identity (device id as user name, key marked symmetric) and the connection settings. main
 * initialises the facade with the device's two inbound topics and a printing consumer, then
 * connects. It publishes a BOOT and a LOG message only inside the connect-completion callback,
 * then blocks on standard input and disconnects.
 */
package de.ixnolin.example;

import de.ixnolin.connectivity.api.MqttFacade;
import de.ixnolin.connectivity.api.MqttQos;
import de.ixnolin.connectivity.base.MessageUtil;
import de.ixnolin.connectivity.configuration.ClientConfiguration;
import de.ixnolin.connectivity.configuration.ConnectionSettings;
import de.ixnolin.connectivity.protocol.v1.messages.BootReason;
import de.ixnolin.connectivity.protocol.v1.messages.NotificationLogLevel;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A device program: connects to the broker, says it booted, logs a line, prints what it receives, and
 * disconnects when a line is entered or its input ends.
 *
 * <p>Arguments: broker URL, device id, Base64 AES key.
 */
public class DeviceExample {

    /**
     * Serves as both the client configuration and its own ConnectionSettings, so the three
     * command-line values live in one object.
     */
    static class Configuration extends ClientConfiguration implements ConnectionSettings {
        private final String brokerUrl;
        private final UUID deviceId;
        private final String keyBase64;

        Configuration(String brokerUrl, UUID deviceId, String keyBase64) {
            this.brokerUrl = brokerUrl;
            this.deviceId = deviceId;
            this.keyBase64 = keyBase64;
        }

        @Override
        public UUID getDeviceId() {
            return deviceId;
        }

        @Override
        public String getUserName() {
            return deviceId.toString();
        }

        @Override
        public boolean isSymmetricIdentity() {
            // Marks the key as symmetric; in ClientConfigurationTest the same flag with a 16-byte
            // key yields a 24-character password.
            return true;
        }

        @Override
        public String getKeyBase64() {
            return keyBase64;
        }

        @Override
        public ConnectionSettings getConnectionSettings() {
            return this;
        }

        @Override
        public String brokerUrl() {
            return brokerUrl;
        }

        @Override
        public boolean isAutomaticReconnect() {
            // Lets the client reconnect by itself after a lost connection, rather than leaving
            // that to this program.
            return true;
        }

        @Override
        public int getMaxInflightMessages() {
            // Caps the number of unacknowledged messages in flight at once at 10.
            return 10;
        }
    }

    public static void main(String[] args) throws Exception {
        // Argument order is broker URL, device id, Base64 key; a missing or malformed id throws
        // here, before any connection is made.
        UUID deviceId = UUID.fromString(args[1]);
        MqttFacade facade = MqttFacade.getInstance();
        // Subscribes only to this device's "/in" and "/config/in" topics, and the consumer prints
        // each message received on them.
        facade.init(new Configuration(args[0], deviceId, args[2]),
                List.of(deviceId + "/in", deviceId + "/config/in"),
                message -> System.out.println("Received " + message));

        // Both publishes sit in the completion callback, so nothing is sent before the connection
        // is up.
        facade.connect(() -> {
            try {
                // QoS 1 and not retained; the runnable prints once the broker confirms delivery.
                facade.publishMessage(MessageUtil.buildBootMessage(deviceId, Instant.now(), BootReason.REGULAR),
                        MqttQos.QOS_AT_LEAST_ONCE, false, () -> System.out.println("Delivered the BOOT message"), null);
                facade.publishMessage(MessageUtil.buildLogMessage(deviceId, Instant.now(), "D", NotificationLogLevel.INFO,
                        "example started"), MqttQos.QOS_AT_LEAST_ONCE, false, () -> System.out.println("Delivered the LOG message"), null);
            } catch (MqttException e) {
                // A publish failure is only printed; main keeps waiting for input either way.
                e.printStackTrace();
            }
        });

        System.out.println("Running; enter a line to stop.");
        // read() returns after one byte or at end of input (returning -1), so pressing Enter or
        // closing the input both lead to the disconnect.
        System.in.read();
        facade.disconnect();
    }
}

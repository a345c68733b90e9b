/*
 * Integration test against a local Mosquitto broker. The singleton facade acts as the device and
 * publishes, while a second facade subscribed to the device's topic wildcard puts what it receives
 * into a queue. A latch waits for both connections, and the first publish is retried until the
 * subscription is active. The test then shows that a message that is no V1 text is dropped without
 * holding up the one after it. Finally both facades disconnect and are polled until they report
 * disconnected.
 */
package de.ixnolin.connectivity.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixnolin.connectivity.base.MessageUtil;
import de.ixnolin.connectivity.configuration.ClientConfigurationTest.Configuration;
import de.ixnolin.connectivity.configuration.ConnectionSettings;
import de.ixnolin.connectivity.protocol.v1.messages.BootReason;
import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;
import de.ixnolin.connectivity.protocol.v1.messages.MessageType;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static de.ixnolin.connectivity.configuration.ClientConfigurationTest.aesKey;

/**
 * Needs Mosquitto on 127.0.0.1:1883.
 */
class MqttFacadeTest {

    /**
     * The record components are named after the ConnectionSettings methods, so the generated
     * accessors implement the interface.
     */
    record Settings(String brokerUrl, boolean isAutomaticReconnect, int getMaxInflightMessages) implements ConnectionSettings {
    }

    private static final Settings SETTINGS = new Settings("tcp://127.0.0.1:1883", true, 10);

    @Test
    void aDeviceMessageReachesTheFacadeSubscribedToItsTopics() throws Exception {
        UUID device = UUID.randomUUID();
        MqttFacade deviceFacade = MqttFacade.getInstance();
        // A separate instance next to the singleton, so two clients with different device ids
        // share the broker.
        MqttFacade listenerFacade = new MqttFacade();
        assertFalse(listenerFacade.isConnected());

        BlockingQueue<DeviceMessageTo> received = new LinkedBlockingQueue<>();
        // Null topics and consumer: this facade only publishes.
        deviceFacade.init(new Configuration(device, true, aesKey(), SETTINGS), null, null);
        // "/#" matches every topic under the device id, whatever the message kind.
        listenerFacade.init(new Configuration(UUID.randomUUID(), true, aesKey(), SETTINGS), List.of(device + "/#"), received::add);
        // Counts down once per facade, so await succeeds only after both connections complete.
        CountDownLatch connected = new CountDownLatch(2);
        listenerFacade.connect(connected::countDown, Throwable::printStackTrace);
        deviceFacade.connect(connected::countDown);
        assertTrue(connected.await(10, TimeUnit.SECONDS));

        // The subscription is made once the connection completes, so the first messages may come before it.
        DeviceMessageTo boot = MessageUtil.buildBootMessage(device, Instant.now(), BootReason.REGULAR);
        CountDownLatch delivered = new CountDownLatch(1);
        DeviceMessageTo first = null;
        // Up to 50 tries of 200 ms each, about 10 s in all. Boots published before the
        // subscription are lost, but later retries can still arrive after the first one is taken.
        for (int tries = 0; first == null && tries < 50; tries++) {
            deviceFacade.publishMessage(boot, MqttQos.QOS_EXACTLY_ONCE, false, delivered::countDown, null);
            first = received.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(boot, first);
        // One delivery confirmation among the repeated publishes is enough to open this latch.
        assertTrue(delivered.await(5, TimeUnit.SECONDS));

        // A text that is no V1 message reaches no consumer; the message after it still does.
        DeviceMessageTo notV1 = new DeviceMessageTo();
        notV1.setDeviceId(device);
        notV1.setMessageType(MessageType.OUT);
        notV1.setPayload(boot.getPayload());
        DeviceMessageTo ping = MessageUtil.buildDeviceMessageForPing(MessageType.OUT, device, Instant.now());
        // Published at QoS 1 with no delivery callbacks; the listener is expected to skip it, so
        // it never appears in the queue.
        deviceFacade.publishMessage(notV1, MqttQos.QOS_AT_LEAST_ONCE, false);
        deviceFacade.publishMessage(ping, MqttQos.QOS_AT_LEAST_ONCE, false);
        DeviceMessageTo next;
        // Drains leftover BOOT copies from the retry loop until the PING shows up; any other
        // message, or five seconds with nothing, fails the test.
        do {
            next = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(next);
            assertTrue(next.equals(boot) || next.equals(ping), next::toString);
        } while (!next.equals(ping));

        deviceFacade.disconnect();
        listenerFacade.disconnect();
        // Disconnecting may finish asynchronously, so the test polls up to 50 times 100 ms before
        // asserting.
        for (int tries = 0; (deviceFacade.isConnected() || listenerFacade.isConnected()) && tries < 50; tries++) {
            Thread.sleep(100);
        }
        assertFalse(deviceFacade.isConnected());
        assertFalse(listenerFacade.isConnected());
    }
}

/*
 * Handles Paho MQTT client events. After each completed connect or reconnect it subscribes the
 * shared client to every configured topic filter at exactly-once QoS. Each arriving payload is
 * decoded as UTF-8 text, parsed into a DeviceMessageTo and handed to the consumer. Lost
 * connections are logged at debug or error level depending on the reconnect flag. The client,
 * filters, flag and consumer are fixed at construction, and any parse or consumer failure is
 * logged rather than thrown back to the client.
 */
package de.ixnolin.connectivity.connection;

import de.ixnolin.connectivity.api.MqttQos;
import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttCallbackImpl implements MqttCallbackExtended {
    private static final Logger log = LoggerFactory.getLogger(MqttCallbackImpl.class);

    /**
     * Boxed flag that connectionLost unboxes, so it must be non-null.
     */
    private final Boolean automaticReconnect;
    private final IMqttAsyncClient mqttClient;
    private final List<String> topicFilters;

    private final Consumer<DeviceMessageTo> messageConsumer;

    public MqttCallbackImpl(IMqttAsyncClient mqttClient, List<String> topicFilters, Boolean automaticReconnect, Consumer<DeviceMessageTo> messageConsumer) {
        this.mqttClient = mqttClient;
        this.automaticReconnect = automaticReconnect;
        this.topicFilters = topicFilters;
        this.messageConsumer = messageConsumer;
    }

    @Override
    public void connectionLost(Throwable throwable) {
        if (automaticReconnect) {
            log.debug("Connection to MQTT Broker lost. Since automatic reconnect is activated, this should not cause any problems.", throwable);
        } else {
            log.error("Connection to MQTT Broker lost. Since automatic reconnect is not activated, you need to restart in order to connect to the mqtt broker.", throwable);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        // With no consumer the message is dropped after a warning, before any decoding or parsing
        // happens.
        if (messageConsumer == null) {
            log.warn("Message arrived but no consumer defined to handle it.");
            return;
        }

        try {
            // Decoded as UTF-8, the charset that MqttFacade publishes with.
            String message = new String(mqttMessage.getPayload(), StandardCharsets.UTF_8);
            log.trace("Received message: {}", message);

            // Throws UnknownMessageException for text outside the V1 format; the catch below logs
            // it and drops only this message.
            DeviceMessageTo deviceMessage = DeviceMessageTo.fromMessage(message);

            // Runs on the thread that calls messageArrived, so a slow consumer delays delivery of
            // the messages that follow.
            messageConsumer.accept(deviceMessage);
        } catch (Exception e) {
            log.warn("Exception while processing incoming message.", e);
        }
    }

    /**
     * Left empty on purpose: publish completions need no handling here.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    /**
     * Paho calls this on the first connect and on every reconnect, so the subscriptions are
     * renewed each time the connection returns.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // A null or empty filter list leaves the client connected but subscribed to nothing.
        if (topicFilters == null || topicFilters.isEmpty()) {
            log.warn("No topic filters set.");
            return;
        }

        log.info("Subscribing to topic(s).");

        try {

            for (String topicFilter : topicFilters) {
                // The topic filter is also passed as the token's user context, so each listener's
                // log line names the filter it belongs to.
                mqttClient.subscribe(topicFilter, MqttQos.QOS_EXACTLY_ONCE.getQos(), topicFilter, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        log.info("Subscribed successfully to topic(s) {}.", asyncActionToken.getUserContext());
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        log.warn("Subscription to topic(s) {} failed.", asyncActionToken.getUserContext());
                    }
                });
            }
        } catch (MqttException e) {
            log.warn("MQTT Subscription failed!", e);
        }
    }
}

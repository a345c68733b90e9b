package de.ixnolin.connectivity.api;

import de.ixnolin.connectivity.configuration.ClientConfiguration;
import de.ixnolin.connectivity.connection.MqttCallbackImpl;
import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Facade to interact with the MQTT Server.
 */
public class MqttFacade {
    private static final Logger log = LoggerFactory.getLogger(MqttFacade.class);
    /**
     * Eagerly created single shared instance; every caller of getInstance shares one client and
     * one set of connect options, so a second init replaces both.
     */
    private static final MqttFacade INSTANCE = new MqttFacade();
    /**
     * Null until init runs; every method except isConnected dereferences it without a check and
     * fails with a NullPointerException if init was skipped.
     */
    private IMqttAsyncClient mqttClient;

    private MqttConnectOptions connectOptions;


    /**
     * Initializes the mqtt client and sets up the incoming {@link DeviceMessageTo} handling.
     * It is necessary to call this method before connecting to the server.
     * @param configuration the configuration of the client.
     * @param topicFilters a list containing the topic filters. A topic filter can be a "normal" topic but can also include a wildcard which can be one of the following:
     *     - "+": Wildcard that matches exactly one level of topic. The wildcard must occupy an entire level of the topic.
     *     - "#": Wildcard that matches all remaining levels of the topic (can only be used to indicate the final level).
     * @param messageConsumer defines a {@link Consumer} which is called if a new {@link DeviceMessageTo} arrives on the client.
     * @throws MqttException Signals that an MQTT exception has occurred.
     */
    public void init(ClientConfiguration configuration, List<String> topicFilters, Consumer<DeviceMessageTo> messageConsumer) throws MqttException {
        log.info("Creating MQTT Client.");
        try {
            // The device id doubles as the MQTT client id, so two processes using the same device
            // id will keep taking over each other's session on the broker.
            mqttClient = new MqttAsyncClient(configuration.getConnectionSettings().brokerUrl(),
                    configuration.getDeviceId().toString());
        } catch (MqttException e) {
            log.error("Cannot create MQTT Client", e);
            throw e;
        }

        // Missing filters or consumer only produce a warning; the client is still created and can
        // publish, it just handles no incoming messages.
        if (topicFilters == null || messageConsumer == null) {
            log.warn("No topicFilters or messageConsumer has been configured so no incoming messages are handled. If this is not intended, make sure to use proper setting for topicFilters and messageConsumer.");
        }
        // The callback must be registered before connect so that subscriptions and reconnect
        // handling are in place when the first connection completes.
        mqttClient.setCallback(new MqttCallbackImpl(mqttClient, topicFilters, configuration.getConnectionSettings().isAutomaticReconnect(), messageConsumer));

        // Default option
        connectOptions = new MqttConnectOptions();
        connectOptions.setAutomaticReconnect(configuration.getConnectionSettings().isAutomaticReconnect());
        // getPassword must not return null here, since toCharArray is called on it directly.
        connectOptions.setPassword(configuration.getPassword().toCharArray());
        connectOptions.setUserName(configuration.getUserName());
        // A persistent session lets the broker keep subscriptions and queued QoS 1 and 2 messages
        // for this client id across reconnects.
        connectOptions.setCleanSession(false);
        connectOptions.setMaxInflight(configuration.getConnectionSettings().getMaxInflightMessages());
    }


    /**
     * Async methods to connect the client to the server defined in the Mqtt Client url ("brokerUrl").
     * When subscriptions for topics are configured in {@link #init(ClientConfiguration, List, Consumer)} the client will try to subscribe to those topics as soon as the connection has been established successful.
     * This methods calls the optional callback when the connection has been established successful.
     * If the asynchronous connection attempt fails, the process exits with status 1.
     *
     * @param optionalConnectCallback is called on connection success.
     * @throws MqttException Signals that an MQTT exception has occurred.
     */
    public void connect(Runnable optionalConnectCallback) throws MqttException {
        // Without an explicit failure callback, a failed asynchronous connect terminates the whole
        // JVM with status 1, not just this client.
        connect(optionalConnectCallback, throwable -> System.exit(1));
    }

    /**
     * Async methods to connect the client to the server defined in the Mqtt Client url ("brokerUrl").
     * When subscriptions for topics are configured in {@link #init(ClientConfiguration, List, Consumer)} the client will try to subscribe to those topics as soon as the connection has been established successful.
     * This methods calls the optional callback when the connection has been established successful.
     * When the connection fails, it calls the optionalFailureCallback. If this callback is null the failure is only logged.
     *
     * @param optionalConnectCallback is called on connection success.
     * @param optionalFailureCallback is called with the cause on connection failure.
     * @throws MqttException Signals that an MQTT exception has occurred.
     */
    public void connect(Runnable optionalConnectCallback, Consumer<Throwable> optionalFailureCallback) throws MqttException {
        log.info("Connecting to {}.", mqttClient.getServerURI());

        try {
            // The server URI is passed as the user context, which is why the success and failure
            // logs can print it from the token.
            mqttClient.connect(connectOptions, mqttClient.getServerURI(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    log.info("Successfully connected to {}.", iMqttToken.getUserContext());
                    if (optionalConnectCallback != null) {
                        optionalConnectCallback.run();
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    // A null failure callback means the error is only logged and the caller gets
                    // no signal; exceptions thrown synchronously by connect are still rethrown
                    // below.
                    log.error("Could not connect to {}.", iMqttToken.getUserContext(), throwable);
                    if (optionalFailureCallback != null) {
                        optionalFailureCallback.accept(throwable);
                    }
                }
            });
        } catch (MqttException e) {
            log.error("Could not connect to {}", mqttClient.getServerURI(), e);
            throw e;
        }
    }


    /**
     * Method to check if client is connected to the server.
     * @return true if client is connected.
     */
    public boolean isConnected() {
        // Only this method tolerates a missing init; it reports false instead of throwing.
        if (mqttClient == null) {
            log.warn("Client not initialized. Call init first.");
            return false;
        }

        return mqttClient.isConnected();
    }


    /**
     * Sends the given message asynchronously to the predefined topic (deviceId/messageType, deviceId).
     * Make sure to call {@link #init(ClientConfiguration, List, Consumer)} before sending messages.
     * Also make sure to connect the client successfully to the broker by calling {@link #connect(Runnable)} or {@link #connect(Runnable, Consumer)}.
     *
     * @param message defines the {@link DeviceMessageTo} to send.
     * @param qos defines the quality of service level to use.
     * @param retained defines if the message should be retained by the broker.
     * @param optionalOnSuccessCallback is called when sending the message was successful.
     * @param optionalFailureCallback is called when sending the message was not successful.
     * @throws MqttException Signals that an MQTT exception has occurred.
     */
    public void publishMessage(DeviceMessageTo message, MqttQos qos, boolean retained, Runnable optionalOnSuccessCallback,
                               Runnable optionalFailureCallback) throws MqttException {
        // The payload is whatever toString of the message yields, encoded as UTF-8 once for both
        // publishes.
        final byte[] messageBytes = message.toString().getBytes(StandardCharsets.UTF_8);
        try {
            // First copy goes to "<deviceId>/<messageType in lower case>", e.g. "<uuid>/out" for
            // MessageType.OUT.
            mqttClient.publish(message.getDeviceId().toString() + "/"
                            + message.getMessageType().name().toLowerCase(), messageBytes, qos.getQos(), retained,
                            message.getDeviceId().toString(),
                            new IMqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken iMqttToken) {
                                    log.trace("Delivered message {}", iMqttToken.getUserContext());
                                    if (optionalOnSuccessCallback != null) {
                                        optionalOnSuccessCallback.run();
                                    }
                                }

                                @Override
                                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                    log.debug("Failed to deliver message {}", iMqttToken.getUserContext());
                                    if (optionalFailureCallback != null) {
                                        optionalFailureCallback.run();
                                    }
                                }
                            });

            // Second copy of the same bytes goes to the bare "<deviceId>" topic, so each call
            // publishes twice and the callbacks below can run twice, once per delivery.
            mqttClient.publish(message.getDeviceId().toString(), messageBytes, qos.getQos(), retained,
                            message.getDeviceId().toString(),
                            new IMqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken iMqttToken) {
                                    log.trace("Delivered message {}", iMqttToken.getUserContext());
                                    if (optionalOnSuccessCallback != null) {
                                        optionalOnSuccessCallback.run();
                                    }
                                }

                                @Override
                                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                    log.debug("Failed to deliver message {}", iMqttToken.getUserContext());
                                    if (optionalFailureCallback != null) {
                                        optionalFailureCallback.run();
                                    }
                                }
                            });

        } catch (MqttException e) {
            // If the first publish throws, the second one is never attempted; if the second
            // throws, the first may already be in flight.
            log.debug("Could not publish message", e);
            throw e;
        }
    }


    /**
     * Sends the given message asynchronously to the predefined topic (deviceId/messageType, deviceId).
     * Make sure to call {@link #init(ClientConfiguration, List, Consumer)} before sending messages.
     * Also make sure to connect the client successfully to the broker by calling {@link #connect(Runnable)} or {@link #connect(Runnable, Consumer)}.
     *
     * @param message defines the {@link DeviceMessageTo} to send.
     * @param qos defines the quality of service level to use.
     * @param retained defines if the message should be retained by the broker.
     * @throws MqttException Signals that an MQTT exception has occurred.
     */
    public void publishMessage(DeviceMessageTo message, MqttQos qos, boolean retained) throws MqttException {
        this.publishMessage(message, qos, retained, null, null);
    }


    /**
     * Disconnects the client.
     */
    public void disconnect() throws MqttException {
        log.info("Disconnecting MQTT client.");
        try {
            // Allows up to 30 milliseconds of quiesce time for in-flight work before the
            // disconnect proceeds.
            mqttClient.disconnect(30, new IMqttActionListener() {
                // SneakyThrows lets close and the forced disconnect throw the checked
                // MqttException from inside the listener, which has no throws clause.
                @SneakyThrows
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    log.info("Disconnected.");
                    mqttClient.close();
                }

                @SneakyThrows
                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    try {
                        // A failed graceful disconnect falls back to a forced one so close can
                        // still run on the client.
                        mqttClient.disconnectForcibly();
                        log.info("Disconnected.");
                        mqttClient.close();
                    } catch (MqttException e) {
                        log.error("Force disconnect failed.", e);
                        throw e;
                    }
                }
            });
        } catch (MqttException e) {
            // Reached only when disconnect throws synchronously; the same forced fallback runs
            // here, and its failure is rethrown to the caller.
            log.warn("Problems disconnecting. Trying force disconnect.", e);
            try {
                mqttClient.disconnectForcibly();
                log.info("Disconnected.");
                mqttClient.close();
            } catch (MqttException mqttException) {
                log.error("Force disconnect failed.", mqttException);
                throw mqttException;
            }

        }
    }


    /**
     * Singleton pattern
     * @return an instance of this {@link MqttFacade}.
     */
    public static MqttFacade getInstance() {
        return INSTANCE;
    }

}

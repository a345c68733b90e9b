/*
 * Publishes device messages to the configured exchange through a RabbitTemplate, choosing a
 * per-device routing key from the device id and the payload's content. Config notifications go to
 * a separate key, so they can be routed apart from other traffic for the same device.
 */
package de.ixnolin.connectivity.springamqp.api;

import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;
import de.ixnolin.connectivity.protocol.v1.messages.MessagePayload;
import de.ixnolin.connectivity.protocol.v1.messages.NotificationMessageContent;
import de.ixnolin.connectivity.protocol.v1.messages.NotificationType;
import de.ixnolin.connectivity.springamqp.configuration.AmqpConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Service;

@Service
public class AmqpFacade {
    private static final Logger log = LoggerFactory.getLogger(AmqpFacade.class);

    private final AmqpConfiguration amqpConfiguration;
    private final RabbitTemplate rabbitTemplate;

    public AmqpFacade(RabbitTemplate rabbitTemplate, AmqpConfiguration amqpConfiguration) {
        log.info("Initializing the AMQP Facade.");

        this.rabbitTemplate = rabbitTemplate;
        this.amqpConfiguration = amqpConfiguration;
    }

    /**
     * Sends a message to the given device on its 'in' queue, or on its 'config.in' queue
     * for config notifications.
     *
     * @param message the message to send
     */
    public void send(DeviceMessageTo message) {
        // Default key, e.g. device id d1 gives "d1.in".
        String routingKey = String.format("%s.in", message.getDeviceId());

        // Each cast runs only after the instanceof check before it has passed. Any other payload,
        // content or notification type keeps the default key.
        if (message.getPayload() instanceof MessagePayload
                && ((MessagePayload) message.getPayload()).getContent() instanceof NotificationMessageContent
                && ((NotificationMessageContent) ((MessagePayload) message.getPayload()).getContent())
                .getType().equals(NotificationType.CONFIG)) {
            // For the same device d1 this gives "d1.config.in".
            routingKey = String.format("%s.config.in", message.getDeviceId());
        }

        // The exchange name is read from the configuration on every send. The template's message
        // converter turns the message object into the body.
        rabbitTemplate.convertAndSend(amqpConfiguration.getExchange(), routingKey, message);
    }
}

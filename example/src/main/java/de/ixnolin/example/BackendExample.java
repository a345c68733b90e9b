/*
 * A Spring Boot backend that scans the spring-amqp connectivity package and binds an auto-deleting
 * queue to the configured exchange with a wildcard key. Every device message therefore reaches a
 * consumer that prints it. On startup an ApplicationRunner sends a PING and a JSON Patch config
 * change to the device whose UUID is the first program argument.
 */
package de.ixnolin.example;

import de.ixnolin.connectivity.base.MessageUtil;
import de.ixnolin.connectivity.protocol.v1.messages.MessageType;
import de.ixnolin.connectivity.springamqp.api.AmqpFacade;
import de.ixnolin.connectivity.springamqp.api.DeviceMessageConsumer;

import java.time.Instant;
import java.util.UUID;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * A backend: receives every device message on the exchange and prints it, and on start sends a PING and a
 * config change to the device whose id is its argument.
 */
@SpringBootApplication(scanBasePackages = "de.ixnolin.connectivity.springamqp")
public class BackendExample {

    public static void main(String[] args) {
        SpringApplication.run(BackendExample.class, args);
    }

    @Bean
    Queue queue(@Value("${de.ixnolin.connectivity.amqp.queue}") String queue) {
        // Non-durable, non-exclusive and auto-delete, so the broker removes the queue once its
        // last consumer goes away.
        return new Queue(queue, false, false, true);
    }

    @Bean
    Binding binding(Queue queue, @Value("${de.ixnolin.connectivity.amqp.exchange}") String exchange) {
        // On a topic exchange "#" matches every routing key, so messages of all devices and all
        // kinds land in this queue.
        return new Binding(queue.getName(), Binding.DestinationType.QUEUE, exchange, "#", null);
    }

    @Bean
    DeviceMessageConsumer consumer() {
        return message -> System.out.println("Received " + message);
    }

    @Bean
    ApplicationRunner sendToDevice(AmqpFacade amqpFacade) {
        return arguments -> {
            // Startup fails if the first argument is missing (ArrayIndexOutOfBoundsException) or
            // is no UUID text (IllegalArgumentException).
            UUID deviceId = UUID.fromString(arguments.getSourceArgs()[0]);
            amqpFacade.send(MessageUtil.buildDeviceMessageForPing(MessageType.IN, deviceId, Instant.now()));
            // The patch array replaces /wifi/ssid; ConfigBodyTest shows that text of this shape is
            // classed as a JSON Patch.
            amqpFacade.send(MessageUtil.buildDeviceMessageForConfigChange(null, deviceId, null,
                    "[{\"op\":\"replace\",\"path\":\"/wifi/ssid\",\"value\":\"mywifi\"}]"));
        };
    }
}

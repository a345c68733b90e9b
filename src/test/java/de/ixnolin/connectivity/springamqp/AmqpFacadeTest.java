/*
 * Spring Boot test against a local RabbitMQ using the amq.topic exchange. The Backend context
 * scans the facade's package, gives a consumer that collects into a static queue, and binds the
 * test queue under only two keys. The messages that arrive therefore show which routing key
 * AmqpFacade chose. A raw message sent under the wrong device's key shows the consumer never gets
 * it.
 */
package de.ixnolin.connectivity.springamqp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixnolin.connectivity.base.MessageUtil;
import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;
import de.ixnolin.connectivity.protocol.v1.messages.MessageType;
import de.ixnolin.connectivity.springamqp.api.AmqpFacade;
import de.ixnolin.connectivity.springamqp.api.DeviceMessageConsumer;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

/**
 * Needs RabbitMQ on 127.0.0.1:5672. The queue takes only config messages of device A and other messages of
 * device B, so what arrives shows the routing key it was sent with.
 */
@SpringBootTest(properties = {
        "de.ixnolin.connectivity.amqp.exchange=amq.topic",
        "de.ixnolin.connectivity.amqp.queue=connectivity-test",
        "spring.rabbitmq.listener.simple.default-requeue-rejected=false"})
class AmqpFacadeTest {

    // Fresh ids each run, so leftovers from earlier runs can't match these bindings.
    private static final UUID A = UUID.randomUUID();
    private static final UUID B = UUID.randomUUID();
    // Static, so the consumer bean that Spring creates and the test methods share one queue.
    private static final BlockingQueue<DeviceMessageTo> RECEIVED = new LinkedBlockingQueue<>();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @ComponentScan("de.ixnolin.connectivity.springamqp")
    static class Backend {
        @Bean
        DeviceMessageConsumer consumer() {
            return RECEIVED::add;
        }

        @Bean
        Queue queue() {
            // Non-durable and auto-delete, so the queue goes away once the test's consumer
            // disconnects.
            return new Queue("connectivity-test", false, false, true);
        }

        @Bean
        Binding configOfA() {
            // Only config messages of A pass; A's other messages have no binding.
            return new Binding("connectivity-test", Binding.DestinationType.QUEUE, "amq.topic", A + ".config.in", null);
        }

        @Bean
        Binding inOfB() {
            return new Binding("connectivity-test", Binding.DestinationType.QUEUE, "amq.topic", B + ".in", null);
        }
    }

    @Autowired
    private AmqpFacade amqpFacade;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Test
    void sentMessagesAreRoutedByKindAndReachTheConsumer() throws Exception {
        DeviceMessageTo configOfA = MessageUtil.buildConfigRequest(A, Instant.now(), "$.wifi");
        amqpFacade.send(configOfA);
        assertEquals(configOfA, RECEIVED.poll(10, TimeUnit.SECONDS));

        DeviceMessageTo pingOfB = MessageUtil.buildDeviceMessageForPing(MessageType.IN, B, Instant.now());
        // B's config request goes out under B's config key, which is not bound, so the first
        // message to arrive must be B's ping.
        amqpFacade.send(MessageUtil.buildConfigRequest(B, Instant.now(), "$.wifi"));
        amqpFacade.send(pingOfB);
        assertEquals(pingOfB, RECEIVED.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void aMessageOnAnotherDevicesKeyNeverReachesTheConsumer() throws Exception {
        DeviceMessageTo pingOfA = MessageUtil.buildDeviceMessageForPing(MessageType.IN, A, Instant.now());
        // A's ping enters the queue through B's binding. Since the next message polled must be B's
        // ping, it must not reach the consumer; with requeueing of rejected messages off, a
        // rejected message is dropped rather than delivered again.
        rabbitTemplate.send("amq.topic", B + ".in",
                new Message(pingOfA.toString().getBytes(StandardCharsets.UTF_8), new MessageProperties()));
        DeviceMessageTo pingOfB = MessageUtil.buildDeviceMessageForPing(MessageType.IN, B, Instant.now());
        amqpFacade.send(pingOfB);
        assertEquals(pingOfB, RECEIVED.poll(10, TimeUnit.SECONDS));
    }
}

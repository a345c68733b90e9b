package de.ixnolin.connectivity.springamqp.configuration;

import lombok.Getter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The exchange that device messages are sent on, and the converter that Spring's RabbitTemplate and
 * listener containers use for them.
 */
@Configuration
@Getter
public class AmqpConfiguration {

    /**
     * The property has no default, so the context fails to start when it is missing.
     */
    @Value("${de.ixnolin.connectivity.amqp.exchange}")
    private String exchange;

    @Bean
    public MessageConverter deviceMessageConverter() {
        // Spring Boot's auto-configured RabbitTemplate and listener container factory pick up a
        // single MessageConverter bean.
        return new DeviceMessageConverter();
    }
}

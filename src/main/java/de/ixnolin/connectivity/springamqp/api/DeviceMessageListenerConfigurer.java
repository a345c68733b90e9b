package de.ixnolin.connectivity.springamqp.api;

import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.rabbit.annotation.RabbitListenerConfigurer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistrar;
import org.springframework.stereotype.Component;

@Component
public class DeviceMessageListenerConfigurer implements RabbitListenerConfigurer {
  private static final Logger log = LoggerFactory.getLogger(DeviceMessageListenerConfigurer.class);

  private final DeviceMessageConsumer messageConsumer;

  /**
   * The consumer is injected once and shared by every delivery.
   */
  public DeviceMessageListenerConfigurer(final DeviceMessageConsumer messageConsumer) {
    this.messageConsumer = messageConsumer;
  }

  @Override
  public void configureRabbitListeners(RabbitListenerEndpointRegistrar rabbitListenerEndpointRegistrar) {
    // Nothing to configure; the listener is registered through @RabbitListener.
  }

  /**
   * Queue name comes from the property de.ixnolin.connectivity.amqp.queue; startup fails if it is
   * unresolved. Each delivered payload is converted to DeviceMessageTo before this method runs.
   */
  @RabbitListener(queues = "${de.ixnolin.connectivity.amqp.queue}")
  public void receivedMessage(DeviceMessageTo message) {
    // toString() is called eagerly even when trace is off, and a null message would throw here
    // before reaching the consumer.
    log.trace("Message received {}.", message.toString());
    messageConsumer.consume(message);
  }
}

/*
 * Converts between AMQP messages and device message objects as UTF-8 text. Outgoing objects are
 * written with toString(), and incoming bodies are parsed by DeviceMessageTo.fromMessage. On
 * receipt, the message is accepted only if the routing key it arrived on starts with the device id
 * stated in its body.
 */
package de.ixnolin.connectivity.springamqp.configuration;

import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.support.converter.MessageConversionException;
import org.springframework.amqp.support.converter.MessageConverter;

public class DeviceMessageConverter implements MessageConverter {
    @Override
    public Message toMessage(
            Object object,
            MessageProperties messageProperties
    ) throws MessageConversionException {
        return new Message(object.toString().getBytes(StandardCharsets.UTF_8), messageProperties);
    }

    @Override
    public Message toMessage(
            Object object,
            MessageProperties messageProperties,
            Type genericType
    ) throws MessageConversionException {
        // The generic type is ignored, so the output matches the two-argument overload.
        return new Message(object.toString().getBytes(StandardCharsets.UTF_8), messageProperties);
    }

    @Override
    public Object fromMessage(Message message) throws MessageConversionException {
        DeviceMessageTo deviceMessageTo =
                DeviceMessageTo.fromMessage(new String(message.getBody(), StandardCharsets.UTF_8));

        // This is a prefix match. For a body naming device d1, the key "d1.out" passes, while
        // "d2.out" throws a SecurityException instead of returning the message.
        if (!message
                .getMessageProperties()
                .getReceivedRoutingKey()
                .startsWith(deviceMessageTo.getDeviceId().toString())) {
            throw new SecurityException("Received a message on a different topic than stated in the message content.");
        }

        return deviceMessageTo;
    }
}

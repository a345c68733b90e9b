/*
 * Callback contract for device messages, with its method name also held as a constant.
 */
package de.ixnolin.connectivity.springamqp.api;

import de.ixnolin.connectivity.protocol.v1.messages.DeviceMessageTo;

public interface DeviceMessageConsumer {
    String CONSUMER_METHOD_NAME = "consume";

    void consume(DeviceMessageTo deviceMessage);
}

package de.ixnolin.connectivity.api;

/**
 * MQTT quality of service levels.
 * QOS_AT_MOST_ONCE = 0, QOS_AT_LEAST_ONCE = 1, QOS_EXACTLY_ONCE = 2.
 */
public enum MqttQos {
    /**
     * The numbers are the QoS levels the MQTT protocol sends; publishMessage passes them
     * unchanged.
     */
    QOS_AT_MOST_ONCE(0), QOS_AT_LEAST_ONCE(1), QOS_EXACTLY_ONCE(2);


    private int qos;

    MqttQos(int qos) {
        this.qos = qos;
    }

    /**
     * Get the mqtt quality of service level (as int).
     */
    public int getQos() {
        return qos;
    }
}

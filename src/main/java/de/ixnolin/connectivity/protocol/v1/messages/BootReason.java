/*
 * Reasons a device can report for booting; BootBody parses these exact names.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

public enum BootReason {
    REGULAR, DEEPSLEEP, CONNECTION_LOSS, SERIAL_COMMUNICATION_ERROR, UNEXPECTED_DEVICE_EXCEPTION, OTHER;
}

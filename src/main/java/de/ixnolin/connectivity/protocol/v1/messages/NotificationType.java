/*
 * Names the notification kinds; NotificationMessageContent reads a message's leading word with
 * valueOf, so the text must match a constant name exactly.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

/**
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.NotificationMessageContent}
 */
public enum NotificationType {

    PING,
    PONG,
    LOG,
    WARNING,
    ERROR,
    INFO,
    OTA_REQUEST,
    OTA_RESPONSE,
    BOOT,
    HELLO_DEVICE,
    CONFIG,
    DEEPSLEEP

}

/*
 * Why an OTA update is requested; the first field of OtaRequestNotificationContent's body.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

/**
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.OtaRequestNotificationContent}
 */
public enum UpdateReason {

    UPDATE,
    ROLLBACK

}

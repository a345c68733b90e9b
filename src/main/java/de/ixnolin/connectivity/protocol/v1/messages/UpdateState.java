/*
 * Outcomes an OTA response reports; OtaResponseNotificationContent reads its single-word body with
 * valueOf, so names must match exactly.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

/**
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.OtaResponseNotificationContent}
 */
public enum UpdateState {

    NO_MOBILE_UPDATE,
    TOO_LARGE,
    NEWER_VERSION,
    ILLEGAL_CHECKSUM,
    SUCCESS,
    PENDING,
    FIRMWARE_CHECK_FAILED,
    CANCELED_BY_HARDWARE,
    OTHER

}

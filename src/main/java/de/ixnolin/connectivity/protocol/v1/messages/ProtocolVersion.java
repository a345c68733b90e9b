package de.ixnolin.connectivity.protocol.v1.messages;

/**
 * Enum representing the versions of the protocol
 */
public enum ProtocolVersion {
    /**
     * The order of the constants fixes their ordinal values.
     */
    V0,
    V1
}

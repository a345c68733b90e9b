/*
 * Result kinds of a pong; PongBody's pattern accepts exactly these three names.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

/**
 * See {@link de.ixnolin.connectivity.protocol.v1.messages.PongBody}
 */
public enum PingResult {
    OK,
    TIMEOUT,
    HB
}

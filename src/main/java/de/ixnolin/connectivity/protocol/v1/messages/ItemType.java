/*
 * Kinds of item value, as five plain enum constants.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

public enum ItemType {
    BOOLEAN,
    INT,
    BOOLEANINV,
    DOUBLE,
    GPS,
    ;
}

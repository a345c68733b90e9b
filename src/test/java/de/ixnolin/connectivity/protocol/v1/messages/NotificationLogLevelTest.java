/*
 * Checks that getHigherLevels returns the level itself and every level above it, in declaration
 * order. DEBUG gets all values, so it is the lowest declared level.
 */
package de.ixnolin.connectivity.protocol.v1.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class NotificationLogLevelTest {

    @Test
    void higherLevelsStartAtTheOwnLevel() {
        assertEquals(List.of(NotificationLogLevel.WARN, NotificationLogLevel.ERROR), NotificationLogLevel.WARN.getHigherLevels());
        assertEquals(List.of(NotificationLogLevel.values()), NotificationLogLevel.DEBUG.getHigherLevels());
    }
}

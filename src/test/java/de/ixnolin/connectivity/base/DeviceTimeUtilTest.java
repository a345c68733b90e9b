/*
 * Checks that device timestamps count milliseconds from 2000-01-01T00:00:00Z, in both directions
 * of the conversion.
 */
package de.ixnolin.connectivity.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class DeviceTimeUtilTest {

    @Test
    void countsMillisecondsFromTheYear2000BothWays() {
        Instant instant = Instant.parse("2000-01-01T00:00:01.500Z");
        assertEquals(instant, DeviceTimeUtil.deviceTimestampToInstant(1500L));
        assertEquals(1500L, DeviceTimeUtil.instantToDeviceTimestamp(instant));
        // One second before that origin gives -1000, so earlier instants become negative
        // timestamps rather than failing.
        assertEquals(-1000L, DeviceTimeUtil.instantToDeviceTimestamp(Instant.parse("1999-12-31T23:59:59Z")));
    }
}

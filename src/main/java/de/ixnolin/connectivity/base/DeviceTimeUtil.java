package de.ixnolin.connectivity.base;

import java.time.Duration;
import java.time.Instant;

/**
 * Utility to convert device timestamps to Java {@link Instant} and vice versa.
 *
 * Note that the internal device time starts a the 1.1.2000.
 *
 */
public class DeviceTimeUtil {

    /**
     * Device time counts milliseconds since 2000-01-01T00:00Z, e.g. 1000 maps to
     * 2000-01-01T00:00:01Z; a null timestamp throws when unboxed.
     */
    public static Instant deviceTimestampToInstant(Long timestamp) {
        Instant EPOCH_OFFSET = Instant.parse("2000-01-01T00:00:00.00Z");
        return EPOCH_OFFSET.plusMillis(timestamp);
    }

    public static Long instantToDeviceTimestamp(Instant timestamp) {
        Instant EPOCH_OFFSET = Instant.parse("2000-01-01T00:00:00.00Z");
        // Inverse of the method above; instants before the year 2000 yield negative values.
        return Duration.between(EPOCH_OFFSET, timestamp).toMillis();
    }

}

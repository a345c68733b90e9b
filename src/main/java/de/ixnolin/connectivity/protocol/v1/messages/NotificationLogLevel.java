package de.ixnolin.connectivity.protocol.v1.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Levels of Notification log.
 */

public enum NotificationLogLevel {
    DEBUG(0),
    INFO(1),
    WARN(2),
    ERROR(3),
    ;

    int level;

    private NotificationLogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Get a list of NotificationLogLevels from own level to the maximum level
     * @return list of higher or same level
     */
    public List<NotificationLogLevel> getHigherLevels() {
        List<NotificationLogLevel> logLevels = new ArrayList<>();
        for (NotificationLogLevel level: NotificationLogLevel.values()) {
            if (level.getLevel()>= this.level) {
                logLevels.add(level);
            }
        }
        return logLevels;
    }
}

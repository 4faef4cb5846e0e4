package com.fr.general;

import java.util.logging.Level;

/**
 * The log levels a user picks for the server, by name.
 */
public enum FRLevel {
    /**
     * FRLogLevel.SEVERE and INFO are the standard Level objects themselves, so getByLevel also
     * finds SEVERE, WARNING and INFO given as plain java.util.logging levels.
     */
    SEVERE(FRLogLevel.SEVERE), ERROR(FRLogLevel.ERROR), WARNING(Level.WARNING), INFO(FRLogLevel.INFO), DEBUG(FRLogLevel.DEBUG);

    private Level level;

    FRLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The level of that name, any case; WARNING, the server's default, for an unknown one.
     */
    public static FRLevel getByName(String name) {
        for (FRLevel l : values()) {
            if (l.name().equalsIgnoreCase(name)) {
                return l;
            }
        }
        // A null name also gives WARNING, since equalsIgnoreCase(null) is false.
        return WARNING;
    }

    /**
     * The named level of a logging level; WARNING for one it doesn't name.
     */
    public static FRLevel getByLevel(Level level) {
        for (FRLevel l : values()) {
            if (l.level.equals(level)) {
                return l;
            }
        }
        return WARNING;
    }
}

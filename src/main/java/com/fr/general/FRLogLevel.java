package com.fr.general;

import java.util.logging.Level;

/**
 * The log levels of the server's logger: ERROR lies between WARNING and SEVERE, DEBUG below FINE.
 */
public class FRLogLevel extends Level {

    public static final Level SEVERE = Level.SEVERE;

    /**
     * 950 places ERROR above WARNING (900) and below SEVERE (1000).
     */
    public static final Level ERROR = new FRLogLevel("ERROR", 950);

    public static final Level INFO = Level.INFO;

    /**
     * 450 places DEBUG below FINE (500) and above FINER (400).
     */
    public static final Level DEBUG = new FRLogLevel("DEBUG", 450);

    protected FRLogLevel(String name, int value) {
        super(name, value);
    }
}

package com.fr.general;

/**
 * Where an error was logged (a template's session): the name its records are kept under.
 */
public interface LogDuaration {

    /**
     * Used as a prefix to group this session's records.
     */
    String getDuarationPrefix();
}

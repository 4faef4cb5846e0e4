package com.fr.general;

/**
 * What was being done when an error was logged: its text, record type, detail and SQL.
 */
public interface LogDeclare {

    String getDeclareContent();

    /**
     * Declares from FRLogManager give -1 for no type, otherwise the DeclareRecordType ordinal.
     */
    short getDeclareType();

    String getDeclareInfo();

    String getSqlInfo();
}

package com.fr.data.core.db.handler;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Binds a value to a statement parameter of one SQL type, converting it to that type first.
 */
public interface SQLTypeHandler {

    /**
     * index is the 1-based JDBC parameter index; sqlType is a java.sql.Types code.
     */
    void setValue(CallableStatement statement, int index, Object value, int sqlType) throws SQLException;
}

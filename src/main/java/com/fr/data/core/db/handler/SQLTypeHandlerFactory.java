package com.fr.data.core.db.handler;

import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Gives the handler for a SQL type (java.sql.Types): numbers, dates and times, booleans, or text
 * and anything else as the driver takes it. Null and the empty marker bind SQL NULL.
 */
public class SQLTypeHandlerFactory {

    private static final SQLTypeHandler NUMBER = new SQLTypeHandler() {
        public void setValue(CallableStatement statement, int index, Object value, int sqlType) throws SQLException {
            if (isNull(value)) {
                statement.setNull(index, sqlType);
                return;
            }
            Number n;
            try {
                // A non-Number is parsed from its trimmed text, so " 12.50 " gives 12.50; text
                // that is not a number becomes an SQLException.
                n = value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                throw new SQLException("Not a number: " + value, e);
            }
            // in the parameter's own type, so a database that matches functions by type finds it
            if (sqlType == Types.TINYINT || sqlType == Types.SMALLINT) {
                // Narrowing drops the fraction and wraps values out of range: 3.9 becomes 3 as
                // INTEGER, and 40000 as SMALLINT becomes -25536.
                statement.setShort(index, n.shortValue());
            } else if (sqlType == Types.INTEGER) {
                statement.setInt(index, n.intValue());
            } else if (sqlType == Types.BIGINT) {
                statement.setLong(index, n.longValue());
            } else if (sqlType == Types.REAL) {
                statement.setFloat(index, n.floatValue());
            } else if (sqlType == Types.FLOAT || sqlType == Types.DOUBLE) {
                statement.setDouble(index, n.doubleValue());
            } else {
                // NUMERIC, DECIMAL and other types go through BigDecimal, so no digits are lost to
                // a double; a non-BigDecimal is converted through its text.
                statement.setBigDecimal(index, n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString()));
            }
        }
    };

    private static final SQLTypeHandler DATE = new SQLTypeHandler() {
        public void setValue(CallableStatement statement, int index, Object value, int sqlType) throws SQLException {
            if (isNull(value)) {
                statement.setNull(index, sqlType);
                return;
            }
            // A Date keeps its milliseconds; any other value is parsed by parseTime from its
            // trimmed text.
            long time = value instanceof java.util.Date ? ((java.util.Date) value).getTime() : parseTime(value.toString().trim());
            if (sqlType == Types.DATE) {
                statement.setDate(index, new java.sql.Date(time));
            } else if (sqlType == Types.TIME) {
                statement.setTime(index, new java.sql.Time(time));
            } else {
                // TIMESTAMP, and any other type routed here, binds a Timestamp from the same
                // milliseconds.
                statement.setTimestamp(index, new Timestamp(time));
            }
        }
    };

    private static final SQLTypeHandler BOOLEAN = new SQLTypeHandler() {
        public void setValue(CallableStatement statement, int index, Object value, int sqlType) throws SQLException {
            if (isNull(value)) {
                statement.setNull(index, sqlType);
            } else {
                // For a non-Boolean, "true" in any case or "1" is true and anything else is false,
                // so "yes" and "0" both bind false.
                statement.setBoolean(index, value instanceof Boolean ? ((Boolean) value).booleanValue()
                        : "true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
            }
        }
    };

    private static final SQLTypeHandler OTHER = new SQLTypeHandler() {
        public void setValue(CallableStatement statement, int index, Object value, int sqlType) throws SQLException {
            if (isNull(value)) {
                statement.setNull(index, sqlType);
            } else if (isText(sqlType)) {
                // Text types bind the value's toString, so the number 5 binds as "5"; other types
                // hand the object to the driver unchanged.
                statement.setString(index, value.toString());
            } else {
                statement.setObject(index, value);
            }
        }
    };

    public SQLTypeHandler getTypeHandler(Integer sqlType) {
        // A null type counts as Types.OTHER and gets the OTHER handler.
        int type = sqlType == null ? Types.OTHER : sqlType.intValue();
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return NUMBER;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return DATE;
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOLEAN;
            default:
                return OTHER;
        }
    }

    private static boolean isNull(Object value) {
        // Primitive.NULL is compared by identity and binds SQL NULL, like null.
        return value == null || value == Primitive.NULL;
    }

    private static boolean isText(int sqlType) {
        return sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR
                || sqlType == Types.NCHAR || sqlType == Types.NVARCHAR || sqlType == Types.LONGNVARCHAR;
    }

    /**
     * Milliseconds of a date text: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "HH:mm:ss"; a fraction of a
     * second after them is dropped.
     */
    private static long parseTime(String text) throws SQLException {
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss"};
        for (int i = 0; i < patterns.length; i++) {
            // A new format is made for each pattern on each call, as SimpleDateFormat is not
            // thread-safe and the handlers are shared statics. Non-lenient parsing rejects
            // out-of-range fields such as month 13.
            SimpleDateFormat format = new SimpleDateFormat(patterns[i]);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            java.util.Date date = format.parse(text, pos);
            // After the parsed part, the text may only be empty or a dot and digits. A trailing
            // ".123" is dropped; any other tail moves on to the next pattern.
            if (date != null && text.substring(pos.getIndex()).matches("(\\.\\d*)?")) {
                return date.getTime();
            }
            // try the next form
        }
        throw new SQLException("Not a date: " + text);
    }
}

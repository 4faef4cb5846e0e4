package com.fr.data.dao;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Types;
import java.util.Locale;

/**
 * Helpers of the persistence layer: class names, reading and writing bean fields, value
 * conversion between fields and columns.
 */
public class DAOUtils {

    private DAOUtils() {
    }

    /**
     * The class name without its package, e.g. "User" for com.fr.fs.base.entity.User.
     */
    public static String getClassNameWithOutPath(Class clazz) {
        String name = clazz.getName();
        // With no package lastIndexOf returns -1, so the whole name is kept; nested classes keep
        // their "$", e.g. "Outer$Inner".
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * A new bean made by the class's no-argument constructor, whatever its visibility.
     */
    static Object newInstance(Class clazz) {
        try {
            Constructor constructor = clazz.getDeclaredConstructor();
            // Lets beans have a private no-argument constructor. Any failure, including a missing
            // constructor, becomes a DAOException.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DAOException("Can't create an object of " + clazz.getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * The non-static field of that name in the class or its superclasses; an exact match first,
     * then one ignoring case.
     */
    private static Field findField(Class clazz, String name) {
        // Two passes so an exact name anywhere in the hierarchy wins over a case-insensitive
        // match, even one declared in a subclass. Static fields never match; the search stops
        // before Object.
        for (int pass = 0; pass < 2; pass++) {
            for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                Field[] fields = c.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field f = fields[i];
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    if (pass == 0 ? f.getName().equals(name) : f.getName().equalsIgnoreCase(name)) {
                        f.setAccessible(true);
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A public method named prefix + name (ignoring case) with that many parameters.
     */
    private static Method findMethod(Class clazz, String prefix, String name, int paramCount) {
        // getMethods includes inherited public methods; the first name match in its order is used.
        Method[] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (m.getParameterCount() == paramCount && !Modifier.isStatic(m.getModifiers())
                    && m.getName().equalsIgnoreCase(prefix + name)) {
                return m;
            }
        }
        return null;
    }

    /**
     * The value of a bean's field, read from the field itself or else from its getter.
     */
    static Object getProperty(Object bean, String name) {
        try {
            // The field is read directly and takes precedence over a getter; "is" is tried only
            // when no "get" method exists.
            Field field = findField(bean.getClass(), name);
            if (field != null) {
                return field.get(bean);
            }
            Method getter = findMethod(bean.getClass(), "get", name, 0);
            if (getter == null) {
                getter = findMethod(bean.getClass(), "is", name, 0);
            }
            if (getter != null) {
                return getter.invoke(bean);
            }
        } catch (Exception e) {
            throw new DAOException("Can't read " + name + " of " + bean.getClass().getName() + ": " + e.getMessage(), e);
        }
        // Reached only when neither a field nor a getter is found.
        throw new DAOException("No field " + name + " in " + bean.getClass().getName());
    }

    /**
     * Sets a bean's field (or else calls its setter), converting the value to the field's type.
     */
    static void setProperty(Object bean, String name, Object value) {
        try {
            Field field = findField(bean.getClass(), name);
            if (field != null) {
                field.set(bean, convert(value, field.getType()));
                return;
            }
            Method setter = findMethod(bean.getClass(), "set", name, 1);
            if (setter != null) {
                setter.invoke(bean, convert(value, setter.getParameterTypes()[0]));
                return;
            }
        } catch (Exception e) {
            throw new DAOException("Can't set " + name + " of " + bean.getClass().getName() + ": " + e.getMessage(), e);
        }
        throw new DAOException("No field " + name + " in " + bean.getClass().getName());
    }

    /**
     * Converts a value read from the database to the given field type; null becomes the
     * primitive's zero.
     */
    static Object convert(Object value, Class type) throws SQLException {
        // The Clob is read whole into a String before the null check, so it then converts like any
        // text value.
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            value = clob.getSubString(1, (int) clob.length());
        }
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            if (type == boolean.class) {
                return Boolean.FALSE;
            }
            if (type == char.class) {
                return Character.valueOf((char) 0);
            }
            // Other primitives get zero through the numeric branches below, e.g. int gives 0 and
            // double gives 0.0.
            return convert(Integer.valueOf(0), type);
        }
        if (type == java.util.Date.class && value instanceof java.util.Date) {
            // A java.sql.Date or Timestamp becomes a plain java.util.Date with the same
            // milliseconds.
            return new java.util.Date(((java.util.Date) value).getTime());
        }
        // Never true for a primitive type, so boxed values for primitive fields go through the
        // conversions below.
        if (!type.isPrimitive() && type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(toBoolean(value));
        }
        if ((type == char.class || type == Character.class) && !(value instanceof Number)) {
            return Character.valueOf(value.toString().charAt(0));
        }
        if (value instanceof Boolean) {
            value = Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        }
        // Text is trimmed and parsed as BigDecimal; non-numeric text throws NumberFormatException,
        // which the property setters wrap in DAOException.
        Number number = value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
        // The narrowing calls truncate or wrap, e.g. "3.9" gives int 3 and 300 gives byte 44.
        if (type == long.class || type == Long.class) {
            return Long.valueOf(number.longValue());
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(number.intValue());
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(number.shortValue());
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(number.byteValue());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(number.doubleValue());
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(number.floatValue());
        }
        return value;
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            // Any non-zero number is true, so 0.5 gives true.
            return ((Number) value).doubleValue() != 0;
        }
        String s = value.toString().trim();
        // Only "true" in any case or "1" is true; "yes" or "2" is false.
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /**
     * Converts a field value to what a column of the java.sql.Types type takes.
     */
    static Object toSQLValue(Object value, int sqlType) {
        if (value == null) {
            return null;
        }
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(toBoolean(value));
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                // Strings and other non-numeric values pass through unchanged for the driver to
                // handle.
                return value instanceof Number || value instanceof Boolean ? (Object) Integer.valueOf(toNumber(value).intValue()) : value;
            case Types.BIGINT:
                return value instanceof Number || value instanceof Boolean ? (Object) Long.valueOf(toNumber(value).longValue()) : value;
            case Types.DATE:
                // The date cases keep the milliseconds and only change the class to the JDBC one.
                return value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime()) : value;
            case Types.TIME:
                return value instanceof java.util.Date ? new java.sql.Time(((java.util.Date) value).getTime()) : value;
            case Types.TIMESTAMP:
                return value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime()) : value;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NVARCHAR:
            case Types.CLOB:
                return value instanceof String ? value : value.toString();
            default:
                return value;
        }
    }

    private static Number toNumber(Object value) {
        // Callers pass only a Number or a Boolean; true gives 1 and false gives 0.
        return value instanceof Boolean ? Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0) : (Number) value;
    }

    /**
     * True when the database refused a duplicate primary key or unique value.
     */
    static boolean isUniqueViolation(SQLException e) {
        String state = e.getSQLState();
        // State 23505 is enough on its own; any other class-23 state counts only with error code
        // 1062.
        if ("23505".equals(state) || (state != null && state.startsWith("23") && e.getErrorCode() == 1062)) {
            return true;
        }
        // Locale.ENGLISH keeps lowercasing independent of the default locale. A null message
        // becomes "", which matches nothing.
        String message = e.getMessage() == null ? "" : e.getMessage().toLowerCase(Locale.ENGLISH);
        // The message check applies only to integrity-constraint exceptions.
        return e instanceof SQLIntegrityConstraintViolationException
                && (message.contains("unique") || message.contains("duplicate") || message.contains("primary key"));
    }
}

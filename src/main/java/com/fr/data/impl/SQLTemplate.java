package com.fr.data.impl;

import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A query with its ${...} placeholders worked out: the SQL text with ? marks and the values that
 * go with them. A parameter's value is always bound, never written into the SQL (quotes around a
 * placeholder, as in '${p}', are dropped); a list value gives one ? per element. Any other formula
 * is the author's SQL fragment and its text is written in.
 */
final class SQLTemplate {

    private final String sql;
    private final List<Object> values;

    private SQLTemplate(String sql, List<Object> values) {
        this.sql = sql;
        this.values = values;
    }

    String getSQL() {
        return sql;
    }

    List<Object> getValues() {
        return values;
    }

    static SQLTemplate build(String query, ParameterProvider[] parameters, Calculator calculator) {
        List<Object> values = new ArrayList<Object>();
        if (query == null) {
            return new SQLTemplate(null, values);
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < query.length()) {
            int start = query.indexOf("${", i);
            // closingBrace skips nested braces and double-quoted text, so ${f("}")} ends at the
            // last brace.
            int end = start < 0 ? -1 : closingBrace(query, start + 2);
            // When there is no further placeholder, or one is never closed, the rest is copied as
            // it stands.
            if (end < 0) {
                sb.append(query.substring(i));
                break;
            }
            String expr = query.substring(start + 2, end).trim();
            // The quotes count only when both neighbours are single quotes. Example: in '${p}' the
            // quotes are dropped and i moves past the closing quote (end + 2).
            boolean quoted = start > 0 && query.charAt(start - 1) == '\'' && end + 1 < query.length()
                    && query.charAt(end + 1) == '\'';
            sb.append(query, i, quoted ? start - 1 : start);
            i = quoted ? end + 2 : end + 1;
            // A name matches a parameter with or without a leading $, ignoring case.
            ParameterProvider parameter = findParameter(parameters, expr);
            if (parameter != null) {
                bind(sb, values, plain(parameter.getValue(), calculator));
            } else {
                Object result = evaluate(expr, calculator);
                // A quoted formula's result is bound like a parameter. Unquoted, its text goes
                // into the SQL, and null writes nothing.
                if (quoted) {
                    bind(sb, values, result);
                } else {
                    sb.append(result == null ? "" : result.toString());
                }
            }
        }
        return new SQLTemplate(sb.toString(), values);
    }

    /**
     * The index of the } that closes a placeholder opened before from, or -1.
     */
    private static int closingBrace(String s, int from) {
        int depth = 0;
        char quote = 0;
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '"') {
                quote = c;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    private static ParameterProvider findParameter(ParameterProvider[] parameters, String expr) {
        String name = expr.startsWith("$") ? expr.substring(1) : expr;
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null && name.equalsIgnoreCase(parameters[i].getName())) {
                return parameters[i];
            }
        }
        return null;
    }

    private static Object evaluate(String expr, Calculator calculator) {
        // Without a calculator every formula works out to null.
        if (calculator == null) {
            return null;
        }
        try {
            return plain(calculator.eval(expr), calculator);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * A value as JDBC takes it: formulas evaluated, the NULL marker as null, dates as timestamps.
     */
    private static Object plain(Object value, Calculator calculator) {
        if (value instanceof FormulaProvider) {
            value = evaluate(((FormulaProvider) value).getContent(), calculator);
        }
        if (value == Primitive.NULL) {
            return null;
        }
        // The java.sql date types are kept as they are. Only a plain java.util.Date becomes a
        // Timestamp, keeping its milliseconds.
        if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)
                && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)) {
            return new java.sql.Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }

    private static void bind(StringBuilder sb, List<Object> values, Object value) {
        List<Object> items = null;
        if (value instanceof FArray) {
            items = new ArrayList<Object>(((FArray) value).toList());
        } else if (value instanceof Object[]) {
            items = new ArrayList<Object>();
            for (Object o : (Object[]) value) {
                items.add(o);
            }
        } else if (value instanceof Collection) {
            items = new ArrayList<Object>((Collection) value);
        }
        if (items == null) {
            sb.append('?');
            values.add(value);
            return;
        }
        if (items.isEmpty()) {
            // An empty list matches nothing, as an IN over no values would.
            sb.append("NULL");
            return;
        }
        for (int k = 0; k < items.size(); k++) {
            sb.append(k == 0 ? "?" : ",?");
            // Elements are converted without a calculator, so a formula element becomes null.
            // Example: [1,2,3] writes "?,?,?" and adds three values in that order.
            values.add(plain(items.get(k), null));
        }
    }
}

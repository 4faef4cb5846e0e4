/*
 * Part of the SAP JCo 3 stand-in (see LocalSAPSystem): the where clauses of Open SQL that the
 * report server sends (field op value, AND, OR, NOT, parentheses; =, <>, <, >, <=, >=, EQ, NE, LT,
 * GT, LE, GE, LIKE with % and _), tested on a row.
 */
package com.sap.conn.jco;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class Condition {

    abstract boolean test(Map<String, Object> row) throws JCoException;

    /**
     * The condition of the text; null for an empty text.
     */
    static Condition parse(String text) throws JCoException {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        Parser parser = new Parser(tokens(text));
        Condition condition = parser.or();
        if (parser.pos < parser.tokens.size()) {
            throw new JCoException("OPTION_NOT_VALID near " + parser.tokens.get(parser.pos));
        }
        return condition;
    }

    static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                int end = i + 1;
                StringBuilder sb = new StringBuilder("'");
                while (end < text.length()) {
                    if (text.charAt(end) == '\'') {
                        if (end + 1 < text.length() && text.charAt(end + 1) == '\'') {
                            sb.append('\'');
                            end += 2;
                            continue;
                        }
                        break;
                    }
                    sb.append(text.charAt(end++));
                }
                tokens.add(sb.toString());
                i = end + 1;
            } else if (c == '(' || c == ')' || c == ',') {
                tokens.add(String.valueOf(c));
                i++;
            } else if (c == '<' || c == '>' || c == '=') {
                int end = i + 1;
                if (end < text.length() && (text.charAt(end) == '=' || text.charAt(end) == '>')) {
                    end++;
                }
                tokens.add(text.substring(i, end));
                i = end;
            } else {
                int end = i;
                while (end < text.length() && !Character.isWhitespace(text.charAt(end))
                        && "()'<>=,".indexOf(text.charAt(end)) < 0) {
                    end++;
                }
                tokens.add(text.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    static String wildcard(String pattern, char any, char one) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == any) {
                sb.append(".*");
            } else if (c == one) {
                sb.append('.');
            } else {
                sb.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return sb.toString();
    }

    static boolean has(Map<String, Object> row, String field) {
        return key(row, field) != null;
    }

    static Object value(Map<String, Object> row, String field) {
        String key = key(row, field);
        return key == null ? null : row.get(key);
    }

    /**
     * The row's key for a field: as written, or the only TABLE~FIELD whose field it is.
     */
    private static String key(Map<String, Object> row, String field) {
        String name = field.toUpperCase();
        if (row.containsKey(name)) {
            return name;
        }
        if (name.indexOf('~') < 0) {
            for (String key : row.keySet()) {
                if (key.endsWith("~" + name)) {
                    return key;
                }
            }
        }
        return null;
    }

    private static final class Parser {
        final List<String> tokens;
        int pos = 0;

        Parser(List<String> tokens) {
            this.tokens = tokens;
        }

        String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        boolean accept(String word) {
            if (word.equalsIgnoreCase(peek())) {
                pos++;
                return true;
            }
            return false;
        }

        String next() throws JCoException {
            if (pos >= tokens.size()) {
                throw new JCoException("OPTION_NOT_VALID: incomplete condition");
            }
            return tokens.get(pos++);
        }

        Condition or() throws JCoException {
            final Condition left = and();
            if (accept("OR")) {
                final Condition right = or();
                return new Condition() {
                    boolean test(Map<String, Object> row) throws JCoException {
                        return left.test(row) || right.test(row);
                    }
                };
            }
            return left;
        }

        Condition and() throws JCoException {
            final Condition left = not();
            if (accept("AND")) {
                final Condition right = and();
                return new Condition() {
                    boolean test(Map<String, Object> row) throws JCoException {
                        return left.test(row) && right.test(row);
                    }
                };
            }
            return left;
        }

        Condition not() throws JCoException {
            if (accept("NOT")) {
                final Condition inner = not();
                return new Condition() {
                    boolean test(Map<String, Object> row) throws JCoException {
                        return !inner.test(row);
                    }
                };
            }
            if (accept("(")) {
                Condition inner = or();
                if (!accept(")")) {
                    throw new JCoException("OPTION_NOT_VALID: ) expected");
                }
                return inner;
            }
            return comparison();
        }

        /**
         * Unlike Open SQL, BETWEEN, IN, IS NULL and LIKE with ESCAPE are not understood here. Such
         * a clause ends in a JCoException, either at parsing or when a row is tested.
         */
        Condition comparison() throws JCoException {
            final String left = next();
            final String op = next().toUpperCase();
            final String right = next();
            return new Condition() {
                boolean test(Map<String, Object> row) throws JCoException {
                    Object a = operand(row, left);
                    Object b = operand(row, right);
                    if ("LIKE".equals(op)) {
                        return a != null && b != null && a.toString().matches(wildcard(b.toString(), '%', '_'));
                    }
                    int cmp = compare(a, b);
                    if ("=".equals(op) || "EQ".equals(op)) {
                        return cmp == 0;
                    } else if ("<>".equals(op) || "NE".equals(op)) {
                        return cmp != 0;
                    } else if ("<".equals(op) || "LT".equals(op)) {
                        return cmp < 0;
                    } else if (">".equals(op) || "GT".equals(op)) {
                        return cmp > 0;
                    } else if ("<=".equals(op) || "LE".equals(op)) {
                        return cmp <= 0;
                    } else if (">=".equals(op) || "GE".equals(op)) {
                        return cmp >= 0;
                    }
                    throw new JCoException("OPTION_NOT_VALID: operator " + op);
                }
            };
        }

        private static Object operand(Map<String, Object> row, String token) throws JCoException {
            if (token.startsWith("'")) {
                return token.substring(1);
            }
            if (has(row, token)) {
                return value(row, token);
            }
            if (number(token) != null) {
                return token;
            }
            throw new JCoException("FIELD_NOT_VALID " + token);
        }

        private static BigDecimal number(Object value) {
            if (value == null) {
                return null;
            }
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        private static int compare(Object a, Object b) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            String s = a == null ? "" : a.toString().trim();
            String t = b == null ? "" : b.toString().trim();
            return s.compareTo(t);
        }
    }
}

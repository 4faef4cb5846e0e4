package com.fr.stable.script;

import java.math.BigDecimal;

/**
 * A parsed formula: a node of the tree that com.fr.parser.FRParser builds and the Calculator evaluates.
 */
public class Expression {
    public static final int LITERAL = 0, NAME = 1, CELL = 2, UNARY = 3, BINARY = 4, FUNC = 5;

    // the kind of node (the constants above)
    public final int type;
    // literal value, variable name, ColumnRowRange, operator or function name ("" for parentheses)
    public final Object value;
    public final Expression[] args;

    public Expression(int type, Object value, Expression[] args) {
        this.type = type;
        this.value = value;
        this.args = args;
    }

    /**
     * The node as formula text (without '='), which parses back to the same tree.
     */
    public String toString() {
        switch (type) {
            case LITERAL:
                if (value instanceof BigDecimal) {
                    // toPlainString keeps numbers out of exponent form: 1E+3 is written 1000.
                    return ((BigDecimal) value).toPlainString();
                } else if (value instanceof Boolean) {
                    // Booleans are written TRUE and FALSE.
                    return value.toString().toUpperCase();
                }
                // Other literals become quoted strings with inner quotes doubled: a"b is written
                // "a""b".
                return '"' + String.valueOf(value).replace("\"", "\"\"") + '"';
            case NAME:
            case CELL:
                return String.valueOf(value);
            case UNARY:
                return value + args[0].toString();
            case BINARY:
                // No parentheses are added here. Grouping survives because parentheses are FUNC
                // nodes with value "", written as (x).
                return args[0].toString() + value + args[1].toString();
            default:
                StringBuilder sb = new StringBuilder().append(value).append('(');
                for (int i = 0; i < args.length; i++) {
                    sb.append(i > 0 ? "," : "").append(args[i]);
                }
                return sb.append(')').toString();
        }
    }
}

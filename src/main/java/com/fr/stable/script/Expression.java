package com.fr.stable.script;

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
}

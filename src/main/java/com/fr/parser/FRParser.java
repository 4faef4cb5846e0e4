package com.fr.parser;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.third.antlr.ANTLRException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recursive-descent parser of formulas. Precedence, lowest first: ||, &amp;&amp;, comparison, &amp;, + -, * / %, unary - +, ^
 * (so -2^2 is -4 and 2^3^2 is 2^9).
 */
public class FRParser {
    // a cell name: A1, or with $ fixing the row, the column or both (A$1, $A$1); $A1 is the parameter A1
    private static final Pattern CELL = Pattern.compile("(\\$?)([A-Za-z]{1,3})(\\$?)([1-9][0-9]*)");

    private final FRLexer lexer;
    private List<Object[]> tokens;
    private int pos;

    public FRParser(FRLexer lexer) {
        this.lexer = lexer;
    }

    /**
     * Parses the whole formula; a formula that isn't well formed throws.
     */
    public Expression parse() throws ANTLRException {
        // The token list and pos live in this object, so one parser must not run two parses at
        // once.
        tokens = lexer.tokens();
        pos = 0;
        Expression e = binary(0);
        if (kind() != FRLexer.EOF) {
            throw new ANTLRException("Unexpected '" + text() + "'");
        }
        return e;
    }

    // the binary operators by level, lowest first; the level after the last is unary
    private static final String[][] LEVELS = {{"||"}, {"&&"}, {"=", "==", "<>", "!=", "<", ">", "<=", ">="},
            {"&"}, {"+", "-"}, {"*", "/", "%"}};

    private Expression binary(int level) throws ANTLRException {
        if (level == LEVELS.length) {
            return unary();
        }
        // Left-associative: 1-2-3 is (1-2)-3, because each loop folds the tree built so far into
        // the left side.
        Expression e = binary(level + 1);
        while (isOp(LEVELS[level])) {
            String op = next();
            e = new Expression(Expression.BINARY, op, new Expression[]{e, binary(level + 1)});
        }
        return e;
    }

    private Expression unary() throws ANTLRException {
        if (isOp("-", "+")) {
            String op = next();
            // Recursion allows repeated signs: "--2" is -(-2).
            return new Expression(Expression.UNARY, op, new Expression[]{unary()});
        }
        Expression e = primary();
        if (isOp("^")) {
            next();
            // The right side is unary(), not primary(), which makes ^ right-associative (2^3^2 is
            // 2^9) and allows 2^-1.
            e = new Expression(Expression.BINARY, "^", new Expression[]{e, unary()});
        }
        return e;
    }

    private Expression primary() throws ANTLRException {
        int k = kind();
        if (k == FRLexer.EOF) {
            throw new ANTLRException("Unexpected end of formula");
        }
        String t = next();
        if (k == FRLexer.NUM) {
            try {
                return new Expression(Expression.LITERAL, new BigDecimal(t), null);
            } catch (NumberFormatException e) {
                throw new ANTLRException("Bad number " + t);
            }
        }
        if (k == FRLexer.STR) {
            return new Expression(Expression.LITERAL, t, null);
        }
        if (k == FRLexer.OP) {
            if (!"(".equals(t)) {
                throw new ANTLRException("Unexpected '" + t + "'");
            }
            Expression e = binary(0);
            expect(")");
            // A bracketed group stays in the tree as a FUNC with an empty name and one argument.
            return new Expression(Expression.FUNC, "", new Expression[]{e});
        }
        // A name directly followed by "(" is a function call. The name is upper-cased, so sum(...)
        // and SUM(...) are the same; "()" gives no arguments.
        if (isOp("(")) {
            next();
            List<Expression> args = new ArrayList<Expression>();
            if (!isOp(")")) {
                args.add(binary(0));
                while (isOp(",")) {
                    next();
                    args.add(binary(0));
                }
            }
            expect(")");
            return new Expression(Expression.FUNC, t.toUpperCase(), args.toArray(new Expression[args.size()]));
        }
        // Tried before TRUE/FALSE and plain names: "ABC1" is a cell, while "ABCD1" (four letters)
        // is a name.
        ColumnRow from = columnRow(t);
        if (from != null) {
            ColumnRow to = null;
            if (isOp(":")) {
                next();
                // The end of a range must itself be a cell name, so "A1:" and "A1:B" throw.
                to = kind() == FRLexer.NAME ? columnRow(next()) : null;
                if (to == null) {
                    throw new ANTLRException("Bad range after " + t);
                }
            }
            ColumnRowRange range = new ColumnRowRange(new ColumnRowLiteral(from), to == null ? null : new ColumnRowLiteral(to));
            return new Expression(Expression.CELL, range, null);
        }
        if ("TRUE".equalsIgnoreCase(t) || "FALSE".equalsIgnoreCase(t)) {
            return new Expression(Expression.LITERAL, Boolean.valueOf(t.toLowerCase()), null);
        }
        return new Expression(Expression.NAME, t, null);
    }

    /**
     * A1-style name to its column and row (both from 0), or null if the name isn't a cell.
     */
    static ColumnRow columnRow(String name) {
        Matcher m = CELL.matcher(name);
        // "$A1" (column fixed, row not) gives null and so stays a name. Rows are kept to at most 9
        // digits (999999999), so parseInt cannot overflow an int. The $ marks are not kept in the
        // result.
        if (!m.matches() || (m.group(1).length() > 0 && m.group(3).length() == 0) || m.group(4).length() > 9) {
            return null;
        }
        int col = 0;
        for (char c : m.group(2).toUpperCase().toCharArray()) {
            // Base 26 with no zero digit: A=1, Z=26, AA=27; "AB" gives 1*26+2=28, which is column
            // 27 counting from 0.
            col = col * 26 + c - 'A' + 1;
        }
        // Row "1" becomes row 0.
        return ColumnRow.valueOf(col - 1, Integer.parseInt(m.group(4)) - 1);
    }

    private int kind() {
        return (Integer) tokens.get(pos)[0];
    }

    private String text() {
        return (String) tokens.get(pos)[1];
    }

    private String next() {
        return (String) tokens.get(pos++)[1];
    }

    private boolean isOp(String... ops) {
        if (kind() != FRLexer.OP) {
            return false;
        }
        for (String op : ops) {
            if (op.equals(text())) {
                return true;
            }
        }
        return false;
    }

    private void expect(String op) throws ANTLRException {
        if (!isOp(op)) {
            throw new ANTLRException("Expected '" + op + "' but found '" + text() + "'");
        }
        next();
    }
}

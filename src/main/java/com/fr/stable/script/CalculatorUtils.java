package com.fr.stable.script;

import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.third.antlr.ANTLRException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What a formula refers to, and formulas rewritten when their cells move.
 */
public class CalculatorUtils {
    // a range bigger than this many cells is listed by its two corners only
    private static final int MAX_LISTED_CELLS = 10000;

    private CalculatorUtils() {
    }

    /**
     * Parses a formula, with or without its leading '='.
     */
    public static Expression parse(String formula) throws ANTLRException {
        // A null formula parses as empty text. Trimming comes first, so " =A1" still loses its
        // '='.
        String f = formula == null ? "" : formula.trim();
        return new FRParser(new FRLexer(new StringReader(f.startsWith("=") ? f.substring(1) : f))).parse();
    }

    /**
     * Every cell the formula names; a range (A1:B2) gives all its cells.
     */
    public static ColumnRow[] relatedColumnRowArray(String formula) throws ANTLRException {
        // Linked set: each cell is listed once, in the order first found.
        Set<ColumnRow> cells = new LinkedHashSet<ColumnRow>();
        // An explicit stack instead of recursion, so deeply nested formulas don't grow the call
        // stack.
        List<Expression> todo = new ArrayList<Expression>();
        todo.add(parse(formula));
        while (!todo.isEmpty()) {
            Expression e = todo.remove(todo.size() - 1);
            if (e.type == Expression.CELL) {
                addCells((ColumnRowRange) e.value, cells);
            }
            for (int i = 0; e.args != null && i < e.args.length; i++) {
                // Children are pushed last to first so they pop left to right: SUM(A1,B1) lists
                // A1, then B1.
                todo.add(e.args[e.args.length - 1 - i]);
            }
        }
        return cells.toArray(new ColumnRow[cells.size()]);
    }

    private static void addCells(ColumnRowRange range, Set<ColumnRow> cells) {
        ColumnRow from = range.getFrom().getTargetColumnRow();
        if (range.getTo() == null) {
            cells.add(from);
            return;
        }
        ColumnRow to = range.getTo().getTargetColumnRow();
        // Corners may come in either order; B3:A1 covers the same block as A1:B3.
        int c0 = Math.min(from.getColumn(), to.getColumn()), c1 = Math.max(from.getColumn(), to.getColumn());
        int r0 = Math.min(from.getRow(), to.getRow()), r1 = Math.max(from.getRow(), to.getRow());
        // Multiplied as long so huge ranges can't overflow int. E.g. 200 columns by 60 rows is
        // 12000 cells, over the limit, so only the two corners are listed.
        if ((long) (c1 - c0 + 1) * (r1 - r0 + 1) > MAX_LISTED_CELLS) {
            cells.add(from);
            cells.add(to);
            return;
        }
        for (int c = c0; c <= c1; c++) {
            for (int r = r0; r <= r1; r++) {
                cells.add(ColumnRow.valueOf(c, r));
            }
        }
    }

    /**
     * The formula (without '=') with each cell moved as the provider says; text that doesn't parse is kept.
     */
    public static String modColumnRow(String formula, ModColumnRowProvider provider) {
        try {
            return move(parse(formula), provider).toString();
        } catch (ANTLRException e) {
            return formula;
        }
    }

    /**
     * Builds a new tree and leaves the parsed one unchanged; nodes without args are reused as they
     * are.
     */
    private static Expression move(Expression e, ModColumnRowProvider provider) {
        if (e.type == Expression.CELL) {
            ColumnRowRange r = (ColumnRowRange) e.value;
            ColumnRowLiteral from = new ColumnRowLiteral(provider.mod_columnrow(r.getFrom().getTargetColumnRow()));
            ColumnRowLiteral to = r.getTo() == null ? null : new ColumnRowLiteral(provider.mod_columnrow(r.getTo().getTargetColumnRow()));
            // A range moves corner by corner; a single cell keeps a null to.
            return new Expression(Expression.CELL, new ColumnRowRange(from, to), null);
        }
        if (e.args == null) {
            return e;
        }
        Expression[] args = new Expression[e.args.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = move(e.args[i], provider);
        }
        return new Expression(e.type, e.value, args);
    }
}

package com.fr.script;

import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.NameSpace;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The formula rules: precedence, comparing numbers with text, cell ranges, names nobody knows, and each function the
 * calculator knows itself.
 */
public class CalculatorRulesTest {

    private Calculator c;

    /** The grid A1:B3 the engine would hand in: A1..A3 = 1, 2, 3; B1 = "x", B2 empty, B3 = "4". */
    private static final Object[][] GRID = {{1, "x"}, {2, null}, {3, "4"}};

    @Before
    public void calculator() {
        c = Calculator.createCalculator();
        Map params = new HashMap();
        params.put("p", 10);
        params.put("name", "World");
        params.put("twice", new Formula("=$p*2"));
        c.pushNameSpace(ParameterMapNameSpace.create(params));
        // Pushed after the parameters, this name space answers cell references. A single cell
        // gives its value, and a range gives a list, row by row.
        c.pushNameSpace(new NameSpace() {
            public Object getVariable(Object var, CalculatorProvider cal) {
                if (!(var instanceof ColumnRowRange)) {
                    return null;
                }
                ColumnRowRange r = (ColumnRowRange) var;
                ColumnRow from = r.getFrom().getTargetColumnRow();
                // With no To part the reference is a single cell.
                ColumnRow to = r.getTo() == null ? from : r.getTo().getTargetColumnRow();
                if (r.getTo() == null) {
                    return cell(from.getColumn(), from.getRow());
                }
                List values = new ArrayList();
                // Row by row: A1:B3 gives 1, "x", 2, null, 3, "4".
                for (int row = from.getRow(); row <= to.getRow(); row++) {
                    for (int col = from.getColumn(); col <= to.getColumn(); col++) {
                        values.add(cell(col, row));
                    }
                }
                return values;
            }
        });
    }

    private static Object cell(int col, int row) {
        // Outside the 3x2 grid every cell is null, for example Z99.
        return row < GRID.length && col < GRID[row].length ? GRID[row][col] : null;
    }

    private Object eval(String formula) throws UtilEvalError {
        return c.eval(formula);
    }

    /**
     * fail throws an AssertionError, which is no UtilEvalError, so a formula that does not fail
     * ends the test.
     */
    private void fails(String formula) {
        try {
            fail(formula + " gave " + c.eval(formula));
        } catch (UtilEvalError expected) {
            // the error a bad formula gives
        }
    }

    @Test
    public void precedenceAndAssociativity() throws Exception {
        assertEquals(7, eval("1+2*3"));
        assertEquals(9, eval("(1+2)*3"));
        assertEquals(3, eval("10-4-3"));
        assertEquals(2, eval("8/2/2"));
        assertEquals(2.5, eval("10/4"));
        assertEquals(1, eval("7%3"));
        // 0.1+0.2 gives 0.3 exactly, not the double 0.30000000000000004.
        assertEquals(0.3, eval("0.1+0.2"));
        // Unary minus binds looser than ^, so -(2^2) = -4. ^ joins from the right: 2^(3^2) = 2^9 =
        // 512.
        assertEquals(-4, eval("-2^2"));
        assertEquals(512, eval("2^3^2"));
        assertEquals(18, eval("2*3^2"));
        assertEquals(0.5, eval("2^-1"));
        assertEquals(2, eval("--2"));
        // & joins after the sums; comparison after the join; && before ||
        assertEquals("33", eval("1+2&3"));
        assertEquals(Boolean.TRUE, eval("\"a\"&\"b\"=\"ab\""));
        assertEquals(Boolean.TRUE, eval("1+1=2"));
        assertEquals(Boolean.TRUE, eval("TRUE || FALSE && FALSE"));
        assertEquals(Boolean.FALSE, eval("(TRUE || FALSE) && FALSE"));
        // || stops at the true left side, so 1/0 is never evaluated.
        assertEquals(Boolean.TRUE, eval("1<2 && 3>=3 || 1/0"));
        assertEquals(5, eval("=2+3"));
        assertEquals("it's", eval("'it''s'"));
        // An empty formula, and "=" alone, give null.
        assertNull(eval(""));
        assertNull(eval("="));
        for (String bad : new String[]{"1+", "(1+2", "1 2", "\"open", "1/0", "5%0", "2 # 3", "SUM(1,)"}) {
            fails(bad);
        }
    }

    @Test
    public void numbersAndTextCompare() throws Exception {
        // a number and a text that is a number compare as numbers, two texts as text
        assertEquals(Boolean.TRUE, eval("\"10\" > 9"));
        assertEquals(Boolean.FALSE, eval("\"10\" > \"9\""));
        assertEquals(Boolean.TRUE, eval("1 = \"1\""));
        assertEquals(Boolean.TRUE, eval("2 = 2.0"));
        // A text that is no number is greater than any number.
        assertEquals(Boolean.TRUE, eval("\"abc\" > 1"));
        assertEquals(Boolean.FALSE, eval("\"a\" = \"A\""));
        assertEquals(Boolean.TRUE, eval("\"a\" <> \"A\""));
        assertEquals(Boolean.TRUE, eval("1 != 2"));
        assertEquals(Boolean.TRUE, eval("1 == 1"));
        assertEquals(Boolean.TRUE, eval("3 <= 3"));
        assertEquals(Boolean.FALSE, eval("-1 >= 0"));
        // + adds numbers and texts that are numbers, joins the rest
        assertEquals(3, eval("1+\"2\""));
        // A text that is no number turns + into a join.
        assertEquals("1a", eval("1+\"a\""));
        // The number joins in its shortest form, 1.50 as "1.5".
        assertEquals("a1.5", eval("\"a\"&1.50"));
        fails("-\"a\"");
        fails("\"a\"*2");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        c.set("yesterday", cal.getTime());
        assertEquals(Boolean.TRUE, eval("$yesterday < NOW()"));
    }

    @Test
    public void cellsAndRanges() throws Exception {
        assertEquals(1, eval("A1"));
        assertEquals(5, eval("A2+A3"));
        assertEquals("x", eval("B1"));
        assertEquals(6, eval("SUM(A1:A3)"));
        // text that isn't a number and blanks are left out of sums, counted when not blank
        assertEquals(10, eval("SUM(A1:B3)"));
        assertEquals(5, eval("COUNT(A1:B3)"));
        assertEquals(4, eval("MAX(A1:B3)"));
        assertEquals(2.5, eval("AVERAGE(A1:B3)"));
        // The sum is 1+2+3+1 = 7.
        assertEquals(7, eval("SUM(A1:A2, A3, 1)"));
        // $ signs and lower case are accepted in references.
        assertEquals(6, eval("sum($A$1:a3)"));
        // a cell outside the grid is empty
        assertEquals(1, eval("Z99+1"));
        fails("A1:");
        fails("A1:p");
        fails("A1:A3*2");
        // The range A1:B2 is expanded to its four cells, and C3 comes after them.
        ColumnRow[] cells = com.fr.stable.script.CalculatorUtils.relatedColumnRowArray("SUM(A1:B2)+C3");
        assertEquals(5, cells.length);
        assertEquals(ColumnRow.valueOf("C3"), cells[4]);
    }

    @Test
    public void namesAndMissingNames() throws Exception {
        assertEquals(20, eval("$p*2"));
        // A name without $ and in any case finds the parameter p.
        assertEquals(20, eval("p*2"));
        assertEquals(20, eval("$P*2"));
        assertEquals("Hello World", eval("\"Hello \"&$name"));
        // a parameter whose value is a formula gives its value
        assertEquals(21, eval("$twice+1"));
        // a name nobody knows is empty: 0 in sums, "" in texts, false in conditions
        assertNull(eval("$nope"));
        // An unknown name counts as 0 here.
        assertEquals(1, eval("$nope+1"));
        assertEquals("x", eval("$nope&\"x\""));
        assertEquals(2, eval("IF($nope, 1, 2)"));
        assertEquals(0, eval("LEN($nope)"));
        assertEquals(0, eval("COUNT($nope)"));
        assertEquals(Boolean.TRUE, eval("$nope = 0"));
        // what was set comes before every name space
        c.set("$p", 1);
        // A value set on the calculator comes before the parameters, and removing it brings back
        // 10.
        assertEquals(1, eval("p"));
        c.remove("$p");
        assertEquals(10, eval("p"));
        // Each parameter is listed once, in order of first use and without $. A1 and q are not
        // parameters.
        assertEquals("[p, name]", java.util.Arrays.asList(Calculator.relatedParameters("$p+$name*$p+A1+q")).toString());
        fails("NOSUCHFUNCTION(1)");
        // a run's parameters are found by the name a formula gives them, in any case
        CalculatorMap run = CalculatorMap.create(java.util.Collections.singletonMap("Rate", 3));
        // The lookup ignores case and one leading $, but not two.
        assertEquals(3, run.get("$rATE"));
        assertTrue(run.containsKey("rate"));
        assertNull(run.get("$$rate"));
    }

    @Test
    public void parameterSetByItsDollarNameIsFoundByIt() throws Exception {
        // Putting "$rate" replaces the value of "rate", since both names find the same parameter.
        CalculatorMap run = CalculatorMap.create(java.util.Collections.singletonMap("rate", 3));
        run.put("$rate", 4);
        assertEquals(4, run.get("$rate"));
        assertEquals(4, run.get("rate"));
    }

    @Test
    public void eachFunction() throws Exception {
        // The sum is 1+"2"+3 = 6. "x" and TRUE add nothing.
        assertEquals(6, eval("SUM(1, \"2\", \"x\", 3, TRUE)"));
        assertEquals(0, eval("SUM()"));
        assertEquals(1.5, eval("AVERAGE(1, 2)"));
        fails("AVERAGE(\"x\")");
        assertEquals(-1, eval("MAX(-1, -5)"));
        // An empty text is left out of MIN.
        assertEquals(-5, eval("MIN(-1, -5, \"\")"));
        assertEquals(0, eval("MAX()"));
        // Only 1 and "a" are counted. The empty text and the unknown name are not.
        assertEquals(2, eval("COUNT(1, \"a\", \"\", $nope)"));
        assertEquals("a", eval("IF(1<2, \"a\", \"b\")"));
        assertEquals("b", eval("if(1>2, \"a\", \"b\")"));
        // With no else value, a false IF gives FALSE.
        assertEquals(Boolean.FALSE, eval("IF(1>2, \"a\")"));
        // Only the chosen branch is evaluated, so 1/0 never runs.
        assertEquals(1, eval("IF(TRUE, 1, 1/0)"));
        fails("IF(TRUE)");
        assertEquals(Boolean.TRUE, eval("AND(1, TRUE, \"true\")"));
        assertEquals(Boolean.FALSE, eval("AND(1, 0)"));
        assertEquals(Boolean.TRUE, eval("OR(0, FALSE, 2)"));
        // The text "false" counts as false.
        assertEquals(Boolean.FALSE, eval("OR(0, \"false\")"));
        fails("AND()");
        assertEquals(Boolean.TRUE, eval("NOT(0)"));
        assertEquals(Boolean.FALSE, eval("NOT(1=1)"));
        assertEquals(3, eval("LEN(\"abc\")"));
        // 12.50 counts as "12.5", which is four characters.
        assertEquals(4, eval("LEN(12.50)"));
        assertEquals(1024, eval("POWER(2, 10)"));
        // The double nearest 2.345 lies just below it, yet the result is 2.35.
        assertEquals(2.35, eval("ROUND(2.345, 2)"));
        // Halves round away from zero: -2.5 gives -3.
        assertEquals(-3, eval("ROUND(-2.5)"));
        assertEquals(1200, eval("ROUND(1234.5, -2)"));
        assertEquals(2.34, eval("ROUNDDOWN(2.349, 2)"));
        // ROUNDDOWN goes toward zero: -2.7 gives -2.
        assertEquals(-2, eval("ROUNDDOWN(-2.7)"));
        assertEquals(3, eval("ABS(-3)"));
        assertEquals(4, eval("SQRT(16)"));
        fails("SQRT(-1)");
        assertEquals(1, eval("LN(EXP(1))"));
        fails("LN(0)");
        assertEquals(1, eval("EXP(0)"));
        Date today = (Date) eval("TODAY()");
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // TODAY is midnight of the current day.
        assertEquals(0, cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND));
        assertTrue(!((Date) eval("NOW()")).before(today));
        fails("NOW(1)");
        // ROW() fails when the calculator has no current cell. With C5 set, ROW and COL count from
        // 1.
        fails("ROW()");
        c.setAttribute(ColumnRow.class, ColumnRow.valueOf("C5"));
        assertEquals(5, eval("ROW()"));
        assertEquals(3, eval("COL()"));
        // A key with no text comes back as it is.
        assertEquals("Missing_Key_For_Test", eval("I18N(\"Missing_Key_For_Test\")"));
    }
}

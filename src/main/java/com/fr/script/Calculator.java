package com.fr.script;

import com.fr.base.DefaultNameSpace;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.Inter;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.NameSpace;
import com.fr.third.antlr.ANTLRException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Evaluates formulas: literals, names looked up in the name spaces (the last pushed first), cells and ranges
 * resolved by the name space the engine pushes, arithmetic, comparison, &amp;, &amp;&amp;, || and the functions
 * the program names. A formula that doesn't parse, or an operation on values that can't take it, is a UtilEvalError.
 */
public class Calculator implements CalculatorProvider {
    // the name space of the current request or job, read by createCalculator
    private static final ThreadLocal<NameSpace> SAVED = new ThreadLocal<NameSpace>();

    /**
     * The list is searched from the end, so the space pushed last wins. Null is never added.
     */
    private final LinkedList nameSpaceList = new LinkedList();
    private final Map attributes = new HashMap();
    /**
     * Keys ignore case: set("X") and set("x") bind the same variable.
     */
    private final Map<String, Object> variables = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    /**
     * A calculator over the default names and the name space saved on this thread (if any), which is searched first.
     */
    public static Calculator createCalculator() {
        Calculator c = new Calculator();
        c.pushNameSpace(DefaultNameSpace.getInstance());
        // This is pushed after the default names so it is searched first. When nothing is saved it
        // is null, and pushNameSpace skips it.
        c.pushNameSpace(SAVED.get());
        return c;
    }

    /**
     * Saves the name space of the current request or job on this thread; null clears it.
     */
    public static void putThreadSavedNameSpace(NameSpace ns) {
        if (ns == null) {
            // remove() rather than set(null), so a reused thread keeps no reference.
            SAVED.remove();
        } else {
            SAVED.set(ns);
        }
    }

    public static NameSpace getSavedSessionNameSpace() {
        return SAVED.get();
    }

    /**
     * The parameters with the values the calculator's name spaces give them; a name nobody knows keeps its default,
     * a default formula evaluated (kept as it is if it fails).
     */
    public static ParameterProvider[] processParameters(CalculatorProvider cp, ParameterProvider[] ps) {
        // A null array gives an empty one, never null. The array passed in is not changed.
        if (ps == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] res = new ParameterProvider[ps.length];
        for (int i = 0; i < ps.length; i++) {
            Object v = cp.resolveVariable(ps[i].getName());
            if (v == null && ps[i].getValue() instanceof FormulaProvider) {
                try {
                    v = cp.eval((FormulaProvider) ps[i].getValue());
                } catch (UtilEvalError e) {
                    v = null;
                }
            }
            res[i] = new Parameter(ps[i].getName(), v == null ? ps[i].getValue() : v);
        }
        return res;
    }

    /**
     * The names of the $parameters a formula uses, without the $, each once.
     */
    public static String[] relatedParameters(String formula) throws ANTLRException {
        Set<String> names = new LinkedHashSet<String>();
        collectParameters(CalculatorUtils.parse(formula), names);
        return names.toArray(new String[names.size()]);
    }

    /**
     * Walks the whole tree. "$$" names such as $$$ are variables, not parameters, so "$a" yields
     * "a" and "$$a" nothing.
     */
    private static void collectParameters(Expression e, Set<String> names) {
        if (e.type == Expression.NAME && ((String) e.value).startsWith("$") && !((String) e.value).startsWith("$$")) {
            names.add(((String) e.value).substring(1));
        }
        for (int i = 0; e.args != null && i < e.args.length; i++) {
            collectParameters(e.args[i], names);
        }
    }

    public void pushNameSpace(NameSpace ns) {
        if (ns != null) {
            nameSpaceList.add(ns);
        }
    }

    /**
     * Removes the name space pushed last that is this one.
     */
    public void removeNameSpace(NameSpace ns) {
        // Uses equals. A space pushed twice loses only its later entry.
        int i = nameSpaceList.lastIndexOf(ns);
        if (i >= 0) {
            nameSpaceList.remove(i);
        }
    }

    public LinkedList getNameSpaceList() {
        return nameSpaceList;
    }

    /**
     * Keeps something the engine hands in (keys are classes such as ColumnRow.class, or names such as ExTool.TAG).
     */
    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    /**
     * Binds a variable (such as $$$, the current value) ahead of all name spaces.
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    public void remove(String name) {
        variables.remove(name);
    }

    /**
     * The value of a name ("$p" and "p" alike) or of cells (ColumnRow, ColumnRowRange): what was set, else the
     * first name space, latest first, that knows it; null if none does.
     */
    public Object resolveVariable(Object var) {
        if (var instanceof ColumnRow) {
            // A single cell reaches the name spaces in its range form.
            var = ColumnRowRange.columnRow2Range((ColumnRow) var);
        }
        if (var instanceof String) {
            String name = (String) var;
            if (variables.containsKey(name)) {
                return variables.get(name);
            }
            // Tries the other spelling: "$p" also finds "p", "p" finds "$p", and "$$x" tries
            // "$$$x". Only set variables get this retry.
            String other = name.startsWith("$") && !name.startsWith("$$") ? name.substring(1) : "$" + name;
            if (variables.containsKey(other)) {
                return variables.get(other);
            }
        }
        // Variables set here beat every name space. A space answering null lets older ones try.
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object v = ((NameSpace) nameSpaceList.get(i)).getVariable(var, this);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The value of a formula (with or without '='); blank gives null.
     */
    public Object eval(String formula) throws UtilEvalError {
        // "", "   " and "=" give null without parsing.
        if (formula == null || formula.trim().length() == 0 || "=".equals(formula.trim())) {
            return null;
        }
        Expression e;
        try {
            e = CalculatorUtils.parse(formula);
        } catch (ANTLRException ex) {
            throw new UtilEvalError(ex.getMessage(), ex);
        }
        try {
            return value(e);
        } catch (ArithmeticException ex) {
            throw new UtilEvalError(ex.getMessage(), ex);
        }
    }

    /**
     * Evaluates the formula and keeps the value as its result.
     */
    public Object eval(FormulaProvider formula) throws UtilEvalError {
        if (formula == null) {
            return null;
        }
        Object v = eval(formula.getContent());
        // Only a Formula keeps the result; other providers just get the value back.
        if (formula instanceof Formula) {
            ((Formula) formula).setResult(v);
        }
        return v;
    }

    /**
     * Like eval, the empty value given as null.
     */
    public Object evalValue(String formula) throws UtilEvalError {
        Object v = eval(formula);
        return v == Primitive.NULL ? null : v;
    }

    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        Object v = eval(formula);
        return v == Primitive.NULL ? null : v;
    }

    /**
     * The formula rewritten for the cell cr: names become their values, cells what the ExTool attribute makes of them
     * (as they are without one). A formula that doesn't parse comes back unchanged.
     */
    public String exStatement(ColumnRow cr, String formula) {
        // The current cell is swapped in for the rewrite and restored in finally. Name spaces and
        // the ExTool see cr, and callers keep their own afterwards. A null cr leaves the current
        // one in place.
        Object old = getAttribute(ColumnRow.class);
        if (cr != null) {
            setAttribute(ColumnRow.class, cr);
        }
        try {
            return ex(CalculatorUtils.parse(formula), (ExTool) getAttribute(ExTool.TAG));
        } catch (ANTLRException e) {
            return formula;
        } finally {
            if (old == null) {
                removeAttribute(ColumnRow.class);
            } else {
                setAttribute(ColumnRow.class, old);
            }
        }
    }

    private String ex(Expression e, ExTool tool) {
        switch (e.type) {
            case Expression.NAME:
                // An unknown name (null) becomes empty text, and a number becomes a numeric
                // literal.
                return new Expression(Expression.LITERAL, literal(resolveVariable(e.value)), null).toString();
            case Expression.CELL:
                String s = tool == null ? null : tool.ex(this, (ColumnRowRange) e.value);
                // With no tool, or a tool answering null, the cell stays as written.
                return s == null ? e.value.toString() : s;
            case Expression.UNARY:
                return e.value + ex(e.args[0], tool);
            case Expression.BINARY:
                return ex(e.args[0], tool) + e.value + ex(e.args[1], tool);
            case Expression.FUNC:
                StringBuilder sb = new StringBuilder().append(e.value).append('(');
                for (int i = 0; i < e.args.length; i++) {
                    sb.append(i > 0 ? "," : "").append(ex(e.args[i], tool));
                }
                return sb.append(')').toString();
            default:
                return e.toString();
        }
    }

    /**
     * A value as a literal node's value: numbers as BigDecimal, booleans kept, the rest as text.
     */
    private static Object literal(Object v) {
        // Integer 3 becomes BigDecimal 3, while a Date becomes its text.
        if (v instanceof Boolean || v instanceof BigDecimal) {
            return v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return str(v);
    }

    private Object value(Expression e) throws UtilEvalError {
        switch (e.type) {
            case Expression.LITERAL:
                // Numeric literals come back in number() form: 2.0 is Integer 2 and 2.5 is Double
                // 2.5.
                return e.value instanceof BigDecimal ? number((BigDecimal) e.value) : e.value;
            case Expression.NAME:
            case Expression.CELL:
                Object v = resolveVariable(e.value);
                if (v instanceof FormulaProvider) {
                    // A cell holding a formula gives its kept result; it is not evaluated again
                    // here.
                    v = ((FormulaProvider) v).getResult();
                }
                return v == Primitive.NULL ? null : v;
            case Expression.UNARY:
                BigDecimal n = num(value(e.args[0]));
                return number("-".equals(e.value) ? n.negate() : n);
            case Expression.BINARY:
                String op = (String) e.value;
                if ("&&".equals(op) || "||".equals(op)) {
                    // the right side is evaluated only when it decides
                    boolean left = truth(value(e.args[0]));
                    if ("&&".equals(op) ? !left : left) {
                        return Boolean.valueOf(left);
                    }
                    return Boolean.valueOf(truth(value(e.args[1])));
                }
                return binary(op, value(e.args[0]), value(e.args[1]));
            default:
                return function((String) e.value, e.args);
        }
    }

    private static Object binary(String op, Object a, Object b) throws UtilEvalError {
        // & always joins text. + joins text when either side is no number, so 1+"a" is "1a" while
        // 1+"2" is 3 and null+1 is 1.
        if ("&".equals(op) || ("+".equals(op) && !(isNumeric(a) && isNumeric(b)))) {
            return str(a) + str(b);
        }
        if (op.length() == 1 && "+-*/%^".indexOf(op) >= 0) {
            BigDecimal x = num(a), y = num(b);
            switch (op.charAt(0)) {
                case '+':
                    return number(x.add(y));
                case '-':
                    return number(x.subtract(y));
                case '*':
                    return number(x.multiply(y));
                case '^':
                    // This goes through double, so (-8)^0.5 is NaN and fails in number(double).
                    return number(Math.pow(x.doubleValue(), y.doubleValue()));
                default:
                    // Division and % by zero are refused before BigDecimal would throw.
                    if (y.signum() == 0) {
                        throw new UtilEvalError("Division by zero");
                    }
                    // / keeps 16 significant digits, so 1/3 is 0.3333333333333333. % takes the
                    // sign of x, so -7%3 is -1.
                    return number(op.equals("/") ? x.divide(y, MathContext.DECIMAL64) : x.remainder(y));
            }
        }
        int c = compare(a, b);
        if (op.equals("=") || op.equals("==")) {
            return Boolean.valueOf(c == 0);
        } else if (op.equals("<>") || op.equals("!=")) {
            return Boolean.valueOf(c != 0);
        }
        return Boolean.valueOf(op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0);
    }

    /**
     * Numbers (or a number and a text that is one) compare as numbers, dates as dates, the rest as text.
     */
    private static int compare(Object a, Object b) throws UtilEvalError {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        // At least one side must be a real Number. "10" vs "9" compares as text, with "10" first,
        // while 10 vs "9" compares as numbers.
        if ((a instanceof Number || b instanceof Number) && isNumeric(a) && isNumeric(b)) {
            return num(a).compareTo(num(b));
        }
        // Text compares by char code, so case matters: "B" < "a".
        return str(a).compareTo(str(b));
    }

    private Object function(String name, Expression[] args) throws UtilEvalError {
        // An empty function name is a bracketed group, and ex writes it back as "(...)". Its value
        // is that of its one argument.
        if (name.length() == 0) {
            return value(args[0]);
        }
        if (name.equals("IF")) {
            arity(name, args, 2, 3);
            // Only the chosen branch is evaluated. IF(false, x) gives FALSE.
            if (truth(value(args[0]))) {
                return value(args[1]);
            }
            return args.length > 2 ? value(args[2]) : Boolean.FALSE;
        }
        if (name.equals("ROW") || name.equals("COL")) {
            arity(name, args, 0, 0);
            ColumnRow cr = (ColumnRow) getAttribute(ColumnRow.class);
            if (cr == null) {
                throw new UtilEvalError(name + "() needs a current cell");
            }
            // One is added, so a cell with row index 0 reads ROW() = 1.
            return Integer.valueOf((name.equals("ROW") ? cr.getRow() : cr.getColumn()) + 1);
        }
        if (name.equals("NOW") || name.equals("TODAY")) {
            arity(name, args, 0, 0);
            // Uses the JVM's default time zone. TODAY is that day's midnight.
            Calendar cal = Calendar.getInstance();
            if (name.equals("TODAY")) {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
            }
            return cal.getTime();
        }
        // From here on every argument is evaluated first and ranges and arrays are flattened, so
        // SUM(A1:A3, 4) sees four values.
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < args.length; i++) {
            flatten(value(args[i]), values);
        }
        if (name.equals("SUM") || name.equals("AVERAGE") || name.equals("MAX") || name.equals("MIN")) {
            return aggregate(name, values);
        }
        if (name.equals("COUNT")) {
            int count = 0;
            for (Object v : values) {
                // Text counts and blanks don't, so COUNT(1, "a", "") is 2. With no arity check,
                // COUNT() is 0.
                count += v == null || "".equals(v) ? 0 : 1;
            }
            return Integer.valueOf(count);
        }
        if (name.equals("AND") || name.equals("OR")) {
            // The arity counts arguments before flattening, so a range is one argument. All values
            // are already evaluated; the loop only stops early.
            arity(name, args, 1, Integer.MAX_VALUE);
            boolean and = name.equals("AND");
            for (Object v : values) {
                // Text that is neither true/false nor a number makes truth() throw.
                if (truth(v) != and) {
                    return Boolean.valueOf(!and);
                }
            }
            return Boolean.valueOf(and);
        }
        if (name.equals("NOT")) {
            arity(name, args, 1, 1);
            // NOT of an empty range is NOT(null), which is true.
            return Boolean.valueOf(!truth(values.isEmpty() ? null : values.get(0)));
        }
        if (name.equals("LEN")) {
            arity(name, args, 1, 1);
            // For a range only the first value's length counts.
            return Integer.valueOf(values.isEmpty() ? 0 : str(values.get(0)).length());
        }
        if (name.equals("I18N")) {
            arity(name, args, 1, 1);
            String key = values.isEmpty() ? "" : str(values.get(0));
            // A "__locale__" variable holding a Locale picks the language; otherwise Inter's
            // default applies.
            Object locale = variables.get("__locale__");
            return locale instanceof Locale ? Inter.getLocText(key, (Locale) locale) : Inter.getLocText(key);
        }
        if (name.equals("POWER")) {
            arity(name, args, 2, 2);
            return number(Math.pow(num(one(values, 0)).doubleValue(), num(one(values, 1)).doubleValue()));
        }
        if (name.equals("ROUND") || name.equals("ROUNDDOWN")) {
            arity(name, args, 1, 2);
            // ROUND(2.5) is 3, ROUNDDOWN(-2.7) is -2 and ROUND(1234, -2) is 1200. The digits are
            // truncated to an int.
            int digits = args.length > 1 ? num(one(values, 1)).intValue() : 0;
            return number(num(one(values, 0)).setScale(digits, name.equals("ROUND") ? RoundingMode.HALF_UP : RoundingMode.DOWN));
        }
        if (Arrays.asList("ABS", "SQRT", "LN", "EXP").contains(name)) {
            arity(name, args, 1, 1);
            double x = num(one(values, 0)).doubleValue();
            if ((name.equals("SQRT") && x < 0) || (name.equals("LN") && x <= 0)) {
                throw new UtilEvalError(name + "() of " + str(one(values, 0)));
            }
            return number(name.equals("ABS") ? Math.abs(x) : name.equals("SQRT") ? Math.sqrt(x) : name.equals("LN") ? Math.log(x) : Math.exp(x));
        }
        // the function classes of com.fr.function (DATE ...): run(Object[]) on the evaluated arguments
        try {
            // The name is used as written in the class name com.fr.function.<name>. Only a missing
            // class reads as an unknown function.
            Object f = Class.forName("com.fr.function." + name).newInstance();
            // The array is wrapped so it reaches run as its single Object[] argument instead of
            // being spread as the invoke arguments.
            return f.getClass().getMethod("run", Object[].class).invoke(f, new Object[]{values.toArray()});
        } catch (ClassNotFoundException e) {
            throw new UtilEvalError("Unknown function " + name + "()");
        } catch (Exception e) {
            throw new UtilEvalError(name + "(): " + e);
        }
    }

    /**
     * SUM, AVERAGE, MAX or MIN of the numbers among the values (blanks and text that isn't a number are left out).
     */
    private static Object aggregate(String name, List<Object> values) throws UtilEvalError {
        BigDecimal sum = BigDecimal.ZERO, best = null;
        int count = 0;
        for (Object v : values) {
            // Booleans and non-numeric text are left out, but numeric text counts, so SUM(1, "2",
            // true, "x") is 3.
            if (v != null && !"".equals(v) && !(v instanceof Boolean) && isNumeric(v)) {
                BigDecimal d = num(v);
                sum = sum.add(d);
                count++;
                best = best == null || (name.equals("MAX") ? d.compareTo(best) > 0 : d.compareTo(best) < 0) ? d : best;
            }
        }
        if (name.equals("SUM")) {
            return number(sum);
        } else if (name.equals("AVERAGE")) {
            if (count == 0) {
                throw new UtilEvalError("AVERAGE() of no numbers");
            }
            return number(sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64));
        }
        // MAX or MIN with no numbers gives 0.
        return number(best == null ? BigDecimal.ZERO : best);
    }

    private static Object one(List<Object> values, int i) {
        // A missing argument reads as null, which num() treats as 0.
        return i < values.size() ? values.get(i) : null;
    }

    private static void arity(String name, Expression[] args, int min, int max) throws UtilEvalError {
        if (args.length < min || args.length > max) {
            // For example: "IF() takes 2 to 3 arguments, not 1".
            String range = min == max ? "" + min : max == Integer.MAX_VALUE ? "at least " + min : min + " to " + max;
            throw new UtilEvalError(name + "() takes " + range + " arguments, not " + args.length);
        }
    }

    /**
     * A cell formula contributes its kept result, and nested collections are flattened in order.
     */
    private static void flatten(Object v, List<Object> out) {
        if (v instanceof FormulaProvider) {
            v = ((FormulaProvider) v).getResult();
        }
        if (v instanceof Object[]) {
            v = Arrays.asList((Object[]) v);
        }
        if (v instanceof Collection) {
            for (Object o : (Collection) v) {
                flatten(o, out);
            }
        } else {
            // Primitive.NULL is stored as null, so COUNT and the aggregates treat it as blank.
            out.add(v == Primitive.NULL ? null : v);
        }
    }

    private static boolean truth(Object v) throws UtilEvalError {
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        // "TRUE" and "false" are read in any case. Blank or null is false, and other text must be
        // a number.
        if (v instanceof String && ("true".equalsIgnoreCase((String) v) || "false".equalsIgnoreCase((String) v))) {
            return "true".equalsIgnoreCase((String) v);
        }
        return v != null && !"".equals(v) && num(v).signum() != 0;
    }

    private static boolean isNumeric(Object v) {
        try {
            num(v);
            return true;
        } catch (UtilEvalError e) {
            return false;
        }
    }

    /**
     * A value as a number: empty is 0, true is 1; text that isn't a number fails.
     */
    private static BigDecimal num(Object v) throws UtilEvalError {
        // Blank text such as "  " is 0.
        if (v == null || v == Primitive.NULL || (v instanceof String && ((String) v).trim().length() == 0)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new UtilEvalError("Not a number: " + v);
            }
            // valueOf goes through Double.toString, so 0.1 stays 0.1 instead of its binary
            // expansion.
            return BigDecimal.valueOf(d);
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new UtilEvalError("Not a number: " + v);
        }
    }

    private static Object number(double d) throws UtilEvalError {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new UtilEvalError("Not a number");
        }
        return number(BigDecimal.valueOf(d));
    }

    /**
     * Whole numbers come back as Integer (or Long), others as Double.
     */
    private static Object number(BigDecimal d) {
        BigDecimal s = d.stripTrailingZeros();
        // Whole values within the long range take this branch: 3.0 is Integer 3 and 3E10 is Long.
        // 2.50 leaves as Double 2.5.
        if (s.scale() <= 0 && s.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) {
            long l = s.longValue();
            // The value is an Integer when it fits an int, otherwise a Long.
            return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
        }
        return Double.valueOf(d.doubleValue());
    }

    private static String str(Object v) {
        if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
            // 2.0 reads 2, 0.1 reads 0.1
            return ((v instanceof BigDecimal) ? (BigDecimal) v : v instanceof Float ? new BigDecimal(v.toString()) : BigDecimal.valueOf(((Number) v).doubleValue())).stripTrailingZeros().toPlainString();
        }
        return v == null || v == Primitive.NULL ? "" : v.toString();
    }
}

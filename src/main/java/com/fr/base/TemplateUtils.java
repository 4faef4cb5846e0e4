package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.NameSpace;
import com.fr.third.antlr.ANTLRException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the ${...} of page templates and texts. What the braces hold is a formula (mostly a name, such as
 * ${servletURL}) evaluated by a Calculator: over the map given, then the name space the current request put on
 * the thread, then the default names. Unknown names give ""; braces that hold no formula are left as they are.
 */
public class TemplateUtils {

    /**
     * One ${...} in a text; group(1) is what the braces hold.
     */
    public static final Pattern ParameterPattern = Pattern.compile("\\$\\{([^{}]*)\\}");

    private static final String DEFAULT_CHARSET = "UTF-8";

    private TemplateUtils() {
    }

    /**
     * Fills the text from the request's name space (on this thread) and the default names.
     */
    public static String render(String text) {
        // With an empty map no extra name space is pushed, so only the request's names and the
        // default names are used.
        return render(text, Collections.EMPTY_MAP);
    }

    public static String render(String text, Map map) {
        // A new calculator for each call, so nothing is left from one render to the next.
        return render(text, map, Calculator.createCalculator());
    }

    public static String render(String text, Calculator calculator) {
        return renderTpl(calculator, text);
    }

    /**
     * Fills the text from the map, then from what the calculator knows.
     */
    public static String render(String text, Map map, Calculator calculator) {
        if (map == null || map.isEmpty()) {
            return renderTpl(calculator, text);
        }
        return renderTpl(calculator, text, ParameterMapNameSpace.create(map));
    }

    /**
     * Fills the text with what the calculator knows.
     */
    public static String renderTpl(Calculator calculator, String text) {
        // Text with no "${" is returned as it is; null gives null.
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        // StringBuffer, because Matcher.appendReplacement takes one.
        StringBuffer sb = new StringBuffer();
        Matcher m = ParameterPattern.matcher(text);
        while (m.find()) {
            // quoteReplacement makes "$" and "\" in a value appear as written and not be read as
            // group references: a value "a$1" stays "a$1".
            m.appendReplacement(sb, Matcher.quoteReplacement(evaluate(calculator, m.group(1), m.group())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Fills the text with the names of ns first, then what the calculator knows.
     */
    public static String renderTpl(Calculator calculator, String text, NameSpace ns) {
        // The names of ns are looked up before what the calculator already knows.
        calculator.pushNameSpace(ns);
        try {
            return renderTpl(calculator, text);
        } finally {
            // Removed in finally, so the calculator never keeps the map's names after a render,
            // even one that throws.
            calculator.removeNameSpace(ns);
        }
    }

    /**
     * Fills the text from the parameter map (and the request and default names).
     */
    public static String renderParameter4Tpl(String text, Map map) {
        return render(text, map);
    }

    /**
     * Reads the page template at that class path (UTF-8) and fills it from the map.
     */
    public static String renderTemplate(String path, Map map) throws IOException {
        return render(readResource(path, DEFAULT_CHARSET), map);
    }

    public static void dealWithTemplate(String path, Writer writer, Map map) throws IOException {
        writer.write(renderTemplate(path, map));
    }

    public static void dealWithTemplate(Reader reader, Writer writer) throws IOException {
        dealWithTemplate(reader, writer, Collections.EMPTY_MAP);
    }

    public static void dealWithTemplate(Reader reader, Writer writer, Map map) throws IOException {
        writer.write(render(read(reader), map));
        // flushed, so that a writer the caller never flushes still hands on all of it
        writer.flush();
    }

    public static void dealWithTemplate(InputStream in, String charset, Writer writer, Map map) throws IOException {
        try {
            // The stream is closed even when reading fails; the writer is left open.
            dealWithTemplate(new InputStreamReader(in, charset), writer, map);
        } finally {
            in.close();
        }
    }

    /**
     * The text of the template at that class path, in that charset; "" (and a log line) when it can't be read.
     */
    public static String readTemplate2String(String path, String charset) {
        try {
            return readResource(path, charset);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    private static String readResource(String path, String charset) throws IOException {
        // A path without a leading "/" is looked up beside this class, in com/fr/base.
        InputStream in = TemplateUtils.class.getResourceAsStream(path);
        if (in == null) {
            // A missing resource becomes an IOException, so readTemplate2String logs it and gives
            // "".
            throw new IOException("No template at " + path);
        }
        try {
            return read(new InputStreamReader(in, charset));
        } finally {
            in.close();
        }
    }

    /**
     * A template that shows the locale text of the key when it is rendered for a browser's locale.
     */
    public static String i18nTpl(String key) {
        // Single quotes are dropped so the key cannot end the quoted text: "it's" gives
        // ${i18n('its')}.
        return "${i18n('" + (key == null ? "" : key.replace("'", "")) + "')}";
    }

    private static String read(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) != -1; ) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    private static String evaluate(Calculator calculator, String formula, String original) {
        // Blank braces such as "${ }" stay as written.
        if (formula.trim().length() == 0) {
            return original;
        }
        try {
            // Parsed first so that braces holding no formula stay as written; only a formula that
            // fails to evaluate becomes "".
            CalculatorUtils.parse(formula);
        } catch (ANTLRException e) {
            return original;
        }
        try {
            return toText(calculator.eval(formula));
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error("Can't render ${" + formula + "}: " + e.getMessage());
            return "";
        }
    }

    private static String toText(Object value) {
        if (value instanceof FormulaProvider) {
            value = ((FormulaProvider) value).getResult();
        }
        if (value == null || value == Primitive.NULL) {
            return "";
        }
        // Arrays and collections are joined with ",", nested ones flattened and null items left
        // empty: [a, null, [b, c]] gives "a,,b,c".
        if (value instanceof Object[]) {
            value = java.util.Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            for (Iterator it = ((Collection) value).iterator(); it.hasNext(); ) {
                sb.append(toText(it.next())).append(it.hasNext() ? "," : "");
            }
            return sb.toString();
        }
        return value.toString();
    }
}

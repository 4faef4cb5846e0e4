package com.fr.stable;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import com.fr.stable.script.CalculatorProvider;

/**
 * Low-level helpers: paths and files, joining, numbers, colours, reflection; and the licence look-up,
 * which finds no licence in this build.
 */
public class StableUtils {

    /**
     * The parts joined with '/', with '\' read as '/', repeated separators made one, and empty or
     * null parts left out. A leading separator of the first part is kept.
     */
    public static String pathJoin(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; parts != null && i < parts.length; i++) {
            if (parts[i] == null || parts[i].length() == 0) {
                continue;
            }
            String p = parts[i].replace('\\', '/');
            // A separator is added only between parts, and only when the text so far does not
            // already end in '/'. For example, ("/a/", "b\\c") gives "/a/b/c".
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            sb.append(p);
        }
        String s = sb.toString();
        // A single replace leaves "//" behind from "///", so it loops: "a///b" becomes "a//b",
        // then "a/b".
        while (s.indexOf("//") >= 0) {
            s = s.replace("//", "/");
        }
        return s;
    }

    /** Makes the folder and its parents; true when the folder is there afterwards. */
    public static boolean mkdirs(File dir) {
        if (dir == null) {
            return false;
        }
        // isDirectory is checked again because mkdirs returns false when someone else made the
        // folder in the meantime.
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /** Deletes the file, or the folder with all it holds; true when nothing is left there. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a folder that cannot be read. Its children are then left, and
        // the delete below fails.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++) {
            // The children's results are ignored. If any child remains, the folder's own delete
            // returns false.
            deleteFile(children[i]);
        }
        return file.delete();
    }

    /** The elements' texts with the separator between them ("" for null or none). */
    public static String join(Object[] array, String separator) {
        return array == null ? "" : join(Arrays.asList(array), separator);
    }

    public static String join(Collection c, String separator) {
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            for (Iterator it = c.iterator(); it.hasNext();) {
                // A null element is written as "null", and a null separator joins with nothing in
                // between.
                sb.append(it.next());
                if (it.hasNext() && separator != null) {
                    sb.append(separator);
                }
            }
        }
        return sb.toString();
    }

    /** The running Java's major version: 8 for "1.8", 17 for "17". */
    public static int getMajorJavaVersion() {
        String v = System.getProperty("java.specification.version", "1.0");
        // Versions before 9 read "1.x", so dropping "1." turns "1.8" into "8".
        if (v.startsWith("1.")) {
            v = v.substring(2);
        }
        int end = 0;
        // Only leading digits count. If there are none, the result is 0.
        while (end < v.length() && Character.isDigit(v.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(v.substring(0, end));
    }

    /** The colour for CSS: "#rrggbb", or "rgba(r,g,b,a)" when not opaque; null for no colour. */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return null;
        }
        if (color.getAlpha() < 255) {
            // Alpha is given as a fraction with at most two decimals and no trailing zeros. For
            // example, alpha 128 gives 128/255 = 0.50196, then "0.50", then "0.5"; alpha 0 gives
            // "0".
            return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
                    + BigDecimal.valueOf(color.getAlpha() / 255.0).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + ")";
        }
        // The mask drops alpha. The next line pads with zeros, so pure green gives "ff00" and then
        // "#00ff00".
        String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
        return "#" + "000000".substring(hex.length()) + hex;
    }

    /**
     * The number the text writes: an Integer or Long for whole numbers, else a Double (or a
     * BigDecimal when a double would lose digits); null when the text is no number.
     */
    public static Number string2Number(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            BigDecimal d = new BigDecimal(s);
            // No point and no exponent means a whole number. Something like "42" becomes an
            // Integer, and "3000000000" becomes a Long.
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                // Throws ArithmeticException beyond the long range. That is caught below, so
                // "12345678901234567890" becomes a BigDecimal.
                long l = d.longValueExact();
                return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Number) Integer.valueOf((int) l) : Long.valueOf(l);
            }
            double v = d.doubleValue();
            // The text stays a Double only if the double reads back as the same value. "1.50" and
            // "0.1" give Doubles; "1e400" (infinite) or a long fraction that the double would
            // round gives a BigDecimal.
            return !Double.isInfinite(v) && new BigDecimal(Double.toString(v)).compareTo(d) == 0 ? (Number) Double.valueOf(v) : d;
        } catch (ArithmeticException e) {
            // Only longValueExact leads here, so the text is a valid number.
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            // Thrown by BigDecimal for text such as "abc" or "NaN".
            return null;
        }
    }

    /** The number written in letters as cell columns are: 1 is "A", 26 "Z", 27 "AA"; "" below 1. */
    public static String convertIntToABC(int n) {
        StringBuilder sb = new StringBuilder();
        // This is base 26 with no zero digit, which is why 1 is subtracted at each step. For
        // example, 28 gives 'B' and then 'A', so "AB"; 702 gives "ZZ".
        for (int c = n; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    /** Every match of the text (not a pattern) replaced; a null text stays null. */
    public static String replaceAllString(String text, String old, String replacement) {
        // An empty old text is left alone, because String.replace would put the replacement
        // between every pair of characters.
        if (text == null || old == null || old.length() == 0) {
            return text;
        }
        // A null replacement deletes the matches.
        return text.replace(old, replacement == null ? "" : replacement);
    }

    /** True when the text is a formula: it starts with '=' and has something after it. */
    public static boolean canBeFormula(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        // Leading spaces are ignored, and "=" alone is not a formula.
        return s.length() > 1 && s.charAt(0) == '=';
    }

    /** "Infinity", "-Infinity" or "NaN" for such a double or float; null for any other value. */
    public static String checkInfinity(Object o) {
        double d;
        if (o instanceof Double) {
            d = ((Double) o).doubleValue();
        } else if (o instanceof Float) {
            d = ((Float) o).doubleValue();
        } else {
            return null;
        }
        return Double.isNaN(d) || Double.isInfinite(d) ? Double.toString(d) : null;
    }

    /** True for no value: null, Primitive.NULL or the empty string. */
    public static boolean isNull(Object o) {
        // A string of spaces is not null here, and NULL is matched by identity.
        return o == null || o == Primitive.NULL || o instanceof String && ((String) o).length() == 0;
    }

    /** A new set with the same elements (the elements are not copied). */
    public static <T> HashSet<T> cloneHashSet(HashSet<T> set) {
        return set == null ? null : new HashSet<T>(set);
    }

    /**
     * Sets the named field of the object, declared in its class or a super class, whatever its access.
     * IllegalArgumentException when there is no such field or the value doesn't fit.
     */
    public static void setPrivateFieldValue(Object target, String fieldName, Object value) {
        // A null target throws NullPointerException. The first class up the chain that declares
        // the name wins, so a subclass field hides a same-named field further up.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                // A value of the wrong type makes Field.set throw IllegalArgumentException. A
                // static final field gives IllegalAccessException, which is rethrown below.
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the super class
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + target.getClass().getName());
    }

    /** Reads the whole stream as text in the charset (the platform's when null) and closes it. */
    public static String inputStream2String(InputStream in, String charset) throws IOException {
        if (in == null) {
            // A null stream gives "" and does not throw.
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream. It returns 0 only for an empty buffer,
            // which never happens here.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return charset == null ? out.toString() : out.toString(charset);
        } finally {
            // The stream is closed even when reading or decoding fails.
            in.close();
        }
    }

    /**
     * A string value as it was saved in XML. Strings are written there as plain escaped text, which
     * the XML reader has already undone; only a missing text is made "".
     */
    public static String readSpecailString(String text) {
        return text == null ? "" : text;
    }

    /** The locale named like "zh_CN", "en" or "en-US"; null for a blank name. */
    public static Locale createLocale(String name) {
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        // The limit of 3 keeps the rest whole as the variant, so "de_DE_a_b" has the variant
        // "a_b".
        String[] parts = name.trim().split("[_-]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * Evaluates the formula with the calculator and keeps the answer as the formula's result; a
     * formula that fails to evaluate gets a null result.
     */
    public static void dealFormulaValue(FormulaProvider formula, CalculatorProvider calculator) {
        // With a null argument the formula's result is left as it was.
        if (formula == null || calculator == null) {
            return;
        }
        Object result;
        try {
            result = calculator.eval(formula);
        } catch (UtilEvalError e) {
            result = null;
        }
        formula.setResult(result);
    }

    /**
     * The licence file's bytes. This build reads no licence: always null, so every licence check
     * finds none.
     */
    public static byte[] getBytes() {
        return null;
    }

    /**
     * Would write the plain text of licence bytes to the stream. No licence format is known to this
     * build, so nothing is written and callers find no licence text.
     */
    public static void decode(byte[] bytes, OutputStream out) {
        // no licence is read here
    }

    /** The licence's content; this build has none, so null. */
    public static String getLicContent() {
        return null;
    }

    /** The soft-lock file text made from a licence content; with no licence none is made: "". */
    public static String getSoftLockContent(String licContent) {
        return "";
    }
}

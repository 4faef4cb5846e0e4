package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.util.Date;
import java.util.regex.Matcher;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Value, text, stream and file helpers shared by the report engine, the exporters and the web side.
 */
public class Utils {

    private static final int BUFFER_SIZE = 8192;

    private Utils() {
    }

    /**
     * The value as text: "" for null and the null primitive, numbers without a trailing ".0",
     * dates as yyyy-MM-dd HH:mm:ss (yyyy-MM-dd when there is no time part), else toString.
     */
    public static String objectToString(Object value) {
        if (value == null || value == Primitive.NULL) {
            return StringUtils.EMPTY;
        }
        if (value instanceof Double || value instanceof Float) {
            // A Float goes through its own text so 0.1f gives "0.1", not "0.10000000149011612".
            return doubleToString(value instanceof Float ? Double.parseDouble(value.toString()) : ((Number) value).doubleValue());
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent writing: 1E+3 gives "1000".
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            Date d = (Date) value;
            // The time part is judged in the default time zone: only local midnight shows as a
            // date alone.
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(d);
            boolean noTime = c.get(java.util.Calendar.HOUR_OF_DAY) == 0 && c.get(java.util.Calendar.MINUTE) == 0
                    && c.get(java.util.Calendar.SECOND) == 0 && c.get(java.util.Calendar.MILLISECOND) == 0;
            return noTime ? DateUtils.DATEFORMAT2.format(d) : DateUtils.DATETIMEFORMAT2.format(d);
        }
        return value.toString();
    }

    /**
     * The number in plain decimal writing with no trailing zeros: 1.0 gives "1", 1.50 "1.5",
     * 1e20 "100000000000000000000"; NaN and infinities as Java writes them.
     */
    public static String doubleToString(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return Double.toString(d);
        }
        // Whole numbers below 1e15 go through long, within the range where a double holds every
        // integer exactly: 3.0 gives "3", -0.0 gives "0".
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        // valueOf goes through Double.toString, so 0.1 gives "0.1" and not its binary expansion;
        // 1e20 gives "100000000000000000000".
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    /** Same as StableUtils.string2Number: the number the text writes, null when it writes none. */
    public static Number string2Number(String text) {
        return StableUtils.string2Number(text);
    }

    /** Same as GeneralUtils.objectToNumber. */
    public static Number objectToNumber(Object value, boolean returnNull) {
        return GeneralUtils.objectToNumber(value, returnNull);
    }

    /** Evaluates the formula and keeps the answer as its result (see StableUtils.dealFormulaValue). */
    public static void dealFormulaValue(FormulaProvider formula, CalculatorProvider calculator) {
        StableUtils.dealFormulaValue(formula, calculator);
    }

    /**
     * Reads the whole stream as text in the charset; a read that fails part way is logged and
     * gives what was read. Only an unknown charset is thrown.
     */
    public static String inputStream2String(InputStream in, String charset) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copyBinaryTo(in, out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // A null charset is read as UTF-8.
        return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
    }

    /** The smaller of two values as ComparatorUtils orders them (the first on a tie). */
    public static Object min(Object a, Object b) {
        return ComparatorUtils.compare(a, b) <= 0 ? a : b;
    }

    /** The larger of two values as ComparatorUtils orders them (the first on a tie). */
    public static Object max(Object a, Object b) {
        return ComparatorUtils.compare(a, b) >= 0 ? a : b;
    }

    /**
     * Values that are not images but hold one (image bytes, a Blob, a stream) become an Image when
     * the cell shows its value as an image; anything else is returned as it is.
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage) {
        if (!showAsImage || value == null || value instanceof Image) {
            return value;
        }
        try {
            byte[] bytes = null;
            if (value instanceof byte[]) {
                bytes = (byte[]) value;
            } else if (value instanceof Blob) {
                Blob blob = (Blob) value;
                // Blob positions start at 1.
                bytes = blob.getBytes(1, (int) blob.length());
            } else if (value instanceof InputStream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The stream is read to its end and not closed.
                copyBinaryTo((InputStream) value, out);
                bytes = out.toByteArray();
            }
            if (bytes != null) {
                Image image = ImageIO.read(new ByteArrayInputStream(bytes));
                // ImageIO.read gives null for bytes no image reader knows; the value is then
                // returned as it is.
                return image == null ? value : image;
            }
        } catch (Exception e) {
            // Any failure is logged and the value is returned unchanged.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return value;
    }

    /** Copies all bytes of the stream to the output; neither is closed. */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Copies a file, or a folder with everything in it, to the target. A folder is copied into
     * the target folder under its own name; a file to the target path (into it when it is a folder).
     */
    public static void copy(File source, File target) throws IOException {
        if (source == null || !source.exists()) {
            return;
        }
        if (source.isDirectory()) {
            // copy(a, b) for a folder a makes b/a and copies its contents into it.
            File dir = new File(target, source.getName());
            StableUtils.mkdirs(dir);
            // A folder that can't be listed is still made, but left empty.
            File[] children = source.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    copy(children[i], dir);
                }
            }
            return;
        }
        // A file copied into a folder keeps its own name; otherwise the target path is used as the
        // new file.
        File dest = target.isDirectory() ? new File(target, source.getName()) : target;
        if (dest.getParentFile() != null) {
            StableUtils.mkdirs(dest.getParentFile());
        }
        // The output is closed before the input, and each is closed even when the copy fails.
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                copyBinaryTo(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Adds the file, or every file under the folder, to the zip. Entry names are the path below
     * the folder given first, led by base when base is not null. The last entry is left open:
     * the caller closes it (closeEntry) before closing the zip, and the next entry closes the one before.
     */
    public static void zip(ZipOutputStream out, File file, String base) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Zip entry names use "/" whatever the platform separator.
            String prefix = base == null ? "" : base + "/";
            if (children == null) {
                return;
            }
            // An empty folder gets a "name/" entry so it is kept on unzipping; the top folder
            // given with a null base gets none.
            if (children.length == 0 && base != null) {
                out.putNextEntry(new ZipEntry(prefix));
            }
            for (int i = 0; i < children.length; i++) {
                zip(out, children[i], prefix + children[i].getName());
            }
            return;
        }
        // putNextEntry closes the entry before it.
        out.putNextEntry(new ZipEntry(base == null ? file.getName() : base));
        InputStream in = new FileInputStream(file);
        try {
            copyBinaryTo(in, out);
        } finally {
            in.close();
        }
    }

    /**
     * The classpath resources joined into one text, a separator between two of them; a resource
     * that can't be read is logged and left out.
     */
    public static String concatFiles(String[] paths, char separator) {
        StringBuilder sb = new StringBuilder();
        if (paths == null) {
            return sb.toString();
        }
        for (int i = 0; i < paths.length; i++) {
            if (StringUtils.isBlank(paths[i])) {
                continue;
            }
            String text = BaseUtils.readResourceAsString(paths[i]);
            if (text == null) {
                FRContext.getLogger().error("Resource not found: " + paths[i]);
                continue;
            }
            // The separator goes only between texts, never first or last; skipped paths add none.
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(text);
        }
        return sb.toString();
    }

    /** Whether the text holds a ${...} parameter to be filled in. */
    public static boolean isEmbeddedParameter(String text) {
        if (text == null) {
            return false;
        }
        Matcher m = TemplateUtils.ParameterPattern.matcher(text);
        // find, not matches: a ${...} anywhere in the text counts.
        return m.find();
    }
}

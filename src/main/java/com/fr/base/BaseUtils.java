package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;

import javax.imageio.ImageIO;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers of the report engine and the web side: resources, images, JSON text, text lines,
 * borders, hyperlink scripts and copies of values.
 */
public class BaseUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";
    // the resolution fonts are taken at when no other is given
    private static final int DEFAULT_RESOLUTION = 96;

    private BaseUtils() {
    }

    // ---- resources

    /**
     * The resource at that class path (a leading "/" or "\" is optional), else the file at that
     * path; null when there is neither.
     */
    public static InputStream readResource(String path) {
        if (StringUtils.isBlank(path)) {
            return null;
        }
        // Class path names use "/" only, so backslashes are turned round. The file fallback still
        // uses the path as given.
        String p = path.replace('\\', '/');
        // A leading "/" makes the name absolute on the class path rather than relative to this
        // class's package.
        InputStream in = BaseUtils.class.getResourceAsStream(p.startsWith("/") ? p : "/" + p);
        if (in != null) {
            return in;
        }
        // Tried only when the class path has no such resource; a directory doesn't count.
        File f = new File(path);
        if (f.isFile()) {
            try {
                return new FileInputStream(f);
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return null;
    }

    /** The resource (see readResource) as UTF-8 text; null when there is none. */
    public static String readResourceAsString(String path) {
        return readResourceAsString(path, DEFAULT_CHARSET);
    }

    /** The resource (see readResource) as text in the charset; null when there is none. */
    public static String readResourceAsString(String path, String charset) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        // The stream is closed in every case, whether reading succeeds or fails.
        try {
            return Utils.inputStream2String(in, charset);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /** The image at that resource path (see readResource); null when there is none or it is no image. */
    public static BufferedImage readImage(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            // ImageIO.read returns null for data it can't read as an image, so null covers that
            // case too.
            return ImageIO.read(in);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /** The build number of this program (see GeneralUtils.readBuildNO). */
    public static String readBuildNO() {
        return GeneralUtils.readBuildNO();
    }

    /** One JSON object (name, ip, user, startTime) for each live report session. */
    public static List getVisitInforFromSession() throws JSONException {
        return SessionDealWith.getVisitInforFromSession();
    }

    // ---- JSON

    /**
     * The value the JSON text writes: a JSONObject for {...}, a JSONArray for [...], else the
     * text itself; null for null.
     */
    public static Object jsonDecode(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        // Leading spaces are ignored when picking the kind, but plain text is returned untrimmed.
        String t = text.trim();
        if (t.startsWith("{")) {
            return new JSONObject(t);
        } else if (t.startsWith("[")) {
            return new JSONArray(t);
        }
        return text;
    }

    /**
     * The value as JSON text: JSON objects and arrays as they write themselves, maps, collections
     * and arrays turned into them first; texts quoted; other values as their text.
     */
    public static String jsonEncode(Object value) {
        // Null becomes the JSON literal null, not a quoted string.
        if (value == null) {
            return "null";
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value).toString();
        }
        // Arrays, primitive ones included, are read through reflection because they can't all be
        // cast to Object[].
        if (value.getClass().isArray()) {
            JSONArray ja = new JSONArray();
            for (int i = 0, n = Array.getLength(value); i < n; i++) {
                ja.put(Array.get(value, i));
            }
            return ja.toString();
        }
        // Numbers and booleans are written bare. Anything else is quoted with its text escaped,
        // e.g. a Date becomes its toString text in quotes.
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return org.json.JSONObject.quote(value.toString());
    }

    /**
     * The hyperlinks as the JSON array the browser's FR.doHyperlink takes: one {"name", "data"}
     * object a link, data being the link's script.
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                NameJavaScript link = group.getNameHyperlink(i);
                // Null links are skipped, so the array can be shorter than the group.
                if (link == null) {
                    continue;
                }
                JSONObject jo = new JSONObject();
                // A null name is written as "", so every entry has a name.
                jo.put("name", link.getName() == null ? "" : link.getName());
                jo.put("data", link.createJS(repo));
                ja.put(jo);
            }
        }
        return ja.toString();
    }

    // ---- text

    /**
     * Text as a widget shows it: line breaks written as "\n" become real ones.
     */
    public static String textToString(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        // Only the two-character sequence backslash-n is replaced; other escapes stay as written.
        return text.replace("\\n", "\n");
    }

    /**
     * The parameters a widget's value depends on: the parameter names in a formula value, none
     * for other values.
     */
    public static String[] getDependence(Object value, Calculator c) {
        if (value instanceof FormulaProvider) {
            String content = ((FormulaProvider) value).getContent();
            if (StringUtils.isNotBlank(content)) {
                // A formula that fails to parse is logged and treated as depending on nothing.
                try {
                    return Calculator.relatedParameters(content);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * The lines the text takes in a cell of that width with that font (taken at 96 dpi), as the
     * style breaks text when it paints it.
     */
    public static List getLineTextList(String text, Style style, Font font, double width) {
        // The width is truncated, not rounded: 99.9 becomes 99.
        return Style.lineTextList(text, style, font, (int) width, 0, DEFAULT_RESOLUTION);
    }

    /**
     * The lines the text takes in a cell of that size with that font (already at the resolution);
     * vertical text is cut into pieces that fit the height.
     */
    public static List getLineTextList(String text, Style style, Font font, int width, int height, int resolution) {
        return Style.lineTextList(text, style, font, width, height, resolution);
    }

    // ---- style

    /** The width in pixels of a border line style (0 for none). */
    public static int getBorderWidth(int lineStyle) {
        return GraphHelper.getLineStyleSize(lineStyle);
    }

    /** The horizontal alignment code of the style (of the default style when there is none). */
    public static int getAlignment4Horizontal(Style style) {
        return (style == null ? Style.DEFAULT_STYLE : style).getHorizontalAlignment();
    }

    // ---- values

    /**
     * A copy of the value that shares nothing changeable with it: arrays element by element,
     * cloneable values through clone; texts, numbers and other values are returned as they are.
     */
    public static Object cloneObject(Object value) throws CloneNotSupportedException {
        if (value == null) {
            return null;
        }
        if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            Object copy = Array.newInstance(value.getClass().getComponentType(), n);
            for (int i = 0; i < n; i++) {
                // Primitive elements are copied by value, and object elements through cloneObject.
                // In an int[][], each inner array therefore gets its own copy.
                Array.set(copy, i, value.getClass().getComponentType().isPrimitive()
                        ? Array.get(value, i) : cloneObject(Array.get(value, i)));
            }
            return copy;
        }
        // FCloneable is checked first, so its clone is called directly without reflection.
        if (value instanceof FCloneable) {
            return ((FCloneable) value).clone();
        }
        if (value instanceof Cloneable) {
            try {
                // Cloneable declares no clone, so it is looked up by reflection. A class without a
                // public clone comes back as the same object, not a copy.
                Method m = value.getClass().getMethod("clone");
                return m.invoke(value);
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }

    /** The different values of a column of the data, in the order they first appear. */
    public static Object[] getDistinctValues(DataModel data, int column) throws TableDataException {
        // LinkedHashSet drops repeats but keeps first-seen order; all nulls count as one value.
        Set set = new LinkedHashSet();
        // No data or a negative column gives an empty array.
        if (data != null && column >= 0) {
            for (int r = 0, n = data.getRowCount(); r < n; r++) {
                set.add(data.getValueAt(r, column));
            }
        }
        return set.toArray();
    }

    /** A list of lists (or arrays) as a 2D array, one row per inner list. */
    public static Object[][] list2Array2D(List list) {
        if (list == null) {
            return new Object[0][];
        }
        Object[][] result = new Object[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            Object row = list.get(i);
            if (row instanceof List) {
                result[i] = ((List) row).toArray();
            } else if (row instanceof Object[]) {
                // Object[] rows are used as they are, not copied, so a change to one shows in the
                // other.
                result[i] = (Object[]) row;
            } else {
                // Any other value, null included, becomes a one-cell row.
                result[i] = new Object[]{row};
            }
        }
        return result;
    }
}

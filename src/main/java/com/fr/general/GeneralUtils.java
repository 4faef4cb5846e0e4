package com.fr.general;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;

/**
 * General helpers: loading classes by name, the machine's network and printers, images and icons,
 * JSON text to maps, and numbers from values.
 */
public class GeneralUtils {

    /** The class by its name, from the thread's class loader first, then from this one's. */
    public static Class classForName(String className) throws ClassNotFoundException {
        if (className == null) {
            throw new ClassNotFoundException("null");
        }
        // Trimmed so that a name read with stray spaces, such as " com.fr.A ", still resolves.
        String name = className.trim();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                // The context loader goes first so that classes visible only to the running
                // application are found.
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                // try this class's loader
            }
        }
        // Class.forName(name) uses this class's own loader; its ClassNotFoundException reaches the
        // caller.
        return Class.forName(name);
    }

    /** The hardware address of the first network card that has one ("00-1A-2B-..."), or "". */
    public static String getMacAddress() throws SocketException {
        String[] all = getMacAddresses();
        return all.length == 0 ? "" : all[0];
    }

    /** The hardware addresses of the machine's network cards, loop-back left out, each once. */
    public static String[] getMacAddresses() throws SocketException {
        List<String> list = new ArrayList<String>();
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        if (en != null) {
            for (NetworkInterface ni : Collections.list(en)) {
                // Loop-back is skipped, and getHardwareAddress may give null or an empty array for
                // interfaces without one.
                byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    // & 0xFF turns the signed byte into 0..255, so byte -1 prints as "FF"; e.g.
                    // {0, 26, 43} gives "00-1A-2B".
                    sb.append(i > 0 ? "-" : "").append(String.format("%02X", mac[i] & 0xFF));
                }
                // An address found on several interfaces is kept once, in the order it was first
                // seen.
                if (!list.contains(sb.toString())) {
                    list.add(sb.toString());
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /** The names of the printers this machine knows (none when it knows none). */
    public static String[] getSystemPrinterNameArray() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        // A null lookup result counts as no printers, so the array is never null.
        String[] names = new String[services == null ? 0 : services.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    /**
     * Writes the image in the format ("png", "jpg"...); an image that is not yet a BufferedImage is
     * drawn into one first. A failure is logged.
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        if (image == null || out == null) {
            return;
        }
        try {
            ImageIO.write(toBufferedImage(image, format), format, out);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static BufferedImage toBufferedImage(Image image, String format) {
        // jpg and bmp writers take no alpha
        boolean opaque = "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format) || "bmp".equalsIgnoreCase(format);
        // A BufferedImage is passed on as it is unless the format cannot hold alpha and the image
        // has it.
        if (image instanceof BufferedImage && !(opaque && ((BufferedImage) image).getColorModel().hasAlpha())) {
            return (BufferedImage) image;
        }
        // getWidth(null) is -1 while the image is not loaded, and a BufferedImage needs sizes of
        // at least 1, so both are raised to 1.
        int w = Math.max(1, image.getWidth(null));
        int h = Math.max(1, image.getHeight(null));
        BufferedImage bi = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        if (opaque) {
            // Filled white first, so that transparent pixels come out white once the alpha is
            // dropped.
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, w, h);
        }
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /** The icon in the class-path resource (a leading '/' is allowed), or null if it isn't there or can't be read. */
    public static Icon readIcon(String path) {
        if (path == null) {
            return null;
        }
        // A name without a leading '/' would be looked up relative to com/fr/general, so one is
        // added to search from the class-path root.
        URL url = GeneralUtils.class.getResource(path.startsWith("/") ? path : "/" + path);
        if (url == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(url);
            // ImageIO.read returns null when no reader knows the format; that also gives a null
            // icon.
            return image == null ? null : new ImageIcon(image);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /** The names and values of a JSON object text, nested objects and arrays as maps and lists; blank text gives an empty map. */
    public static Map jsonString2Map(String json) throws JSONException {
        if (StringUtils.isBlank(json)) {
            // A new map each time, so the caller may change it freely.
            return new java.util.HashMap();
        }
        return new JSONObject(json).toMap();
    }

    /**
     * The build number: the implementation version that the jar's manifest gives this package, or ""
     * when running from plain classes.
     */
    public static String readBuildNO() {
        Package p = GeneralUtils.class.getPackage();
        // getPackage may return null, and the version is null when no manifest gives one.
        String v = p == null ? null : p.getImplementationVersion();
        return v == null ? "" : v;
    }

    /**
     * The value as a number: numbers as they are, texts read as numbers, booleans as 1 or 0, dates as
     * their time in milliseconds. Anything else gives null when returnNull is set, otherwise 0.
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        Number n = null;
        if (value instanceof Number) {
            n = (Number) value;
        } else if (value instanceof String) {
            n = StableUtils.string2Number((String) value);
        } else if (value instanceof Boolean) {
            n = Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof Date) {
            n = Long.valueOf(((Date) value).getTime());
        } else if (value instanceof FArray && ((FArray) value).length() == 1) {
            // An array of exactly one element counts as that element; other arrays fall through to
            // their text form.
            return objectToNumber(((FArray) value).elementAt(0), returnNull);
        } else if (value != null && value != Primitive.NULL) {
            n = StableUtils.string2Number(value.toString());
        }
        // When no number results, the answer is 0, unless returnNull is set, in which case it is
        // null.
        return n != null || returnNull ? n : Integer.valueOf(0);
    }

    /**
     * Adds the value to the list of formulas to evaluate, in order, if it is a formula not yet in it.
     * Other values need no evaluation and are left out.
     */
    public static void dealBuidExecuteSequence(Object value, List list, CalculatorProvider calculator) {
        // contains() compares with equals, so a formula equal to one already listed is not added a
        // second time.
        if (value instanceof FormulaProvider && list != null && !list.contains(value)) {
            list.add(value);
        }
    }
}

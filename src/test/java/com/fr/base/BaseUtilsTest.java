package com.fr.base;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.awt.Font;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Texts of values, JSON text and the lines text takes in a cell.
 */
public class BaseUtilsTest {

    @Test
    public void numbersAndDatesAsText() {
        // Trailing zeros are dropped and no exponent is used, so 1e20 gives all 21 digits.
        assertEquals("1", Utils.doubleToString(1.0));
        assertEquals("1.5", Utils.doubleToString(1.50));
        assertEquals("100000000000000000000", Utils.doubleToString(1e20));
        assertEquals("-0.25", Utils.objectToString(Double.valueOf(-0.25)));
        assertEquals("", Utils.objectToString(null));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 5);
        // A date without a time of day prints as date only. Once an hour is set, the time is
        // printed too.
        assertEquals("2024-03-05", Utils.objectToString(c.getTime()));
        c.set(Calendar.HOUR_OF_DAY, 13);
        assertEquals("2024-03-05 13:00:00", Utils.objectToString(c.getTime()));
    }

    @Test
    public void minAndMaxOfMixedNumbers() {
        // Mixed Integer and Double are compared by value, and the original object is returned with
        // its type kept.
        assertEquals(Integer.valueOf(2), Utils.min(Integer.valueOf(2), Double.valueOf(3.5)));
        assertEquals(Double.valueOf(3.5), Utils.max(Integer.valueOf(2), Double.valueOf(3.5)));
    }

    @Test
    public void jsonDecodeGivesObjectsArraysOrText() throws Exception {
        // Whitespace around the JSON is allowed, and nested arrays become JSONArray.
        Object o = BaseUtils.jsonDecode(" {\"a\":[1,2]} ");
        assertTrue(o instanceof JSONObject);
        assertTrue(((JSONObject) o).get("a") instanceof JSONArray);
        assertTrue(BaseUtils.jsonDecode("[{\"b\":1}]") instanceof JSONArray);
        // Text that isn't JSON comes back as itself.
        assertEquals("plain", BaseUtils.jsonDecode("plain"));
        Map m = new HashMap();
        m.put("k", "v\"q");
        // A quote inside a value is escaped with a backslash.
        assertEquals("{\"k\":\"v\\\"q\"}", BaseUtils.jsonEncode(m));
        assertEquals("\"x\"", BaseUtils.jsonEncode("x"));
    }

    @Test
    public void textWrapsToTheCellWidth() {
        // Headless mode lets the font metrics work without a display.
        System.setProperty("java.awt.headless", "true");
        Font font = new Font("Dialog", Font.PLAIN, 12);
        // The width just fits "aaaa bbbb", so the wrap falls exactly before "cccc".
        int w = GraphHelper.getFontMetrics(font).stringWidth("aaaa bbbb");
        // no padding, so the whole width is for text
        List lines = BaseUtils.getLineTextList("aaaa bbbb cccc", Style.DEFAULT_STYLE.derivePadding(0, 0), font, w + 1);
        assertEquals(2, lines.size());
        assertEquals("aaaa bbbb", lines.get(0));
        assertEquals("cccc", lines.get(1));
        // a line break always starts a new line
        assertEquals(2, BaseUtils.getLineTextList("a\nb", Style.DEFAULT_STYLE, font, 1000).size());
    }

    @Test
    public void lobValuesBecomeImagesOnlyWhenShownAsImages() throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        byte[] bytes = out.toByteArray();
        // Without the image flag, the same array instance comes back.
        assertTrue(Utils.resolveOtherValue(bytes, false) == bytes);
        Object image = Utils.resolveOtherValue(bytes, true);
        assertTrue(image instanceof java.awt.Image);
        assertEquals(3, ((java.awt.Image) image).getWidth(null));
    }
}

package com.fr.stable;

import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the whole tree rests on: cell names, text encodings, comparing values, JSON and dates.
 */
public class FoundationRulesTest {

    @Test
    public void cellNamesReadAndWriteBothWays() {
        ColumnRow ab12 = ColumnRow.valueOf("AB12");
        // Columns and rows count from 0: AB is 27, and row 12 is 11.
        assertEquals(27, ab12.getColumn());
        assertEquals(11, ab12.getRow());
        assertEquals("AB12", ab12.toString());
        // $ signs and lower case are read too. B3 is column 1, row 2.
        assertEquals(ColumnRow.valueOf(1, 2), ColumnRow.valueOf("$b$3"));
        // 701 is the last two-letter column: A..Z are 0..25, and AA..ZZ are 26..701.
        assertEquals("ZZ1", ColumnRow.valueOf(701, 0).toString());
        // Row 0, a bare number and trailing letters are no cell.
        assertFalse(ColumnRow.validate(ColumnRow.valueOf("A0")));
        assertFalse(ColumnRow.validate(ColumnRow.valueOf("12")));
        assertFalse(ColumnRow.validate(ColumnRow.valueOf("A1B")));
    }

    @Test
    public void encodingsUndoThemselves() {
        String text = "中文 [a] 1";
        // Each CJK character becomes its hex code in brackets. The brackets in the text are
        // written as [5b] and [5d], so decoding cannot mistake them.
        assertEquals("[4e2d][6587] [5b]a[5d] 1", CodeUtils.cjkEncode(text));
        assertEquals(text, CodeUtils.cjkDecode(CodeUtils.cjkEncode(text)));
        // bracketed text that cjkEncode never writes stays
        assertEquals("[41][zz]", CodeUtils.cjkDecode("[41][zz]"));
        // %XX sequences are read as UTF-8. + and a lone % stay.
        assertEquals("中 a+b%", CodeUtils.decodeText("%E4%B8%AD%20a+b%"));
        // Of two spaces the second becomes &nbsp;, and a newline becomes <br>.
        assertEquals("&lt;b&gt; &amp; &nbsp;&quot;<br>", CodeUtils.htmlEncode("<b> &  \"\n"));
        // < and > are escaped as \x3c and \x3e, so the text cannot close a script block.
        assertEquals("\\'\\x3c/script\\x3e\\n", CodeUtils.javascriptEncode("'</script>\n"));
        String masked = CodeUtils.passwordEncode("pa55word");
        assertFalse(masked.contains("pa55word"));
        assertEquals("pa55word", CodeUtils.passwordDecode(masked));
        // Text that passwordEncode did not produce comes back unchanged.
        assertEquals("plain", CodeUtils.passwordDecode("plain"));
    }

    @Test
    public void valuesCompareNullSafelyAndArraysByElement() {
        assertTrue(ComparatorUtils.equals(null, null));
        assertFalse(ComparatorUtils.equals(null, "a"));
        // Arrays are compared element by element, nested primitive arrays too.
        assertTrue(ComparatorUtils.equals(new Object[]{"a", new int[]{1, 2}}, new Object[]{"a", new int[]{1, 2}}));
        assertFalse(ComparatorUtils.equals(new Object[]{"a"}, new Object[]{"a", "b"}));
        // null sorts before any value, and numbers of different types compare by value.
        assertTrue(ComparatorUtils.compare(null, 1) < 0);
        assertEquals(0, ComparatorUtils.compare(2, 2.0d));
        assertTrue(ComparatorUtils.compare(10, 9.5f) > 0);
        assertTrue(ComparatorUtils.arg1InArg2("b", new String[]{"a", "b"}));
        // For two texts, the test is whether the first is a part of the second.
        assertTrue(ComparatorUtils.arg1InArg2("ell", "hello"));
        assertFalse(ComparatorUtils.arg1InArg2("x", new String[]{"a"}));
    }

    @Test
    public void jsonKeepsNestingOrderAndThrowsItsCheckedException() throws Exception {
        // Keys keep the order of the text, and "m" holds null.
        JSONObject jo = new JSONObject("{\"z\":1,\"a\":{\"b\":[1,{\"c\":\"d\"}]},\"m\":null}");
        Iterator keys = jo.keys();
        assertEquals("z", keys.next());
        assertEquals("a", keys.next());
        Object inner = jo.get("a");
        assertTrue(inner instanceof JSONObject);
        Object array = ((JSONObject) inner).get("b");
        assertTrue(array instanceof JSONArray);
        assertTrue(((JSONArray) array).get(1) instanceof JSONObject);
        assertEquals("d", ((JSONArray) array).getJSONObject(1).getString("c"));
        // The written text parses back to the same text.
        assertEquals(jo.toString(), new JSONObject(jo.toString()).toString());
        try {
            new JSONObject("{\"a\":");
            fail("an unfinished text must not parse");
        } catch (JSONException expected) {
        }
        try {
            jo.getString("missing");
            fail("a missing key must throw");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void datesParseTheUsualFormsOrRefuse() {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.string2Date("2012/05/03 10:20:30", false));
        assertEquals(2012, c.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
        assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(DateUtils.string2Date("2012-05-03", false), DateUtils.string2Date("20120503", false));
        // no lenient roll-over: the 31st of February is no date
        assertNull(DateUtils.string2Date("2012-02-31", true));
        // With true, a bad date gives null. With false, text that is no date throws.
        try {
            DateUtils.string2Date("soon", false);
            fail("text that is no date must be refused");
        } catch (IllegalArgumentException expected) {
        }
        Date d = new Date(1336000000000L);
        // A Date comes back as the same object, and a long is read as milliseconds.
        assertSame(d, DateUtils.object2Date(d, false));
        assertEquals(d, DateUtils.object2Date(1336000000000L, false));
    }
}

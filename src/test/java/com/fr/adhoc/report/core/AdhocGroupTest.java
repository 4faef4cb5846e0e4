package com.fr.adhoc.report.core;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.script.Calculator;
import org.junit.Test;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The user's own groups of a field (number ranges, periods, named lists of strings) put each row
 * in the right group.
 */
public class AdhocGroupTest {

    /**
     * Five rows. The last has a null Amount and Day, so each grouping shows where nulls go.
     */
    private static DataModel data() {
        List rows = new ArrayList();
        rows.add(new Object[]{"Hangzhou", Integer.valueOf(50), Timestamp.valueOf("2012-03-05 10:00:00")});
        rows.add(new Object[]{"Beijing", Integer.valueOf(150), Timestamp.valueOf("2012-12-31 23:00:00")});
        rows.add(new Object[]{"Shanghai", Integer.valueOf(100), Timestamp.valueOf("2013-01-01 00:00:00")});
        rows.add(new Object[]{"Harbin", Integer.valueOf(400), Timestamp.valueOf("2011-06-01 00:00:00")});
        rows.add(new Object[]{"Ningbo", null, null});
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumnNameAndData(new String[]{"City", "Amount", "Day"}, rows, "t");
        return td.createDataModel(Calculator.createCalculator());
    }

    /**
     * The column index is 0-based: 0 is City, 1 is Amount, 2 is Day.
     */
    private static Group[] group(String json, int column) throws Exception {
        // through the field's JSON, as the page sends it
        ADHOCGroupColumn field = new ADHOCGroupColumn();
        // The groups go in as text of JSON, as the page sends them.
        field.parseJSON(new JSONObject().put("name", "x").put("group", json));
        ADHOCGroupColumn again = new ADHOCGroupColumn();
        again.parseJSON(new JSONObject(field.createJSON().toString()));
        return again.getGrouper().group(data(), column, null, Calculator.createCalculator());
    }

    /**
     * The rows are the 0-based row indexes of the data model.
     */
    private static void assertGroup(Group g, Object value, int... rows) {
        assertEquals(value, g.getValue());
        assertArrayEquals(rows, g.getArray());
    }

    @Test
    public void numbersByRanges() throws Exception {
        // The lower bound is inclusive and the upper exclusive: 100 falls in "100~200", not "low".
        // A range without a name is named "min~max". The 400 row and the null row fall to "other".
        Group[] gs = group("{\"type\":0,\"groups\":[{\"name\":\"low\",\"max\":100},{\"min\":100,\"max\":200}],"
                + "\"others\":\"other\"}", 1);
        assertEquals(3, gs.length);
        assertGroup(gs[0], "low", 0);
        assertGroup(gs[1], "100~200", 1, 2);
        assertGroup(gs[2], "other", 3, 4);
    }

    @Test
    public void datesByPeriods() throws Exception {
        // An end date still takes a time late on that day. A period with a start only is named
        // "start~". keepOthers false drops the earlier row and the null row.
        Group[] gs = group("{\"type\":1,\"groups\":[{\"name\":\"2012\",\"start\":\"2012-01-01\",\"end\":\"2012-12-31\"},"
                + "{\"start\":\"2013-01-01\"}],\"keepOthers\":false}", 2);
        assertEquals(2, gs.length);
        assertGroup(gs[0], "2012", 0, 1);
        assertGroup(gs[1], "2013-01-01~", 2);
    }

    @Test
    public void stringsByLists() throws Exception {
        Group[] gs = group("{\"type\":2,\"groups\":[{\"name\":\"East\",\"values\":[\"Shanghai\",\"Hangzhou\",\"Ningbo\"]},"
                + "{\"name\":\"West\",\"values\":[\"Chengdu\"]}]}", 0);
        // West has no row; the others keep their own names
        assertEquals(3, gs.length);
        // Ningbo is listed under East, so row 4 joins rows 0 and 2.
        assertGroup(gs[0], "East", 0, 2, 4);
        assertGroup(gs[1], "Beijing", 1);
        assertGroup(gs[2], "Harbin", 3);
    }
}

package com.fr.report.log;

import com.fr.base.ParameterMapNameSpace;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordManager;
import com.fr.script.Calculator;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report operation and error logs as data sets, for a time range.
 */
public class LogRecordTableDataTest {

    /**
     * The data sets read START_TIME and END_TIME as yyyy-MM-dd text from the calculator's
     * parameter namespace.
     */
    private static Calculator range(String start, String end) {
        Map map = new HashMap();
        map.put("START_TIME", start);
        map.put("END_TIME", end);
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(map));
        return c;
    }

    private static int rowsOf(DataModel model, String name) throws Exception {
        int n = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            // Column 0 holds the template name the record was made under.
            if (name.equals(model.getValueAt(i, 0))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void operationsAndErrorsOfToday() throws Exception {
        // nanoTime makes the name unique, so log rows from earlier runs or other tests aren't
        // counted.
        String name = "doc/log" + System.nanoTime() + ".cpt";
        DBRecordManager records = new DBRecordManager();
        records.recordExecuteInfo(name, (short) 3, "{a=1}", 12, null);
        records.recordExecuteInfo(name, (short) 5, "{}", 7, null);
        records.recordErrorInfo(name, (short) 0, null, "Division by zero", "trace...", null);

        // Start and end are both today, and both operation rows are expected, so the range covers
        // the whole of that day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        DataModel ops = new ReportOpDetailTableData().createDataModel(range(today, today));
        assertEquals(2, rowsOf(ops, name));
        // Each operation row has seven columns.
        assertEquals(7, ops.getColumnCount());
        for (int i = 0; i < ops.getRowCount(); i++) {
            if (name.equals(ops.getValueAt(i, 0))) {
                // the platform's visitor page cuts the time to its first 19 characters and reads the type as a number
                assertTrue(String.valueOf(ops.getValueAt(i, 1)).startsWith(today));
                // A type that isn't integer text throws NumberFormatException and fails the test.
                Integer.parseInt(String.valueOf(ops.getValueAt(i, 3)));
            }
        }
        // With no end time the range is open and still finds today's error.
        DataModel errors = new ErrorLogDetailTableData().createDataModel(range(today, null));
        assertEquals(1, rowsOf(errors, name));

        // a range before today holds none of them
        assertEquals(0, rowsOf(new ReportOpDetailTableData().createDataModel(range("2000-01-01", "2000-12-31")), name));
    }
}

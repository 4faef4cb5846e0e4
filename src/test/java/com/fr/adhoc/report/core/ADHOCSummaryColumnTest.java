package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A summary field by week keeps its function through a save and reload of its JSON.
 */
public class ADHOCSummaryColumnTest {

    @Test
    public void weeklySummaryKeepsItsFunction() throws Exception {
        ADHOCSummaryColumn column = new ADHOCSummaryColumn();
        column.parseJSON(new JSONObject("{\"name\":\"AMOUNT\",\"funname\":\"weeksummary\",\"weeksummary\":\"DAY\"}"));
        ADHOCSummaryColumn again = new ADHOCSummaryColumn();
        // The function string and the function's class must both come back from the written JSON,
        // not only the column name.
        again.parseJSON(new JSONObject(column.createJSON().toString()));
        assertEquals("weeksummary", again.getFunctionString());
        assertEquals("AMOUNT", again.getColumnName());
        assertEquals(column.getFunction().getClass(), again.getFunction().getClass());
    }
}

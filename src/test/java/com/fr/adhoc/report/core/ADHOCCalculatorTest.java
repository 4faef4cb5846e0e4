package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A calculated column's JSON, as the analysis page sends it, gives the formula over the cells of
 * the two columns it names in the row it is put in.
 */
public class ADHOCCalculatorTest {

    /**
     * Builds a calculator over Amount (index 0, column A) and Cost (index 1, column B), passes it
     * through its JSON, and gives its formula for row index 2 without the "=". For example, JIA
     * gives "A3+B3".
     */
    private static String formula(int type, boolean useNumber, String number, String extra) throws Exception {
        JSONObject jo = new JSONObject("{\"type\":" + type + ",\"colnames\":[\"Amount\",\"Cost\"],\"isUseNumber\":"
                + useNumber + ",\"number\":\"" + number + "\"" + extra + "}");
        // written and read back, as a saved analysis is
        ADHOCCalculator calculator = ADHOCCalculator.parseCalculator(jo);
        calculator = ADHOCCalculator.parseCalculator(new JSONObject(calculator.createJSON().toString()));
        Map index = new HashMap();
        index.put("Amount", Integer.valueOf(0));
        index.put("Cost", Integer.valueOf(1));
        // The row index is 0-based, so index 2 names the cells of row 3.
        return calculator.parseFormula(index, 2).getContent().replace("=", "");
    }

    @Test
    public void eachCalculatorGivesItsFormula() throws Exception {
        assertEquals("A3+B3", formula(ADHOCCalContants.JIA, false, "", ""));
        assertEquals("A3*B3*2", formula(ADHOCCalContants.CHEN, true, "2", ""));
        assertEquals("A3-B3", formula(ADHOCCalContants.JIAN, false, "", ",\"asc\":true"));
        // "asc":false swaps the operands, so B3/A3 comes out instead of A3/B3.
        assertEquals("B3/A3", formula(ADHOCCalContants.CHU, false, "", ",\"asc\":false"));
        assertEquals("A3/B3", formula(ADHOCCalContants.PERCENT, false, "", ",\"asc\":true"));
        assertEquals("(A3-B3)/ABS(B3)", formula(ADHOCCalContants.PERCENTGROWTH, false, "", ",\"asc\":true"));
        assertEquals("AVERAGE(A3,B3)", formula(ADHOCCalContants.AVERAGE, false, "", ""));
        assertEquals("MAX(A3,B3,10)", formula(ADHOCCalContants.MAX, true, "10", ""));
        // "selected":1 picks the second named column, Cost (column B).
        assertEquals("POWER(B3,3)", formula(ADHOCCalContants.POWER, true, "3", ",\"selected\":1"));
        assertEquals("SQRT(ABS(A3))", formula(ADHOCCalContants.SQRT, false, "", ",\"selected\":0"));
        assertEquals("ROUND(A3,0)", formula(ADHOCCalContants.ROUND, false, "", ",\"selected\":0"));
    }

    @Test
    public void plusWithOneColumnAddsTheNumber() throws Exception {
        JSONObject jo = new JSONObject("{\"type\":0,\"colnames\":[\"Cost\"],\"isUseNumber\":true,\"number\":\"5\"}");
        Map index = new HashMap();
        index.put("Cost", Integer.valueOf(3));
        // Index 3 is column D and row 0 is row 1. With one column, the number is the other
        // operand.
        assertEquals("D1+5", ADHOCCalculator.parseCalculator(jo).parseFormula(index, 0).getContent().replace("=", ""));
    }
}

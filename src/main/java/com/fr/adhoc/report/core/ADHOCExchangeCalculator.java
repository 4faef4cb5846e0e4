/*
 * Builds a two-operand formula with getOperator between the operands. The asc flag, read from JSON
 * and written back, decides which operand comes first.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

/**
 * 排序协调一致的计算器
 */
public class ADHOCExchangeCalculator extends ADHOCCalculator {
    protected boolean asc = true;

    @Override
    protected String parse2FormulaContent(String[] cells) {
        StringBuffer sb = new StringBuffer();
        // With no cells the formula text is empty.
        if (ArrayUtils.isEmpty(cells)) {
            return sb.toString();
        }
        String cell1 = cells[0], cell2;
        // With one cell, the number string becomes the second operand whatever the isUseNumber
        // flag says.
        if (cells.length == 1) {
            cell2 = getNumber();
        } else {
            cell2 = cells[1];
        }
        return parse2Formula(cell1, cell2);
    }

    /**
     * Cells x and y with type 3 give "x/y" when asc is true and "y/x" when it is false.
     */
    protected String parse2Formula(String cell0, String cell1) {
        StringBuffer sb = new StringBuffer();
        sb.append(asc ? cell0 : cell1);
        sb.append(getOperator());
        sb.append(asc ? cell1 : cell0);
        return sb.toString();
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        this.asc = jo.getBoolean("asc");
    }

    @Override
    public JSONObject createJSON() throws Exception {
        return super.createJSON().put("asc", asc);
    }
}

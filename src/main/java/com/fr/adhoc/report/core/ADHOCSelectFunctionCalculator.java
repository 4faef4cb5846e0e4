/*
 * Applies one function from getOperator to a single chosen cell. Which cell is chosen comes from
 * the "selected" JSON index, and the type code decides any extra arguments.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;

/**
 * 选择单个字段进行函数转化的计算器
 * 例如 POWER(CELL1,NUMBER)
 * 例如 ABS(CELL1)
 * 例如 ROUND(CELL1,0)
 * 例如 SQRT(ABS(CELL1))
 */
public class ADHOCSelectFunctionCalculator extends ADHOCFunctionCalculator {
    /**
     * Stays -1 until parseJSON reads "selected".
     */
    private int selectIndex = -1;// 这里选择了第几列

    protected String createFunctionContent(String[] cells) {
        StringBuffer sb = new StringBuffer();
        // An index outside the cell array gives empty content, so the formula becomes the bare
        // function call, such as "ABS()".
        if (selectIndex < 0 || selectIndex > cells.length - 1) {
            return sb.toString();
        }
        sb.append(cells[selectIndex]);
        // POWER takes the number text as its exponent. SQRT gets a ")" to close the "SQRT(ABS"
        // prefix, so cell x becomes SQRT(ABS(x)). ROUND gets 0 digits. ABS and ROUNDDOWN get no
        // second argument.
        if (getType() == ADHOCCalContants.POWER)
            sb.append(",").append(getNumber());
        if (getType() == ADHOCCalContants.SQRT)
            sb.append(")");
        if (getType() == ADHOCCalContants.ROUND)
            sb.append(",").append(0);
        return sb.toString();
    }

    public void parseJSON(JSONObject jsonobject) throws Exception {
        super.parseJSON(jsonobject);
        this.selectIndex = jsonobject.getInt("selected");
    }

    public JSONObject createJSON() throws Exception {
        return super.createJSON().put("selected", this.selectIndex);
    }
}

/*
 * Turns a list of column names into a formula for one report row. parseCalculator reads the "type"
 * code, chooses a subclass and lets parseJSON fill the type, column names, number flag and number
 * text; createJSON writes those same keys, so its output can be fed back in. parseFormula turns
 * each name into a cell reference at the given row and passes the references to the subclass's
 * parse2FormulaContent, which builds the text, mostly around getOperator.
 */
package com.fr.adhoc.report.core;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.stable.ColumnRow;

import java.util.Map;

/**
 * 计算类
 */
public abstract class ADHOCCalculator implements JSONTransform {
    private int type;
    private String[] colNames;
    private boolean isUseNumber;
    private String numberString;

    /**
     * Several codes share a subclass and differ only through getOperator: type 3 and type 9 both
     * give ADHOCExchangeCalculator, producing "/" formulas. An unknown code falls back to
     * ADHOCNormalCalculator. The type is read here and again inside parseJSON.
     */
    public static ADHOCCalculator parseCalculator(JSONObject jo) throws Exception {
        int type = jo.getInt("type");
        ADHOCCalculator adhocCalculator = null;
        switch (type) {
            case ADHOCCalContants.JIA: adhocCalculator = new ADHOCNormalCalculator(); break;
            case ADHOCCalContants.JIAN: adhocCalculator = new ADHOCExchangeCalculator(); break;
            case ADHOCCalContants.CHEN: adhocCalculator = new ADHOCNormalCalculator(); break;
            case ADHOCCalContants.CHU: adhocCalculator = new ADHOCExchangeCalculator(); break;
            case ADHOCCalContants.POWER: adhocCalculator = new ADHOCSelectFunctionCalculator(); break;
            case ADHOCCalContants.ABS: adhocCalculator = new ADHOCSelectFunctionCalculator(); break;
            case ADHOCCalContants.ROUND: adhocCalculator = new ADHOCSelectFunctionCalculator(); break;
            case ADHOCCalContants.ROUNDDOW: adhocCalculator = new ADHOCSelectFunctionCalculator(); break;
            case ADHOCCalContants.SQRT: adhocCalculator = new ADHOCSelectFunctionCalculator(); break;
            case ADHOCCalContants.PERCENT: adhocCalculator = new ADHOCExchangeCalculator(); break;
            case ADHOCCalContants.PERCENTGROWTH: adhocCalculator = new ADHOCPercentGrowthCalculator(); break;
            case ADHOCCalContants.AVERAGE: adhocCalculator = new ADHOCFunctionCalculator(); break;
            case ADHOCCalContants.MAX: adhocCalculator = new ADHOCFunctionCalculator(); break;
            case ADHOCCalContants.MIN: adhocCalculator = new ADHOCFunctionCalculator(); break;
            default: adhocCalculator = new ADHOCNormalCalculator();
        }
        adhocCalculator.parseJSON(jo);
        return adhocCalculator;
    }

    /**
     * Tells subclasses whether the constant from getNumber takes part in the formula.
     */
    protected boolean isUserNumber() {
        return this.isUseNumber;
    }

    protected String getNumber() {
        return this.numberString;
    }

    protected int getType() {
        return this.type;
    }

    /**
     * Unlike the column classes, every key is read without a has check, and the column-name order
     * is kept because subclasses address cells by position.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        this.type = jo.getInt("type");
        JSONArray ja = jo.getJSONArray("colnames");// 字段名称
        this.colNames = new String[ja.length()];
        for (int i = 0; i < ja.length(); i++)
            this.colNames[i] = ja.getString(i);
        this.isUseNumber = jo.getBoolean("isUseNumber");
        this.numberString = jo.getString("number");
    }

    public JSONObject createJSON() throws Exception {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < this.colNames.length; i++)
            ja.put(this.colNames[i]);
        return new JSONObject()
                .put("type", this.type)
                .put("colnames", ja)
                .put("isUseNumber", this.isUseNumber)
                .put("number", this.numberString);
    }

    /**
     * Every column name must be a key of colNames2Index with an Integer value, because a missing
     * name gives null and unboxing it throws NullPointerException. For example, names {a, b}
     * mapped to 0 and 1 at row 4 give the references for columns 0 and 1 on that row, in name
     * order.
     */
    public Formula parseFormula(Map colNames2Index, int row) {
        String[] cells = new String[this.colNames.length];
        for (int i = 0; i < this.colNames.length; i++)
            cells[i] = ColumnRow.valueOf(((Integer) colNames2Index.get(this.colNames[i])).intValue(), row).toString();
        return new Formula(parse2FormulaContent(cells));
    }

    protected abstract String parse2FormulaContent(String[] cells);

    /**
     * Any code not listed gives "+". SQRT returns "SQRT(ABS" on purpose: the "(" that the caller
     * adds opens ABS, and ADHOCSelectFunctionCalculator appends the extra ")" that closes SQRT.
     * PERCENT and PERCENTGROWTH reuse "/".
     */
    protected String getOperator() {
        switch (this.type) {
            case ADHOCCalContants.JIA: return "+";
            case ADHOCCalContants.JIAN: return "-";
            case ADHOCCalContants.CHEN: return "*";
            case ADHOCCalContants.CHU: return "/";
            case ADHOCCalContants.POWER: return "POWER";
            case ADHOCCalContants.ABS: return "ABS";
            case ADHOCCalContants.ROUND: return "ROUND";
            case ADHOCCalContants.ROUNDDOW: return "ROUNDDOWN";
            case ADHOCCalContants.SQRT: return "SQRT(ABS";
            case ADHOCCalContants.PERCENT: return "/";
            case ADHOCCalContants.PERCENTGROWTH: return "/";
            case ADHOCCalContants.AVERAGE: return "AVERAGE";
            case ADHOCCalContants.MAX: return "MAX";
            case ADHOCCalContants.MIN: return "MIN";
        }
        return "+";
    }
}

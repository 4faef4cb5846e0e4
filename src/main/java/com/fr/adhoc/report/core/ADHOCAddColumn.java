/*
 * A computed report column built from JSON: it holds a calculator, a type code and a tree of child
 * computed columns of the same class. parseJSON builds the calculator from "value" through
 * ADHOCCalculator.parseCalculator, reads "type" and recurses into "childColumn", and createJSON
 * writes the same keys back, recursing through the children. getFormula hands the
 * column-name-to-index map and the row to the calculator to get a cell formula. getADHOCAddColumn
 * walks the tree depth-first to find a column by name.
 */
package com.fr.adhoc.report.core;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ADHOCAddColumn extends SimpleADHOCColumn {
    private ADHOCCalculator formulaContent;
    private int type;
    //子计算列
    private List childAddColumn = new ArrayList();

    public Formula getFormula(Map colNames2Index, int row) {
        return formulaContent.parseFormula(colNames2Index, row);
    }

    public int getType() {
        return type;
    }

    /**
     * Counts only the descendants: getColumns counts this node plus every descendant, so one child
     * that has one grandchild gives 1 + (1 + 1) = 3, and this returns 2.
     */
    public int getAddColumns() {
        return this.getColumns() - 1;
    }

    /**
     * getColumns
     *
     * @return int
     */
    private int getColumns() {
        int columns = 1;
        ADHOCAddColumn addColumn;
        for (Iterator iterator = childAddColumn.iterator(); iterator.hasNext(); ) {
            addColumn = (ADHOCAddColumn) iterator.next();
            columns += addColumn.getColumns();
        }
        return columns;
    }

    /**
     * 根据列名查找到这个addColumn
     *
     * @param columnName
     * @return
     */
    public ADHOCAddColumn getADHOCAddColumn(String columnName) {
        // Checks this node first, then searches each child subtree in list order and returns the
        // first match, or null when no node matches.
        if (getColumnName().equals(columnName)) {
            return this;
        }
        ADHOCAddColumn addColumn;
        ADHOCAddColumn lastAddColumn;
        for (Iterator iterator = this.iterator(); iterator.hasNext(); ) {
            addColumn = (ADHOCAddColumn) iterator.next();
            lastAddColumn = addColumn.getADHOCAddColumn(columnName);
            if (lastAddColumn != null) {
                return lastAddColumn;
            }
        }
        return null;
    }

    /**
     * 迭代器
     *
     * @return Iterator
     */
    public Iterator iterator() {
        return childAddColumn.iterator();
    }

    /**
     * 是否需要解析
     *
     * @return boolean
     */
    public boolean isNeedParse() {
        // formulaContent is read without a null check, so parseJSON must have read a "value"
        // first; true for the four types whose getOperator text is "/" or "*".
        int theType = formulaContent.getType();
        return theType == ADHOCCalContants.CHU || theType == ADHOCCalContants.PERCENT || theType == ADHOCCalContants.PERCENTGROWTH || theType == ADHOCCalContants.CHEN;
    }

    /**
     * 是否是百分比
     *
     * @return boolean
     */
    public boolean isPercentFormat() {
        int theType = formulaContent.getType();
        return theType == ADHOCCalContants.PERCENT || theType == ADHOCCalContants.PERCENTGROWTH;
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        // A column with no calculator is written without "value", and parseJSON then leaves
        // formulaContent unset.
        if (formulaContent != null)
            jo.put("value", formulaContent.createJSON());
        jo.put("type", type);
        // "childColumn" is left out when there are no children; parseJSON treats a missing key as
        // no children, so the round trip matches.
        if (childAddColumn.size() > 0) {
            Iterator chilIt = childAddColumn.iterator();
            JSONArray cc = new JSONArray();
            while (chilIt.hasNext())
                cc.put(((ADHOCAddColumn) chilIt.next()).createJSON());
            jo.put("childColumn", cc);
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // Each key is optional, and a missing key leaves the current field unchanged.
        if (jo.has("value")) {
            formulaContent = ADHOCCalculator.parseCalculator(jo.getJSONObject("value"));
        }
        if (jo.has("type")) {
            this.type = jo.getInt("type");
        }
        if (jo.has("childColumn")) {
            JSONArray ja = jo.getJSONArray("childColumn");
            // Children are appended to the existing list, so parsing twice into the same instance
            // keeps the children from both passes.
            for (int i = 0; i < ja.length(); i++) {
                ADHOCAddColumn cc2 = new ADHOCAddColumn();
                cc2.parseJSON(ja.getJSONObject(i));
                this.childAddColumn.add(cc2);
            }
        }
    }
}

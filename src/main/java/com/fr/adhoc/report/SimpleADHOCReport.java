package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCAddColumn;
import com.fr.adhoc.report.core.ADHOCGroupAndResultColumn;
import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.worksheet.WorkSheet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The grouped list: {"reporttype":0, "tabledata":{...}, "title":..., "groups":[fields],
 * "summaries":[{"name":..., "funname":"sum"}], "addcolumns":[calculated fields], "showtotal":true}.
 * One heading row; one row per group (the group fields from the left, each nested in the one
 * before), the summaries of the group's rows beside them, then the calculated columns; a total row
 * with the summaries of all rows last (when there are groups and "showtotal" isn't false). A "chart"
 * floats under the table: the summaries by the first group field.
 */
public class SimpleADHOCReport extends AbstractADHOCReport {

    public static final int TYPE = 0;

    protected List<ADHOCGroupAndResultColumn> groups = new ArrayList<ADHOCGroupAndResultColumn>();
    protected List<JSONObject> groupJSON = new ArrayList<JSONObject>();
    protected List<ADHOCSummaryColumn> summaries = new ArrayList<ADHOCSummaryColumn>();
    protected List<JSONObject> summaryJSON = new ArrayList<JSONObject>();
    protected List<ADHOCAddColumn> addColumns = new ArrayList<ADHOCAddColumn>();
    protected List<JSONObject> addJSON = new ArrayList<JSONObject>();
    protected boolean showTotal = true;

    protected int getReportType() {
        return TYPE;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        groups.clear();
        summaries.clear();
        addColumns.clear();
        groupJSON = objects(jo, "groups");
        for (JSONObject o : groupJSON) {
            groups.add(parseGroupColumn(o));
        }
        summaryJSON = objects(jo, "summaries");
        for (JSONObject o : summaryJSON) {
            ADHOCSummaryColumn column = new ADHOCSummaryColumn();
            column.parseJSON(o);
            summaries.add(column);
        }
        addJSON = objects(jo, "addcolumns");
        for (JSONObject o : addJSON) {
            ADHOCAddColumn column = new ADHOCAddColumn();
            column.parseJSON(o);
            addColumns.add(column);
        }
        // A missing "showtotal" shows the total.
        showTotal = jo.optBoolean("showtotal", true);
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        jo.put("groups", array(groupJSON));
        jo.put("summaries", array(summaryJSON));
        jo.put("addcolumns", array(addJSON));
        jo.put("showtotal", showTotal);
        return jo;
    }

    /**
     * The calculated columns in order, each followed by its own calculated columns.
     */
    protected static void flatten(ADHOCAddColumn column, List<ADHOCAddColumn> into) {
        // Depth first, parent before children. A with children B and C, and B with child D, gives
        // A, B, D, C.
        into.add(column);
        for (Iterator it = column.iterator(); it.hasNext(); ) {
            flatten((ADHOCAddColumn) it.next(), into);
        }
    }

    public WorkBook createWorkBook() {
        WorkSheet sheet = new WorkSheet();
        List<ADHOCAddColumn> adds = new ArrayList<ADHOCAddColumn>();
        List<JSONObject> addJOs = new ArrayList<JSONObject>();
        for (int i = 0; i < addColumns.size(); i++) {
            int before = adds.size();
            flatten(addColumns.get(i), adds);
            for (int k = before; k < adds.size(); k++) {
                // Only a top-level calculated column has JSON. Its nested columns get null, and
                // applyJSON does nothing for them. A with children B and C gives JSON, null, null.
                addJOs.add(k == before ? addJSON.get(i) : null);
            }
        }
        int g = groups.size();
        int s = summaries.size();
        // Group, summary and calculated columns sit side by side in that order.
        int columns = g + s + adds.size();
        int header = addTitles(sheet, columns);
        int data = header + 1;

        // the place of each field by its name, for the calculated columns' formulas
        Map<String, Integer> index = new HashMap<String, Integer>();
        for (int i = 0; i < g; i++) {
            text(sheet, i, header, groups.get(i).getColumnName(), style.getReportHeaderStyle());
            groupCell(sheet, groups.get(i), groupJSON.get(i), i, data, CellExpandAttr.TOP_TO_BOTTOM, style.getReportCotentStyle());
            index.put(groups.get(i).getColumnName(), Integer.valueOf(i));
        }
        for (int k = 0; k < s; k++) {
            ADHOCSummaryColumn column = summaries.get(k);
            text(sheet, g + k, header, column.getColumnName(), style.getReportHeaderStyle());
            summaryCell(sheet, column, summaryJSON.get(k), g + k, data, null, null, style.getReportCotentStyle());
            index.put(column.getColumnName(), Integer.valueOf(g + k));
        }
        for (int j = 0; j < adds.size(); j++) {
            // All calculated columns are entered before any of their cells are made, so a formula
            // can name a calculated column to its right.
            index.put(adds.get(j).getColumnName(), Integer.valueOf(g + s + j));
        }
        // There is a total row only with groups. It is the template row right after the data row.
        boolean total = showTotal && g > 0;
        int totalRow = data + 1;
        for (int j = 0; j < adds.size(); j++) {
            ADHOCAddColumn column = adds.get(j);
            text(sheet, g + s + j, header, column.getColumnName(), style.getReportHeaderStyle());
            addCell(sheet, column, addJOs.get(j), index, g + s + j, data, style.getReportCotentStyle());
            if (total) {
                // The total row's calculated cells take the formula made for that row, so they
                // refer to the total row's cells.
                addCell(sheet, column, addJOs.get(j), index, g + s + j, totalRow, style.getSummaryStyle());
            }
        }
        if (total) {
            // The label spans the group columns.
            ADHOCCellElement label = new ADHOCCellElement(0, totalRow, g, 1, Inter.getLocText("FR-Adhoc_Total"));
            label.setStyle(style.getSummaryStyle());
            sheet.addCellElement(label);
            for (int k = 0; k < s; k++) {
                // no parent: the function over all rows
                summaryCell(sheet, summaries.get(k), summaryJSON.get(k), g + k, totalRow, null, null, style.getSummaryStyle());
            }
        }
        setColumnWidths(sheet, columns);
        // The chart starts two rows below the last template row: the total row when there is one,
        // else the data row.
        addChart(sheet, (total ? totalRow : data) + 2, g > 0 ? groups.get(0).getColumnName() : null, summaries);
        return createBook(sheet);
    }

    /**
     * A calculated column's formula over the cells of its row.
     */
    protected ADHOCCellElement addCell(WorkSheet sheet, ADHOCAddColumn column, JSONObject jo, Map index,
                                       int c, int r, Style s) {
        // The formula is made for row r, so its references point at the cells of that row.
        Formula formula = column.getFormula(index, r);
        ADHOCCellElement cell = new ADHOCCellElement(c, r, formula);
        cell.setStyle(s);
        applyJSON(jo, cell);
        // The percent format applies only when neither the report style nor the JSON set a format.
        // For example, 0.1234 shows as 12.34%.
        if (column.isPercentFormat() && cell.getStyle().getFormat() == null) {
            cell.setStyle(cell.getStyle().deriveFormat(new DecimalFormat("0.00%")));
        }
        sheet.addCellElement(cell);
        return cell;
    }
}

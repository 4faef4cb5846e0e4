package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCGroupAndResultColumn;
import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The cross table: {"reporttype":1, "tabledata":{...}, "title":..., "rowgroups":[fields],
 * "colgroups":[fields], "summaries":[{"name":..., "funname":"sum"}]}.
 * The column groups expand across from the top (one row each, each nested in the one above), the
 * row groups expand down on the left (each nested in the one before); a row names the row groups
 * and the summaries under each column group; the summaries of the rows of a row group and a column
 * group meet where they cross. A "chart" floats under the table: the summaries by the first row
 * group field.
 */
public class CrossedADHOCReport extends AbstractADHOCReport {

    public static final int TYPE = 1;

    protected List<ADHOCGroupAndResultColumn> rowGroups = new ArrayList<ADHOCGroupAndResultColumn>();
    protected List<JSONObject> rowJSON = new ArrayList<JSONObject>();
    protected List<ADHOCGroupAndResultColumn> columnGroups = new ArrayList<ADHOCGroupAndResultColumn>();
    protected List<JSONObject> columnJSON = new ArrayList<JSONObject>();
    protected List<ADHOCSummaryColumn> summaries = new ArrayList<ADHOCSummaryColumn>();
    protected List<JSONObject> summaryJSON = new ArrayList<JSONObject>();

    protected int getReportType() {
        return TYPE;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // The field lists are cleared and the JSON lists replaced, so a second parse keeps nothing
        // from the first.
        rowGroups.clear();
        columnGroups.clear();
        summaries.clear();
        rowJSON = objects(jo, "rowgroups");
        for (JSONObject o : rowJSON) {
            rowGroups.add(parseGroupColumn(o));
        }
        columnJSON = objects(jo, "colgroups");
        for (JSONObject o : columnJSON) {
            columnGroups.add(parseGroupColumn(o));
        }
        summaryJSON = objects(jo, "summaries");
        for (JSONObject o : summaryJSON) {
            ADHOCSummaryColumn column = new ADHOCSummaryColumn();
            column.parseJSON(o);
            summaries.add(column);
        }
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        jo.put("rowgroups", array(rowJSON));
        jo.put("colgroups", array(columnJSON));
        jo.put("summaries", array(summaryJSON));
        return jo;
    }

    public WorkBook createWorkBook() {
        WorkSheet sheet = new WorkSheet();
        int nr = rowGroups.size();
        int nc = columnGroups.size();
        // At least one summary column is counted, so with no summaries the titles and widths still
        // cover the column group column.
        int s = Math.max(summaries.size(), 1);
        int top = addTitles(sheet, nr + s);
        // the column groups, one row each, over the summaries
        for (int j = 0; j < nc; j++) {
            int r = top + j;
            // The column group's name goes in the last row group column. With no row groups there
            // is no column for it.
            if (nr > 0) {
                text(sheet, nr - 1, r, columnGroups.get(j).getColumnName(), style.getColumnHeaderStyle());
            }
            ADHOCCellElement cell = groupCell(sheet, columnGroups.get(j), columnJSON.get(j), nr, r,
                    CellExpandAttr.LEFT_TO_RIGHT, style.getColumnHeaderStyle());
            // Each column group value spans all the summaries, so they sit under it side by side.
            if (s > 1) {
                cell.setColumnSpan(s);
            }
        }
        // The innermost column group is the up parent of the summaries. With nr 2, top 1 and nc 2
        // it is column 2, row 2.
        ColumnRow up = nc > 0 ? ColumnRow.valueOf(nr, top + nc - 1) : null;
        // the names of the row groups and of the summaries
        int names = top + nc;
        for (int i = 0; i < nr; i++) {
            text(sheet, i, names, rowGroups.get(i).getColumnName(), style.getReportHeaderStyle());
        }
        for (int k = 0; k < summaries.size(); k++) {
            ADHOCCellElement cell = text(sheet, nr + k, names, summaries.get(k).getColumnName(), style.getReportHeaderStyle());
            // The summary names take the same up parent so they repeat across with each column
            // group value.
            if (up != null) {
                CellExpandAttr attr = new CellExpandAttr();
                attr.setDirection(CellExpandAttr.NONE);
                attr.setUpParentDefault(false);
                attr.setUpParentColumnRow(up);
                cell.setCellExpandAttr(attr);
            }
        }
        // the row groups and the summaries where they cross the column groups
        int data = names + 1;
        for (int i = 0; i < nr; i++) {
            groupCell(sheet, rowGroups.get(i), rowJSON.get(i), i, data, CellExpandAttr.TOP_TO_BOTTOM, style.getRowHeaderStyle());
        }
        // The innermost row group is the left parent of the summaries.
        ColumnRow left = nr > 0 ? ColumnRow.valueOf(nr - 1, data) : null;
        for (int k = 0; k < summaries.size(); k++) {
            summaryCell(sheet, summaries.get(k), summaryJSON.get(k), nr + k, data, left, up, style.getReportCotentStyle());
        }
        setColumnWidths(sheet, nr + s);
        // The chart starts two rows below the template's data row.
        addChart(sheet, data + 2, nr > 0 ? rowGroups.get(0).getColumnName() : null, summaries);
        return createBook(sheet);
    }
}

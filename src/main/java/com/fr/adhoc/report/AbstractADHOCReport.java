package com.fr.adhoc.report;

import com.fr.adhoc.report.core.ADHOCColumn;
import com.fr.adhoc.report.core.ADHOCGroupAndResultColumn;
import com.fr.adhoc.report.core.ADHOCGroupColumn;
import com.fr.adhoc.report.core.ADHOCSummaryColumn;
import com.fr.adhoc.report.core.ADHOCChartDefinition;
import com.fr.base.Style;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.report.cell.FloatElement;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * What the ad hoc reports share: the data set ("tabledata": an ADHOCTableData JSON, type 0 a
 * server data set by name, 1 SQL on a named connection), the titles ("title", "subtitle"), the
 * look ("style", see CrossedADHOCStyle) and the chart ("chart"), and the making of their cells.
 * The JSON of each field keeps its look too (font, background, format, highlight conditions, sort,
 * filter: ADHOCUtils).
 */
public abstract class AbstractADHOCReport implements ADHOCReport {

    /** The name the report's data set has in the book it makes. */
    public static final String TABLEDATA_NAME = "adhoc";

    protected ADHOCTableData tableData;
    protected String title;
    protected String subTitle;
    /**
     * A report that is never parsed still has a look. Each parse replaces it, so nothing of an
     * earlier style survives a later parseJSON.
     */
    protected AbstractADHOCStyle style = new CrossedADHOCStyle();
    protected JSONObject styleJSON;
    protected com.fr.adhoc.report.core.ADHOCChart chart;

    public ADHOCTableData getTableData() {
        return tableData;
    }

    public void setTableData(ADHOCTableData tableData) {
        this.tableData = tableData;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // Without "tabledata" the data set already set is kept. Titles, style and chart are always
        // reset from this JSON.
        if (jo.has("tabledata")) {
            this.tableData = parseTableData(jo.getJSONObject("tabledata"));
        }
        this.title = jo.has("title") ? jo.getString("title") : null;
        this.subTitle = jo.has("subtitle") ? jo.getString("subtitle") : null;
        this.style = new CrossedADHOCStyle();
        this.styleJSON = null;
        if (jo.has("style")) {
            // The style JSON is kept as given, because createJSON writes it back from here and
            // never from the parsed style.
            this.styleJSON = jo.getJSONObject("style");
            this.style.parseJSON(styleJSON);
        }
        this.chart = null;
        if (jo.has("chart")) {
            this.chart = new com.fr.adhoc.report.core.ADHOCChart();
            this.chart.parseJSON(jo.getJSONObject("chart"));
        }
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        // "reporttype" is always written. Every other part is left out when it is null.
        jo.put("reporttype", getReportType());
        if (tableData != null) {
            jo.put("tabledata", tableData.createJSON());
        }
        if (title != null) {
            jo.put("title", title);
        }
        if (subTitle != null) {
            jo.put("subtitle", subTitle);
        }
        if (styleJSON != null) {
            jo.put("style", styleJSON);
        }
        if (chart != null) {
            jo.put("chart", chart.createJSON());
        }
        return jo;
    }

    /**
     * The "reporttype" of the JSON.
     */
    protected abstract int getReportType();

    /**
     * Type 1 is SQL on a named connection, any other a server data set by name.
     */
    public static ADHOCTableData parseTableData(JSONObject jo) throws Exception {
        // A missing "type" counts as a named data set. Only the SQL type gives SQL.
        ADHOCTableData td = jo.optInt("type", ADHOCNamedTableData.TYPE) == ADHOCSQLTableData.TYPE
                ? (ADHOCTableData) new ADHOCSQLTableData() : new ADHOCNamedTableData();
        td.parseJSON(jo);
        return td;
    }

    /**
     * A field that groups: with a "group" (the user's own groups) an ADHOCGroupColumn, else an
     * ADHOCColumn grouping by value.
     */
    protected static ADHOCGroupAndResultColumn parseGroupColumn(JSONObject jo) throws Exception {
        ADHOCGroupAndResultColumn column = jo.has("group") ? (ADHOCGroupAndResultColumn) new ADHOCGroupColumn() : new ADHOCColumn();
        // The default is written into the caller's JSON. The JSON the reports keep and write back
        // therefore carries "groupStyle" too.
        if (!jo.has("groupStyle") && column instanceof ADHOCColumn) {
            // grouping by value unless the field says otherwise
            jo.put("groupStyle", 2);
        }
        column.parseJSON(jo);
        return column;
    }

    protected static List<JSONObject> objects(JSONObject jo, String key) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray ja = jo.optJSONArray(key);
        // A missing or non-array key gives an empty list, not an error.
        for (int i = 0; ja != null && i < ja.length(); i++) {
            list.add(ja.getJSONObject(i));
        }
        return list;
    }

    protected static JSONArray array(List<JSONObject> list) {
        JSONArray ja = new JSONArray();
        for (JSONObject o : list) {
            ja.put(o);
        }
        return ja;
    }

    /**
     * A new book with one sheet and the report's data set.
     */
    protected WorkBook createBook(WorkSheet sheet) {
        WorkBook book = new WorkBook();
        // With no data set the book has no "adhoc" entry, though the cells still name it.
        if (tableData != null) {
            book.putTableData(TABLEDATA_NAME, tableData);
        }
        book.addReport(sheet);
        return book;
    }

    /**
     * Puts the titles over the given number of columns from the first row; gives the next row.
     */
    protected int addTitles(WorkSheet sheet, int columns) {
        int row = 0;
        if (title != null) {
            // The title spans at least one column, so a report with no fields still gets its title
            // cell.
            ADHOCCellElement cell = new ADHOCCellElement(0, row, Math.max(columns, 1), 1, title);
            cell.setStyle(style.getTitleStyle());
            sheet.addCellElement(cell);
            // Only the title row gets its own height. The subtitle row keeps the sheet's. With
            // both titles set the header starts at row 2.
            sheet.setRowHeight(row, style.getRowTitleHeight());
            row++;
        }
        if (subTitle != null) {
            ADHOCCellElement cell = new ADHOCCellElement(0, row, Math.max(columns, 1), 1, subTitle);
            cell.setStyle(style.getSubTitleStyle());
            sheet.addCellElement(cell);
            row++;
        }
        return row;
    }

    protected ADHOCCellElement text(WorkSheet sheet, int column, int row, Object value, Style s) {
        ADHOCCellElement cell = new ADHOCCellElement(column, row, value);
        cell.setStyle(s);
        sheet.addCellElement(cell);
        return cell;
    }

    /**
     * The cell of a grouping field at the place, expanding in the direction.
     */
    protected ADHOCCellElement groupCell(WorkSheet sheet, ADHOCGroupAndResultColumn column, JSONObject jo,
                                         int c, int r, byte direction, Style s) {
        ADHOCCellElement cell = column.getADHOCCellElement(ColumnRow.valueOf(c, r));
        cell.setStyle(s);
        // Only filter-and-group cells get the data set, grouper and direction. Any other cell is
        // placed with its style and JSON only.
        if (cell instanceof ADHOCFilterAndGroupCellElement) {
            ADHOCFilterAndGroupCellElement fg = (ADHOCFilterAndGroupCellElement) cell;
            fg.setDSName(TABLEDATA_NAME);
            fg.setGrouper(column.getGrouper());
            fg.setExpandDirection(direction);
        }
        // The field's JSON is applied after the report style is set, so what it sets is not
        // overwritten here.
        applyJSON(jo, cell);
        sheet.addCellElement(cell);
        return cell;
    }

    /**
     * The cell of a summary field at the place: the field's function over the rows its parents
     * leave (left and up parents given, or null for the default ones).
     */
    protected ADHOCCellElement summaryCell(WorkSheet sheet, ADHOCSummaryColumn column, JSONObject jo, int c, int r,
                                           ColumnRow left, ColumnRow up, Style s) {
        ADHOCFilterAndGroupCellElement cell = new ADHOCFilterAndGroupCellElement(c, r, column.getColumnName());
        cell.setStyle(s);
        cell.setDSName(TABLEDATA_NAME);
        cell.setGrouper(new SummaryGrouper(column.getFunction()));
        // The summary cell never expands itself. It repeats with its parents.
        cell.setExpandDirection(CellExpandAttr.NONE);
        CellExpandAttr attr = cell.getCellExpandAttr();
        // A null parent keeps the default parent on that side.
        if (left != null) {
            attr.setLeftParentDefault(false);
            attr.setLeftParentColumnRow(left);
        }
        if (up != null) {
            attr.setUpParentDefault(false);
            attr.setUpParentColumnRow(up);
        }
        applyJSON(jo, cell);
        sheet.addCellElement(cell);
        return cell;
    }

    /**
     * The look, highlights, sort and filter the field's JSON gives; a bad part is logged and left.
     */
    protected static void applyJSON(JSONObject jo, ADHOCCellElement cell) {
        if (jo == null) {
            return;
        }
        try {
            ADHOCUtils.setStyleFromJSON(jo, cell);
            ADHOCUtils.setHighlightGroupFromJSON(jo, cell);
            ADHOCUtils.setSortAttrFromJSON(jo, cell);
            ADHOCUtils.setFilterAttrFromJSON(jo, cell);
            // the sort is kept on the expand settings; the data column sorts its groups
            CellExpandAttr attr = cell.getCellExpandAttr();
            // The order is copied only for filter-and-group cells with a data column and a
            // non-zero order. A blank sort formula becomes null.
            if (cell instanceof ADHOCFilterAndGroupCellElement && attr != null && attr.getOrder() != 0
                    && ((ADHOCFilterAndGroupCellElement) cell).getDSColumn() != null) {
                DSColumn ds = ((ADHOCFilterAndGroupCellElement) cell).getDSColumn();
                ds.setOrder(attr.getOrder());
                ds.setSortFormula(attr.getSortFormula() == null || attr.getSortFormula().trim().length() == 0 ? null : attr.getSortFormula());
            }
        } catch (Exception e) {
            // A failing part stops the parts after it. The parts applied before it stay on the
            // cell.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    protected void setColumnWidths(WorkSheet sheet, int columns) {
        for (int i = 0; i < columns; i++) {
            sheet.setColumnWidth(i, style.getColumnWidth());
        }
    }
    /**
     * The chart the config asks for ("chart": chartContent, the kind, 0 column, 1 line, 2 bar,
     * 3 pie ...; chartType, the kind's sub-type), floating under the table from the given row:
     * a category per value of the category field, a series per summary field. Nothing without a
     * chart, a category field or a summary.
     */
    protected FloatElement addChart(WorkSheet sheet, int row, String categoryColumn, List<ADHOCSummaryColumn> summaries) {
        // A negative chartContent means no chart.
        if (chart == null || chart.getChartContent() < 0 || categoryColumn == null || summaries.isEmpty()) {
            return null;
        }
        Chart[] types = ChartFactory.getChartTypes(chart.getChartContent());
        if (types == null || types.length == 0) {
            return null;
        }
        // An out-of-range sub-type falls back to the first. With 3 types, a chartType of 5 gives
        // index 0.
        int index = chart.getChartType() < 0 || chart.getChartType() >= types.length ? 0 : chart.getChartType();
        Chart c;
        try {
            // A copy is taken so the filter definition is set on it, not on the Chart the factory
            // gave.
            c = (Chart) types[index].clone();
        } catch (CloneNotSupportedException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
        ADHOCChartDefinition definition = new ADHOCChartDefinition(tableData, categoryColumn);
        for (ADHOCSummaryColumn column : summaries) {
            definition.addSeries(column.getColumnName(), column.getFunction());
        }
        c.setFilterDefinition(definition);
        FloatElement element = new FloatElement(new ChartCollection(c));
        element.setName("ADHOCChart");
        UNIT top = FU.getInstance(0);
        // The top is the sum of the heights of the rows above. For row 5 that is rows 0 to 4. The
        // chart sits at the left edge, 400 by 300 OLDPIX.
        for (int i = 0; i < row; i++) {
            top = top.add(sheet.getRowHeight(i));
        }
        element.setTopDistance(top);
        element.setLeftDistance(FU.getInstance(0));
        element.setWidth(new OLDPIX(400));
        element.setHeight(new OLDPIX(300));
        sheet.addFloatElement(element);
        return element;
    }
}

package com.fr.adhoc.report;

import com.fr.adhoc.report.core.SimpleADHOCColumn;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.CodeUtils;
import com.fr.web.request.ReportletRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows behind a figure of an ad hoc report: every row of the data set that has the given
 * values, in the chosen columns. The request (type=detail) gives "detailconfig", a CJK-encoded
 * JSON {"tabledata":{...}, "columns":["name", ...], "filter":{"column":value, ...}, "title":...}.
 */
public class DetailADHOCReport extends AbstractADHOCReport {

    public static final int TYPE = 2;

    protected List<SimpleADHOCColumn> columns = new ArrayList<SimpleADHOCColumn>();
    protected JSONObject filter = new JSONObject();

    protected int getReportType() {
        return TYPE;
    }

    /**
     * Reads the config from the request; an unreadable one leaves an empty report.
     */
    public void parseConfig(ReportletRequest req) {
        Object config = req.getParameter("detailconfig");
        if (config == null) {
            // With no "detailconfig" the report keeps what it had.
            return;
        }
        try {
            // A failure part way leaves whatever was parsed before it, for example the shared
            // parts from super.parseJSON.
            parseJSON(new JSONObject(CodeUtils.cjkDecode(config.toString())));
        } catch (Exception e) {
            com.fr.general.FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        columns.clear();
        JSONArray ja = jo.optJSONArray("columns");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            columns.add(new SimpleADHOCColumn(ja.getString(i)));
        }
        // Without "filter" the first column gets no condition.
        filter = jo.has("filter") ? jo.getJSONObject("filter") : new JSONObject();
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        JSONArray ja = new JSONArray();
        for (SimpleADHOCColumn column : columns) {
            ja.put(column.getColumnName());
        }
        jo.put("columns", ja);
        jo.put("filter", filter);
        return jo;
    }

    public WorkBook createWorkBook() {
        WorkSheet sheet = new WorkSheet();
        int n = columns.size();
        // With no columns the titles still span one column.
        int header = addTitles(sheet, n);
        for (int i = 0; i < n; i++) {
            String name = columns.get(i).getColumnName();
            text(sheet, i, header, name, style.getReportHeaderStyle());
            ADHOCFilterAndGroupCellElement cell = new ADHOCFilterAndGroupCellElement(i, header + 1, name);
            cell.setStyle(style.getReportCotentStyle());
            cell.setDSName(TABLEDATA_NAME);
            // a row each; the columns after the first follow its rows
            cell.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
            // The condition is set on the first column only. Each key of the filter is compared
            // for equality with its value.
            if (i == 0 && filter.length() > 0) {
                ListCondition condition = new ListCondition();
                for (Iterator it = filter.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    condition.addCondition(new CommonCondition(key, new Compare(Compare.EQUALS, filter.opt(key))));
                }
                cell.getDSColumn().setCondition(condition);
            }
            sheet.addCellElement(cell);
        }
        setColumnWidths(sheet, n);
        return createBook(sheet);
    }
}

package com.fr.report.web.button.write;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button (in a cell) that appends count rows to the written report after the row of fixCell
 * (null: the row of the button's own cell).
 */
public class AppendRowButton extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    private ColumnRow fixCell;
    /**
     * Defaults to 1, the same default readXML uses when the attribute is missing.
     */
    private int count = 1;

    public AppendRowButton() {
        super(Inter.getLocText("FR-Engine_Append_Row"), "FR-appendrow");
    }

    /**
     * The page matches "appendcolumnrow", which differs from the class and element names.
     */
    public String getXType() {
        return "appendcolumnrow";
    }

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public JavaScriptImpl clickAction(Repository repo) {
        // fixCell is quoted from its toString; with none set, count 2 gives
        // "this.options.form.appendReportRC(2, null);".
        return new JavaScriptImpl("this.options.form.appendReportRC(" + count + ", " + (fixCell == null ? "null" : "'" + fixCell + "'") + ");");
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        if (fixCell != null) {
            // fixCell is left out when null, but fixCount is always sent.
            jo.put("fixCell", fixCell.toString());
        }
        jo.put("fixCount", count);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "AppendRow".equals(reader.getTagName())) {
            String cell = reader.getAttrAsString("fixCell", null);
            // A missing attribute leaves null, meaning the button's own row.
            fixCell = cell == null ? null : ColumnRow.valueOf(cell);
            // A missing count resets to 1 rather than keeping the current value.
            count = reader.getAttrAsInt("count", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("AppendRow");
        if (fixCell != null) {
            // Left out when null, so reading gives null back.
            writer.attr("fixCell", fixCell.toString());
        }
        writer.attr("count", count).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AppendRowButton && super.equals(obj) && ComparatorUtils.equals(fixCell, ((AppendRowButton) obj).fixCell)
                && count == ((AppendRowButton) obj).count;
    }

    public int hashCode() {
        // Uses the base hash only, which stays consistent with equals.
        return super.hashCode();
    }
}

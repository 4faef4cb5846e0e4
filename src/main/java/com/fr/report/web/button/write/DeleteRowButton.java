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
 * A button (in a cell) that deletes from the written report the row of fixCell (null: the row of
 * the button's own cell).
 */
public class DeleteRowButton extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    private ColumnRow fixCell;

    public DeleteRowButton() {
        super(Inter.getLocText("FR-Engine_Delete_Row"), "FR-deleterow");
    }

    /**
     * The page matches "deletecolumnrow", which differs from the class and element names.
     */
    public String getXType() {
        return "deletecolumnrow";
    }

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }

    public JavaScriptImpl clickAction(Repository repo) {
        // With no fixCell the call is "this.options.form.deleteReportRC(null);", meaning the
        // button's own row.
        return new JavaScriptImpl("this.options.form.deleteReportRC(" + (fixCell == null ? "null" : "'" + fixCell + "'") + ");");
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        // Sent only when set; without it the page uses the button's own row.
        if (fixCell != null) {
            jo.put("fixCell", fixCell.toString());
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "DeleteRow".equals(reader.getTagName())) {
            String cell = reader.getAttrAsString("fixCell", null);
            // A missing attribute leaves null.
            fixCell = cell == null ? null : ColumnRow.valueOf(cell);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The element is written only when fixCell is set. On read its absence leaves fixCell
        // null.
        if (fixCell != null) {
            writer.startTAG("DeleteRow").attr("fixCell", fixCell.toString()).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof DeleteRowButton && super.equals(obj) && ComparatorUtils.equals(fixCell, ((DeleteRowButton) obj).fixCell);
    }

    public int hashCode() {
        // Uses the base hash only, which stays consistent with equals.
        return super.hashCode();
    }
}

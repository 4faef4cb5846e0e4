package com.fr.report.web.button;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The toolbar button that exports the report in one format (op=export&amp;format=...: PDF, Excel, Word ...).
 */
public class Export extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    private String format;

    public Export() {
        // A button created with no argument exports PDF.
        this("PDF");
    }

    public Export(String format) {
        // The icon class comes from the format: "Excel" gives "FR-excel". format must not be null,
        // or toLowerCase throws.
        super(format, "FR-" + format.toLowerCase());
        this.format = format;
    }

    public String getXType() {
        return "export";
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        // Adds the format to the base config so the click knows what to export.
        return super.createJSONConfig(repository, calculator).put("format", format);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Export".equals(reader.getTagName())) {
            // Keeps the current format when the attribute is missing.
            format = reader.getAttrAsString("format", format);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written after the base content; readXML finds it among the child nodes.
        writer.startTAG("Export").attr("format", format).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Export && super.equals(obj) && ComparatorUtils.equals(format, ((Export) obj).format);
    }

    public int hashCode() {
        // Uses the base hash only. Equal Exports have equal bases, so this agrees with equals.
        return super.hashCode();
    }
}

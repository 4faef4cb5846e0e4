package com.fr.fs.adhoc;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The design of an ad hoc analysis as the data setting page and the analysis panel send it (a JSON
 * text naming the data set, "viewname", and the report's settings: "report", the config of a simple or
 * crossed report, or "detail", of a detail report), kept as XML in the .ads file.
 */
public class ADHOCDesignSetting implements XMLable {
    public static final String XML_TAG = "ADHOCDesignSetting";

    /**
     * The raw JSON text as sent, parsed only when getReportSetting is called.
     */
    private String reportSetting;

    public ADHOCDesignSetting() {
    }

    public ADHOCDesignSetting(String reportSetting) {
        this.reportSetting = reportSetting;
    }

    /**
     * The settings as JSON; an empty object when none are kept.
     */
    public JSONObject getReportSetting() throws JSONException {
        // Null, empty or whitespace-only text gives an empty object; malformed text throws
        // JSONException.
        return reportSetting == null || reportSetting.trim().length() == 0 ? new JSONObject() : new JSONObject(reportSetting);
    }

    public String getReportSettingText() {
        return reportSetting;
    }

    public void readXML(XMLableReader reader) {
        // Only the <ReportSetting> child is read; without one the text stays as it was.
        if (reader.isChildNode() && "ReportSetting".equals(reader.getTagName())) {
            this.reportSetting = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Null text writes no <ReportSetting>, so reading the file back keeps it null.
        if (reportSetting != null) {
            writer.startTAG("ReportSetting").textNode(reportSetting).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: the only field is an immutable String.
        return super.clone();
    }
}

package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor that uploads files (one or several) as its value: the file types it accepts and the
 * largest size in KB (0 for no limit).
 */
public class MultiFileEditor extends FieldEditor implements DataControl {

    private static final long serialVersionUID = 1L;

    private String accept = "";
    private boolean singleFile = false;
    private int maxSize = 0;
    private WidgetValue widgetValue;

    public String getXType() {
        return "multifile";
    }

    public String getAccept() {
        return accept;
    }

    public void setAccept(String accept) {
        // Null becomes "", so the accept attribute always has a value.
        this.accept = accept == null ? "" : accept;
    }

    public boolean isSingleFile() {
        return singleFile;
    }

    public void setSingleFile(boolean singleFile) {
        this.singleFile = singleFile;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * Files only: no conversion of a typed value.
     */
    public int[] getValueType() {
        // An empty array means no type is tried, so a typed value is never converted.
        return new int[0];
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FileAttr".equals(reader.getTagName())) {
            // Missing attributes fall back to "", false and 0, not to the current values.
            accept = reader.getAttrAsString("accept", "");
            singleFile = reader.getAttrAsBoolean("single", false);
            maxSize = reader.getAttrAsInt("maxSize", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // FileAttr is always written, so all three settings round-trip.
        writer.startTAG("FileAttr").attr("accept", accept).attr("single", singleFile).attr("maxSize", maxSize).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof MultiFileEditor && super.equals(obj) && ComparatorUtils.equals(accept, ((MultiFileEditor) obj).accept)
                && singleFile == ((MultiFileEditor) obj).singleFile && maxSize == ((MultiFileEditor) obj).maxSize;
    }

    /**
     * Only the parent's fields feed the hash.
     */
    public int hashCode() {
        return super.hashCode();
    }
}

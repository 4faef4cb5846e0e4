package com.fr.xml;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.ConfigManager;
import com.fr.base.present.Present;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightAction;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

/**
 * Reads and writes the report module's own XML parts: cell values (data columns included),
 * highlights, highlight actions and groupers.
 */
public class ReportXMLUtils {

    /**
     * Shared by every readObject call; it keeps no state between reads.
     */
    private static final ReportObjectTokenizer TOKENIZER = new ReportObjectTokenizer();

    private ReportXMLUtils() {
    }

    /**
     * Reads the Highlight element (class attribute names the highlight); null if it can't be made.
     */
    public static Highlight readHighlight(XMLableReader reader) {
        // Null both when the element can't be read and when it reads as some other type.
        XMLable x = GeneralXMLTools.readXMLable(reader);
        return x instanceof Highlight ? (Highlight) x : null;
    }

    /**
     * Reads the HighlightAction element (class attribute names the action); null if it can't be made.
     */
    public static HighlightAction readHighlightAction(XMLableReader reader) {
        XMLable x = GeneralXMLTools.readXMLable(reader);
        return x instanceof HighlightAction ? (HighlightAction) x : null;
    }

    /**
     * Reads a Present element (class attribute names the present).
     */
    public static Present readPresent(XMLableReader reader) {
        XMLable x = GeneralXMLTools.readXMLable(reader);
        return x instanceof Present ? (Present) x : null;
    }

    /**
     * Reads the RG element of a data column (class attribute names the grouper).
     */
    public static RecordGrouper readXMLRecordGrouper(XMLableReader reader) {
        XMLable x = GeneralXMLTools.readXMLable(reader);
        return x instanceof RecordGrouper ? (RecordGrouper) x : null;
    }

    /**
     * Reads the PolyBlockAttr element the reader is on.
     */
    public static PolyBlockAttr readXMLPolyBlockAttr(XMLableReader reader) {
        PolyBlockAttr attr = new PolyBlockAttr();
        reader.readXMLObject(attr);
        return attr;
    }

    /**
     * Writes the block attribute as a PolyBlockAttr element; nothing for null.
     */
    public static void writeXMLPloyBlockAttr(XMLPrintWriter writer, PolyBlockAttr attr) {
        if (attr != null) {
            attr.writeXML(writer);
        }
    }

    /**
     * Writes a cell value as an O element: a data column as t="DSColumn", the rest as the general tools do.
     */
    public static void writeObject(XMLPrintWriter writer, Object value) {
        // Writes t="DSColumn", which readObject hands to the tokenizer as its tag, so a data
        // column written here reads back as a DSColumn.
        if (value instanceof DSColumn) {
            writer.startTAG("O").attr("t", "DSColumn");
            ((DSColumn) value).writeXML(writer);
            writer.end();
        } else {
            GeneralXMLTools.writeObject(writer, value);
        }
    }

    /**
     * Reads the O element the reader is on, as writeObject wrote it.
     */
    public static Object readObject(XMLableReader reader) {
        // The thread local is null here, so the ReportWebAttr branch of the tokenizer is never
        // taken from this call.
        return TOKENIZER.tokenizerObject(reader, false, reader.getAttrAsString("t", null), null);
    }

    /**
     * The report module's value reader: data columns, then whatever the base reader knows.
     */
    public static class ReportObjectTokenizer extends BaseObjectTokenizer {

        /**
         * The data column is checked before the base reader, so a "DSColumn" tag never reaches it.
         */
        public Object tokenizerObject(XMLableReader reader, boolean formulaAtr, String xmlTag, ThreadLocal reportThreadLocal) {
            if ("DSColumn".equals(xmlTag)) {
                DSColumn column = new DSColumn();
                reader.readXMLObject(column);
                return column;
            }
            // the server's browser settings in config.xml: ConfigManager waits for them in the thread local
            if (ReportWebAttr.XML_TAG.equals(xmlTag) && reportThreadLocal != null && reportThreadLocal.get() instanceof ConfigManager) {
                ReportWebAttr attr = (ReportWebAttr) reader.readXMLObject(new ReportWebAttr());
                ((ConfigManager) reportThreadLocal.get()).putGlobalAttribute(ReportWebAttr.class, attr);
                return attr;
            }
            return super.tokenizerObject(reader, formulaAtr, xmlTag, reportThreadLocal);
        }
    }
}

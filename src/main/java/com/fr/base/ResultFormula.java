package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula kept in a computed report: its result, the value of the cell before it (origin result) and the text
 * rewritten for the computed cells (transfer content, e.g. =SUM(B2:B9) after expansion) that exports write out.
 */
public class ResultFormula extends Formula {

    private String transferContent;
    private Object originResult;

    public ResultFormula() {
    }

    public ResultFormula(Formula formula) {
        // Only the text, result and reserve flags are copied; the transfer text and origin result
        // start null.
        setContent(formula.getContent());
        setResult(formula.getResult());
        setReserveInResult(formula.isReserveInResult());
        setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
    }

    /**
     * The rewritten text; the formula's own text when none was set.
     */
    public String getTransferContent() {
        return transferContent == null ? getContent() : transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }

    /**
     * The origin result is neither written nor read as XML.
     */
    public void setOriginResult(Object originResult) {
        this.originResult = originResult;
    }

    public void readXML(XMLableReader reader) {
        // The parent reads the formula's own elements; Transfer and Result are read here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("Transfer".equals(reader.getTagName())) {
                transferContent = GeneralXMLTools.elementValue(reader);
            } else if ("Result".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && "O".equals(r.getTagName())) {
                            // Only the O element inside Result is taken as the result.
                            setResult(GeneralXMLTools.readObject(r));
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // This is written only when set, so a formula read back without it returns its own text
        // from getTransferContent.
        if (transferContent != null) {
            writer.startTAG("Transfer").textNode(transferContent).end();
        }
        // A null result writes no Result element.
        if (getResult() != null) {
            writer.startTAG("Result");
            GeneralXMLTools.writeObject(writer, getResult());
            writer.end();
        }
    }
}

package com.fr.main.workbook;

import com.fr.report.cell.EditCellCaseCreator;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Map;

/**
 * A calculated book shown page by page. Written and read back as &lt;WorkBook&gt; with a &lt;Report
 * name=""&gt; element per sheet.
 */
public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook {

    private static final long serialVersionUID = 1L;

    public PageRWorkBook() {
        super();
    }

    public PageRWorkBook(Map executeParameters) {
        super(executeParameters);
    }

    public String openTag() {
        return "WorkBook";
    }

    public void mainContentWriteXML(XMLPrintWriter writer) {
        // Table data is written before the sheets. Each sheet becomes a Report element carrying
        // its name and class name, in index order.
        writeTableDataMap(writer);
        for (int i = 0; i < getReportCount(); i++) {
            ResultReport r = getResultReport(i);
            // The class attribute is written, but readXML ignores it and always builds an
            // EditCellCaseCreator.
            writer.startTAG("Report").attr("name", getReportName(i)).attr("class", r.getClass().getName());
            r.writeXML(writer);
            writer.end();
        }
    }

    /**
     * Reads the sheets of a book that export wrote, after the ones it already has; their cells are edit
     * cells, so a report the browser sends back edited can be saved into an analysis book.
     */
    public void readStream(InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.create(in);
        // A null reader leaves the book unchanged.
        if (reader == null) {
            return;
        }
        reader.readXMLObject(this);
    }

    public void readXML(XMLableReader reader) {
        // The parent reads first. Only Report child tags are handled here.
        super.readXML(reader);
        if (reader.isChildNode() && "Report".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            // Every sheet is read as an EditCellCaseCreator, whatever class it was written from.
            final PageRWorkSheet sheet = new EditCellCaseCreator();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    sheet.readXML(r);
                }
            });
            // Sheets are appended in document order. The name is null when the attribute is
            // missing.
            addReport(name, sheet);
        }
    }
}

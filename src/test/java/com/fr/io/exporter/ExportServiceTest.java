package com.fr.io.exporter;

import com.fr.base.ModuleContext;
import com.fr.stable.fun.Service;
import com.fr.third.com.lowagie.text.pdf.PdfReader;
import com.fr.third.com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.fr.stable.module.Module;
import com.fr.web.ServerTestBase;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.reserve.ExportService;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * op=export: the report open in a session, downloaded in each format; every file is read back.
 */
public class ExportServiceTest extends ServerTestBase {

    /**
     * Built once, on first download, from the port the first Jetty connector bound; it is shared
     * by every test in the class.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // the engine module starts the page module, which registers the template reportlet, both by name
        assertNotNull(com.fr.page.module.PageModule.class);
        assertNotNull(com.fr.web.core.TemplateReportlet.class);
        // and the page painter, by name too
        assertNotNull(com.fr.page.PagePainter.class);
        start();
        ModuleContext.startModule(Module.PAGE_MODULE);
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        for (String name : new String[]{"literal.cpt", "long.cpt"}) {
            // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException, so env must
            // not already hold these templates.
            Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/" + name).toPath(), new File(doc, name).toPath());
        }
        // nothing registers the export service yet (see the helper's report)
        ReportDispatcher.registerGroupService(new Service[]{new ExportService()});
    }

    private static String open() throws Exception {
        return open("doc/literal.cpt");
    }

    private static String open(String reportlet) throws Exception {
        Answer page = get("reportlet=" + reportlet);
        // The session ID is read from the page's script, allowing spaces around the equals sign.
        // With no match, the assertion shows the whole page.
        Matcher m = Pattern.compile("sessionID\\s*=\\s*\"([^\"]+)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        return m.group(1);
    }

    private static byte[] download(String query) throws Exception {
        if (base == null) {
            base = "http://127.0.0.1:" + ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort()
                    + "/WebReport/ReportServer?";
        }
        HttpURLConnection con = (HttpURLConnection) new URL(base + query).openConnection();
        // The query is the message, so a failing status names the request. getInputStream would
        // throw on an error code anyway.
        assertEquals(query, 200, con.getResponseCode());
        InputStream in = con.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void assertExcel(byte[] bytes) throws Exception {
        Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(bytes));
        Sheet sheet = wb.getSheetAt(0);
        DataFormatter f = new DataFormatter();
        // Row 0 holds the title. Row 1 holds "Pi" and 3.14 as a number: getNumericCellValue throws
        // on a text cell, so 3.14 exported as text fails here.
        assertEquals("Name", f.formatCellValue(sheet.getRow(0).getCell(0)));
        assertEquals("Pi", f.formatCellValue(sheet.getRow(1).getCell(0)));
        assertEquals(3.14, sheet.getRow(1).getCell(1).getNumericCellValue(), 1e-9);
    }

    @Test
    public void excelOfEachKind() throws Exception {
        String id = open();
        String[] extypes = {"simple", "page", "sheet", "stream"};
        for (int i = 0; i < extypes.length; i++) {
            try {
                assertExcel(download("op=export&format=excel&extype=" + extypes[i] + "&sessionID=" + id));
            } catch (Throwable e) {
                // Names the extype that failed and keeps the cause; without this, the loop hides
                // which kind broke.
                throw new AssertionError(extypes[i], e);
            }
        }
    }

    @Test
    public void excelCarriesThePageHeaderAndFooter() throws Exception {
        String id = open();
        // "stream" is not checked here: only these three kinds are asked for a header and footer.
        String[] extypes = {"simple", "page", "sheet"};
        for (int i = 0; i < extypes.length; i++) {
            Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(
                    download("op=export&format=excel&extype=" + extypes[i] + "&sessionID=" + id))).getSheetAt(0);
            // the sample's header text; its footer's date, and page n of m as Excel's own codes
            assertTrue(extypes[i], sheet.getHeader().getCenter().endsWith(" Literal sample"));
            // &D, &P and &N are Excel's codes for the date, the page and the page count.
            assertTrue(extypes[i], sheet.getFooter().getLeft().endsWith("&D"));
            String right = sheet.getFooter().getRight();
            // indexOf gives -1 when a code is missing, so a missing &P or &N fails, while missing
            // words let any position pass.
            assertTrue(right, right.indexOf("&P") > right.indexOf("Page") && right.indexOf("&N") > right.indexOf("of"));
        }
    }

    @Test
    public void pageExcelHoldsEveryPage() throws Exception {
        // two pages, one under the other: both land on the sheet, each at its own rows
        Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(download("op=export&format=excel&sessionID=" + open("doc/long.cpt"))));
        Sheet sheet = wb.getSheetAt(0);
        assertEquals("FirstPageText", sheet.getRow(0).getCell(0).getStringCellValue());
        // The second page's first row lands at sheet row 80, not just after the first page's rows.
        assertEquals("SecondPageText", sheet.getRow(80).getCell(0).getStringCellValue());
    }

    @Test
    public void wordCsvTextHtmlHoldTheValues() throws Exception {
        String id = open();
        XWPFDocument word = new XWPFDocument(new ByteArrayInputStream(download("op=export&format=word&sessionID=" + id)));
        assertEquals("Pi", word.getTables().get(0).getRow(1).getCell(0).getText());
        String csv = new String(download("op=export&format=csv&sessionID=" + id), "UTF-8");
        assertTrue(csv, csv.contains("Pi,3.14"));
        // Read with the platform charset. Only the ASCII "Pi" is checked, so any charset that
        // keeps ASCII passes.
        String text = new String(download("op=export&format=text&sessionID=" + id));
        assertTrue(text, text.contains("Pi"));
        String html = new String(download("op=export&format=html&sessionID=" + id), "UTF-8");
        assertTrue(html, html.contains("<td>Pi</td>"));
    }

    @Test
    public void pdfHoldsTheValues() throws Exception {
        String id = open();
        String[] extypes = {"ori", "rs"};
        for (int i = 0; i < extypes.length; i++) {
            byte[] pdf = download("op=export&format=pdf&extype=" + extypes[i] + "&sessionID=" + id);
            PdfReader reader = new PdfReader(pdf);
            assertTrue(reader.getNumberOfPages() >= 1);
            // Text is extracted only from "ori". For "rs", only the page count is checked.
            if (i == 0) {
                String text = new PdfTextExtractor(reader).getTextFromPage(1);
                assertTrue(text, text.contains("Pi"));
            }
            // Raw bytes are read as ISO-8859-1, one character per byte, so binary streams cannot
            // break the decoding. Without isPDFPrint, no kind may carry the print script.
            assertFalse(new String(pdf, "ISO-8859-1").contains("this.print"));
        }
        // printing through the PDF reader: the PDF opens the print dialog
        byte[] print = download("op=export&format=pdf&isPDFPrint=true&sessionID=" + id);
        assertTrue(new String(print, "ISO-8859-1").contains("this.print"));
    }

    @Test
    public void svgAndImagesAreReadable() throws Exception {
        String id = open();
        byte[] svg = download("op=export&format=svg&sessionID=" + id);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // the SVG names its DTD on the web: not fetched
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        assertEquals("svg", factory.newDocumentBuilder().parse(new ByteArrayInputStream(svg)).getDocumentElement().getNodeName());
        assertTrue(new String(svg, "UTF-8").contains("Pi"));
        String[] kinds = {"png", "jpg", "gif", "bmp", "wbmp"};
        for (int i = 0; i < kinds.length; i++) {
            byte[] bytes = download("op=export&format=image&extype=" + kinds[i] + "&sessionID=" + id);
            // a WBMP has no signature to be known by: read it as one
            ImageReader reader = ImageIO.getImageReadersByFormatName(kinds[i]).next();
            reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
            BufferedImage image = reader.read(0);
            assertNotNull(kinds[i], image);
            assertTrue(kinds[i], image.getWidth() > 0);
        }
    }

    @Test
    public void cptIsTheCalculatedBookAsXML() throws Exception {
        String id = open();
        byte[] cpt = download("op=export&format=cpt&sessionID=" + id);
        // parse throws on XML that is not well-formed: that is the assertion.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(cpt));
        assertTrue(new String(cpt, "UTF-8").contains("Pi"));
    }

    @Test
    public void unknownFormatAndOfflineWriteAreRefused() throws Exception {
        String id = open();
        // get, unlike download, does not check the status. These refusals are told apart only by
        // the body text.
        Answer unknown = get("op=export&format=nosuch&sessionID=" + id);
        assertTrue(unknown.body, unknown.body.contains("Cannot recognize the specifed export format"));
        // offline writing is a licensed function
        Answer offline = get("op=export&format=write_html&sessionID=" + id);
        assertTrue(offline.body, offline.body.contains("OFFLINE_WRITE"));
    }
}

package com.fr.print;

import com.fr.base.PaperSize;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.report.stable.PaperSetting;
import com.fr.stable.unit.INCH;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;

/**
 * The page XML the applet printing gets: each page's paper in points and its orientation.
 */
public class PageXmlOperatorTest {

    @Test
    public void writesEachPagesPaper() throws Exception {
        PaperSetting letter = new PaperSetting();
        letter.setPaperSize(new PaperSize(new INCH(8.5f), new INCH(11f)));
        letter.setOrientation(PaperSetting.LANDSCAPE);
        PaperSetting a4 = new PaperSetting();
        a4.setPaperSize(PaperSize.PAPERSIZE_A4);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PageXmlOperator().xmlizable4SinglePage(new BaseSinglePagePrintable[]{
                new SinglePagePrintable(letter), new SinglePagePrintable(a4)}, out);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("2", doc.getDocumentElement().getAttribute("count"));
        Element first = (Element) doc.getElementsByTagName("Page").item(0);
        assertEquals("1", first.getAttribute("orientation"));
        assertEquals("612", first.getAttribute("width"));
        assertEquals("792", first.getAttribute("height"));
        Element second = (Element) doc.getElementsByTagName("Page").item(1);
        assertEquals("0", second.getAttribute("orientation"));
        // 210 mm
        assertEquals("595", second.getAttribute("width"));
    }
}

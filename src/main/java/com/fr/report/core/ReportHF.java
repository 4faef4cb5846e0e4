package com.fr.report.core;

import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.FRLogger;
import com.fr.page.ReportHFProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page header or footer: the elements (com.fr.base.headerfooter) on its left, centre and right.
 * Each part is painted line by line (a NewLineHFElement breaks the line), every element in its
 * font; a page number or number of pages element shows the page's number or the page count.
 */
public class ReportHF implements ReportHFProvider, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /** The kinds of page a header or footer is for. */
    public static final int DEFAULT_PAGE = 0;
    public static final int FIRST_PAGE = 1;
    public static final int LAST_PAGE = 2;
    public static final int ODD_PAGE = 3;
    public static final int EVEN_PAGE = 4;

    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    public List getLeftList() {
        return leftList;
    }

    public void setLeftList(List leftList) {
        // A null list becomes an empty one, so painting, writing, cloning and hashCode never meet
        // a null list.
        this.leftList = leftList == null ? new ArrayList() : leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public void setCenterList(List centerList) {
        this.centerList = centerList == null ? new ArrayList() : centerList;
    }

    public List getRightList() {
        return rightList;
    }

    public void setRightList(List rightList) {
        this.rightList = rightList == null ? new ArrayList() : rightList;
    }

    /**
     * The text an element shows on a page: the page number, the number of pages, the date or
     * time formatted now, or its text.
     */
    public static String textOf(HFElement element, int currentPage, int totalPages) {
        // String.valueOf gives "null" for a null element rather than throwing.
        if (element instanceof PageNumberHFElement) {
            return String.valueOf(currentPage);
        }
        if (element instanceof NumberOfPageHFElement) {
            return String.valueOf(totalPages);
        }
        return String.valueOf(element);
    }

    public void paint(Graphics2D g, Rectangle2D bounds, int width, int currentPage, int totalPages, int firstPage,
                      boolean isPrint, int resolution) {
        // The page counted from firstPage: with firstPage 5, page 1 shows 5; a firstPage below 1
        // counts as 1. The page count is not moved.
        int page = currentPage + Math.max(firstPage, 1) - 1;
        // Font and colour are saved because every element sets its own; both are put back after
        // all three parts.
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        paintPart(g, bounds, width, leftList, 0, page, totalPages, resolution);
        paintPart(g, bounds, width, centerList, 1, page, totalPages, resolution);
        paintPart(g, bounds, width, rightList, 2, page, totalPages, resolution);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    /** Paints a part's lines, centred in the height of the box, at the left (0), centre (1) or right (2). */
    private static void paintPart(Graphics2D g, Rectangle2D bounds, int width, List list, int align,
                                  int page, int totalPages, int resolution) {
        List<List<HFElement>> lines = new ArrayList<List<HFElement>>();
        // There is always a first line, so a part that is empty or starts with a line break still
        // has one; a trailing break adds an empty line.
        lines.add(new ArrayList<HFElement>());
        for (int i = 0; i < list.size(); i++) {
            HFElement e = (HFElement) list.get(i);
            if (e instanceof NewLineHFElement) {
                lines.add(new ArrayList<HFElement>());
            } else {
                lines.get(lines.size() - 1).add(e);
            }
        }
        int[] heights = new int[lines.size()];
        int total = 0;
        for (int l = 0; l < lines.size(); l++) {
            // Each line starts at the default font's height and elements can only raise it, so an
            // empty line still takes space.
            heights[l] = g.getFontMetrics(frFontOf(null).applyResolutionNP(resolution)).getHeight();
            for (HFElement e : lines.get(l)) {
                heights[l] = Math.max(heights[l], g.getFontMetrics(frFontOf(e).applyResolutionNP(resolution)).getHeight());
            }
            total += heights[l];
        }
        // The block of lines is centred in the box height; a block taller than the box starts
        // above bounds.
        double y = bounds.getY() + (bounds.getHeight() - total) / 2;
        for (int l = 0; l < lines.size(); l++) {
            List<HFElement> line = lines.get(l);
            int lineWidth = 0;
            for (HFElement e : line) {
                lineWidth += g.getFontMetrics(frFontOf(e).applyResolutionNP(resolution)).stringWidth(textOf(e, page, totalPages));
            }
            // Integer division rounds the centring down; a line wider than width starts left of
            // the box. Alignment uses width, not the bounds' width.
            double x = bounds.getX() + (align == 0 ? 0 : align == 1 ? (width - lineWidth) / 2 : width - lineWidth);
            for (HFElement e : line) {
                FRFont frFont = frFontOf(e);
                FontMetrics fm = g.getFontMetrics(frFont.applyResolutionNP(resolution));
                String text = textOf(e, page, totalPages);
                g.setFont(fm.getFont());
                g.setColor(frFont.getForeground());
                // Each element's descent sits at the bottom of the line, so elements of different
                // fonts share one bottom.
                g.drawString(text, (float) x, (float) (y + heights[l] - fm.getDescent()));
                x += fm.stringWidth(text);
            }
            y += heights[l];
        }
    }

    private static FRFont frFontOf(HFElement e) {
        // Non-text elements are measured and painted in the default FRFont.
        return e instanceof TextHFElement ? ((TextHFElement) e).getFRFont() : FRFont.getInstance();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // Other child tags are skipped; a known list is cleared first, so reading replaces its
            // elements instead of adding to them.
            final List list = "LeftList".equals(tag) ? leftList : "CenterList".equals(tag) ? centerList
                    : "RightList".equals(tag) ? rightList : null;
            if (list != null) {
                list.clear();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && "HFElement".equals(r.getTagName())) {
                            HFElement e = readElement(r);
                            // An element that cannot be made is dropped; the rest of the list
                            // still reads.
                            if (e != null) {
                                list.add(e);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * An element from &lt;HFElement class="..." text="..."&gt; with its &lt;FRFont&gt;; null for a
     * class that is no element.
     */
    private static HFElement readElement(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        final HFElement e;
        try {
            // Loaded without initialising, so the class is checked as an HFElement before any of
            // its code runs; a missing class attribute throws here and ends in the catch below.
            Class c = Class.forName(className, false, ReportHF.class.getClassLoader());
            if (!HFElement.class.isAssignableFrom(c)) {
                FRLogger.getLogger().error("no header or footer element: " + className);
                return null;
            }
            // Any failure to construct, such as no reachable no-argument constructor, is logged
            // and gives null.
            e = (HFElement) c.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            FRLogger.getLogger().error("no header or footer element of class " + className + ": " + ex.getMessage());
            return null;
        }
        if (e instanceof TextHFElement) {
            final TextHFElement text = (TextHFElement) e;
            // A missing text attribute keeps the element's own text.
            text.setText(reader.getAttrAsString("text", text.getText()));
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "FRFont".equals(r.getTagName())) {
                        text.setFRFont(TextAttr.readFRFont(r));
                    }
                }
            });
        }
        return e;
    }

    public void writeXML(XMLPrintWriter writer) {
        writeList(writer, "LeftList", leftList);
        writeList(writer, "CenterList", centerList);
        writeList(writer, "RightList", rightList);
    }

    private static void writeList(XMLPrintWriter writer, String tag, List list) {
        // An empty part writes no tag; reading then leaves that list as it already was.
        if (list.isEmpty()) {
            return;
        }
        writer.startTAG(tag);
        for (int i = 0; i < list.size(); i++) {
            HFElement e = (HFElement) list.get(i);
            writer.startTAG("HFElement").attr("class", e.getClass().getName());
            if (e instanceof TextHFElement) {
                TextHFElement text = (TextHFElement) e;
                // the page number, number of pages and line break have no text of their own
                if (!(e instanceof PageNumberHFElement || e instanceof NumberOfPageHFElement || e instanceof NewLineHFElement)) {
                    writer.attr("text", text.getText());
                }
                // Only a font other than the default is written; an element read without FRFont
                // keeps the font it has after construction.
                if (!FRFont.getInstance().equals(text.getFRFont())) {
                    TextAttr.writeFRFont(writer, text.getFRFont());
                }
            }
            // Ends this HFElement; the end after the loop closes the list tag.
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone leaves the lists shared; each is replaced by a new list of cloned elements,
        // so changes to one header's lists do not reach the other.
        ReportHF hf = (ReportHF) super.clone();
        hf.leftList = cloneList(leftList);
        hf.centerList = cloneList(centerList);
        hf.rightList = cloneList(rightList);
        return hf;
    }

    private static List cloneList(List list) throws CloneNotSupportedException {
        List copy = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            copy.add(((HFElement) list.get(i)).clone());
        }
        return copy;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportHF && ComparatorUtils.equals(leftList, ((ReportHF) obj).leftList)
                && ComparatorUtils.equals(centerList, ((ReportHF) obj).centerList)
                && ComparatorUtils.equals(rightList, ((ReportHF) obj).rightList);
    }

    public int hashCode() {
        // Only the element counts: headers with the same counts but different elements share a
        // hash.
        return leftList.size() + centerList.size() + rightList.size();
    }
}

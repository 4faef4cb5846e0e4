package com.fr.report.core;

import com.fr.general.ComparatorUtils;
import com.fr.page.ReportHFProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page header or footer: texts on its left, centre and right. In a text, [page] and [pages]
 * become the page number and the number of pages.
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
     * The text of a list for a page.
     */
    public static String textOf(List list, int currentPage, int totalPages) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(String.valueOf(list.get(i)));
        }
        return sb.toString().replace("[page]", String.valueOf(currentPage)).replace("[pages]", String.valueOf(totalPages));
    }

    public void paint(Graphics2D g, Rectangle2D bounds, int width, int currentPage, int totalPages, int firstPage,
                      boolean isPrint, int resolution) {
        int page = currentPage + Math.max(firstPage, 1) - 1;
        Color old = g.getColor();
        g.setColor(Color.black);
        FontMetrics fm = g.getFontMetrics();
        int y = (int) (bounds.getY() + (bounds.getHeight() + fm.getAscent() - fm.getDescent()) / 2);
        String left = textOf(leftList, page, totalPages);
        String center = textOf(centerList, page, totalPages);
        String right = textOf(rightList, page, totalPages);
        int x = (int) bounds.getX();
        g.drawString(left, x, y);
        g.drawString(center, x + (width - fm.stringWidth(center)) / 2, y);
        g.drawString(right, x + width - fm.stringWidth(right), y);
        g.setColor(old);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            final List list = "LeftList".equals(tag) ? leftList : "CenterList".equals(tag) ? centerList
                    : "RightList".equals(tag) ? rightList : null;
            if (list != null) {
                list.clear();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && "Text".equals(r.getTagName())) {
                            String t = r.getElementValue();
                            list.add(t == null ? "" : t);
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writeList(writer, "LeftList", leftList);
        writeList(writer, "CenterList", centerList);
        writeList(writer, "RightList", rightList);
    }

    private static void writeList(XMLPrintWriter writer, String tag, List list) {
        if (list.isEmpty()) {
            return;
        }
        writer.startTAG(tag);
        for (int i = 0; i < list.size(); i++) {
            writer.startTAG("Text").textNode(String.valueOf(list.get(i))).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportHF hf = (ReportHF) super.clone();
        hf.leftList = new ArrayList(leftList);
        hf.centerList = new ArrayList(centerList);
        hf.rightList = new ArrayList(rightList);
        return hf;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportHF && ComparatorUtils.equals(leftList, ((ReportHF) obj).leftList)
                && ComparatorUtils.equals(centerList, ((ReportHF) obj).centerList)
                && ComparatorUtils.equals(rightList, ((ReportHF) obj).rightList);
    }

    public int hashCode() {
        return leftList.size() + centerList.size() + rightList.size();
    }
}

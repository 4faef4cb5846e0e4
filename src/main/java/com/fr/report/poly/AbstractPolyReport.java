package com.fr.report.poly;

import com.fr.general.FRLogger;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.Block;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.ReportPageAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A free-layout (poly) sheet: named blocks placed at their bounds, with the page settings, headers
 * and footers every sheet has. Its XML holds the settings and a &lt;Block class=...&gt; element
 * per block.
 */
public abstract class AbstractPolyReport implements Report {

    /**
     * Blocks are kept in insertion order, which is also the order they are written and paged in.
     */
    protected List<Block> blocks = new ArrayList<Block>();
    protected ReportSettingsProvider reportSettings;
    protected ReportPageAttrProvider reportPageAttr;
    protected Map<Integer, ReportHF> headers = new HashMap<Integer, ReportHF>();
    protected Map<Integer, ReportHF> footers = new HashMap<Integer, ReportHF>();

    public void addBlock(Block block) {
        // Null is never added, so loops over blocks need no null check. The same block may still
        // be added twice.
        if (block != null) {
            blocks.add(block);
        }
    }

    public Block getBlock(int index) {
        // An index out of range gives null rather than an exception.
        return index < 0 || index >= blocks.size() ? null : blocks.get(index);
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public boolean removeBlock(Block block) {
        // Only the first equal block is removed.
        return blocks.remove(block);
    }

    public void removeAllBlocks() {
        blocks.clear();
    }

    /**
     * The block of that name; null when there is none.
     */
    public Block getBlockByName(String name) {
        for (Block b : blocks) {
            // A block without a name never matches. When names repeat, the first block wins.
            if (b.getBlockName() != null && b.getBlockName().equals(name)) {
                return b;
            }
        }
        return null;
    }

    /**
     * The rectangle that holds all the blocks, from the top left of the sheet.
     */
    public UnitRectangle getBounds() {
        // Starting at 0 keeps the origin inside the result, and an empty sheet gives 0 by 0. For
        // example, blocks at x 10 width 50 and x 100 width 20 give width 120.
        long w = 0;
        long h = 0;
        for (Block b : blocks) {
            UnitRectangle r = b.getBounds();
            // A block without bounds does not count toward the size.
            if (r != null) {
                w = Math.max(w, r.x.toFU() + r.width.toFU());
                h = Math.max(h, r.y.toFU() + r.height.toFU());
            }
        }
        return new UnitRectangle(UNIT.ZERO, UNIT.ZERO, FU.getInstance(w), FU.getInstance(h));
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    public ReportHFProvider getHeader(int currentPageNumber) {
        ReportHF hf = headers.get(Integer.valueOf(currentPageNumber));
        // A page with no header of its own gets the one stored under DEFAULT_PAGE; null when
        // neither exists.
        return hf != null ? hf : headers.get(Integer.valueOf(ReportHF.DEFAULT_PAGE));
    }

    public ReportHFProvider getFooter(int currentPageNumber) {
        ReportHF hf = footers.get(Integer.valueOf(currentPageNumber));
        return hf != null ? hf : footers.get(Integer.valueOf(ReportHF.DEFAULT_PAGE));
    }

    public void setHeader(int currentPageNumber, ReportHF header) {
        // Null removes the page's own header, so that page falls back to the default one.
        if (header == null) {
            headers.remove(Integer.valueOf(currentPageNumber));
        } else {
            headers.put(Integer.valueOf(currentPageNumber), header);
        }
    }

    public void setFooter(int currentPageNumber, ReportHF footer) {
        if (footer == null) {
            footers.remove(Integer.valueOf(currentPageNumber));
        } else {
            footers.put(Integer.valueOf(currentPageNumber), footer);
        }
    }

    public boolean isElementCaseReport() {
        return false;
    }

    /**
     * The grids of the sheet: its blocks of cells.
     */
    public Iterator iteratorOfElementCase() {
        List<ElementCase> list = new ArrayList<ElementCase>();
        for (Block b : blocks) {
            if (b instanceof ElementCase) {
                list.add((ElementCase) b);
            }
        }
        return list.iterator();
    }

    // ---- XML ----

    public void readXML(XMLableReader reader) {
        // Only child elements are read; the sheet's own start element carries nothing here.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ReportSettings".equals(tag)) {
            ReportSettings rs = new ReportSettings();
            reader.readXMLObject(rs);
            reportSettings = rs;
        } else if ("ReportPageAttr".equals(tag)) {
            ReportPageAttr attr = new ReportPageAttr();
            reader.readXMLObject(attr);
            reportPageAttr = attr;
        } else if ("Header".equals(tag) || "Footer".equals(tag)) {
            ReportHF hf = new ReportHF();
            // The page type is an attribute of the Header/Footer element, so it is read before the
            // element's children.
            int page = reader.getAttrAsInt("reportPageType", ReportHF.DEFAULT_PAGE);
            reader.readXMLObject(hf);
            if ("Header".equals(tag)) {
                setHeader(page, hf);
            } else {
                setFooter(page, hf);
            }
        } else if ("Block".equals(tag)) {
            // A Block element whose class gives no block adds nothing to the sheet.
            Block block = createBlock(reader.getAttrAsString("class", null));
            if (block != null) {
                reader.readXMLObject(block);
                addBlock(block);
            }
        }
    }

    /**
     * Makes the block a Block element names by its class (before it reads itself); null for a
     * class that isn't there or is no block of this kind of sheet.
     */
    protected Block createBlock(String className) {
        if (className == null) {
            return null;
        }
        try {
            // false: the class is not initialized before it is checked to be a Block.
            Class c = Class.forName(className, false, AbstractPolyReport.class.getClassLoader());
            // Only Block classes that are not interfaces are accepted. Abstract classes fail in
            // newInstance and end in the catch.
            if (!Block.class.isAssignableFrom(c) || c.isInterface()) {
                return null;
            }
            // Needs an accessible no-argument constructor; the block's content comes afterwards
            // from its XML.
            return (Block) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // A failing block is logged and skipped, so the rest of the sheet is still read.
            FRLogger.getLogger().error("no block of class " + className + ": " + e.getMessage());
            return null;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The default writer tags each block with its class name, which createBlock loads back on
        // reading.
        writeXML(writer, DefaultBlockWriter.SC);
    }

    /**
     * Writes the settings, then each block through the block writer.
     */
    public void writeXML(XMLPrintWriter writer, BlockWriter blockWriter) {
        writeSettingsXML(writer);
        for (Block b : blocks) {
            blockWriter.writerBlock(writer, b);
        }
    }

    /**
     * Writes the settings only, with no blocks.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        writeSettingsXML(writer);
    }

    protected void writeSettingsXML(XMLPrintWriter writer) {
        if (reportSettings instanceof XMLable) {
            ((XMLable) reportSettings).writeXML(writer);
        }
        if (reportPageAttr instanceof XMLable) {
            ((XMLable) reportPageAttr).writeXML(writer);
        }
        // The TreeMap sorts by page number, so output is the same whatever the HashMap's order.
        for (Map.Entry<Integer, ReportHF> e : new TreeMap<Integer, ReportHF>(headers).entrySet()) {
            writer.startTAG("Header").attr("reportPageType", e.getKey().intValue());
            e.getValue().writeXML(writer);
            writer.end();
        }
        for (Map.Entry<Integer, ReportHF> e : new TreeMap<Integer, ReportHF>(footers).entrySet()) {
            writer.startTAG("Footer").attr("reportPageType", e.getKey().intValue());
            e.getValue().writeXML(writer);
            writer.end();
        }
    }

    /**
     * Writes each block as &lt;Block class=its class&gt; with its own XML inside.
     */
    private static class DefaultBlockWriter implements BlockWriter {
        private static final DefaultBlockWriter SC = new DefaultBlockWriter();

        public void writerBlock(XMLPrintWriter xmlPrintWriter, Block block) {
            if (block == null) {
                return;
            }
            // The full class name is what createBlock loads, so renaming a block class breaks
            // reading sheets already saved.
            xmlPrintWriter.startTAG("Block").attr("class", block.getClass().getName());
            block.writeXML(xmlPrintWriter);
            xmlPrintWriter.end();
        }
    }

    /**
     * Copies the sheet with copies of its blocks and settings.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractPolyReport r = (AbstractPolyReport) super.clone();
        // super.clone copies fields shallowly. New lists and maps keep the clone from sharing
        // blocks and headers with this sheet.
        r.blocks = new ArrayList<Block>();
        for (Block b : blocks) {
            r.blocks.add((Block) b.clone());
        }
        // Settings that are not XMLable stay shared between the clone and this sheet.
        if (reportSettings instanceof XMLable) {
            r.reportSettings = (ReportSettingsProvider) ((XMLable) reportSettings).clone();
        }
        if (reportPageAttr instanceof XMLable) {
            r.reportPageAttr = (ReportPageAttrProvider) ((XMLable) reportPageAttr).clone();
        }
        r.headers = new HashMap<Integer, ReportHF>();
        for (Map.Entry<Integer, ReportHF> e : headers.entrySet()) {
            r.headers.put(e.getKey(), (ReportHF) e.getValue().clone());
        }
        r.footers = new HashMap<Integer, ReportHF>();
        for (Map.Entry<Integer, ReportHF> e : footers.entrySet()) {
            r.footers.put(e.getKey(), (ReportHF) e.getValue().clone());
        }
        return r;
    }
}

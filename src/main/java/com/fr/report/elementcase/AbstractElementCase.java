package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.general.ComparatorUtils;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.ReportHF;
import com.fr.report.stable.ReportPageAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A grid sheet: cells kept by row and column, floating elements in painting order, row heights and
 * column widths, page settings and headers/footers. Reads and writes its XML (a Report element's
 * children): ReportSettings, ReportPageAttr, Header/Footer, RowHeight, ColumnWidth, CellElementList,
 * FloatElementList.
 */
public abstract class AbstractElementCase implements ElementCase {

    private static final long serialVersionUID = 1L;

    // row -> (column -> cell), both sorted
    protected TreeMap<Integer, TreeMap<Integer, CellElement>> cells = new TreeMap<Integer, TreeMap<Integer, CellElement>>();
    protected List<FloatElement> floats = new ArrayList<FloatElement>();
    protected DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
    protected DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
    protected ReportSettingsProvider reportSettings;
    protected ReportPageAttrProvider reportPageAttr;
    protected Map<Integer, ReportHF> headers = new HashMap<Integer, ReportHF>();
    protected Map<Integer, ReportHF> footers = new HashMap<Integer, ReportHF>();
    // the grid's extent, kept until the cells change (-1: to be counted again)
    private transient int columnCount = -1;
    private transient int rowCount = -1;

    // ---- cells ----

    /**
     * Puts the cell at its place; with override false a cell already there is kept.
     */
    protected void putCellElement(CellElement cell, boolean override) {
        if (cell == null) {
            return;
        }
        // The extent is dropped even when the old cell is kept.
        cellsChanged();
        TreeMap<Integer, CellElement> row = cells.get(Integer.valueOf(cell.getRow()));
        // A row map is made only for a cell that then goes into it, and removeCellElement drops
        // emptied rows, so every row map holds at least one cell.
        if (row == null) {
            row = new TreeMap<Integer, CellElement>();
            cells.put(Integer.valueOf(cell.getRow()), row);
        }
        // With override false, only a free place is filled.
        if (override || !row.containsKey(Integer.valueOf(cell.getColumn()))) {
            row.put(Integer.valueOf(cell.getColumn()), cell);
        }
    }

    /**
     * Makes an empty cell of this grid's kind at a place (for setCellValue).
     */
    protected abstract CellElement createCellElement(int column, int row, Object value);

    public CellElement getCellElement(int column, int row) {
        TreeMap<Integer, CellElement> r = cells.get(Integer.valueOf(row));
        return r == null ? null : r.get(Integer.valueOf(column));
    }

    public Object getCellValue(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce == null ? null : ce.getValue();
    }

    public void setCellValue(int column, int row, Object value) {
        CellElement ce = getCellElement(column, row);
        if (ce == null) {
            putCellElement(createCellElement(column, row, value), true);
        } else {
            ce.setValue(value);
        }
    }

    public Iterator cellIterator() {
        // The iterator runs over a copy in row-then-column order, so callers may add or remove
        // cells while they iterate.
        List<CellElement> list = new ArrayList<CellElement>();
        for (TreeMap<Integer, CellElement> r : cells.values()) {
            list.addAll(r.values());
        }
        return list.iterator();
    }

    public Iterator getRow(int row) {
        TreeMap<Integer, CellElement> r = cells.get(Integer.valueOf(row));
        return r == null ? Collections.emptyList().iterator() : new ArrayList<CellElement>(r.values()).iterator();
    }

    public Iterator getColumn(int column) {
        List<CellElement> list = new ArrayList<CellElement>();
        for (TreeMap<Integer, CellElement> r : cells.values()) {
            CellElement ce = r.get(Integer.valueOf(column));
            if (ce != null) {
                list.add(ce);
            }
        }
        return list.iterator();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        List<CellElement> list = new ArrayList<CellElement>();
        // headMap leaves out the rows at or after row + height. A cell that starts above the area
        // still counts when its span reaches into it. For example, with an area at row 3 and
        // height 2, only rows below 5 are scanned, and a cell at row 1 with rowSpan 3 ends at 4,
        // which is more than 3, so it is included.
        for (Map.Entry<Integer, TreeMap<Integer, CellElement>> e : cells.headMap(Integer.valueOf(row + height)).entrySet()) {
            for (CellElement ce : e.getValue().values()) {
                if (ce.getRow() + ce.getRowSpan() > row && ce.getColumn() < column + width
                        && ce.getColumn() + ce.getColumnSpan() > column) {
                    list.add(ce);
                }
            }
        }
        return list.iterator();
    }

    public void merge(int column, int row, int columnSpan, int rowSpan) {
        CellElement first = getCellElement(column, row);
        // intersect returns a list copy, so removing cells in this loop does not disturb the
        // iteration.
        Iterator it = intersect(column, row, columnSpan, rowSpan);
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // The top-left cell is kept and given the span. Every other overlapping cell is
            // removed, including cells that reach in from outside the area.
            if (ce != first) {
                removeCellElement(ce.getColumn(), ce.getRow());
            }
        }
        if (first == null) {
            // With no cell at the top-left, an empty one is made to carry the span.
            first = createCellElement(column, row, null);
            putCellElement(first, true);
        }
        first.setColumnSpan(columnSpan);
        first.setRowSpan(rowSpan);
        cellsChanged();
    }

    public CellElement removeCellElement(int column, int row) {
        cellsChanged();
        TreeMap<Integer, CellElement> r = cells.get(Integer.valueOf(row));
        if (r == null) {
            return null;
        }
        CellElement ce = r.remove(Integer.valueOf(column));
        // An emptied row is dropped, which keeps every row map non-empty; hashCode counts these
        // rows.
        if (r.isEmpty()) {
            cells.remove(Integer.valueOf(row));
        }
        return ce;
    }

    public void removeAllCellElements() {
        cellsChanged();
        cells.clear();
    }

    /**
     * Forgets the counted extent (after the cells changed).
     */
    protected void cellsChanged() {
        columnCount = -1;
        rowCount = -1;
    }

    /**
     * Moves every cell by the shift when its row (or column) is at or after the index.
     */
    private void shift(boolean rows, int index, int by) {
        // Cells are keyed by their row and column, so they are collected first and the map is
        // rebuilt after the positions change.
        List<CellElement> all = new ArrayList<CellElement>();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            all.add((CellElement) it.next());
        }
        cells.clear();
        cellsChanged();
        for (CellElement ce : all) {
            int pos = rows ? ce.getRow() : ce.getColumn();
            // On removal, cells at the index are dropped and later ones move back by one. For
            // example, removing row 2 drops the row 2 cells and moves a row 5 cell to 4. Inserting
            // at row 2 moves a row 2 cell to 3, and row 1 stays. Spans are not changed.
            if (by < 0 && pos == index) {
                continue;
            }
            if (pos >= index) {
                if (rows) {
                    ce.setRow(pos + by);
                } else {
                    ce.setColumn(pos + by);
                }
            }
            putCellElement(ce, true);
        }
    }

    public void insertRow(int row) {
        shift(true, row, 1);
        // The size lists shift along with the cells, so each height or width stays with its row or
        // column.
        rowHeightList.insert(row, rowHeightList.getDefaultValue());
    }

    public void insertColumn(int column) {
        shift(false, column, 1);
        columnWidthList.insert(column, columnWidthList.getDefaultValue());
    }

    public void removeRow(int row) {
        shift(true, row, -1);
        rowHeightList.remove(row);
    }

    public void removeColumn(int column) {
        shift(false, column, -1);
        columnWidthList.remove(column);
    }

    public void addCellElement(CellElement cell) {
        putCellElement(cell, true);
    }

    public void addCellElement(CellElement cell, boolean override) {
        putCellElement(cell, override);
    }

    public int getColumnCount() {
        if (columnCount < 0) {
            countExtent();
        }
        return columnCount;
    }

    public int getRowCount() {
        if (rowCount < 0) {
            countExtent();
        }
        return rowCount;
    }

    private void countExtent() {
        int columns = 0;
        int rows = 0;
        for (TreeMap<Integer, CellElement> r : cells.values()) {
            for (CellElement ce : r.values()) {
                // Spans count toward the extent. For example, a cell at column 3 with columnSpan 2
                // gives 5 columns.
                columns = Math.max(columns, ce.getColumn() + ce.getColumnSpan());
                rows = Math.max(rows, ce.getRow() + ce.getRowSpan());
            }
        }
        columnCount = columns;
        rowCount = rows;
    }

    // ---- sizes ----

    public FU getColumnWidth(int column) {
        return FU.getInstance(columnWidthList.get(column).toFU());
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeightList.get(row).toFU());
    }

    public void setColumnWidth(int column, UNIT width) {
        columnWidthList.set(column, width);
    }

    public void setRowHeight(int row, UNIT height) {
        rowHeightList.set(row, height);
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    // ---- float elements ----

    public Iterator floatIterator() {
        // The iterator runs over a copy, so the order may be changed while iterating.
        return new ArrayList<FloatElement>(floats).iterator();
    }

    public void addFloatElement(FloatElement floatElement) {
        // An element already in the list, by equals, is not added again.
        if (floatElement != null && !floats.contains(floatElement)) {
            floats.add(floatElement);
        }
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        return floats.remove(floatElement);
    }

    public FloatElement removeFloatElement(String name) {
        FloatElement fe = getFloatElement(name);
        if (fe != null) {
            floats.remove(fe);
        }
        return fe;
    }

    public void removeAllFloatElements() {
        floats.clear();
    }

    public FloatElement getFloatElement(String name) {
        for (FloatElement fe : floats) {
            if (ComparatorUtils.equals(name, fe.getName())) {
                return fe;
            }
        }
        return null;
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        // The end of the list is the front; an element not in the list is not added.
        if (floats.remove(floatElement)) {
            floats.add(floatElement);
        }
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        if (floats.remove(floatElement)) {
            floats.add(0, floatElement);
        }
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        int i = floats.indexOf(floatElement);
        // An element already at the front, or one not in the list, stays where it is.
        if (i >= 0 && i < floats.size() - 1) {
            Collections.swap(floats, i, i + 1);
        }
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        int i = floats.indexOf(floatElement);
        if (i > 0) {
            Collections.swap(floats, i, i - 1);
        }
    }

    // ---- page settings ----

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

    /**
     * The header for the page: the one set for that kind of page, else the default one.
     */
    public ReportHFProvider getHeader(int currentPageNumber) {
        ReportHF hf = headers.get(Integer.valueOf(currentPageNumber));
        // The sheet falls back to the DEFAULT_PAGE entry, and returns null when neither is set.
        return hf != null ? hf : headers.get(Integer.valueOf(ReportHF.DEFAULT_PAGE));
    }

    public ReportHFProvider getFooter(int currentPageNumber) {
        ReportHF hf = footers.get(Integer.valueOf(currentPageNumber));
        return hf != null ? hf : footers.get(Integer.valueOf(ReportHF.DEFAULT_PAGE));
    }

    public void setHeader(int currentPageNumber, ReportHF header) {
        // A null header removes the entry for that page type.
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
        return true;
    }

    public Iterator iteratorOfElementCase() {
        return Collections.singletonList(this).iterator();
    }

    /**
     * Copies the sheet: its cells, floats, sizes and settings are copied too.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractElementCase ec = (AbstractElementCase) super.clone();
        // super.clone shares every map and list with the original. Each is replaced below by a new
        // one holding clones, so edits to the copy do not reach the original.
        ec.cellsChanged();
        ec.cells = new TreeMap<Integer, TreeMap<Integer, CellElement>>();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            ec.putCellElement((CellElement) ((CellElement) it.next()).clone(), true);
        }
        ec.floats = new ArrayList<FloatElement>();
        for (FloatElement fe : floats) {
            ec.floats.add((FloatElement) fe.clone());
        }
        ec.rowHeightList = (DynamicUnitList) rowHeightList.clone();
        ec.columnWidthList = (DynamicUnitList) columnWidthList.clone();
        // Settings that are not XMLable stay shared with the original.
        if (reportSettings instanceof XMLable) {
            ec.reportSettings = (ReportSettingsProvider) ((XMLable) reportSettings).clone();
        }
        if (reportPageAttr instanceof XMLable) {
            ec.reportPageAttr = (ReportPageAttrProvider) ((XMLable) reportPageAttr).clone();
        }
        ec.headers = new HashMap<Integer, ReportHF>();
        for (Map.Entry<Integer, ReportHF> e : headers.entrySet()) {
            ec.headers.put(e.getKey(), (ReportHF) e.getValue().clone());
        }
        ec.footers = new HashMap<Integer, ReportHF>();
        for (Map.Entry<Integer, ReportHF> e : footers.entrySet()) {
            ec.footers.put(e.getKey(), (ReportHF) e.getValue().clone());
        }
        return ec;
    }

    // ---- XML ----

    /**
     * Makes the cell of a C element (before it reads itself).
     */
    protected abstract CellElement createCellElementForXML();

    public void readXML(XMLableReader reader) {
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
            // Without the attribute, the entry goes to the default page.
            int page = reader.getAttrAsInt("reportPageType", ReportHF.DEFAULT_PAGE);
            reader.readXMLObject(hf);
            if ("Header".equals(tag)) {
                setHeader(page, hf);
            } else {
                setFooter(page, hf);
            }
        } else if ("RowHeight".equals(tag)) {
            readUnitList(reader, rowHeightList);
        } else if ("ColumnWidth".equals(tag)) {
            readUnitList(reader, columnWidthList);
        } else if ("CellElementList".equals(tag)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "C".equals(r.getTagName())) {
                        CellElement ce = createCellElementForXML();
                        r.readXMLObject(ce);
                        // A later C at the same place replaces an earlier one.
                        putCellElement(ce, true);
                    }
                }
            });
        } else if ("FloatElementList".equals(tag)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "FloatElement".equals(r.getTagName())) {
                        FloatElement fe = new FloatElement();
                        r.readXMLObject(fe);
                        floats.add(fe);
                    }
                }
            });
        }
    }

    /**
     * Reads "a,b,c" (lengths in FU) and the defaultValue attribute into the list.
     */
    private static void readUnitList(XMLableReader reader, DynamicUnitList list) {
        // A missing defaultValue keeps the current default. The list is then cleared, so the XML
        // replaces every stored size.
        long def = reader.getAttrAsLong("defaultValue", list.getDefaultValue().toFU());
        list.setDefaultValue(FU.getInstance(def));
        list.clear();
        String text = reader.getElementValue();
        if (text == null || text.trim().length() == 0) {
            return;
        }
        String[] parts = text.trim().split(",");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            // An empty entry leaves its index at the default. For example, "10,,30" sets indices 0
            // and 2 only.
            if (p.length() > 0) {
                try {
                    list.set(i, FU.getInstance(Long.parseLong(p)));
                } catch (NumberFormatException e) {
                    // One bad entry fails the whole read, naming the tag.
                    throw new IllegalArgumentException("Bad length \"" + p + "\" in " + reader.getTagName(), e);
                }
            }
        }
    }

    private static void writeUnitList(XMLPrintWriter writer, String tag, DynamicUnitList list) {
        writer.startTAG(tag).attr("defaultValue", list.getDefaultValue().toFU());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // Sizes are written as FU values joined by commas, for example "30,20,40";
            // readUnitList reads this back.
            sb.append(i > 0 ? "," : "").append(list.get(i).toFU());
        }
        writer.textNode(sb.toString()).end();
    }

    /**
     * Writes the sheet's parts (the children of its Report element).
     */
    public void writeXML(XMLPrintWriter writer) {
        // CellElementList is always written, even for an empty grid, while FloatElementList is
        // written only when there are floats. readXML picks each part by its tag.
        writeCommonXML(writer);
        writeUnitList(writer, "RowHeight", rowHeightList);
        writeUnitList(writer, "ColumnWidth", columnWidthList);
        writer.startTAG("CellElementList");
        Iterator it = cellIterator();
        while (it.hasNext()) {
            ((CellElement) it.next()).writeXML(writer);
        }
        writer.end();
        if (!floats.isEmpty()) {
            writer.startTAG("FloatElementList");
            for (FloatElement fe : floats) {
                fe.writeXML(writer);
            }
            writer.end();
        }
    }

    /**
     * Writes the page settings, page attributes, headers and footers.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        if (reportSettings instanceof XMLable) {
            ((XMLable) reportSettings).writeXML(writer);
        }
        if (reportPageAttr instanceof XMLable) {
            ((XMLable) reportPageAttr).writeXML(writer);
        }
        // The copy into a TreeMap writes entries in ascending page type, so the output does not
        // depend on HashMap order.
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
     * Same cells, floats, sizes and settings.
     */
    public boolean equals(Object obj) {
        // Only the exact same class can be equal; a subclass instance never equals this one.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AbstractElementCase o = (AbstractElementCase) obj;
        // Cells are compared as lists in row-then-column order.
        return ComparatorUtils.equals(listOf(cellIterator()), listOf(o.cellIterator()))
                && floats.equals(o.floats)
                && sameSizes(rowHeightList, o.rowHeightList) && sameSizes(columnWidthList, o.columnWidthList)
                && ComparatorUtils.equals(reportSettings, o.reportSettings)
                && ComparatorUtils.equals(reportPageAttr, o.reportPageAttr)
                && headers.equals(o.headers) && footers.equals(o.footers);
    }

    private static boolean sameSizes(DynamicUnitList a, DynamicUnitList b) {
        int n = Math.max(a.size(), b.size());
        // Sizes are compared by their FU value index by index, not by list equality.
        for (int i = 0; i <= n; i++) {
            if (a.get(i).toFU() != b.get(i).toFU()) {
                return false;
            }
        }
        return true;
    }

    private static List listOf(Iterator it) {
        List list = new ArrayList();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    public int hashCode() {
        // This is the number of non-empty rows. Equal sheets hold the same cells, so they give the
        // same number.
        return cells.size();
    }

    /**
     * Helper for subclasses that copy a cell kept elsewhere.
     */
    protected static AbstractCellElement asAbstract(CellElement ce) {
        return (AbstractCellElement) ce;
    }
}

package com.fr.report.core.box;

import java.util.ArrayList;
import java.util.List;

/**
 * The box set of one template cell of an analysis sheet: the boxes of its copies (one per parent
 * copy), how it expands, and its lead box sets -- the data column whose groups the cell's copies
 * follow down (left lead) and across (up lead); sorting and filtering move the lead's groups.
 */
public class BoxElementBox {

    /** Sort (expand) types: the copies run down, across, or the cell doesn't expand. */
    public static final int SORT_DOWN = 0;
    public static final int SORT_ACROSS = 1;
    /**
     * The default of a new box set.
     */
    public static final int SORT_NONE = 2;

    /** A lead that can't be told (more than one in a direction). */
    public static final BoxElementBox BEB_ERROR = new BoxElementBox(-1, -1);
    /** Marks an expanding formula until its lead is resolved to itself. */
    public static final BoxElementBox BEB_SELF_MARK_EXPAND_FORMULA = new BoxElementBox(-1, -1);

    /**
     * The template place, fixed at construction. The two markers use -1, -1, which no template
     * cell has. Equals isn't overridden, so box sets compare by identity, and BoxBuilder keys its
     * maps by them.
     */
    private final int columnIndex;
    private final int rowIndex;
    private int sortType = SORT_NONE;
    /**
     * 0 until set; BoxBuilder sets 1 for data columns.
     */
    private int analysisType;
    /**
     * Not set by the constructor: 0 until setBebIndex.
     */
    private int bebIndex;
    private BoxElementBox leftLeadBEB;
    private BoxElementBox upLeadBEB;
    private BoxElementBox leftParBEB;
    private BoxElementBox upParBEB;
    /**
     * Null until setSonBEBs.
     */
    private BoxElementBox[] sonBEBs;
    /**
     * One box per distinct pair of parent copies, in the order BoxBuilder met them.
     */
    private final List<BoxElement> boxes = new ArrayList<BoxElement>();
    private String colName4ADHOCGroup;
    private String colName4ADHOCGroupResult;

    /**
     * The box set of the template cell at the column and row.
     */
    public BoxElementBox(int columnIndex, int rowIndex) {
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
    }

    /** The template column of the cell. */
    public int getColumnIndex() {
        return columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * How the copies run: SORT_DOWN, SORT_ACROSS or SORT_NONE.
     */
    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Greater than 0 when the cell can be sorted and filtered (a data column cell).
     */
    public int getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(int analysisType) {
        this.analysisType = analysisType;
    }

    public int getBebIndex() {
        return bebIndex;
    }

    public void setBebIndex(int bebIndex) {
        this.bebIndex = bebIndex;
    }

    public BoxElementBox getLeftLeadBEB() {
        return leftLeadBEB;
    }

    public void setLeftLeadBEB(BoxElementBox leftLeadBEB) {
        this.leftLeadBEB = leftLeadBEB;
    }

    public BoxElementBox getUpLeadBEB() {
        return upLeadBEB;
    }

    public void setUpLeadBEB(BoxElementBox upLeadBEB) {
        this.upLeadBEB = upLeadBEB;
    }

    public BoxElementBox getLeftParBEB() {
        return leftParBEB;
    }

    public void setLeftParBEB(BoxElementBox leftParBEB) {
        this.leftParBEB = leftParBEB;
    }

    public BoxElementBox getUpParBEB() {
        return upParBEB;
    }

    public void setUpParBEB(BoxElementBox upParBEB) {
        this.upParBEB = upParBEB;
    }

    /**
     * The box sets of the cells expanded under this one.
     */
    public BoxElementBox[] getSonBEBs() {
        // Never null: a box set without sons gives a new empty array on each call.
        return sonBEBs == null ? new BoxElementBox[0] : sonBEBs;
    }

    public void setSonBEBs(BoxElementBox[] sonBEBs) {
        this.sonBEBs = sonBEBs;
    }

    public void addBoxElement(BoxElement box) {
        boxes.add(box);
    }

    /**
     * The boxes of the cell's copies, one per parent copy, in sheet order.
     */
    public BoxElement[] getSonBoxElement() {
        // A new array on each call, so changing it leaves the box set as it is.
        return boxes.toArray(new BoxElement[boxes.size()]);
    }

    /**
     * The data column the cell's groups stand for in an ad hoc report; null otherwise.
     */
    public String getColName4ADHOCGroup() {
        return colName4ADHOCGroup;
    }

    public void setColName4ADHOCGroup(String colName4ADHOCGroup) {
        this.colName4ADHOCGroup = colName4ADHOCGroup;
    }

    public String getColName4ADHOCGroupResult() {
        return colName4ADHOCGroupResult;
    }

    public void setColName4ADHOCGroupResult(String colName4ADHOCGroupResult) {
        this.colName4ADHOCGroupResult = colName4ADHOCGroupResult;
    }

    public String toString() {
        return "BEB[" + columnIndex + "," + rowIndex + "]";
    }
}

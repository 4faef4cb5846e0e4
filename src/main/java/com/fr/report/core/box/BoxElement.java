package com.fr.report.core.box;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.engine.NodeElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The copies of one template cell made under the same parent cells (one box of its box set).
 */
public class BoxElement {

    private final BoxElementBox beb;
    private final NodeElement leftNE;
    private final NodeElement upNE;
    private final List<AnalyCellElement> resultBoxes = new ArrayList<AnalyCellElement>();

    /**
     * The parent copies shared by every copy in the box; either may be null.
     */
    public BoxElement(BoxElementBox beb, NodeElement leftNE, NodeElement upNE) {
        this.beb = beb;
        this.leftNE = leftNE;
        this.upNE = upNE;
    }

    /**
     * The box set (the template cell) this box belongs to.
     */
    public BoxElementBox getBEB() {
        return beb;
    }

    /**
     * The left parent cell of the copies; null when the template cell has none.
     */
    public NodeElement getLeftNE() {
        return leftNE;
    }

    /**
     * The up parent cell of the copies; null when the template cell has none.
     */
    public NodeElement getUpNE() {
        return upNE;
    }

    /**
     * Copies are kept in the order they are added; repeats are not checked.
     */
    public void addResultBox(AnalyCellElement cell) {
        resultBoxes.add(cell);
    }

    /**
     * The copies, in the order they are in the sheet (down, then across).
     */
    public Iterator getResultBoxIterator() {
        return resultBoxes.iterator();
    }

    public int getResultBoxCount() {
        return resultBoxes.size();
    }
}

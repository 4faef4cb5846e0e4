/*
 * Holds one analysis cell element together with a list of values and two formats, so they travel
 * as a single object.
 */
package com.fr.web.core.action2;

import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.FT;

import java.util.List;

public class AnalyCellHolder {
    private AnalyCellElement element;
    private List list;
    private FT primaryFormat;
    private FT secondaryFormat;

    /**
     * The element is fixed at construction because its setter is private; the list and both
     * formats can still be replaced later through the public setters.
     */
    public AnalyCellHolder(AnalyCellElement ele, List val, FT primary, FT secondary) {
        setElement(ele);
        setList(val);
        setPrimaryFormat(primary);
        setSecondaryFormat(secondary);
    }

    public AnalyCellElement getElement() {
        return this.element;
    }

    private void setElement(AnalyCellElement element) {
        this.element = element;
    }

    public void setSecondaryFormat(FT secondaryFormat) {
        this.secondaryFormat = secondaryFormat;
    }

    public FT getSecondaryFormat() {
        return this.secondaryFormat;
    }

    public void setPrimaryFormat(FT primaryFormat) {
        this.primaryFormat = primaryFormat;
    }

    public FT getPrimaryFormat() {
        return this.primaryFormat;
    }

    public void setList(List list) {
        this.list = list;
    }

    public List getList() {
        return this.list;
    }
}

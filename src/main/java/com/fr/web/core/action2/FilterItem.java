/*
 * Holds one filter entry: a cell value and the analysis cells that carry it, plus flags for self
 * filtering and exclusion, both false until set.
 */
package com.fr.web.core.action2;

import com.fr.report.cell.AnalyCellElement;

    /* 信息记录类
     */
public class FilterItem{
    private Object value;
    /**
     * Set by computeFilterItems when any cell with this value is self filtered.
     */
    private boolean selfFilter = false;
    private boolean excluded = false;
    /**
     * Its length is reported as the entry's count.
     */
    private AnalyCellElement[] elements;

    public FilterItem(Object value, AnalyCellElement[] elements){
        setValue(value);
        setElements(elements);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setElements(AnalyCellElement[] elements) {
        this.elements = elements;
    }

    public AnalyCellElement[] getElements() {
        return elements;
    }

	public void setSelfFilter(boolean selfFilter) {
		this.selfFilter = selfFilter;
	}

	public boolean isSelfFilter() {
		return selfFilter;
	}

	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	public boolean isExcluded() {
		return excluded;
	}
}

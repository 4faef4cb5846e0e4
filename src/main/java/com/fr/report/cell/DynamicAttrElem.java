package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A cell whose way of presenting its value can be changed after calculation (by a highlight).
 */
public interface DynamicAttrElem {

    /**
     * Null when the value shows as it is.
     */
    Present getPresent();

    void setPresent(Present present);
}

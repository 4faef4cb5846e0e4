package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * A cell that carries an editor widget (write mode).
 */
public interface WidgetAttrElem {

    /**
     * Null when the cell has no editor.
     */
    Widget getWidget();

    void setWidget(Widget widget);
}

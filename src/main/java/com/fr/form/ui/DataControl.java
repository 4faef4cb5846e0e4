package com.fr.form.ui;

/**
 * A widget that holds a value the user edits and that is submitted.
 */
public interface DataControl {

    /**
     * Null when no value is set. FieldEditor.dependence checks for that.
     */
    WidgetValue getWidgetValue();

    void setWidgetValue(WidgetValue value);

    /**
     * The kinds of value the control takes, tried in this order when a value is set: 3 formula,
     * 0 number, 5 boolean, 4 date, 1 text.
     */
    int[] getValueType();
}

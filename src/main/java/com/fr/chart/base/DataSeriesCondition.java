package com.fr.chart.base;

import com.fr.stable.xml.XMLable;

/**
 * One attribute a condition gives to the series or data points it matches (colour, border, line,
 * marker ...). Each kind is kept at most once in a condition attribute.
 */
public abstract class DataSeriesCondition implements XMLable {
    private static final long serialVersionUID = 1L;

    /**
     * The tag the attribute writes itself under.
     */
    public abstract String getConditionType();

    /**
     * Passes this attribute to the style holder that draws a series.
     */
    public abstract void changeStyle(StyleContactWithConditionCollection style);

    /**
     * A shallow copy; subclasses holding mutable objects, such as AttrContents, copy them in their
     * own clone. Each subclass's changeStyle calls the method for its own kind, which a holder may
     * ignore.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

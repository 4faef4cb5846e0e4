package com.fr.chart.base;

/**
 * A drawing style that takes the attributes a condition collection works out for a series.
 */
public interface StyleContactWithConditionCollection {

    /**
     * There is one method for each attribute kind a condition collection can work out.
     */
    void changeStyleAttrAlpha(AttrAlpha attrAlpha);

    void changeStyleAttrBackground(AttrBackground attrBackground);

    void changeStyleAttrBorder(AttrBorder attrBorder);

    void changeStyleAttrColor(AttrColor attrColor);

    void changeStyleAttrContents(AttrContents attrContents);

    void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle);
}

package com.fr.chart.chartglyph;

/**
 * A plot drawn in 3D: a projection and a depth (-1: from the base depth).
 */
public interface Plot3DGlyph {

    Projection getProjection();

    void setProjection(Projection projection);

    int getDeep();

    void setDeep(int deep);

    int getDeepBase();

    /**
     * The setter is named set3DDeepBase, so bean naming does not pair it with getDeepBase.
     */
    void set3DDeepBase(int deepBase);
}

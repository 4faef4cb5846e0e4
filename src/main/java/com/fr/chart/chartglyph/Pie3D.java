package com.fr.chart.chartglyph;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The drawn 3D slice of a data point, made of cylinders.
 */
public class Pie3D extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    private List<Cylinder> cylinders = new ArrayList<Cylinder>();

    public void addCylinder(Cylinder cylinder) {
        cylinders.add(cylinder);
    }

    public Cylinder getCylinder(int index) {
        return index >= 0 && index < cylinders.size() ? cylinders.get(index) : null;
    }

    public int getCylinderCount() {
        return cylinders.size();
    }

    public Shape getShape() {
        // The shape is the union of all cylinders; with none it is an empty area that contains no
        // point.
        Area all = new Area();
        for (int i = 0; i < cylinders.size(); i++) {
            all.add(new Area(cylinders.get(i).getShape()));
        }
        return all;
    }

    public Iterator selectableChildren() {
        return cylinders.iterator();
    }

    public void draw(Graphics g, int resolution) {
        // Cylinders are drawn in the order they were added, so later ones cover earlier ones.
        for (int i = 0; i < cylinders.size(); i++) {
            cylinders.get(i).draw(g, resolution);
        }
    }
}

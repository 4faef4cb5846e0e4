/*
 * Wraps one java.awt.Shape as a glyph: the shape is also the fill outline, the glyph has no
 * selectable children, and equality adds a shape comparison to the superclass check.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;

import java.awt.Shape;
import java.util.Collections;
import java.util.Iterator;

/**
 * 由一个形状组成的Glyph
 */
public class ShapeGlyph extends GeneralGlyph {
	private static final long serialVersionUID = 2660521209361595133L;
    
    private Shape shape;
    
    public ShapeGlyph() {
    	
    }

    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }
    
    public void setShape(Shape shape) {
        this.shape = shape;
    }
    
    public Shape getShape() {
        return this.shape;
    }
    
    /**
     * The fill outline is the stored shape itself, so setShape changes what gets filled; it stays
     * null until a constructor or setShape supplies one.
     */
    public Shape getOutline4Fill() {
        return getShape();
    }
    
    /**
     * 把此Glyph当前可选中的元素返回
     */
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * 是否相等
     * @param o 另一个对象
     * @return 相等则返回真
     */
    public boolean equals(Object o) {
        return (o instanceof ShapeGlyph)  
            && super.equals(o) 
            && ComparatorUtils.equals(((ShapeGlyph)o).shape, this.shape);
    }
}

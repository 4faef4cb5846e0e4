package com.fr.chart.base;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.Serializable;

/**
 * A glow around a shape: strokes of growing width and falling opacity.
 */
public class OuterLight implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Color outerColor = Color.gray;
    private int outSize = 10;
    private float outerAlpha = 0.4f;

    public OuterLight() {
    }

    public void setOuterColor(Color outerColor) {
        this.outerColor = outerColor;
    }

    public Color getOuterColor() {
        return outerColor;
    }

    public void setOutSize(int outSize) {
        this.outSize = outSize;
    }

    public int getOutSize() {
        return outSize;
    }

    public void setOuterAlpha(float outerAlpha) {
        this.outerAlpha = outerAlpha;
    }

    public float getOuterAlpha() {
        return outerAlpha;
    }

    public void paint(Graphics g, Shape shape) {
        // A size of 0 or less draws nothing, which also keeps the alpha formula from dividing by
        // zero.
        if (shape == null || outerColor == null || outSize <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        Composite oldComposite = g2d.getComposite();
        g2d.setPaint(outerColor);
        // Widest stroke first, narrowing by 2 each pass, so the narrower, stronger strokes layer
        // over the wider ones; an odd size ends at width 1.
        for (int i = outSize; i >= 1; i -= 2) {
            // Example with size 10 and alpha 0.4: widths 10, 8, 6, 4, 2 get 0.008, 0.024, 0.04,
            // 0.056, 0.072.
            float alpha = outerAlpha * (outSize - i + 1) / outSize / (outSize / 2f);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1f, Math.max(0f, alpha))));
            g2d.setStroke(new BasicStroke(i, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2d.draw(shape);
        }
        // Paint, stroke and composite are restored so later drawing is not affected.
        g2d.setComposite(oldComposite);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

package com.fr.chart.chartglyph;

import com.fr.chart.base.LineStyleInfo;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A series line (straight pieces or curves) drawn with its line style.
 */
public class FoldLine extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    private GeneralPath path;
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();

    public FoldLine() {
        this(new GeneralPath());
    }

    public FoldLine(GeneralPath path) {
        this.path = path;
    }

    public void setPath(GeneralPath path) {
        this.path = path;
    }

    public GeneralPath getPath() {
        return path;
    }

    /**
     * Same field as setPath; both setters replace the one path.
     */
    public void setGeneralPath(GeneralPath path) {
        this.path = path;
    }

    public GeneralPath getGeneralPath() {
        return path;
    }

    public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
        this.lineStyleInfo = lineStyleInfo;
    }

    public LineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }

    public Shape getShape() {
        return path;
    }

    public void draw(Graphics g, int resolution) {
        // A null line style draws nothing.
        if (lineStyleInfo != null) {
            lineStyleInfo.paint(g, path);
        }
    }

    /**
     * Needs a non-null line style, unlike draw.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("lineStyle", lineStyleInfo.getLineStyle());
        jo.put("lineColor", StableUtils.javaColorToCSSColor(lineStyleInfo.getSeriesColor()));
        return jo;
    }

    /**
     * Path and line style are copied, so reshaping the clone's path leaves the original untouched.
     */
    public Object clone() throws CloneNotSupportedException {
        FoldLine cloned = (FoldLine) super.clone();
        if (path != null) {
            cloned.path = (GeneralPath) path.clone();
        }
        if (lineStyleInfo != null) {
            cloned.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
        }
        return cloned;
    }
}

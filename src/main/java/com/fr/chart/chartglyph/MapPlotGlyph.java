package com.fr.chart.chartglyph;

import com.fr.base.MapXMLHelper;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.ColorSelect4Shape;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A map: the map's image scaled into the plot, each area with data filled in the colour of its
 * value's band (the series), areas without data left as the image shows them.
 */
public class MapPlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 1L;

    private String mapName;
    private MapHotAreaColor areaColors = new MapHotAreaColor();
    private transient Image mapImage;
    private AffineTransform imageTransform = new AffineTransform();

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapName() {
        return mapName;
    }

    public void setAreaColors(MapHotAreaColor areaColors) {
        this.areaColors = areaColors;
    }

    public MapHotAreaColor getAreaColors() {
        return areaColors;
    }

    /**
     * The band colours, one a series (the last series holds the areas without a value).
     */
    public Color[] createColors4Series() {
        Color[] bands = areaColors == null ? new Color[0] : areaColors.initColor();
        // There is always at least one slot. Series past the number of bands get null, which
        // leaves their areas unfilled.
        Color[] colors = new Color[Math.max(1, getSeriesSize())];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = i < bands.length ? bands[i] : null;
        }
        return colors;
    }

    /**
     * Scales the image into the plot (keeping its proportions, centred) and works out each
     * area's region from the points of its shape.
     */
    public void layoutDataSeriesGlyph(int num) {
        // With no map name, an unknown map or a map without an image, nothing is laid out and draw
        // shows no image.
        MapAttr mapAttr = mapName == null ? null : (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
        if (mapAttr == null || mapAttr.getMapImage() == null) {
            return;
        }
        mapImage = mapAttr.getMapImage();
        int iw = mapImage.getWidth(null);
        int ih = mapImage.getHeight(null);
        // AWT reports -1 while the size is not yet known; a zero or negative size would also break
        // the scale below.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        Rectangle2D b = getBounds();
        // Proportions are kept. E.g. a 400x300 plot and an 800x400 image give scale 0.5, an image
        // of 400x200, and a vertical offset of 50.
        double scale = Math.min(b.getWidth() / iw, b.getHeight() / ih);
        imageTransform = new AffineTransform();
        // The translation is set before the scale, so these offsets are in plot pixels, not image
        // pixels.
        imageTransform.translate((b.getWidth() - iw * scale) / 2, (b.getHeight() - ih * scale) / 2);
        imageTransform.scale(scale, scale);
        ColorSelect4Shape select = new ColorSelect4Shape();
        select.makesureImage(mapImage);
        Color[] colors = createColors4Series();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dp = series.getDataPoint(j);
                Object shapeName = dp.getCategoryOriginalName();
                MapShapeValue shapeValue = shapeName == null ? null : mapAttr.getShapeValue(String.valueOf(shapeName));
                if (shapeValue == null || shapeValue.getShape() == null) {
                    continue;
                }
                GeneralPath region = new GeneralPath();
                Point[] points = shapeValue.getShape();
                for (int k = 0; k < points.length; k++) {
                    // Each point of the shape selects the image region around it. The regions are
                    // joined without connecting lines, in image pixels.
                    select.makesureClickPoint(points[k].getX(), points[k].getY());
                    region.append(select.getSelectedPath(), false);
                }
                // The region moves from image pixels to plot-relative pixels, the same space the
                // image is drawn in.
                GeneralPath shape = (GeneralPath) region.createTransformedShape(imageTransform);
                ShapeGlyph glyph = new ShapeGlyph(shape);
                // A null value gets no fill, so the image shows through. The colour follows the
                // point's series index when it is in range, otherwise the series loop index.
                Color color = dp.isValueIsNull() || s >= colors.length ? null : colors[dp.getSeriesIndex() < colors.length ? dp.getSeriesIndex() : s];
                if (color != null) {
                    glyph.setBackground(ColorBackground.getInstance(color));
                }
                dp.setDrawImpl(glyph);
                dp.setShape(shape);
                dealDataPointLabel(dp, num);
            }
        }
    }

    /**
     * The image, then the coloured areas.
     */
    public void draw(Graphics g, int num) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D b = getBounds();
        // The image is drawn relative to the plot's corner, like the area shapes. The translation
        // is undone before super.draw, so super sees the origin it was handed.
        g2d.translate(b.getX(), b.getY());
        if (mapImage != null) {
            g2d.drawImage(mapImage, imageTransform, null);
        }
        g2d.translate(-b.getX(), -b.getY());
        super.draw(g, num);
    }

    public String getPlotGlyphType() {
        return "MapPlotGlyph";
    }
}

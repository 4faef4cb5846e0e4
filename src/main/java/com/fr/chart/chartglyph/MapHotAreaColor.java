package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.base.background.AreaColor;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Colour bands over a value range (map areas, meter intervals). useType 0: areaNumber equal
 * bands between min and max, shades of the main colour, darker for larger values; 1: the
 * custom bands (AreaColor: min, max, colour) given.
 */
public class MapHotAreaColor implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MapHotAreaColor";

    private int useType = 0;
    private int areaNumber = 5;
    private Color mainColor = new Color(0x19, 0x4f, 0x97);
    private double minValue = 0;
    private double maxValue = 100;
    private List<AreaColor> areaColors = new ArrayList<AreaColor>();

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getUseType() {
        return useType;
    }

    public void setAreaNumber(int areaNumber) {
        this.areaNumber = areaNumber;
    }

    public int getAreaNumber() {
        // With custom bands the count is the number of bands given, and areaNumber is ignored.
        return useType == 1 ? areaColors.size() : areaNumber;
    }

    public void setMainColor(Color mainColor) {
        this.mainColor = mainColor;
    }

    public Color getMainColor() {
        return mainColor;
    }

    public void addAreaColor(AreaColor areaColor) {
        areaColors.add(areaColor);
    }

    public void clearColor() {
        areaColors.clear();
    }

    public List getAreaColorList() {
        return areaColors;
    }

    /**
     * The value range the automatic bands divide.
     */
    public void refreshMinMax(double min, double max) {
        // The ends may come in either order; they are stored as low then high.
        this.minValue = Math.min(min, max);
        this.maxValue = Math.max(min, max);
    }

    /**
     * The colours of the bands, smallest values first; the automatic bands are made here.
     */
    public Color[] initColor() {
        if (useType == 1) {
            Color[] colors = new Color[areaColors.size()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = areaColors.get(i).getAreaColor();
            }
            return colors;
        }
        // Zero or a negative band count still yields one band.
        int n = Math.max(1, areaNumber);
        // Automatic mode rebuilds the band list on every call, so getColorsIndex and
        // getLabelWithInt read the bands made here.
        areaColors.clear();
        // E.g. min 0, max 100, 5 bands: step 20, bands 0-20, 20-40, ..., 80-100.
        double step = (maxValue - minValue) / n;
        Color[] colors = new Color[n];
        for (int i = 0; i < n; i++) {
            // from light (small values) to the main colour (large values)
            double light = 0.6 * (n - 1 - i) / Math.max(1, n - 1);
            colors[i] = ChartUtils.getColorFromBaseColor(mainColor, 0, -light * 0.5, light);
            areaColors.add(new AreaColor(minValue + step * i, minValue + step * (i + 1), colors[i]));
        }
        return colors;
    }

    /**
     * The band the value falls in (the last band for values above the range).
     */
    public int getColorsIndex(double value) {
        // The automatic bands are built on first use; a custom list left empty stays empty.
        if (areaColors.isEmpty()) {
            initColor();
        }
        for (int i = 0; i < areaColors.size(); i++) {
            AreaColor ac = areaColors.get(i);
            // A band's min and max may be stored reversed.
            double lo = Math.min(ac.getMin(), ac.getMax());
            double hi = Math.max(ac.getMin(), ac.getMax());
            // Both ends are inclusive, so a value on a shared edge goes to the lower band, the
            // first match.
            if (value >= lo && value <= hi) {
                return i;
            }
        }
        // A value in no band goes to the first band if below the range, otherwise to the last;
        // with no bands the result is 0.
        return value < minValue ? 0 : Math.max(0, areaColors.size() - 1);
    }

    /**
     * The legend text of the band: "min-max".
     */
    public String getLabelWithInt(int index) {
        if (index < 0 || index >= areaColors.size()) {
            return "";
        }
        AreaColor ac = areaColors.get(index);
        return Utils.doubleToString(ac.getMin()) + "-" + Utils.doubleToString(ac.getMax());
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            useType = reader.getAttrAsInt("useType", 0);
            areaNumber = reader.getAttrAsInt("areaNumber", 5);
            mainColor = reader.getAttrAsColor("mainColor", mainColor);
            // "Attr" clears the band list, so the "AreaColor" children that writeXML puts after it
            // fill a fresh list.
            areaColors.clear();
        } else if ("AreaColor".equals(tag)) {
            areaColors.add(new AreaColor(reader.getAttrAsDouble("min", 0), reader.getAttrAsDouble("max", 0),
                    reader.getAttrAsColor("color", Color.gray)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("useType", useType).attr("areaNumber", areaNumber);
        if (mainColor != null) {
            writer.attr("mainColor", mainColor.getRGB());
        }
        writer.end();
        // Only custom bands are written. Automatic bands are rebuilt from the range, which is not
        // stored here but comes from refreshMinMax.
        if (useType == 1) {
            for (int i = 0; i < areaColors.size(); i++) {
                AreaColor ac = areaColors.get(i);
                writer.startTAG("AreaColor").attr("min", ac.getMin()).attr("max", ac.getMax());
                if (ac.getAreaColor() != null) {
                    writer.attr("color", ac.getAreaColor().getRGB());
                }
                writer.end();
            }
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MapHotAreaColor cloned = (MapHotAreaColor) super.clone();
        // The list is new, but the AreaColor entries in it are the same objects as in the
        // original.
        cloned.areaColors = new ArrayList<AreaColor>(areaColors);
        return cloned;
    }

    public boolean equals(Object o) {
        // In automatic mode the band list is derived, so it is left out of the comparison.
        return o instanceof MapHotAreaColor && ((MapHotAreaColor) o).useType == useType
                && ((MapHotAreaColor) o).areaNumber == areaNumber
                && ComparatorUtils.equals(((MapHotAreaColor) o).mainColor, mainColor)
                && (useType == 0 || ComparatorUtils.equals(((MapHotAreaColor) o).areaColors, areaColors));
    }
}

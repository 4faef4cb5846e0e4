package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.DateAxisGlyph;
import com.fr.general.DateUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The category axis of column, bar, line and area plots; a date axis when isDate.
 */
public class CategoryAxis extends Axis {
    private static final long serialVersionUID = 1L;

    /**
     * When true, createAxisGlyph builds a DateAxisGlyph and takes its range from the labels read
     * as dates.
     */
    private boolean isDate = false;
    private int mainType = 1;
    private int secondType = 1;
    private boolean drawBetweenTick = true;

    public CategoryAxis() {
        super(AxisGlyph.BOTTOM);
    }

    public CategoryAxis(int position) {
        super(position);
    }

    public void setDate(boolean isDate) {
        this.isDate = isDate;
    }

    public boolean isDate() {
        return isDate;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getMainType() {
        return mainType;
    }

    public void setDrawBetweenTick(boolean drawBetweenTick) {
        this.drawBetweenTick = drawBetweenTick;
    }

    public boolean isDrawBetweenTick() {
        return drawBetweenTick;
    }

    /**
     * Labels from the data's categories, range 0..count (a date axis takes the dates' range).
     */
    public AxisGlyph createAxisGlyph(ChartData data) {
        List labels = new ArrayList();
        // Null data gives no labels, and the range falls through to 0..0 below.
        int count = data == null ? 0 : data.getCategoryLabelCount();
        for (int i = 0; i < count; i++) {
            labels.add(data.getCategoryOriginalLabel(i));
        }
        // DateAxisGlyph is a CategoryAxisGlyph, so the same category setters apply to both kinds.
        CategoryAxisGlyph glyph = isDate ? new DateAxisGlyph() : new CategoryAxisGlyph();
        initAxisGlyph(glyph);
        glyph.setCategoryLabelList(labels);
        glyph.setMainType(mainType);
        glyph.setSecondType(secondType);
        glyph.setDrawBetweenTick(drawBetweenTick);
        if (isDate && count > 0) {
            // These start inverted so the first parsed date sets both. -MAX_VALUE is used because
            // Double.MIN_VALUE is the smallest positive double, not the most negative.
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                java.util.Date d = DateUtils.object2Date(labels.get(i), true);
                // Labels that do not read as dates are skipped and do not widen the range.
                if (d != null) {
                    // the date axis counts seconds from 1970-01-01
                    double t = ChartBaseUtils.date2Int(d, ChartConstants.SECOND_TYPE);
                    min = Math.min(min, t);
                    max = Math.max(max, t);
                }
            }
            // This holds only if at least one label parsed; with none, the date glyph's range is
            // not set here.
            if (min <= max) {
                glyph.initMinMaxValue(min, max);
            }
        } else {
            // One unit per category, e.g. 3 categories give 0..3. A date axis with no labels also
            // lands here, at 0..0.
            glyph.initMinMaxValue(0, count);
        }
        return glyph;
    }

    protected void writeOwnAttr(XMLPrintWriter writer) {
        writer.attr("isDate", isDate).attr("mainType", mainType).attr("secondType", secondType)
                .attr("drawBetweenTick", drawBetweenTick);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "AxisAttr".equals(reader.getTagName())) {
            // The defaults equal the field initialisers, so a missing attribute reads back as a
            // new axis would have it.
            isDate = reader.getAttrAsBoolean("isDate", false);
            mainType = reader.getAttrAsInt("mainType", 1);
            secondType = reader.getAttrAsInt("secondType", 1);
            drawBetweenTick = reader.getAttrAsBoolean("drawBetweenTick", true);
        }
    }

    public boolean equals(Object o) {
        return o instanceof CategoryAxis && super.equals(o) && ((CategoryAxis) o).isDate == isDate
                && ((CategoryAxis) o).mainType == mainType && ((CategoryAxis) o).drawBetweenTick == drawBetweenTick;
    }
}

/*
 * Lays out bars for category plots. It turns a series' data point into a pixel rectangle, vertical
 * or horizontal, and gives Gantt plots a clamped bar between two times. Within one category unit,
 * getBarPercent sizes each bar so that the bars, the gaps set by seriesOverlapPercent and the
 * outer margin set by categoryIntervalPercent add up to exactly one unit. getBarShape places a bar
 * along the category axis with calculateCateStart and along the value axis with
 * calculateValueStartAndLength, which splits into stacked and unstacked cases; axis reversal
 * decides which end of each span becomes the rectangle's origin.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Bar Plot Glyph 用来指示画图代理来画二维和三维的柱形图.
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {
	private static final long serialVersionUID = 6835951801934449612L;

	// 间距
    private static final double GAP = 0.13;
    
    /**
     * Used as the largest height, in pixels, that a Gantt bar may have.
     */
    private static final double MAX_WIDTH = 40;
    
    

    /**
     * When true, bars grow along x with categories on y; otherwise the roles are swapped.
     */
    protected boolean isHorizontal = false;
    // 系列间重叠显示的宽度比例
    protected double seriesOverlapPercent = -0.2;
    // 系列间的宽度比例
    protected double categoryIntervalPercent = 2.0;


    /**
     * 设置是否水平.
     */
    public void setHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    /**
     * 是否水平.
     */
    public boolean isHorizontal() {
        return isHorizontal;
    }

    /**
     * 设置系列间距离百分比。
     */
    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        // A negative value leaves a gap of that fraction of a bar width between neighbouring bars,
        // so the default -0.2 leaves 20%; a positive value makes them overlap.
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    /**
     * 设置组间距百分比。
     */
    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        // The category's outer margin, measured in bar widths and split evenly on both sides; the
        // default 2.0 leaves one bar width before the first bar and one after the last.
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * 获取到点的二维图形.
     */
    protected Rectangle2D getBarShape(DataSeries ds, CategoryPlotGlyph plotGlyph, int i, BarDataWithAxisGlyph barDataWithAxisGlyph) {
        // 系列个数  以及宽度百分比
        int k = barDataWithAxisGlyph.barNumber;
        // One bar's width as a fraction of a category unit.
        double barWidthPercent = getBarPercent(k);
        int j = barDataWithAxisGlyph.barIndex;

        // Offset of bar j from the category start, in axis units: half the margin plus j steps of
        // (1 - overlap) bar widths. With 3 bars and the defaults, p ≈ 0.185, so bar 0 starts at
        // 0.185 and bar 2 at about 0.63, ending at 0.815.
        double bs = barWidthPercent * (1 - seriesOverlapPercent) * j + 0.5 * categoryIntervalPercent * barWidthPercent;
        // 数据点横轴上对应的刻度

        double cateStart = barDataWithAxisGlyph.xAxisGlyph.getTickIndex4Value(i);

        // z is where the value axis crosses the plot; unstacked bars use it as their base.
        double dp = getDataPointPercentValue(ds.getSeriesIndex(), i);
        // 纵轴零成间距 堆积 非堆积分别计算
        double z = barDataWithAxisGlyph.yAxisGlyph.getCrossValueInPlot();

        // Bar thickness in pixels along the category axis.
        double cateLength = barDataWithAxisGlyph.xAxisGlyph.getUnitLen() * barWidthPercent;
        double cate = calculateCateStart(barDataWithAxisGlyph, barWidthPercent, cateStart + bs);
        double[] vs = calculateValueStartAndLength(ds, plotGlyph, barDataWithAxisGlyph, dp, z, i);

        // vs holds the value-axis start pixel and length; horizontal bars put them on x, vertical
        // bars on y.
        if (isHorizontal()) {
            return new Rectangle2D.Double(vs[0], cate, vs[1], cateLength);
        }

        return new Rectangle2D.Double(cate, vs[0], cateLength, vs[1]);
    }

    /**
     * Converts the bar's category position into the pixel used as the rectangle's origin on the
     * category axis. Depending on orientation and x-axis reversal, it converts either cate or cate
     * + barWidthPercent, the bar's far end.
     */
    private double calculateCateStart(BarDataWithAxisGlyph barDataWithAxisGlyph, double barWidthPercent, double cate) {
        if (isHorizontal()) {
            if (getxAxisGlyph().hasAxisReversed()) {
                return barDataWithAxisGlyph.xAxisGlyph.getPoint2D(cate).getY();
            }

            return barDataWithAxisGlyph.xAxisGlyph.getPoint2D(barWidthPercent + cate).getY();

        } else {
            if (getxAxisGlyph().hasAxisReversed()) {
                return barDataWithAxisGlyph.xAxisGlyph.getPoint2D(barWidthPercent + cate).getX();
            }

            return barDataWithAxisGlyph.xAxisGlyph.getPoint2D(cate).getX();
        }
    }

    private double[] calculateValueStartAndLength(DataSeries ds, CategoryPlotGlyph plotGlyph, BarDataWithAxisGlyph barDataWithAxisGlyph, double dp, double z, int index) {
        if (isStacked()) {
            return valueStartAndLength4Stacked(ds, plotGlyph, barDataWithAxisGlyph, dp, index);
        } else {
            return valueStartAndLength4Unstacked(ds, barDataWithAxisGlyph, dp, z, index);
        }
    }

    /**
     * Stacked bars sit on the running sum of earlier series at this index, positive values on the
     * sum of positives and negative ones on the sum of negatives. The span is [i, i + dp] or [i +
     * dp, i], and vStart is the pixel of whichever end serves as origin for the orientation and
     * y-axis reversal.
     */
    private double[] valueStartAndLength4Stacked(DataSeries ds, CategoryPlotGlyph plotGlyph, BarDataWithAxisGlyph barDataWithAxisGlyph, double dp, int index) {
        double i;
        double vStart;
        double length4Value;
        boolean isYAxisReversed = getyAxisGlyph().hasAxisReversed();

        if (dp >= 0) {
            i = plotGlyph.getPreSum4Bar(ds.getSeriesIndex(), index, false);
            if (isHorizontal()) {
                if (isYAxisReversed) {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(i + dp).getX();
                } else {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(i).getX();
                }
            } else {
                if (isYAxisReversed) {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(i).getY();
                } else {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(i + dp).getY();
                }
            }
            length4Value = barDataWithAxisGlyph.yAxisGlyph.get2ValueLength(i, i + dp);
        } else {
            i = plotGlyph.getPreSum4Bar(ds.getSeriesIndex(), index, true);

            if (isHorizontal()) {
                if (isYAxisReversed) {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(i).getX();
                } else {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(i + dp).getX();
                }
            } else {
                if (isYAxisReversed) {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(i + dp).getY();
                } else {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(i).getY();
                }
            }
            length4Value = barDataWithAxisGlyph.yAxisGlyph.get2ValueLength(i + dp, i);
        }
        return new double[]{vStart, length4Value};

    }

    /**
     * Unstacked bars span between the value dp and the cross value z; a value equal to z takes the
     * second branch.
     */
    private double[] valueStartAndLength4Unstacked(DataSeries ds, BarDataWithAxisGlyph barDataWithAxisGlyph, double dp, double z, int index) {
        double vStart;
        if (dp > z) {
            if (isHorizontal()) {
                if (getyAxisGlyph().hasAxisReversed()) {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(dp).getX();
                } else {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(z).getX();
                }
            } else {
                if (getyAxisGlyph().hasAxisReversed()) {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(z).getY();
                } else {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(dp).getY();
                }
            }

        } else {
            if (isHorizontal()) {
                if (getyAxisGlyph().hasAxisReversed()) {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(z).getX();
                } else {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(dp).getX();
                }
            } else {
                if (getyAxisGlyph().hasAxisReversed()) {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(dp).getY();
                } else {
                    vStart = barDataWithAxisGlyph.yAxisGlyph.getPointInBounds(z).getY();
                }
            }

        }
        double length4Value = barDataWithAxisGlyph.yAxisGlyph.get2ValueLength(dp, z);
        return new double[]{vStart, length4Value};

    }

    /**
     * 获取柱形百分比.
     */
    protected double getBarPercent(int seriesNum) {
        // Solves n·p + (n - 1)·(-overlap)·p + interval·p = 1 for p. With the defaults, 3 series
        // give 1 / (3 + 0.4 + 2) ≈ 0.185 and 1 series gives 1 / 3 ≈ 0.333.
        double baseWidth = 1 / ((double) seriesNum - (double) (seriesNum - 1) * seriesOverlapPercent + categoryIntervalPercent);

        return baseWidth;
    }

    /**
     * Gantt bar from t1 to t2 on the date axis, placed in the category band at categoryIndex; date
     * must be a DateAxisGlyph, since it is cast without a check.
     */
    protected Rectangle2D getBarShape4GanttPlot(double t1, double t2, int categoryIndex, AxisGlyph category, AxisGlyph date, int seriesNum, int seriesIndex) {

        double barWidthPercent = getBarPercent(seriesNum);

        double bs = barWidthPercent * (1 - seriesOverlapPercent) * seriesIndex + category.getTickIndex4Value(categoryIndex)
                + 0.5 * categoryIntervalPercent * barWidthPercent;

        //时间的数量形式
        double time1 = ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) t1, 6), ((DateAxisGlyph) date).getMainType());
        double time2 = ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) t2, 6), ((DateAxisGlyph) date).getMainType());

        double beginXPos = date.getPointInBounds(time1).getX();
        double beginYPos = category.getPointInBounds(bs).getY();
        double width = date.getPointInBounds(time2).getX() - beginXPos;
        double height = category.getUnitLen() * barWidthPercent;

        // 高度不能大于某一区域高度乘以比例值，超过边界点进行修正
        double yStart = category.getPointInBounds(categoryIndex).getY();
        double yEnd = yStart + category.getUnitLen();
        double barGap = 3D;
        double maxHeight = MAX_WIDTH;
        // The bar must stay 3 pixels inside its band. Overshooting the top by d moves the top down
        // by d and shrinks the height by 2d, so the bottom rises by d too. Example: band top 100,
        // begin 101 and height 30 give begin 103 and height 26.
        if (beginYPos < yStart + barGap) {
            // 上边界
            height -= (yStart + barGap - beginYPos) * 2;
            beginYPos = yStart + barGap;
        }

        // At the bottom, an overshoot d also shrinks the height by 2d: the top moves down by d and
        // the bar then ends exactly 3 pixels above the band end.
        if (beginYPos + height > yEnd - barGap) {
            // 下边界
            height -= (beginYPos + height - yEnd + barGap) * 2;
            beginYPos = yEnd - barGap - height;
        }

        // Bars taller than MAX_WIDTH are cut to it and stay centred; height 60 moves the top down
        // 10 and leaves 40.
        if (height > maxHeight) {
            beginYPos += (height - maxHeight) / 2;
            height = maxHeight;
        }

        return new Rectangle2D.Double(beginXPos, beginYPos, width, height);
    }


    /**
     * 获取到点的二维图形.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D pre, Rectangle2D base, int position) {
        //bar 水平特殊的说
        if (isHorizontal()) {
            return getLabelBoundsInHorizontal(pre, base, position);
        } else {
            return getLabelBoundsInVertical(pre, base, position);
        }
    }

    protected abstract Rectangle2D getLabelBoundsInVertical(Dimension2D pre, Rectangle2D base, int position);

    protected abstract Rectangle2D getLabelBoundsInHorizontal(Dimension2D pre, Rectangle2D base, int position);


    /**
     * Equal only to another BarPlotGlyph whose inherited state, orientation and both spacing
     * percentages match; the doubles are compared exactly.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof BarPlotGlyph)) {
            return false;
        }
        return super.equals(obj) &&
                ((BarPlotGlyph) obj).isHorizontal == isHorizontal &&
                ((BarPlotGlyph) obj).seriesOverlapPercent == seriesOverlapPercent &&
                ((BarPlotGlyph) obj).categoryIntervalPercent == categoryIntervalPercent;
    }



    /**
     * Adds the three layout settings to the parent's JSON, under their field names.
     */
    public JSONObject toJSONObject() throws JSONException {

        JSONObject jo = super.toJSONObject();
        jo.put("seriesOverlapPercent", seriesOverlapPercent);
        jo.put("isHorizontal", isHorizontal);
        jo.put("categoryIntervalPercent", categoryIntervalPercent);
        return jo;
    }
}

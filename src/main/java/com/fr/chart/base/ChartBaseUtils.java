/*
 * Static helpers shared by chart drawing. They wrap label text to a width, turn formula results
 * and dates into numbers, and build color arrays for series. They also convert paths, backgrounds,
 * images and formats into JSON or strings for the JavaScript side. Date values are counted in
 * whole units from a base date made by DateUtils.createDate(1970, 1, 1), and date2Int and
 * long2Date pick the unit from the same ChartConstants *_TYPE codes. Color helpers work in HSB
 * space, and the default case cycles through ChartConstants.CHART_COLOR_ARRAY by index. Each image
 * is written twice: once as a base64 data URI and once as an attachment stored under a random id.
 */
package com.fr.chart.base;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.UUID;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一些基本的方法的封装.
 */
public class ChartBaseUtils {
    /**
     * Unit code that formula2Number passes to date2Int; its value 6 equals
     * ChartConstants.SECOND_TYPE, so a date result becomes a count of seconds from the base date.
     */
    private static final int COINT = 6;

    private static final double BAOHE = 0.3;
    /**
     * Total share of opacity removed across a run in createColorsWithAlpha, so the last color
     * keeps about 20% of full alpha.
     */
    private static final double GAP = 0.8;
    /**
     * Total saturation drop in getSaturationSeriesColor, so saturation runs from 1.0 at index 0
     * down to 0.1 at the last index.
     */
    private static final double MORE_BAO = 0.9;
    /**
     * Arc width and height of the rounded corners made by rectangle2RoundRectangle, equal to
     * ChartConstants.MAX_MIN_VALUE (10).
     */
    private static final double CHART_BOUNDER = ChartConstants.MAX_MIN_VALUE;

    /**
     * 均支持标签自动换行.
     *
     * @param text      标签文字
     * @param attr      文字属性
     * @param textStyle 计算文字尺寸时使用的参数
     * @param space     允许的最大宽度
     * @return 加入换行符号后的label
     */
    public static String dealLabelStringAutoWrap(String text, TextAttr attr, int textStyle, double space) {
        // tempString collects finished lines and currentString holds the line being built; each
        // time a character is added, the line is measured with a trailing space. Example: if every
        // glyph and the space are 10 wide and space is 45, "abcd " measures 50 and breaks after d,
        // and "efgh " breaks again, so "abcdefgh" becomes "abcd\nefgh\n" with a trailing newline.
        // A single glyph wider than space gets a line of its own.
        StringBuffer tempString = new StringBuffer();
        StringBuffer currentString = new StringBuffer();
        int len = text.length();

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            currentString.append(c);

            Dimension2D bounds = GlyphUtils.calculateTextDimensionWithNoRotation(currentString + " ", attr, textStyle);
            // The character that causes the overflow stays on the line it overflowed. An overflow
            // caused by a backslash does not break here; the break waits for the next character,
            // which keeps the backslash together with it.
            if (bounds.getWidth() > space && c != '\\') {
                tempString.append(currentString + "\n");
                currentString.delete(0, currentString.length());
            }
        }
        tempString.append(currentString);

        return Utils.objectToString(tempString);
    }

    /**
     * 公式计算 转化成为 Number 类型
     *
     * @param formula
     * @return 返回公式计算值.
     */
    public static Number formula2Number(Formula formula) {
        // A null formula gives null.
        if (formula == null) {
            return null;
        }
        // A computed result takes priority over the formula text. It is read as a number first
        // and, only if that fails, as a date, which COINT turns into seconds from the base date.
        if (formula.getResult() != null) {
            String str = Utils.objectToString(formula.getResult());
            Number num = Utils.string2Number(str);
            if (num == null) {
                Date date = DateUtils.string2Date(str, true);
                if (date != null) {
                    return new Double((date2Int(date, COINT)));
                }
            }
            // When the result is neither a number nor a date, num is null here.
            return num;
        }
        // Without a result, the raw content is parsed after dropping one leading '='; for example,
        // "=12.5" parses as 12.5.
        String str = formula.getContent();
        if (str.startsWith("=")) {
            str = str.substring(1);
        }
        return Utils.string2Number(str);
    }

    /**
     * 将GeneralPath 转化为 JS 采用 向前的方式.
     *
     * @param gp
     * @return *
     * @throws JSONException
     */
    public static JSONObject generalPath2JS(GeneralPath gp) throws JSONException {
        // The output holds four parallel arrays with one entry per path segment, so index i of x,
        // y, type and ctrl always describes the same segment. type holds the PathIterator segment
        // code.
        JSONObject json = new JSONObject();
        JSONArray x = new JSONArray();
        JSONArray y = new JSONArray();
        JSONArray type = new JSONArray();
        JSONArray ctrl = new JSONArray();


        // Six slots cover the largest segment, a cubic curve, which fills three points.
        double[] coords = new double[6];
        int type4Ctrl = -1;
        // The identity transform leaves coordinates as they are. No flatness is passed, so curves
        // stay as curves instead of being split into lines.
        for (PathIterator it = gp.getPathIterator(new AffineTransform()); !it.isDone(); it.next()) {
            int points = it.currentSegment(coords);
            //  存放 点信息
            if (points == PathIterator.SEG_LINETO || points == PathIterator.SEG_MOVETO) {
                // For move and line segments, x and y hold the end point and an empty string fills
                // ctrl to keep the arrays aligned.
                x.put(coords[0]);
                y.put(coords[1]);
                type.put(points);
                ctrl.put("");
            } else if (points == PathIterator.SEG_CLOSE) {
                //  关闭的边的描述.都是直线, 直接 move end 的点既可.
                x.put(0);
                // A close segment has no coordinates; the (0, 0) entry only keeps the arrays
                // aligned, and the type code marks the close.
                y.put(0);
                type.put(points);
                ctrl.put("");
            } else if (points == PathIterator.SEG_QUADTO) {  // 两点之间二阶贝塞尔
                // For a quadratic curve, coords[0..1] is the control point and coords[2..3] is the
                // end point.
                x.put(coords[2]);
                y.put(coords[3]);
                type.put(points);
                JSONObject ct = new JSONObject();
                ct.put("x", coords[0]);
                ct.put("y", coords[1]);
                ctrl.put(ct);
            } else if (points == PathIterator.SEG_CUBICTO) {   // 两点之间三阶贝塞尔
                // For a cubic curve, coords[0..3] hold the two control points in order and
                // coords[4..5] hold the end point.
                x.put(coords[4]);
                y.put(coords[5]);
                type.put(points);
                JSONObject ct = new JSONObject();
                ct.put("x0", coords[0]);
                ct.put("y0", coords[1]);
                ct.put("x1", coords[2]);
                ct.put("y1", coords[3]);
                ctrl.put(ct);

            }

        }
        json.put("x", x);
        json.put("y", y);
        json.put("type", type);
        json.put("ctrl", ctrl);
        return json;
    }


    /**
     * 纯色填充的时候，填充色与边缘色不同时采用.
     *
     * @param c
     * @return *
     */
    public static Color saturationDown(Color c) {
        // Hue and brightness are kept and saturation is multiplied by 0.3; for example, pure red
        // at saturation 1.0 becomes a pale red at saturation 0.3 with the same brightness.
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), new float[3]);
        hsb[1] = (float) (hsb[1] * 0.3);
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }


    /**
     * 创建填充色.
     *
     * @param as     填充样式
     * @param sCount 数量
     * @return 填充色数组
     */
    public static Color[] createFillColorArray(AttrFillStyle as, int sCount) {
        Color[] colors = new Color[sCount];

        // A missing or default style first defers to the preset fill style. The recursive call
        // happens only when the preset is not default, so it lands in one of the other branches
        // and cannot loop.
        if (as == null || as.getColorStyle() == ChartConstants.COLOR_DEFAULT) {
            AttrFillStyle defaultStyle = ChartUtils.getColorFillStyleInPre();
            // 未设置的话取预设的
            if (defaultStyle != null && defaultStyle.getColorStyle() != ChartConstants.COLOR_DEFAULT) {
                return createFillColorArray(defaultStyle, sCount);
            }

            // Without a usable preset, the built-in palette is cycled, so with its 32 colors
            // series 32 reuses color 0.
            for (int i = 0; i < sCount; i++) {
                colors[i] = ChartConstants.CHART_COLOR_ARRAY[i % ChartConstants.CHART_COLOR_ARRAY.length];
            }
        } else if (as.getColorStyle() == ChartConstants.COLOR_ACC) {
            for (int i = 0; i < sCount; i++) {
                // The accumulated style supplies one color per index itself.
                colors[i] = as.getColorIndex(i);
            }
        } else if (as.getColorStyle() == ChartConstants.COLOR_GRADIENT) {
            // A gradient fills colors only when the style defines exactly two colors; each series
            // is interpolated from color 0 to color 1.
            if (as.getColorSize() == 2) {
                for (int i = 0; i < sCount; i++) {
                    colors[i] = getSeriesColor(as.getColorIndex(0), as.getColorIndex(1), i, sCount);
                }
            }
        }

        return colors;
    }

    /**
     * 根据颜色和其数量取得对应的不同透明度的颜色数组
     *
     * @param color  传入的颜色
     * @param number 颜色的数量
     * @return Color[] 得到的不同透明度的颜色数组
     */
    public static Color[] createColorsWithAlpha(Color color, int number) {
        // The alpha changes across the array while red, green and blue stay the same.
        Color[] colors = new Color[number];
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();

        // A single color is returned unchanged. This case also avoids dividing GAP by zero when
        // number is 1.
        if (number == 1) {
            colors[0] = color;
        } else {
            // Alpha falls linearly from 255 toward 20% of 255; with number 3, persent is 0.4 and
            // the alphas come out at roughly 255, 153 and 51.
            double persent = GAP / (number - 1);
            for (int i = 0; i < number; i++) {
                int alpha = (int) (255 * (1 - i * persent));
                // Clamping keeps alpha inside 0–255, the only range the Color constructor accepts.
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 255) {
                    alpha = 255;
                }
                colors[i] = new Color(r, g, b, alpha);
            }
        }
        return colors;
    }

    /**
     * 采用基础颜色, 饱和度渐变的方式. 适用于颜色比较少的时候
     *
     * @param color 颜色
     * @param index 当前的位置
     * @param count 填充进行渐变的个数.
     * @return color
     */
    private static Color getSaturationSeriesColor(Color color, int index, int count) {
        // A count of 0 or 1 returns the color as is, which also avoids dividing by count - 1 = 0.
        if (count <= 1) {
            return color;
        }
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), new float[3]);
        // 如果是灰色的话 采用 V 渐变的方式.
        if (color.getRed() == color.getBlue() && color.getBlue() == color.getGreen()) {
            hsb[2] = (float) (0.9 - 0.8 / (count - 1) * index);
        } else {
            // Saturation steps from 1.0 down to 0.1; with count 4 the values are 1.0, 0.7, 0.4 and
            // 0.1.
            hsb[1] = (float) (1.0 - MORE_BAO / (count - 1) * index);
        }
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * 在只知道开始颜色与结束颜色的时候，根据当前点取得对应的颜色.
     *
     * @param startColor 开始颜色
     * @param endColor   结束颜色
     * @param index      该点所在的位置
     * @param count      属于起点和终点之间的总颜色数
     * @return 得到的颜色
     */
    private static Color getSeriesColor(Color startColor, Color endColor, int index, int count) {
        // A count of 0 or 1 returns startColor, which avoids dividing by zero below.
        if (count <= 1) {
            return startColor;
        }
        float[] cs = Color.RGBtoHSB(startColor.getRed(), startColor.getGreen(), startColor.getBlue(), new float[3]);
        float[] ce = Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), new float[3]);

        float[] csi = new float[3];
        // Each HSB component moves linearly from the start value to the end value; for example,
        // start hue 0.0, end hue 0.5 and count 3 give hues 0.0, 0.25 and 0.5.
        for (int i = 0; i < 3; i++) {
            csi[i] = cs[i] - (cs[i] - ce[i]) / (count - 1) * index;
        }

        // Subtracting the integer part keeps only the fractional part of the hue.
        return Color.getHSBColor(csi[0] - (int) csi[0], csi[1], csi[2]);
    }

    /**
     * 普通的 Format 方法. 整数不带小数部分输出
     *
     * @param value
     * @return *
     */
    public static String generalFormat(double value) {
        String s = "";
        // Whole values print with no decimal part, so 3.0 gives "3" and 2.5 gives "2.5".
        if (value == (int) value) {
            s = s + (int) value;
        } else {
            s = s + value;
        }

        return s;
    }

    /**
     * 转化日期.
     *
     * @param date Date
     * @param unit 时间单位
     * @return 时间量
     */
    public static double date2Int(Date date, int unit) {
        // A null date means the current time.
        if (date == null) {
            date = new Date();
        }

        Date from = DateUtils.createDate(1970, 1, 1);

        // The result counts whole units from the base date; dates before the base date give
        // negative counts.
        return getTwoDateLength(date, from, unit);
    }

    /**
     * 获取两个日期相隔的时间长度.
     *
     * @param date1 时间1
     * @param date2 时间2
     * @param type  时间单位
     * @return 时间长度
     */
    private static double getTwoDateLength(Date date1, Date date2, int type) {
        // The unit defaults to one day. Only SECOND_TYPE, MINUTE_TYPE and HOUR_TYPE change it, so
        // DAY_TYPE, MONTH_TYPE and YEAR_TYPE all count days.
        long valueforth = 24 * 60 * 60 * 1000;
        if (type == ChartConstants.SECOND_TYPE) {
            valueforth = 1000;
        } else if (type == ChartConstants.MINUTE_TYPE) {
            valueforth = 1000 * 60;
        } else if (type == ChartConstants.HOUR_TYPE) {
            valueforth = 1000 * 60 * 60;
        }

        // The subtraction and division are done on longs, so any partial unit is dropped toward
        // zero before the result widens to double; for example, 90 seconds in MINUTE_TYPE gives
        // 1.0.
        return (date1.getTime() - date2.getTime()) / valueforth;
    }

    /**
     * 转化时间.
     *
     * @param number 时间量
     * @param type   单位
     * @return date
     */
    public static Date long2Date(long number, int type) {
        Date from = DateUtils.createDate(1970, 1, 1);

        // This uses the same unit table as getTwoDateLength, so month and year codes are also read
        // as days.
        long valueforth = 24 * 60 * 60 * 1000;
        if (type == ChartConstants.SECOND_TYPE) {
            valueforth = 1000;
        } else if (type == ChartConstants.MINUTE_TYPE) {
            valueforth = 1000 * 60;
        } else if (type == ChartConstants.HOUR_TYPE) {
            valueforth = 1000 * 60 * 60;
        }

        // Example: number 3 with HOUR_TYPE gives the base date plus 10,800,000 ms.
        long time = number * valueforth + from.getTime();
        return new Date(time);
    }

    /**
     * 通过位置获得对应的数据, 超出长度时循环取.
     *
     * @param index  索引
     * @param object 数据
     * @return *
     */
    public static Object getObject(int index, Object[] object) {
        // A null or empty array gives null.
        if (object == null || object.length <= 0) {
            return null;
        }
        // Indexes wrap around, so index 5 in an array of length 3 returns element 2. index must
        // not be negative, because Java's % keeps the sign of the left operand.
        return object[index % object.length];
    }

    /**
     * 将矩形转化为圆角矩形.
     *
     * @param r       Rectangle
     * @param isRound true 则转化为圆角矩形
     * @return 圆角矩形
     */
    public static RectangularShape rectangle2RoundRectangle(Rectangle2D r, boolean isRound) {
        RoundRectangle2D roundRect = new RoundRectangle2D.Double(r.getX(), r.getY(),
                r.getWidth(), r.getHeight(), ChartBaseUtils.CHART_BOUNDER, ChartBaseUtils.CHART_BOUNDER);
        // When isRound is false, the caller gets back the same rectangle object that was passed
        // in.
        if (isRound) {
            return roundRect;
        } else {
            return r;
        }
    }

    /**
     * 背景转化为 json
     *
     * @param bgr
     * @return 背景信息.
     */

    public static JSONObject background2JS(Background bgr) {
        JSONObject json = null;
        // The result starts from the background's own JSON, and image data is added for the image,
        // pattern and texture backgrounds.
        try {
            json = bgr.toJSONObject();
            if (bgr instanceof ImageBackground) {
                image2JS(json, ((ImageBackground) bgr).getImage());
            } else if (bgr instanceof PatternBackground) {
                image2JS(json, ((PatternBackground) bgr).getImage());
            } else if (bgr instanceof TextureBackground) {
                image2JS(json, ((TextureBackground) bgr).getImage());
            }
        } catch (JSONException e) {
            // On a JSONException the error is logged and json is returned as it stands, which is
            // null if toJSONObject itself failed.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return json;
    }

    /**
     * A null image leaves json unchanged. Otherwise "iesrc" gets the id of a new attachment and
     * "src" gets the same image as a base64 PNG data URI.
     */
    public static void image2JS(JSONObject json, Image image) throws JSONException {
        if (image == null) {
            return;
        }
        json.put("iesrc", addImageAsEmb(image));
        json.put("src", "data:image/png;base64," + Base64.encode(image, "png"));
    }

    /**
     * The image is written as PNG into memory and stored as an attachment under a fresh random
     * UUID, and that id is returned. Each call stores a new attachment, even for the same image.
     */
    public static String addImageAsEmb(Image image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GeneralUtils.writeImage(image, "png", byteArrayOutputStream);
        String id = UUID.randomUUID().toString();
        AttachmentSource.putAttachment(id, new Attachment(id, "image", "attach.png",
                byteArrayOutputStream.toByteArray()));
        return id;
    }

    /**
     * 将 format信息转化为 js
     *
     * @param format 格式化方式
     * @return format 的JS形式, date 采用D+格式, number 采用其pattern, 文本为T
     */
    public static String format2JS(Format format) {
        // A null format gives null.
        if (format == null) {
            return null;
        }

        // A Format of any other type gives an empty string. For example, a SimpleDateFormat with
        // pattern yyyy-MM-dd gives "Dyyyy-MM-dd", and a DecimalFormat gives its trimmed pattern as
        // is.
        String str = "";
        if (format instanceof SimpleDateFormat) {
            str = "D" + ((SimpleDateFormat) format).toPattern().trim();
        } else if (format instanceof DecimalFormat) {
            str = ((DecimalFormat) format).toPattern().trim();
        } else if (format instanceof TextFormat) {
            str = "T";
        }
        return str;
    }

    /**
     * 将图形转化为Image
     *
     * @param shape     图形
     * @param lineWidth 线宽, 不大于0时填充图形
     * @return 图片
     */
    public static BufferedImage shapeToImage(Shape shape, int lineWidth) {
        // The image is the shape's integer bounds plus a margin of lineWidth on each side; for
        // example, bounds of 10 by 20 with lineWidth 2 give a 14 by 24 image. BufferedImage throws
        // when either size is zero or negative.
        BufferedImage image = new BufferedImage((int) shape.getBounds().getWidth() + 2 * lineWidth,
                (int) shape.getBounds().getHeight() + 2 * lineWidth, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(Color.BLACK);

        // The drawing is shifted so that the top-left corner of the bounds lands at pixel (0, 0).
        g2d.translate(-shape.getBounds().getX(), -shape.getBounds().getY());
        if (lineWidth <= 0) {
            g2d.fill(shape);
        } else {
            // A stroke spreads beyond the outline, so the shape is moved inward by lineWidth to
            // keep the stroke inside the margin.
            g2d.translate(lineWidth, lineWidth);
            g2d.setStroke(new BasicStroke(lineWidth));
            g2d.draw(shape);
            g2d.translate(-lineWidth, -lineWidth);
        }
        // The translation is undone before the graphics object is disposed.
        g2d.translate(shape.getBounds().getX(), shape.getBounds().getY());

        image.flush();
        g2d.dispose();
        return image;
    }

    /**
     * Only a Formula is copied, through its own clone, which is also where the
     * CloneNotSupportedException can come from.
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        if (obj instanceof Formula) {
            return ((Formula) obj).clone();
        }

        // Objects that are not a Formula are not copied; the caller gets the same object.
        return obj;
    }
}

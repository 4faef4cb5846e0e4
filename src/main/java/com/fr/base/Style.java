package com.fr.base;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.unit.PT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The look of a cell: font, format, background, four borders, alignment, text layout, rotation
 * and padding. A style never changes; the derive* methods return changed copies. The static
 * paint* methods draw a cell with its style.
 * <p>
 * Codes: horizontal alignment 0 centre, 2 left, 4 right, 6 fill (text repeated over the width),
 * -1 by value (numbers right, other values left); vertical alignment 1 top, 0 centre, 3 bottom;
 * text style 0 wrap, 1 one line, 2 one line with the font shrunk to fit, 3 wrapped with the font
 * shrunk to fit; image layout 0 tiled, 1 centred, 2 stretched, 3 fitted; border line styles are
 * those of GraphHelper (0 none, 1 thin, 2 medium, 5 thick, 6 double ...); padding is in points.
 */
public class Style implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final int ALIGN_DEFAULT = -1;
    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_TOP = 1;
    private static final int ALIGN_LEFT = 2;
    private static final int ALIGN_BOTTOM = 3;
    private static final int ALIGN_RIGHT = 4;
    private static final int ALIGN_FILL = 6;

    private static final int TEXT_WRAP = 0;
    private static final int TEXT_SINGLE_LINE = 1;
    private static final int TEXT_SINGLE_LINE_SHRINK = 2;
    private static final int TEXT_WRAP_SHRINK = 3;

    private static final int IMAGE_CENTER = 1;
    private static final int LINE_THIN = 1;
    private static final int LINE_DOUBLE = 6;

    // the smallest size (pt) the shrink-to-fit text styles go down to
    private static final float MIN_SHRINK_SIZE = 1F;

    /**
     * The style of a new cell: 9 pt font, no format, no background, no borders.
     */
    public static final Style DEFAULT_STYLE = new Style();

    /**
     * The default style with thin black borders on all four sides.
     */
    public static final Style BORDER_STYLE = DEFAULT_STYLE.deriveBorder(LINE_THIN, Color.black, LINE_THIN, Color.black,
            LINE_THIN, Color.black, LINE_THIN, Color.black);

    /**
     * deriveFRFont turns null into the default font, so the drawing code reads the font without a
     * null check.
     */
    private FRFont frFont = FRFont.getInstance();
    /**
     * Null leaves valueToText to its own rules for numbers and dates.
     */
    private Format format;
    /**
     * Null paints no background.
     */
    private Background background;

    private int horizontalAlignment = ALIGN_DEFAULT;
    private int verticalAlignment = ALIGN_CENTER;
    private int textStyle = TEXT_WRAP;
    private int verticalText = 0;
    private int rotation = 0;
    private int imageLayout = IMAGE_CENTER;
    /**
     * Padding is in points. Drawing converts it to pixels at the resolution; CSS writes it as pt.
     */
    private int paddingLeft = 1;
    private int paddingRight = 1;
    /**
     * Spacing goes between lines only, so the last line gets none when drawText measures the text
     * height.
     */
    private int lineSpacing = 0;

    /**
     * Line style 0 means no border on that side. A null colour is drawn and written to CSS as
     * black.
     */
    private int borderTop;
    private Color borderTopColor = Color.black;
    private int borderBottom;
    private Color borderBottomColor = Color.black;
    private int borderLeft;
    private Color borderLeftColor = Color.black;
    private int borderRight;
    private Color borderRightColor = Color.black;

    /**
     * Outside the package and subclasses, styles come only from getInstance and the derive
     * methods.
     */
    protected Style() {
    }

    /**
     * The default style.
     */
    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    // ---- getters

    public FRFont getFRFont() {
        return frFont;
    }

    public Format getFormat() {
        return format;
    }

    public Background getBackground() {
        return background;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public int getTextStyle() {
        return textStyle;
    }

    /**
     * 1 when the characters are stacked top to bottom, 0 otherwise.
     */
    public int getVerticalText() {
        return verticalText;
    }

    /**
     * Rotation of the text in degrees, counter-clockwise, -90 to 90.
     */
    public int getRotation() {
        return rotation;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * Extra pixels between lines of text.
     */
    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    /**
     * Thickness in pixels of the top border.
     */
    public int getBorderTopWidth() {
        return GraphHelper.getLineStyleSize(borderTop);
    }

    public int getBorderLeftWidth() {
        return GraphHelper.getLineStyleSize(borderLeft);
    }

    public int getBorderRightWidth() {
        return GraphHelper.getLineStyleSize(borderRight);
    }

    // ---- derive

    public Style deriveFRFont(FRFont font) {
        // Null gives the default font, never a null font.
        Style s = copy();
        s.frFont = font == null ? FRFont.getInstance() : font;
        return s;
    }

    public Style deriveFormat(Format format) {
        Style s = copy();
        s.format = format;
        return s;
    }

    public Style deriveBackground(Background background) {
        Style s = copy();
        s.background = background;
        return s;
    }

    public Style deriveHorizontalAlignment(int alignment) {
        Style s = copy();
        s.horizontalAlignment = alignment;
        return s;
    }

    public Style deriveVerticalAlignment(int alignment) {
        Style s = copy();
        s.verticalAlignment = alignment;
        return s;
    }

    /**
     * Left and right padding in points.
     */
    public Style derivePadding(int left, int right) {
        Style s = copy();
        s.paddingLeft = left;
        s.paddingRight = right;
        return s;
    }

    /**
     * All four borders at once: line style and colour of top, bottom, left and right.
     */
    public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
                              int left, Color leftColor, int right, Color rightColor) {
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    /**
     * The copy is shallow: it shares the font, format, background and colour objects with the
     * original.
     */
    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            // Style is Cloneable, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    // ---- CSS

    /**
     * CSS classes of the content: text-align "tal", "tac", "tar" or "taf" (fill; a default
     * alignment follows the value: numbers right, others left), vertical "vat", "vam" or "vab",
     * and "nw" for text kept on one line.
     */
    public String getContentClsCss(Object value) {
        StringBuilder sb = new StringBuilder();
        // A default alignment follows the value: Integer 5 gives "tar", "abc" gives "tal". Left
        // and any unknown code also give "tal".
        switch (resolveHorizontal(horizontalAlignment, value instanceof Number)) {
            case ALIGN_CENTER:
                sb.append("tac");
                break;
            case ALIGN_RIGHT:
                sb.append("tar");
                break;
            case ALIGN_FILL:
                sb.append("taf");
                break;
            default:
                sb.append("tal");
        }
        // Any vertical code other than top or bottom gives "vam".
        sb.append(verticalAlignment == ALIGN_TOP ? " vat" : verticalAlignment == ALIGN_BOTTOM ? " vab" : " vam");
        // The wrapping shrink style still wraps, so it gets no "nw".
        if (textStyle == TEXT_SINGLE_LINE || textStyle == TEXT_SINGLE_LINE_SHRINK) {
            sb.append(" nw");
        }
        return sb.toString();
    }

    /**
     * Inline CSS of the content (font, colour, decoration, alignment, padding, wrapping), a new
     * map on each call, so callers may change it.
     */
    public Map getContentStyleCssMap() {
        Map css = new LinkedHashMap();
        css.put("font-family", frFont.getName());
        // 9.0 is written as "9pt" and 10.5 as "10.5pt".
        css.put("font-size", trim(frFont.getSize2D()) + "pt");
        Color fg = frFont.getForeground();
        if (fg != null) {
            css.put("color", toHex(fg));
        }
        if (frFont.isBold()) {
            css.put("font-weight", "bold");
        }
        if (frFont.isItalic()) {
            css.put("font-style", "italic");
        }
        // Underline alone builds "underline ", and the trim below makes it "underline". Both give
        // "underline line-through".
        String decoration = (frFont.getUnderline() != 0 ? "underline " : "")
                + (frFont.isStrikethrough() ? "line-through" : "");
        if (decoration.length() > 0) {
            css.put("text-decoration", decoration.trim());
        }
        // Fill and the default alignment set no text-align here, unlike getContentClsCss, which
        // resolves the default by value.
        switch (horizontalAlignment) {
            case ALIGN_CENTER:
                css.put("text-align", "center");
                break;
            case ALIGN_LEFT:
                css.put("text-align", "left");
                break;
            case ALIGN_RIGHT:
                css.put("text-align", "right");
                break;
            default:
        }
        css.put("vertical-align", verticalAlignment == ALIGN_TOP ? "top"
                : verticalAlignment == ALIGN_BOTTOM ? "bottom" : "middle");
        css.put("padding-left", paddingLeft + "pt");
        css.put("padding-right", paddingRight + "pt");
        if (textStyle == TEXT_SINGLE_LINE || textStyle == TEXT_SINGLE_LINE_SHRINK) {
            css.put("white-space", "nowrap");
        } else {
            css.put("word-wrap", "break-word");
        }
        return css;
    }

    /**
     * CSS classes naming the sides that have a border: "bt", "bb", "bl", "br"; "" with none.
     */
    public String getBorderClsCss() {
        StringBuilder sb = new StringBuilder();
        appendIf(sb, borderTop, "bt");
        appendIf(sb, borderBottom, "bb");
        appendIf(sb, borderLeft, "bl");
        appendIf(sb, borderRight, "br");
        // The trim drops the trailing blank: top and left borders give "bt bl".
        return sb.toString().trim();
    }

    private static void appendIf(StringBuilder sb, int line, String cls) {
        if (line != 0) {
            sb.append(cls).append(' ');
        }
    }

    /**
     * Inline CSS of the borders, e.g. border-top: "1px solid #000000"; sides without border are
     * left out. A new map on each call.
     */
    public Map getBorderStyleCssMap() {
        Map css = new LinkedHashMap();
        putBorder(css, "border-top", borderTop, borderTopColor);
        putBorder(css, "border-bottom", borderBottom, borderBottomColor);
        putBorder(css, "border-left", borderLeft, borderLeftColor);
        putBorder(css, "border-right", borderRight, borderRightColor);
        return css;
    }

    private static void putBorder(Map css, String key, int line, Color color) {
        // A line style of zero size counts as no border, and the side is left out.
        int width = GraphHelper.getLineStyleSize(line);
        if (width == 0) {
            return;
        }
        String type;
        switch (line) {
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                type = "dashed";
                break;
            case 4:
            case 7:
                type = "dotted";
                break;
            case LINE_DOUBLE:
                type = "double";
                break;
            default:
                type = "solid";
        }
        // With a size of 1 and style 1 on a red colour this gives "1px solid #ff0000".
        css.put(key, width + "px " + type + " " + toHex(color == null ? Color.black : color));
    }

    private static String toHex(Color c) {
        // The mask drops alpha, and %06x keeps leading zeros: Color.blue gives "#0000ff", not
        // "#ff".
        return "#" + String.format("%06x", c.getRGB() & 0xFFFFFF);
    }

    private static String trim(float f) {
        // Whole values lose the ".0": 9.0 gives "9", 10.5 stays "10.5".
        return f == (long) f ? String.valueOf((long) f) : String.valueOf(f);
    }

    // ---- value to text

    /**
     * The text a value shows with a format: numbers, dates and numeric or date strings go
     * through a matching format; without one numbers lose a ".0" tail and dates show as
     * yyyy-MM-dd (with the time when it is not midnight). Null gives "".
     */
    public static String valueToText(Object value, Format format) {
        if (value == null) {
            return "";
        }
        // A format that does not apply returns null, and the default rules below take over.
        if (format != null) {
            String s = formatValue(value, format);
            if (s != null) {
                return s;
            }
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // BigDecimal cannot hold NaN or infinity, so they are handled before the conversion.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return String.valueOf(d);
            }
            // Going through toString keeps the short decimal form. 0.1 stays "0.1", not its full
            // binary expansion; 2.50 gives "2.5"; 100.0 gives "100" rather than "1E+2".
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof BigDecimal) {
            // The scale is kept here: a BigDecimal of 2.50 shows as "2.50".
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            Date date = (Date) value;
            // Both patterns use the default time zone, so "midnight" means local midnight.
            SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
            String time = f.format(date);
            return new SimpleDateFormat("00:00:00".equals(time) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(date);
        }
        return value.toString();
    }

    // null when the format does not apply to the value
    private static String formatValue(Object value, Format format) {
        // A TextFormat shows the value's own text, untouched.
        if (format instanceof TextFormat) {
            return value.toString();
        }
        Object v = value;
        // A non-number is parsed after trimming: " 12.5 " becomes 12.5. Text that does not parse
        // gives null, which means default text.
        if (format instanceof NumberFormat && !(v instanceof Number)) {
            v = toNumber(v.toString());
        } else if (format instanceof DateFormat && !(v instanceof Date)) {
            // A number given to a date format is read as milliseconds since the epoch.
            v = v instanceof Number ? new Date(((Number) v).longValue()) : toDate(v.toString());
        }
        if (v == null) {
            return null;
        }
        try {
            // Format.format throws IllegalArgumentException for a value it cannot handle; null
            // then falls back to the default text.
            return format.format(v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Number toNumber(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date toDate(String s) {
        // Patterns with a time come first. parse ignores trailing text, so a date-only pattern
        // would also match a string with a time and drop the time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};
        for (int i = 0; i < patterns.length; i++) {
            SimpleDateFormat f = new SimpleDateFormat(patterns[i]);
            // Strict parsing rejects month 13 or day 32 instead of rolling them over.
            f.setLenient(false);
            try {
                return f.parse(s.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    // ---- painting

    /**
     * Fills the background of a cell of the given size at the origin; no style or no background
     * paints nothing.
     */
    public static void paintBackground(Graphics2D g, Style style, double width, double height) {
        if (style == null || style.getBackground() == null) {
            return;
        }
        style.getBackground().paint(g, new Rectangle2D.Double(0, 0, width, height));
    }

    /**
     * Fills the background of the cell at bounds; only the part inside clip (relative to bounds)
     * is painted.
     */
    public static void paintBackground(Graphics2D g, Style style, Rectangle bounds, Rectangle clip) {
        if (style == null || style.getBackground() == null) {
            return;
        }
        // Translating first puts clip in cell coordinates. Graphics.clip intersects with the
        // current clip, and both changes are undone below.
        Shape oldClip = g.getClip();
        g.translate(bounds.x, bounds.y);
        if (clip != null) {
            g.clip(clip);
        }
        paintBackground(g, style, bounds.width, bounds.height);
        g.translate(-bounds.x, -bounds.y);
        g.setClip(oldClip);
    }

    /**
     * Draws the four borders of a cell of the given size at the origin: the lines run along
     * x = 0, x = width, y = 0 and y = height, shared with the neighbouring cells.
     */
    public static void paintBorder(Graphics2D g, Style style, double width, double height) {
        if (style == null) {
            return;
        }
        java.awt.Paint oldPaint = g.getPaint();
        // The sides are drawn top, left, bottom, right, so at a corner the later line lies over
        // the earlier one.
        drawBorderLine(g, style.borderTop, style.borderTopColor, new Line2D.Double(0, 0, width, 0));
        drawBorderLine(g, style.borderLeft, style.borderLeftColor, new Line2D.Double(0, 0, 0, height));
        drawBorderLine(g, style.borderBottom, style.borderBottomColor, new Line2D.Double(0, height, width, height));
        drawBorderLine(g, style.borderRight, style.borderRightColor, new Line2D.Double(width, 0, width, height));
        g.setPaint(oldPaint);
    }

    /**
     * Draws the borders of the cell at bounds, inside clip (relative to bounds) widened by the
     * border thickness so lines on the cell's edges are drawn whole.
     */
    public static void paintBorder(Graphics2D g, Style style, Rectangle bounds, Rectangle clip) {
        if (style == null) {
            return;
        }
        Shape oldClip = g.getClip();
        g.translate(bounds.x, bounds.y);
        if (clip != null) {
            // The clip grows 3 px on every side: a clip of (0,0,50,20) becomes (-3,-3,56,26).
            int m = 3;
            g.clip(new Rectangle(clip.x - m, clip.y - m, clip.width + 2 * m, clip.height + 2 * m));
        }
        paintBorder(g, style, bounds.width, bounds.height);
        g.translate(-bounds.x, -bounds.y);
        g.setClip(oldClip);
    }

    private static void drawBorderLine(Graphics2D g, int line, Color color, Line2D shape) {
        if (line == 0) {
            return;
        }
        g.setPaint(color == null ? Color.black : color);
        GraphHelper.draw(g, shape, line);
    }

    /**
     * Draws a value into the cell at bounds, inside clip (relative to bounds).
     */
    public static void paintContent(Graphics2D g, Object value, int resolution, Style style, Rectangle bounds, Rectangle clip) {
        Shape oldClip = g.getClip();
        g.translate(bounds.x, bounds.y);
        if (clip != null) {
            g.clip(clip);
        }
        paintContent(g, value, style, bounds.width, bounds.height, resolution);
        g.translate(-bounds.x, -bounds.y);
        g.setClip(oldClip);
    }

    /**
     * Draws a value into a cell of the given size at the origin: a Painter paints itself, an
     * image is laid out by the style's image layout, anything else is drawn as its text.
     */
    public static void paintContent(Graphics2D g, Object value, Style style, int width, int height, int resolution) {
        if (value == null) {
            return;
        }
        // A null style draws with the default style.
        Style st = style == null ? DEFAULT_STYLE : style;
        if (value instanceof Painter) {
            ((Painter) value).paint(g, width, height, resolution, st);
        } else if (value instanceof Image) {
            Shape oldClip = g.getClip();
            // The image is clipped to the cell whatever the layout draws.
            g.clipRect(0, 0, width, height);
            GraphHelper.paintImageMoved(g, width, height, (Image) value, st.getImageLayout());
            g.setClip(oldClip);
        } else {
            // The number flag lets the default alignment put numbers on the right.
            drawText(g, width, height, valueToText(value, st.getFormat()), st, resolution, value instanceof Number);
        }
    }

    /**
     * Draws text into a cell of the given size at the origin with the style's font, alignment,
     * padding, wrapping, rotation and decorations.
     */
    public static void paintCellStyleString(Graphics2D g, int width, int height, String text, Style style, int resolution) {
        drawText(g, width, height, text, style == null ? DEFAULT_STYLE : style, resolution, false);
    }

    /**
     * For the shrink-to-fit text styles, the style with its font reduced so the text fits the
     * cell at the resolution; otherwise the style itself.
     */
    public static Style modCellStyleString(int width, int height, String text, Style style, int resolution) {
        // A null style comes back as null. Only the two shrink-to-fit styles are changed.
        if (style == null || text == null
                || (style.textStyle != TEXT_SINGLE_LINE_SHRINK && style.textStyle != TEXT_WRAP_SHRINK)) {
            return style;
        }
        float size = shrinkSize(text, style, width, height, resolution);
        // When the text already fits at the font's size, the same instance is returned and nothing
        // is copied.
        if (size == style.frFont.getSize2D()) {
            return style;
        }
        return style.deriveFRFont(style.frFont.applySize(size));
    }

    // the largest size (pt, steps of 0.5) not above the font's at which the text fits
    private static float shrinkSize(String text, Style style, int width, int height, int resolution) {
        int avail = availableWidth(style, width, resolution);
        float size = style.frFont.getSize2D();
        // Sizes go down by 0.5 from the font's size, for example 9, 8.5, 8 and so on. When nothing
        // above 1 pt fits, 1 pt is used without a check.
        while (size > MIN_SHRINK_SIZE) {
            Font f = style.frFont.applySize(size).applyResolutionNP(resolution);
            FontMetrics fm = GraphHelper.getFontMetrics(f);
            // One-line text is checked against the width only. Wrapped text is checked by the
            // height its wrapped lines take.
            if (style.textStyle == TEXT_SINGLE_LINE_SHRINK) {
                if (maxLineWidth(splitParagraphs(text), fm) <= avail) {
                    break;
                }
            } else {
                List lines = wrap(text, fm, avail);
                if (lines.size() * (fm.getHeight() + style.lineSpacing) <= height) {
                    break;
                }
            }
            size -= 0.5F;
        }
        return Math.max(size, MIN_SHRINK_SIZE);
    }

    private static int availableWidth(Style style, int width, int resolution) {
        // Padding in points is turned into whole pixels at the resolution.
        int pl = (int) Math.round(PT.pt2pix(style.paddingLeft, resolution));
        int pr = (int) Math.round(PT.pt2pix(style.paddingRight, resolution));
        // At least 1 px is always left for wrapping: width 3 with 2 px padding on each side gives
        // 1.
        return Math.max(1, width - pl - pr);
    }

    private static void drawText(Graphics2D g, int width, int height, String text, Style style, int resolution, boolean number) {
        // Empty text or a cell with no width or height draws nothing.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
            return;
        }
        // The font may shrink first, and every metric below uses the shrunk font.
        Style st = modCellStyleString(width, height, text, style, resolution);
        FRFont frFont = st.frFont;
        Font font = frFont.applyResolutionNP(resolution);
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        int pl = (int) Math.round(PT.pt2pix(st.paddingLeft, resolution));
        int avail = availableWidth(st, width, resolution);

        List lines;
        // Vertical text puts one character on each line and drops line breaks.
        if (st.verticalText == 1) {
            lines = new ArrayList();
            String flat = text.replace("\n", "");
            for (int i = 0; i < flat.length(); i++) {
                lines.add(flat.substring(i, i + 1));
            }
        } else if (st.rotation != 0 || st.textStyle == TEXT_SINGLE_LINE || st.textStyle == TEXT_SINGLE_LINE_SHRINK) {
            lines = splitParagraphs(text);
        } else {
            lines = wrap(text, fm, avail);
        }
        int align = resolveHorizontal(st.horizontalAlignment, number);
        // Fill repeats the text only when there is a single line. With more lines it stays
        // ALIGN_FILL and is drawn from the left by the last branch below.
        if (align == ALIGN_FILL && lines.size() == 1) {
            lines.set(0, fill((String) lines.get(0), fm, avail));
            align = ALIGN_LEFT;
        }

        // Clip, paint, font and transform are saved here and restored at the end.
        Shape oldClip = g.getClip();
        java.awt.Paint oldPaint = g.getPaint();
        Font oldFont = g.getFont();
        AffineTransform oldTransform = g.getTransform();
        // The clip keeps text that overflows from being drawn into neighbouring cells.
        g.clipRect(0, 0, width, height);
        g.setFont(font);

        int lineHeight = fm.getHeight() + st.lineSpacing;
        // 3 lines of 12 px with spacing 2 take 3 * 14 - 2 = 40 px.
        int textHeight = lines.size() * lineHeight - st.lineSpacing;
        int boxWidth = avail;
        int boxHeight = height;
        // The box is at least as wide as the widest line and centred on the cell: width 100 with a
        // 140 px line gives pl = -20. Vertical text is never rotated.
        if (st.rotation != 0 && st.verticalText != 1) {
            // the text box turns about the cell's centre
            g.rotate(-Math.toRadians(st.rotation), width / 2.0, height / 2.0);
            boxWidth = Math.max(avail, maxLineWidth(lines, fm));
            pl = (width - boxWidth) / 2;
        }
        int y;
        if (st.verticalAlignment == ALIGN_TOP) {
            y = 0;
        } else if (st.verticalAlignment == ALIGN_BOTTOM) {
            // Text taller than the cell starts above y = 0 and is clipped; centring splits the
            // overflow between top and bottom.
            y = boxHeight - textHeight;
        } else {
            y = (boxHeight - textHeight) / 2;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            int w = fm.stringWidth(line);
            int x;
            // Vertical characters are always centred, whatever the alignment.
            if (align == ALIGN_CENTER || st.verticalText == 1) {
                x = pl + (boxWidth - w) / 2;
            } else if (align == ALIGN_RIGHT) {
                x = pl + boxWidth - w;
            } else {
                x = pl;
            }
            // y is the top of the line, and the baseline lies one ascent below it.
            int baseline = y + fm.getAscent();
            if (frFont.isSuperscript()) {
                // Superscript is raised by a third of the ascent; subscript is lowered by the
                // descent.
                baseline -= fm.getAscent() / 3;
            } else if (frFont.isSubscript()) {
                baseline += fm.getDescent();
            }
            if (frFont.isShadow()) {
                // The shadow is drawn first, 1 px down and right in grey, so the text covers it.
                g.setPaint(Color.gray);
                g.drawString(line, x + 1, baseline + 1);
            }
            Color fg = frFont.getForeground() == null ? Color.black : frFont.getForeground();
            g.setPaint(fg);
            g.drawString(line, x, baseline);
            if (frFont.getUnderline() != 0) {
                // The underline sits at least 1 px below the baseline and uses the font's
                // underline code as its line style.
                int uy = baseline + Math.max(1, fm.getDescent() / 2);
                GraphHelper.draw(g, new Line2D.Double(x, uy, x + w, uy), frFont.getUnderline());
            }
            if (frFont.isStrikethrough()) {
                int sy = baseline - fm.getAscent() / 3;
                GraphHelper.draw(g, new Line2D.Double(x, sy, x + w, sy), LINE_THIN);
            }
            y += lineHeight;
        }
        // Restoring the transform undoes the rotation before font, paint and clip are put back.
        g.setTransform(oldTransform);
        g.setFont(oldFont);
        g.setPaint(oldPaint);
        g.setClip(oldClip);
    }

    /**
     * The lines the text takes in a cell of that width with the font given (already at the
     * resolution), as drawText breaks it: one character a line for vertical text (several when
     * a height is given, as many as fit it), paragraphs for one-line and rotated text, else
     * wrapped to the width left by the padding.
     */
    static List lineTextList(String text, Style style, Font font, int width, int height, int resolution) {
        // This keeps to drawText's rules, so line counts match what is drawn.
        Style st = style == null ? DEFAULT_STYLE : style;
        if (text == null || text.length() == 0) {
            return new ArrayList();
        }
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        if (st.verticalText == 1) {
            List lines = new ArrayList();
            String flat = text.replace("\n", "");
            // Characters per entry: height 60 with a line height of 12 gives 5. Both max(1, ...)
            // guards keep the step at 1 or more.
            int per = height > 0 ? Math.max(1, height / Math.max(1, fm.getHeight() + st.lineSpacing)) : 1;
            for (int i = 0; i < flat.length(); i += per) {
                lines.add(flat.substring(i, Math.min(flat.length(), i + per)));
            }
            return lines;
        }
        if (st.rotation != 0 || st.textStyle == TEXT_SINGLE_LINE || st.textStyle == TEXT_SINGLE_LINE_SHRINK) {
            return splitParagraphs(text);
        }
        return wrap(text, fm, availableWidth(st, width, resolution));
    }

    private static int resolveHorizontal(int align, boolean number) {
        if (align == ALIGN_DEFAULT) {
            return number ? ALIGN_RIGHT : ALIGN_LEFT;
        }
        return align;
    }

    // the text repeated as often as it fits the width whole, at least once
    private static String fill(String text, FontMetrics fm, int avail) {
        int w = fm.stringWidth(text);
        // Zero width would leave total unchanged and loop forever, so the text is returned once as
        // it is.
        if (w <= 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        // total counts the copy about to be added: 30 px text in 100 px fits at 60 and 90 but not
        // 120, so 3 copies.
        for (int total = 2 * w; total <= avail; total += w) {
            sb.append(text);
        }
        return sb.toString();
    }

    private static List splitParagraphs(String text) {
        List lines = new ArrayList();
        // "\r\n" is made "\n", and the -1 keeps trailing empty parts: "a\n" gives "a" and "".
        String[] parts = text.replace("\r\n", "\n").split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            lines.add(parts[i]);
        }
        return lines;
    }

    private static int maxLineWidth(List lines, FontMetrics fm) {
        int max = 0;
        for (int i = 0; i < lines.size(); i++) {
            max = Math.max(max, fm.stringWidth((String) lines.get(i)));
        }
        return max;
    }

    /**
     * Breaks text into lines no wider than width: at line breaks, then at the last blank before
     * the edge, or between characters when a word is wider than the line.
     */
    private static List wrap(String text, FontMetrics fm, int width) {
        List result = new ArrayList();
        List paragraphs = splitParagraphs(text);
        for (int p = 0; p < paragraphs.size(); p++) {
            String para = (String) paragraphs.get(p);
            // An empty paragraph keeps its blank line.
            if (para.length() == 0) {
                result.add("");
                continue;
            }
            int start = 0;
            while (start < para.length()) {
                int end = start;
                int lastBlank = -1;
                while (end < para.length() && fm.stringWidth(para.substring(start, end + 1)) <= width) {
                    if (para.charAt(end) == ' ') {
                        lastBlank = end;
                    }
                    end++;
                }
                if (end == start) {
                    // one character wider than the line still takes a line
                    end = start + 1;
                } else if (end < para.length() && lastBlank > start && para.charAt(end) != ' '
                        && isWordChar(para.charAt(end)) && isWordChar(para.charAt(end - 1))) {
                    // The line breaks after the last blank only when the break would split a run
                    // of ASCII letters or digits. Other text breaks where it meets the edge.
                    end = lastBlank + 1;
                }
                // Trailing blanks are dropped from each line.
                result.add(para.substring(start, end).replaceAll(" +$", ""));
                start = end;
                // Blanks at the start of the next line are skipped.
                while (start < para.length() && para.charAt(start) == ' ' && start > 0) {
                    start++;
                }
            }
        }
        return result;
    }

    private static boolean isWordChar(char c) {
        // Only ASCII letters and digits count as word characters, so other scripts may break
        // between any two characters.
        return c < 128 && Character.isLetterOrDigit(c);
    }

    // ---- XML

    /**
     * Reads a style from the Style element the reader is on, as writeXML wrote it.
     */
    static Style readXML(XMLableReader reader) {
        // The array lets the anonymous readers fill in one style. Every field starts at its
        // default.
        final Style[] result = {new Style()};
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                Style s = result[0];
                // The Style element's own attributes arrive in this pass. A missing attribute
                // keeps the default.
                if (r.isAttr()) {
                    s.horizontalAlignment = r.getAttrAsInt("horizontal_alignment", s.horizontalAlignment);
                    s.verticalAlignment = r.getAttrAsInt("vertical_alignment", s.verticalAlignment);
                    s.textStyle = r.getAttrAsInt("textStyle", s.textStyle);
                    s.verticalText = r.getAttrAsInt("verticalText", s.verticalText);
                    s.rotation = r.getAttrAsInt("rotation", s.rotation);
                    s.imageLayout = r.getAttrAsInt("imageLayout", s.imageLayout);
                    s.paddingLeft = r.getAttrAsInt("paddingLeft", s.paddingLeft);
                    s.paddingRight = r.getAttrAsInt("paddingRight", s.paddingRight);
                    s.lineSpacing = r.getAttrAsInt("lineSpacing", s.lineSpacing);
                    return;
                }
                String tag = r.getTagName();
                if ("FRFont".equals(tag)) {
                    // When attributes are missing, name and size come from the current font, the
                    // style is plain, the colour black, and the other effects are off.
                    s.frFont = FRFont.getInstance(r.getAttrAsString("name", s.frFont.getName()),
                            r.getAttrAsInt("style", Font.PLAIN), r.getAttrAsFloat("size", s.frFont.getSize2D()),
                            r.getAttrAsColor("foreground", Color.black), r.getAttrAsInt("underline", 0),
                            r.getAttrAsBoolean("strikethrough", false), r.getAttrAsBoolean("shadow", false),
                            r.getAttrAsBoolean("superscript", false), r.getAttrAsBoolean("subscript", false));
                } else if ("Format".equals(tag)) {
                    s.format = BaseXMLUtils.readFormat(r);
                } else if ("Background".equals(tag)) {
                    s.background = BaseXMLUtils.readBackground(r);
                } else if ("Border".equals(tag)) {
                    r.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader br) {
                            if (!br.isChildNode()) {
                                return;
                            }
                            Style t = result[0];
                            int line = br.getAttrAsInt("style", 0);
                            Color color = br.getAttrAsColor("color", Color.black);
                            String side = br.getTagName();
                            if ("Top".equals(side)) {
                                t.borderTop = line;
                                t.borderTopColor = color;
                            } else if ("Bottom".equals(side)) {
                                t.borderBottom = line;
                                t.borderBottomColor = color;
                            } else if ("Left".equals(side)) {
                                t.borderLeft = line;
                                t.borderLeftColor = color;
                            } else if ("Right".equals(side)) {
                                t.borderRight = line;
                                t.borderRightColor = color;
                            }
                        }
                    });
                }
            }
        });
        return result[0];
    }

    /**
     * Writes the style as a Style element: layout attributes, then FRFont, Format, Background
     * and Border children.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Style")
                .attr("horizontal_alignment", horizontalAlignment)
                .attr("vertical_alignment", verticalAlignment)
                .attr("textStyle", textStyle)
                .attr("verticalText", verticalText)
                .attr("rotation", rotation)
                .attr("imageLayout", imageLayout)
                .attr("paddingLeft", paddingLeft)
                .attr("paddingRight", paddingRight)
                .attr("lineSpacing", lineSpacing);
        writer.startTAG("FRFont")
                .attr("name", frFont.getName())
                .attr("style", frFont.getStyle())
                .attr("size", frFont.getSize2D());
        // The foreground is written as an ARGB int only when set; without it, reading gives black.
        if (frFont.getForeground() != null) {
            writer.attr("foreground", frFont.getForeground().getRGB());
        }
        writer.attr("underline", frFont.getUnderline())
                .attr("strikethrough", frFont.isStrikethrough())
                .attr("shadow", frFont.isShadow())
                .attr("superscript", frFont.isSuperscript())
                .attr("subscript", frFont.isSubscript())
                .end();
        BaseXMLUtils.writeFormat(writer, format);
        BaseXMLUtils.writeBackground(writer, background);
        // The Border element is always written, even when it has no children.
        writer.startTAG("Border");
        writeBorder(writer, "Top", borderTop, borderTopColor);
        writeBorder(writer, "Bottom", borderBottom, borderBottomColor);
        writeBorder(writer, "Left", borderLeft, borderLeftColor);
        writeBorder(writer, "Right", borderRight, borderRightColor);
        writer.end();
        writer.end();
    }

    private static void writeBorder(XMLPrintWriter writer, String side, int line, Color color) {
        if (line == 0) {
            return;
        }
        writer.startTAG(side).attr("style", line);
        if (color != null) {
            writer.attr("color", color.getRGB());
        }
        writer.end();
    }

    // ---- equality

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Subclasses must match exactly, so a subclass instance never equals a plain Style.
        if (!(o instanceof Style) || o.getClass() != getClass()) {
            return false;
        }
        Style s = (Style) o;
        return ComparatorUtils.equals(frFont, s.frFont) && ComparatorUtils.equals(format, s.format)
                && ComparatorUtils.equals(background, s.background)
                && horizontalAlignment == s.horizontalAlignment && verticalAlignment == s.verticalAlignment
                && textStyle == s.textStyle && verticalText == s.verticalText && rotation == s.rotation
                && imageLayout == s.imageLayout && paddingLeft == s.paddingLeft && paddingRight == s.paddingRight
                && lineSpacing == s.lineSpacing
                && borderTop == s.borderTop && ComparatorUtils.equals(borderTopColor, s.borderTopColor)
                && borderBottom == s.borderBottom && ComparatorUtils.equals(borderBottomColor, s.borderBottomColor)
                && borderLeft == s.borderLeft && ComparatorUtils.equals(borderLeftColor, s.borderLeftColor)
                && borderRight == s.borderRight && ComparatorUtils.equals(borderRightColor, s.borderRightColor);
    }

    /**
     * Every field hashed here is also compared in equals, so equal styles get equal hashes.
     * Format, colours and padding are left out of the hash.
     */
    public int hashCode() {
        int h = frFont == null ? 0 : frFont.hashCode();
        h = h * 31 + (background == null ? 0 : background.hashCode());
        h = h * 31 + horizontalAlignment * 7 + verticalAlignment;
        h = h * 31 + borderTop + borderBottom * 3 + borderLeft * 5 + borderRight * 7;
        return h * 31 + textStyle + rotation;
    }

    public String toString() {
        return "Style[font=" + frFont + ",format=" + format + ",background=" + background
                + ",align=" + horizontalAlignment + "/" + verticalAlignment + ",border=" + borderTop + "/"
                + borderBottom + "/" + borderLeft + "/" + borderRight + "]";
    }
}

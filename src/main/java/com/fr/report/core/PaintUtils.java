package com.fr.report.core;

import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.cell.FloatElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Painting helpers of cells and floating elements.
 */
public class PaintUtils {

    private PaintUtils() {
    }

    /**
     * HTML text painted into an image of the rectangle's size (the part from x, y on).
     */
    public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle rect, int x, int y) {
        return Html2ImageUtils.createHTMLContentBufferedImage(html, rect, x, y);
    }

    /**
     * Paints the painter into an image of width x height and puts it into the tag as an img.
     */
    public static void paintTag(Painter painter, Repository repo, int width, int height, Style style, Tag tag) {
        // A missing painter or an empty size adds no img tag; BufferedImage would throw on a zero
        // or negative width or height.
        if (painter == null || width <= 0 || height <= 0) {
            return;
        }
        // Without a repository the painter is given a resolution of 96.
        int res = repo == null ? 96 : repo.getResolution();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            painter.paint(g, width, height, res, style == null ? Style.DEFAULT_STYLE : style);
        } finally {
            // Disposed in finally so the graphics is freed even when the painter throws; the tag
            // is then not added.
            g.dispose();
        }
        tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, new Dimension(width, height), repo));
    }

    /**
     * Paints a floating element (background, content, border) into the bounds, cut to the clip.
     */
    public static void paintFloatElement(Graphics2D g, FloatElement fe, Rectangle bounds, Rectangle clip, int resolution) {
        Style style = fe.getStyle();
        Style.paintBackground(g, style, bounds, clip);
        Object value = fe.getShowValue();
        if (value instanceof Painter) {
            // The painter draws in a graphics moved to the bounds' corner and cut to the bounds,
            // so it paints from 0, 0 at width by height.
            Graphics2D g2 = (Graphics2D) g.create(bounds.x, bounds.y, bounds.width, bounds.height);
            try {
                ((Painter) value).paint(g2, bounds.width, bounds.height, resolution, style);
            } finally {
                g2.dispose();
            }
        } else {
            Style.paintContent(g, value, resolution, style, bounds, clip);
        }
        // The border comes last so neither background nor content covers it.
        Style.paintBorder(g, style, bounds, clip);
    }

    /**
     * Paints a floating element of width x height at the graphics' origin.
     */
    public static void paintFloatElement(Graphics2D g, FloatElement fe, int width, int height, int resolution) {
        Rectangle r = new Rectangle(0, 0, width, height);
        // The clip is a copy of the bounds, so the whole element is painted.
        paintFloatElement(g, fe, r, new Rectangle(r), resolution);
    }

    /**
     * How many lines the text takes in a cell of the width: its own lines, each wrapped when the
     * style wraps text; HTML counts as one line.
     */
    public static int getLineTextCount(String text, Style style, Font font, int width, boolean isHTML) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        if (isHTML) {
            return 1;
        }
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        // At least 1, so padding as wide as the cell cannot make the division below divide by
        // zero.
        int avail = Math.max(1, width - style.getPaddingLeft() - style.getPaddingRight());
        // text styles 0 and 3 wrap (3 also shrinks)
        boolean wrap = style.getTextStyle() == 0 || style.getTextStyle() == 3;
        int count = 0;
        // Limit -1 keeps trailing empty lines: "a\n" counts as two lines.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            int w = fm.stringWidth(lines[i]);
            // Rounds w / avail up: a 250-pixel line in 100 pixels takes (250 + 99) / 100 = 3
            // lines.
            count += wrap && w > avail ? (w + avail - 1) / avail : 1;
        }
        return count;
    }

    /**
     * The part of a text cell's lines that falls inside the clip (only rows cut at the top or bottom
     * are dropped): the lines whose middle lies in the clip, joined again.
     */
    public static Object clipBlockValue(Object value, Style style, Rectangle bounds, Rectangle clip, int resolution) {
        if (!(value instanceof String)) {
            return value;
        }
        Font font = style.getFRFont().applyResolutionNP(resolution);
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        // At least 1 so a negative line spacing cannot give a zero or negative step between lines.
        int lineHeight = Math.max(1, fm.getHeight() + style.getLineSpacing());
        String[] lines = ((String) value).split("\n", -1);
        int total = lines.length * lineHeight;
        // the lines are placed as the vertical alignment places the block
        // vertical alignment 1 is top, 3 bottom, others centre
        int top = style.getVerticalAlignment() == 1 ? 0
                : style.getVerticalAlignment() == 3 ? bounds.height - total
                : (bounds.height - total) / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            int mid = top + i * lineHeight + lineHeight / 2;
            if (mid >= clip.y && mid < clip.y + clip.height) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(lines[i]);
            }
        }
        // An empty string when no line's middle lies in the clip.
        return sb.toString();
    }
}

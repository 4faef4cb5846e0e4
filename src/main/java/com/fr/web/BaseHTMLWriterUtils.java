package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Writing backgrounds and images into the HTML of a page.
 */
public class BaseHTMLWriterUtils {

    private BaseHTMLWriterUtils() {
    }

    /**
     * Gives the tag the background: a colour as CSS background-color, any other background
     * painted into an image of the size and used as the tag's CSS background (repeated when
     * repeat is set).
     */
    public static void writeBackground(Tag tag, Background background, Dimension size, boolean repeat, Repository repo) {
        // With no tag or background nothing is written.
        if (tag == null || background == null) {
            return;
        }
        if (background instanceof ColorBackground) {
            Color c = ((ColorBackground) background).getColor();
            // A colour background without a colour writes no CSS at all.
            if (c != null) {
                tag.css("background-color", colorToCss(c));
            }
            return;
        }
        // Image backgrounds need a positive size; repo is used only past this point, so it must be
        // non-null for them.
        if (size == null || size.width <= 0 || size.height <= 0) {
            return;
        }
        // The background is painted afresh on each call.
        String url = repo.checkoutObject(paintBackground(background, size), "image");
        tag.css("background", "url(" + url + ")" + (repeat ? " repeat" : " no-repeat"));
    }

    /**
     * The background as the browser's scripts read it (type, colour, layout ...); image
     * backgrounds also give the URL of their image. Null for no background.
     */
    public static JSONObject jsonBackground(Background background, Repository repo) {
        if (background == null) {
            return null;
        }
        try {
            JSONObject jo = background.toJSONObject();
            // Colour backgrounds need no image; without a repository no URL is added.
            if (!(background instanceof ColorBackground) && repo != null) {
                Dimension size = new Dimension(DEFAULT_TILE, DEFAULT_TILE);
                Image image = imageOf(background);
                // getWidth(null) gives -1 while the size isn't known yet; the 64-pixel tile is
                // used then.
                if (image != null && image.getWidth(null) > 0 && image.getHeight(null) > 0) {
                    size = new Dimension(image.getWidth(null), image.getHeight(null));
                }
                jo.put("url", repo.checkoutObject(paintBackground(background, size), "image"));
            }
            return jo;
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * An img tag of the size showing the image, which the repository keeps for the browser (a
     * PNG, which all browsers this writes for show without VML).
     */
    public static Tag createImageTag4RepoWithCheckVml(Image image, Dimension size, Repository repo) {
        Tag img = new Tag("img").attr("src", repo.checkoutObject(image, "image"));
        // Without a size the img shows at the image's own size.
        if (size != null) {
            img.css("width", size.width + "px").css("height", size.height + "px");
        }
        return img;
    }

    /** An img tag of the size showing a transparent image (used to hold space). */
    public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension size, Repository repo) {
        // BufferedImage needs at least 1×1, so a null, zero or negative size becomes 1 pixel.
        int w = size == null ? 1 : Math.max(1, size.width);
        int h = size == null ? 1 : Math.max(1, size.height);
        BufferedImage image = CoreGraphHelper.createBufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        return new Tag("img").attr("src", repo.checkoutObject(image, "image"))
                .css("width", w + "px").css("height", h + "px");
    }

    // the size of the tile an image background is painted into when its image has no size
    private static final int DEFAULT_TILE = 64;

    private static Image imageOf(Background background) {
        try {
            // Any background class with a public getImage() returning an Image is found; any
            // failure means no image.
            java.lang.reflect.Method m = background.getClass().getMethod("getImage");
            Object o = m.invoke(background);
            return o instanceof Image ? (Image) o : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static BufferedImage paintBackground(Background background, Dimension size) {
        // ARGB so the parts the background leaves unpainted stay transparent.
        BufferedImage image = CoreGraphHelper.createBufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        background.paint(g, new Rectangle2D.Double(0, 0, size.width, size.height));
        g.dispose();
        return image;
    }

    private static String colorToCss(Color c) {
        // Translucent colours use rgba with alpha from 0 to 1: alpha 128 gives 0.5019607843137255.
        if (c.getAlpha() < 255) {
            return "rgba(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + (c.getAlpha() / 255.0) + ")";
        }
        // The mask drops alpha and %06x pads with zeros: pure blue gives "#0000ff".
        return "#" + String.format("%06x", c.getRGB() & 0xFFFFFF);
    }
}

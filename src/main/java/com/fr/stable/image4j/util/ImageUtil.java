package com.fr.stable.image4j.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Image conversions.
 */
public class ImageUtil {

    /**
     * The image drawn into a new ARGB BufferedImage of its size; null for null or an image whose size is not known yet.
     */
    public static BufferedImage change2Image(Image image) {
        // With no observer, getWidth and getHeight give -1 while the size is unknown, so such
        // images give null rather than an empty buffer.
        if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
            return null;
        }
        BufferedImage result = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }
}

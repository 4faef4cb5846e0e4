package com.fr.stable;

import java.awt.image.BufferedImage;

/**
 * Makes images to draw into, never smaller than one pixel each way.
 */
public class CoreGraphHelper {

    /** An image with transparency. */
    public static BufferedImage createBufferedImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** An image of the type (a BufferedImage.TYPE_ constant). */
    public static BufferedImage createBufferedImage(int width, int height, int type) {
        // BufferedImage throws on a width or height of 0 or less. Such sizes become 1, so an empty
        // area still gets an image.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), type);
    }
}

package com.fr.base.chart;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Finds the regions of a map image: the area of one colour around a clicked point (flood fill),
 * given back as a path of the pixel rows it covers.
 */
public class ColorSelect4Shape {

    private Image loadedImage;
    private BufferedImage pixels;
    private GeneralPath selectedPath = new GeneralPath();

    public ColorSelect4Shape() {
    }

    public boolean hasLoadedImage(Image image) {
        // Compared by identity: a different Image object with the same pixels counts as not
        // loaded.
        return image != null && image == loadedImage && pixels != null;
    }

    /**
     * Keeps a copy of the image's pixels to select from.
     */
    public void makesureImage(Image image) {
        loadedImage = image;
        // Old pixels are dropped first, so an image that cannot be read leaves nothing to select
        // from.
        pixels = null;
        if (image == null) {
            return;
        }
        // getWidth(null) gives -1 while AWT does not yet know the size. No pixels are kept then.
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if (w <= 0 || h <= 0) {
            return;
        }
        // Drawn into ARGB so that getRGB compares exact packed colours, alpha included.
        pixels = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pixels.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
    }

    /**
     * Selects the region of the colour at the point: every pixel of that colour reachable from it
     * through its four neighbours. A point outside the image selects nothing.
     */
    public void makesureClickPoint(double x, double y) {
        selectedPath = new GeneralPath();
        if (pixels == null) {
            return;
        }
        int w = pixels.getWidth();
        int h = pixels.getHeight();
        // Casting truncates toward zero, so a point such as -0.5 lands on column or row 0 rather
        // than outside.
        int px = (int) x;
        int py = (int) y;
        if (px < 0 || py < 0 || px >= w || py >= h) {
            return;
        }
        int color = pixels.getRGB(px, py);
        boolean[] seen = new boolean[w * h];
        // An explicit stack instead of recursion, so large regions cannot overflow the call stack.
        Deque<int[]> stack = new ArrayDeque<int[]>();
        stack.push(new int[]{px, py});
        while (!stack.isEmpty()) {
            int[] p = stack.pop();
            int cx = p[0];
            int cy = p[1];
            // A pixel can be pushed more than once before it is reached. This check skips repeats
            // and pixels of another colour.
            if (seen[cy * w + cx] || pixels.getRGB(cx, cy) != color) {
                continue;
            }
            // the whole run of the colour on this row
            int left = cx;
            while (left > 0 && !seen[cy * w + left - 1] && pixels.getRGB(left - 1, cy) == color) {
                left--;
            }
            int right = cx;
            while (right < w - 1 && !seen[cy * w + right + 1] && pixels.getRGB(right + 1, cy) == color) {
                right++;
            }
            // Every pixel of the run pushes its unvisited neighbours above and below. Those of
            // another colour are dropped when popped.
            for (int i = left; i <= right; i++) {
                seen[cy * w + i] = true;
                if (cy > 0 && !seen[(cy - 1) * w + i]) {
                    stack.push(new int[]{i, cy - 1});
                }
                if (cy < h - 1 && !seen[(cy + 1) * w + i]) {
                    stack.push(new int[]{i, cy + 1});
                }
            }
            // One 1-pixel-high rectangle per run. A run from x 3 to 7 on row 10 adds (3, 10, 5,
            // 1).
            selectedPath.append(new Rectangle2D.Double(left, cy, right - left + 1, 1), false);
        }
    }

    /**
     * The region selected last.
     */
    public GeneralPath getSelectedPath() {
        return selectedPath;
    }
}

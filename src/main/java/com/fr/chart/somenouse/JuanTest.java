/*
 * Applet that loads one fixed image file, runs a 3×3 convolution over it and paints the original
 * and the filtered image side by side; init does all the loading and filtering, and paint only
 * draws what init stored.
 */
package com.fr.chart.somenouse;

import com.fr.general.FRLogger;
import com.fr.stable.image4j.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JApplet;

public class JuanTest extends JApplet {
    /**
     * The centre weight of 4 and the four neighbour weights of -1 sum to zero, so a flat area
     * gives 0: with every pixel at 100 the result is 4·100 − 4·100 = 0, while a centre of 110
     * among neighbours of 100 gives 40.
     */
    float[] elements = {
            0.0f, -1.0f, 0.0f,
            -1.0f, 4.f, -1.0f,
            0.0f, -1.0f, 0.0f
    };
    Image img;
    int w, h;
    MediaTracker tracker;
    BufferedImage filtered, newImg;

    @Override
    public void init() {
        getContentPane().setLayout(new BorderLayout());
        try {
            img = ImageIO.read(new File("d:/1.png"));
            tracker = new MediaTracker(this);
            tracker.addImage(img, 0);
            tracker.waitForAll();
            w = img.getWidth(this);
            h = img.getHeight(this);

            // The image is first drawn into an RGB buffer because ConvolveOp filters BufferedImage
            // sources.
            BufferedImage source = new BufferedImage(w, h,
                    BufferedImage.TYPE_INT_RGB);
            source.createGraphics().drawImage(img, 0, 0, this);
            filtered = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Kernel kernel = new Kernel(3, 3, elements);
            // EDGE_NO_OP copies the border pixels, where the 3×3 window would reach past the
            // image, unchanged from the source.
            ConvolveOp cop = new ConvolveOp(kernel,
                    ConvolveOp.EDGE_NO_OP, null);
            cop.filter(source, filtered);
            newImg = ImageUtil.change2Image(filtered);
        } catch (Exception e) {
            // Any failure is only logged, and the image fields keep whatever values they had
            // reached.
            FRLogger.getLogger().error("Error In Test");
        }

    }

    public Image getResultImage() {
        return newImg;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.drawImage(img, 0, 0, w, h, this);
        // The filtered image is drawn at x = w, directly to the right of the original, and both
        // are scaled to w×h.
        g2.drawImage(newImg, w, 0, w, h, this);
    }
}

package com.fr.fs.web.htmltojpg;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

/**
 * Draws a piece of HTML (as Swing's HTML view shows it; runs headless) into a PNG image and keeps it
 * as an image attachment, as the look and feel settings keep a picture of the login page.
 */
public class GraphUtils {

    private static final int WIDTH = 1024;
    private static final int MIN_HEIGHT = 768;

    private GraphUtils() {
    }

    /**
     * Draws the html and stores the PNG as the image attachment of that id and file name.
     *
     * @return the image drawn
     */
    public static BufferedImage toImages(String html, String attachmentID, String fileName) throws Exception {
        JEditorPane pane = new JEditorPane("text/html", html == null ? "" : html);
        // A width of 1024 with a very tall height, so the text wraps at that width and the
        // preferred height covers all of it.
        pane.setSize(WIDTH, Integer.MAX_VALUE / 2);
        Dimension preferred = pane.getPreferredSize();
        // The image is at least 768 high; shorter content leaves white space below.
        int height = Math.max(MIN_HEIGHT, preferred.height);
        pane.setSize(WIDTH, height);
        BufferedImage image = new BufferedImage(WIDTH, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            // A new TYPE_INT_RGB image is black, so it is filled white first; areas the HTML does
            // not paint stay white.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, WIDTH, height);
            pane.print(g);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        // ".png" is added to the given file name.
        AttachmentSource.putAttachment(attachmentID, new Attachment(attachmentID, "image", fileName + ".png", out.toByteArray()));
        return image;
    }
}

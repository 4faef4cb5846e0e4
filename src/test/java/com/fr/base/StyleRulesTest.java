package com.fr.base;

import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.PT;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Units, a style's derived copies and CSS, the text of values, and a cell painted by its style.
 */
public class StyleRulesTest {

    @Test
    public void unitsConvertAtEachResolution() {
        assertEquals(72, new INCH(1).toPixI(72));
        assertEquals(96, new INCH(1).toPixI(96));
        assertEquals(new INCH(1).toFU(), new MM(25.4f).toFU());
        assertEquals(new INCH(1).toFU(), new PT(72).toFU());
        // 36 pt is half an inch, so 48 px at 96 dpi.
        assertEquals(48, new PT(36).toPixI(96));
        // Lengths add across units: 1 inch plus 25.4 mm is 2 inches.
        assertEquals(new INCH(2).toFU(), new INCH(1).add(new MM(25.4f)).toFU());
    }

    @Test
    public void derivingChangesTheCopyOnlyAndShowsInCss() {
        Style plain = Style.getInstance();
        // The first two width/colour pairs are top and bottom. A zero width leaves that side
        // without a border.
        Style bordered = plain.deriveBorder(1, Color.red, 1, Color.red, 0, null, 0, null);
        assertEquals("", plain.getBorderClsCss());
        assertEquals("bt bb", bordered.getBorderClsCss());
        Map css = bordered.getBorderStyleCssMap();
        // The colour is written as lowercase hex.
        assertEquals("1px solid #ff0000", css.get("border-top"));
        assertNull(css.get("border-left"));
        // by default numbers go right and text left; a set alignment wins
        assertTrue(plain.getContentClsCss(Integer.valueOf(3)).startsWith("tar"));
        assertTrue(plain.getContentClsCss("a").startsWith("tal"));
        Style centred = plain.deriveHorizontalAlignment(0);
        assertTrue(centred.getContentClsCss("a").startsWith("tac"));
        // Deriving leaves the source style as it was.
        assertEquals(plain.getHorizontalAlignment(), Style.getInstance().getHorizontalAlignment());
        Style padded = plain.derivePadding(4, 6);
        assertEquals(4, padded.getPaddingLeft());
        assertNotEquals(4, plain.getPaddingLeft());
    }

    @Test
    public void valuesShowAsTheirFormatSays() {
        assertEquals("", Style.valueToText(null, null));
        // Without a format, the trailing zero is dropped.
        assertEquals("2.5", Style.valueToText(Double.valueOf(2.50), null));
        assertEquals("1,234.50", Style.valueToText(Double.valueOf(1234.5), new DecimalFormat("#,##0.00")));
        // a number written as text is formatted as a number
        assertEquals("1,234.50", Style.valueToText("1234.5", new DecimalFormat("#,##0.00")));
        // text that is no number keeps its own form
        assertEquals("abc", Style.valueToText("abc", new DecimalFormat("#,##0.00")));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2012, Calendar.MAY, 3);
        assertEquals("2012-05-03", Style.valueToText(c.getTime(), null));
        c.set(Calendar.HOUR_OF_DAY, 10);
        assertEquals("2012-05-03 10:00:00", Style.valueToText(c.getTime(), null));
        // Date text is parsed first, then written in the given date format.
        assertEquals("03/05/2012", Style.valueToText("2012-05-03", new SimpleDateFormat("dd/MM/yyyy")));
    }

    @Test
    public void aCellPaintsItsBorderAndText() {
        BufferedImage img = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 30);
        Style style = Style.getInstance().deriveBorder(1, Color.black, 1, Color.black, 1, Color.black, 1, Color.black);
        // The cell is one pixel smaller than the image, so the right and bottom border lines land
        // inside it.
        Rectangle cell = new Rectangle(0, 0, 99, 29);
        Style.paintBorder(g, style, cell, new Rectangle(0, 0, 99, 29));
        Style.paintContent(g, "WWWW", 96, style, cell, new Rectangle(0, 0, 99, 29));
        g.dispose();
        // The top border lies on y=0 and the left border on x=0.
        assertEquals(Color.black.getRGB(), img.getRGB(50, 0));
        assertEquals(Color.black.getRGB(), img.getRGB(0, 15));
        // the text is drawn left inside the cell, and the right part stays white
        int dark = 0;
        // Counts dark pixels (blue channel below 128) in the left half, inside the border.
        for (int x = 2; x < 50; x++) {
            for (int y = 2; y < 28; y++) {
                dark += (img.getRGB(x, y) & 0xFF) < 128 ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + dark, dark > 20);
        assertEquals(Color.white.getRGB(), img.getRGB(90, 15));
    }
}

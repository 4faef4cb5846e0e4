package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Gives the cell (or its row or column, by scope) another font.
 */
public class FRFontHighlightAction extends AbstractStyleHighlightAction {

    private static final long serialVersionUID = 1L;

    private FRFont font;

    public FRFontHighlightAction() {
    }

    public FRFontHighlightAction(FRFont font, int scope) {
        super(scope);
        this.font = font;
    }

    public FRFont getFRFont() {
        return font;
    }

    public void setFRFont(FRFont font) {
        this.font = font;
    }

    protected Style modStyle(Style style) {
        // A cell without style starts from the default style.
        return (style == null ? Style.DEFAULT_STYLE : style).deriveFRFont(font);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FRFont".equals(reader.getTagName())) {
            // Missing attributes give SimSun, style 0, size 9 and black.
            this.font = FRFont.getInstance(reader.getAttrAsString("name", "SimSun"),
                    reader.getAttrAsInt("style", 0), reader.getAttrAsFloat("size", 9f))
                    .applyForeground(reader.getAttrAsColor("foreground", java.awt.Color.black));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Without a font no FRFont tag is written, and reading then leaves the font null.
        if (font != null) {
            // The size is written as a float so fractional sizes come back the same.
            writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle())
                    .attr("size", font.getSize2D());
            // A null foreground is not written and reads back as black.
            if (font.getForeground() != null) {
                // Written as the packed ARGB int of the colour.
                writer.attr("foreground", font.getForeground().getRGB());
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FRFontHighlightAction && super.equals(obj)
                && ComparatorUtils.equals(font, ((FRFontHighlightAction) obj).font);
    }
}

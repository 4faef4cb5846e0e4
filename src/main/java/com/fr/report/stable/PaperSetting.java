package com.fr.report.stable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The paper of a sheet: size (A4 by default), margins and orientation (0 portrait, 1 landscape).
 */
public class PaperSetting implements PaperSettingProvider, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    private PaperSize paperSize = PaperSize.PAPERSIZE_A4;
    private Margin margin = new Margin();
    private int orientation = PORTRAIT;

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            orientation = reader.getAttrAsInt("orientation", PORTRAIT);
            return;
        }
        if ("PaperSize".equals(reader.getTagName())) {
            paperSize = new PaperSize(FU.getInstance(reader.getAttrAsLong("width", paperSize.getWidth().toFU())),
                    FU.getInstance(reader.getAttrAsLong("height", paperSize.getHeight().toFU())));
        } else if ("Margin".equals(reader.getTagName())) {
            margin = new Margin(FU.getInstance(reader.getAttrAsLong("top", 0)), FU.getInstance(reader.getAttrAsLong("left", 0)),
                    FU.getInstance(reader.getAttrAsLong("bottom", 0)), FU.getInstance(reader.getAttrAsLong("right", 0)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PaperSetting");
        if (orientation != PORTRAIT) {
            writer.attr("orientation", orientation);
        }
        writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU()).attr("height", paperSize.getHeight().toFU()).end();
        writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
                .attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        PaperSetting p = (PaperSetting) super.clone();
        p.margin = (Margin) margin.clone();
        p.paperSize = (PaperSize) paperSize.clone();
        return p;
    }

    public boolean equals(Object obj) {
        return obj instanceof PaperSetting && orientation == ((PaperSetting) obj).orientation
                && ComparatorUtils.equals(paperSize, ((PaperSetting) obj).paperSize)
                && ComparatorUtils.equals(margin, ((PaperSetting) obj).margin);
    }

    public int hashCode() {
        return orientation;
    }
}

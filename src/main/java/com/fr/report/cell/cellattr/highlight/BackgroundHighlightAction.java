package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Gives the cell (or its row or column, by scope) another background.
 */
public class BackgroundHighlightAction extends AbstractStyleHighlightAction {

    private static final long serialVersionUID = 1L;

    private Background background;

    public BackgroundHighlightAction() {
    }

    public BackgroundHighlightAction(Background background, int scope) {
        super(scope);
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    protected Style modStyle(Style style) {
        // A cell without style starts from the default style.
        return (style == null ? Style.DEFAULT_STYLE : style).deriveBackground(background);
    }

    public void readXML(XMLableReader reader) {
        // The parent's part is read first, then the Background child.
        super.readXML(reader);
        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            this.background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The parent's part is written before the background.
        super.writeXML(writer);
        BaseXMLUtils.writeBackground(writer, background);
    }

    public boolean equals(Object obj) {
        return obj instanceof BackgroundHighlightAction && super.equals(obj)
                && ComparatorUtils.equals(background, ((BackgroundHighlightAction) obj).background);
    }
}

package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * The cell of a template (a WorkSheet): value, style, expand settings, highlights and the other
 * optional attributes under the template keys.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement {

    private static final long serialVersionUID = 1L;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        // An empty one by one cell with a null value.
        this(column, row, null);
    }

    public DefaultTemplateCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    protected CellElementAttribute hyperlinkKey() {
        return TemplateCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    protected CellElementAttribute guiKey() {
        return TemplateCellElementAttribute.CELLGUIATTR;
    }

    protected CellElementAttribute pageKey() {
        return TemplateCellElementAttribute.PAGE;
    }

    public CellExpandAttr getCellExpandAttr() {
        return (CellExpandAttr) getAttribute(TemplateCellElementAttribute.EXPAND);
    }

    public void setCellExpandAttr(CellExpandAttr attr) {
        setAttribute(TemplateCellElementAttribute.EXPAND, attr);
    }

    public HighlightGroup getHighlightGroup() {
        return (HighlightGroup) getAttribute(TemplateCellElementAttribute.HIGHLIGHTGROUP);
    }

    public void setHighlightGroup(HighlightGroup group) {
        // An empty group is stored as null, so getHighlightGroup never returns an empty group and
        // writeOtherXML skips it.
        setAttribute(TemplateCellElementAttribute.HIGHLIGHTGROUP, group == null || group.size() == 0 ? null : group);
    }

    /**
     * How the cell's calculated value is shown (a dictionary, a formula of $$$...); null as it is.
     */
    public Present getPresent() {
        return (Present) getAttribute(TemplateCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        setAttribute(TemplateCellElementAttribute.PRESENT, present);
    }

    /**
     * The editor of the cell in write mode; null when the cell isn't written.
     */
    public com.fr.form.ui.Widget getWidget() {
        return (com.fr.form.ui.Widget) getAttribute(TemplateCellElementAttribute.WIDGET);
    }

    public void setWidget(com.fr.form.ui.Widget widget) {
        setAttribute(TemplateCellElementAttribute.WIDGET, widget);
    }

    protected void readOtherXML(XMLableReader reader, String tag) {
        // Tags other than these are ignored; each part is read by its tag, so their order in the
        // file doesn't matter.
        if ("Expand".equals(tag)) {
            CellExpandAttr attr = new CellExpandAttr();
            // The attribute is filled from the reader before it is set on the cell.
            reader.readXMLObject(attr);
            setCellExpandAttr(attr);
        } else if ("HighlightList".equals(tag)) {
            HighlightGroup group = new HighlightGroup();
            reader.readXMLObject(group);
            // A HighlightList with no entries leaves the cell without highlights.
            setHighlightGroup(group);
        } else if ("Present".equals(tag)) {
            setPresent(ReportXMLUtils.readPresent(reader));
        } else if ("Widget".equals(tag)) {
            // A Widget tag that holds something other than a widget fails on this cast.
            setWidget((com.fr.form.ui.Widget) GeneralXMLTools.readXMLable(reader));
        } else if (NameJavaScriptGroup.XML_TAG.equals(tag)) {
            NameJavaScriptGroup group = new NameJavaScriptGroup();
            reader.readXMLObject(group);
            setNameHyperlinkGroup(group);
        }
    }

    /**
     * Each part is written only when set, so an absent part reads back as null.
     */
    protected void writeOtherXML(XMLPrintWriter writer) {
        if (getCellExpandAttr() != null) {
            getCellExpandAttr().writeXML(writer);
        }
        if (getHighlightGroup() != null) {
            getHighlightGroup().writeXML(writer);
        }
        if (getPresent() != null) {
            // The explicit tag names match those readOtherXML looks for.
            GeneralXMLTools.writeXMLable(writer, getPresent(), "Present");
        }
        if (getWidget() != null) {
            GeneralXMLTools.writeXMLable(writer, getWidget(), "Widget");
        }
        if (getNameHyperlinkGroup() != null) {
            getNameHyperlinkGroup().writeXML(writer);
        }
    }

    /**
     * Beyond super.equals, two cells differ when their highlights differ; the cast is reached only
     * after super.equals is true.
     */
    public boolean equals(Object obj) {
        return super.equals(obj) && com.fr.general.ComparatorUtils.equals(getHighlightGroup(),
                ((DefaultTemplateCellElement) obj).getHighlightGroup());
    }
}

package com.fr.report.cell;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.stable.FCloneable;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * An element floating over the grid: a named value (text, image, chart...) placed at a distance from
 * the sheet's top left corner, with a size and a style.
 */
public class FloatElement implements XMLable, FCloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Object value;
    private Style style;
    /**
     * A new element sits at the sheet's top left corner with the default size.
     */
    private UNIT leftDistance = FU.ZERO;
    private UNIT topDistance = FU.ZERO;
    /**
     * Width and height are always held as FU; the setters convert any other unit.
     */
    private FU width = FU.DEFAULT_WIDTH_FU;
    private FU height = FU.DEFAULT_HEIGHT_FU;
    // the place inside the page it was clipped into
    private UNIT leftDistanceInClippedPage;
    private UNIT topDistanceInClippedPage;
    private NameJavaScriptGroup nameHyperlinkGroup;

    public FloatElement() {
    }

    public FloatElement(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getShowValue() {
        return value instanceof com.fr.base.Formula ? ((com.fr.base.Formula) value).getResult() : value;
    }

    public Style getStyle() {
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public UNIT getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(UNIT leftDistance) {
        this.leftDistance = leftDistance;
    }

    public UNIT getTopDistance() {
        return topDistance;
    }

    public void setTopDistance(UNIT topDistance) {
        this.topDistance = topDistance;
    }

    public FU getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        // A null width becomes zero, not the default width.
        this.width = width == null ? FU.ZERO : FU.getInstance(width.toFU());
    }

    public FU getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height == null ? FU.ZERO : FU.getInstance(height.toFU());
    }

    /**
     * The left distance inside the page it was clipped into; the sheet's when not clipped.
     */
    public UNIT getLeftDistance_inClippedPage() {
        return leftDistanceInClippedPage == null ? leftDistance : leftDistanceInClippedPage;
    }

    public void setLeftDistance_inClippedPage(UNIT left) {
        this.leftDistanceInClippedPage = left;
    }

    public UNIT getTopDistance_inClippedPage() {
        return topDistanceInClippedPage == null ? topDistance : topDistanceInClippedPage;
    }

    public void setTopDistance_inClippedPage(UNIT top) {
        this.topDistanceInClippedPage = top;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        this.nameHyperlinkGroup = group;
    }

    /**
     * A div placed where the element sits in its page, holding the value as text.
     */
    public Tag toTag(Repository repo) {
        // Without a repository, pixels are worked out at 96 dots per inch.
        int res = repo == null ? 96 : repo.getResolution();
        return box(getLeftDistance_inClippedPage(), getTopDistance_inClippedPage(), res);
    }

    /**
     * As toTag, placed by the sheet's distances (a frozen pane is not clipped).
     */
    public Tag toFrozenTag(Repository repo) {
        int res = repo == null ? 96 : repo.getResolution();
        return box(leftDistance, topDistance, res);
    }

    private Tag box(UNIT left, UNIT top, int res) {
        Tag div = new Tag("div").cls("fr-float").css("position", "absolute")
                .css("left", left.toPixI(res) + "px").css("top", top.toPixI(res) + "px")
                .css("width", width.toPixI(res) + "px").css("height", height.toPixI(res) + "px");
        if (name != null) {
            div.attr("name", name);
        }
        Object v = getShowValue();
        if (v != null) {
            // The text follows the style's format; a null value gives an empty div.
            div.sub(Style.valueToText(v, getStyle().getFormat()));
        }
        return div;
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass reads only the name; the child tags come in later calls.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            return;
        }
        String tag = reader.getTagName();
        // Two tag names are accepted for the same part, and only the first is written.
        if ("FloatElementAttr".equals(tag) || "Attr".equals(tag)) {
            // A missing left or top reads as zero and a missing width or height as the default
            // size.
            leftDistance = FU.getInstance(reader.getAttrAsLong("left", 0));
            topDistance = FU.getInstance(reader.getAttrAsLong("top", 0));
            width = FU.getInstance(reader.getAttrAsLong("width", FU.DEFAULT_WIDTH));
            height = FU.getInstance(reader.getAttrAsLong("height", FU.DEFAULT_HEIGHT));
        } else if ("O".equals(tag) || "Object".equals(tag)) {
            value = ReportXMLUtils.readObject(reader);
        } else if ("Style".equals(tag)) {
            style = BaseXMLUtils.readFullStyle(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FloatElement");
        if (name != null) {
            writer.attr("name", name);
        }
        // Distances are written as FU and read back through FU.getInstance, so after a round trip
        // they are FU whatever unit they had.
        writer.startTAG("FloatElementAttr").attr("left", leftDistance.toFU()).attr("top", topDistance.toFU())
                .attr("width", width.toFU()).attr("height", height.toFU()).end();
        // The clipped-page distances are not written, so a read element uses the sheet's
        // distances.
        ReportXMLUtils.writeObject(writer, value);
        // Only a style that was set is written; a read element without one shows the default
        // style.
        if (style != null) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow: style, distances and hyperlinks are shared with the original, and
        // only an FCloneable value is copied.
        FloatElement fe = (FloatElement) super.clone();
        if (value instanceof FCloneable) {
            fe.value = ((FCloneable) value).clone();
        }
        return fe;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FloatElement)) {
            return false;
        }
        FloatElement o = (FloatElement) obj;
        // The style is compared through getStyle, so a null style equals the default style;
        // clipped distances and hyperlinks don't count.
        return ComparatorUtils.equals(name, o.name) && ComparatorUtils.equals(value, o.value)
                && ComparatorUtils.equals(getStyle(), o.getStyle()) && ComparatorUtils.equals(leftDistance, o.leftDistance)
                && ComparatorUtils.equals(topDistance, o.topDistance) && ComparatorUtils.equals(width, o.width)
                && ComparatorUtils.equals(height, o.height);
    }

    public int hashCode() {
        // Hashing by name alone agrees with equals, since equal elements always have equal names.
        return name == null ? 0 : name.hashCode();
    }
}

/*
 * Abstract hyperlink that, when clicked, makes the browser refresh another named chart with the
 * clicked point's parameters. Subclasses only decide whether that target is a cell chart or a
 * floating one. The target name is kept in XML as the realateValue attribute of a realateName
 * element.
 */
package com.fr.chart.web;

import com.fr.general.ComparatorUtils;
import com.fr.js.ChartHyperlink;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 图表的联动链接
 */
public abstract class ChartHyperRelateLink extends ChartHyperlink {
    private static final long serialVersionUID = -3703142761449130123L;

    /**
     * Name of the target chart, inserted verbatim into the generated script.
     */
    private String relateCCName;//关联的图表对象名称

    /**
     * 因为有两种关联，分别是关联的单元格，和浮动区域
     * 所以是单元格的时候返回true，否则返回False
     *
     * @return 是否是单元格Chart
     */
    public abstract boolean isRealtedCell();

    @Override
    public boolean isRealeted() {
        return true;
    }

    /**
     * 设置关联的图表名字
     *
     * @param relateCCName 图表名字
     */
    public void setRelateCCName(String relateCCName) {
        this.relateCCName = relateCCName;
    }

    /**
     * 返回关联的图表名字
     *
     * @return 图表名字
     */
    public String getRelateCCName() {
        return this.relateCCName;
    }

    @Override
    public String getChartOpCmd() {
        return "relate_chart";
    }

    /**
     * Builds a call such as FR.Chart.WebUtils.chart_Change_Parameter("Cells","c1","a=1") for a
     * cell target named c1 with parameter path a=1; a floating target gives "Float" as the first
     * argument.
     */
    @Override
    protected String actionJS(Repository repo) {
        StringBuffer sb = new StringBuffer();
        sb.append("FR.Chart.WebUtils.chart_Change_Parameter(");
        if (this.isRealtedCell()) {
            sb.append("\"Cells\",");
        } else {
            sb.append("\"Float\",");
        }

        sb.append("\"" + this.getRelateCCName() + "\",");
        sb.append("\"");
        try {
            // If createParaPath throws, nothing is appended and the third argument becomes an
            // empty string.
            sb.append(this.createParaPath(repo));
        } catch (Exception e) {
        }
        sb.append("\");");

        return sb.toString();

    }

    /**
     * 读取XML
     *
     * @param reader
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Reads the name from the realateValue attribute, with an empty string when the
            // attribute is absent.
            if ("realateName".equals(tagName)) {
                this.setRelateCCName(reader.getAttrAsString("realateValue", ""));
            } else if ("RelatedChart".equals(tagName)) {
                String relateName = reader.getAttrAsString("", null);
                if (relateName == null) {
                    relateName = reader.getAttrAsString("", null);
                }
                if (relateName != null) {
                    this.setRelateCCName(relateName);
                }
            }
        }
    }

    /**
     * 写入XML
     *
     * @param writer
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        // Written as a self-closed realateName element, so readXML's realateName branch reads it
        // back.
        writer.startTAG("realateName").attr("realateValue", relateCCName).end();
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        // Unlike ChartHyperPoplink, equality also requires the base-class comparison to succeed,
        // in addition to an equal target name.
        return o instanceof ChartHyperRelateLink && super.equals(o) &&
                ComparatorUtils.equals(((ChartHyperRelateLink) o).relateCCName, this.relateCCName);
    }
}

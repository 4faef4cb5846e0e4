/*
 * Hyperlink for a chart point that opens a pop-up showing another chart collection under a dialog
 * title. actionJS stores the link itself in ChartWebSource under the session and a per-instance
 * source ID, then renders a script template that carries that ID with the "pop_chart" command.
 * ChartPopIframeAction later looks the link up by that ID to draw the pop-up. readXML and writeXML
 * round-trip the title and the nested ChartCollection inside a PopChart element.
 */
package com.fr.chart.web;

import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.js.ChartHyperlink;
import com.fr.stable.core.UUID;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Chart当点时的弹出框链接
 */
public class ChartHyperPoplink extends ChartHyperlink {
    private static final long serialVersionUID = 8024209654350751479L;

    private String chartDigTitle = "";
    private BaseChartCollection cc;
    
    /**
     * Transient, so it is left out of Java serialization, and writeXML never writes it; each
     * constructed instance gets its own value.
     */
    private transient String ID;
    
    public  ChartHyperPoplink(){
        super();

        // A random UUID with hyphens replaced by underscores, so "1f2e-ab" would become "1f2e_ab";
        // actionJS puts a prefix in front of it to form the source ID.
        ID = UUID.randomUUID().toString().replaceAll("-", "_");
    }

    /**
     * 设置弹出框的标题
     *
     * @param chartDigTitle 标题
     */
    public void setChartDigTitle(String chartDigTitle) {
        this.chartDigTitle = chartDigTitle;
    }

    /**
     * 得到弹出框的标题
     *
     * @return 弹出框的标题
     */
    public String getChartDigTitle() {
        return this.chartDigTitle;
    }

    @Override
    public String getChartOpCmd() {
        return "pop_chart";
    }

    @Override
    public boolean isRealeted() {
        // Pop-up links report false here, whereas ChartHyperRelateLink reports true.
        return false;
    }

    public void setChartCollection(BaseChartCollection cc) {
        this.cc = cc;
    }

    public BaseChartCollection getChartCollection() {
        return cc;
    }

    @Override
    protected String actionJS(Repository repo) {
        Map valueMap = new HashMap();
        // The stored value is the link itself; ChartPopIframeAction reads it back from this map
        // under the same key.
        valueMap.put("ChartHyperlink_Value", this);
        String source_id = "ChartHyperlink__" + ID;
        // Stored per session, so the later lookup succeeds only with the same session ID that
        // rendered this script.
        ChartWebSource.putChartSource(repo.getSessionID(), source_id, valueMap);

        Map attrMap = new HashMap();
        attrMap.put("chartCMD", this.getChartOpCmd());
        attrMap.put("sourceID", source_id);
        try {
            // A failure here is logged, and the paraPath key is then left out of the template
            // parameters.
            attrMap.put("paraPath", this.createParaPath(repo));
        } catch (Exception e) {
            FRLogger.getLogger().error("Error in Pop Chart Para");
        }//防止createParaPath出问题
        attrMap.put("successFunction", this.getSuccessFunction(repo));

        try {
            // The template is read as GBK and its placeholders are filled from attrMap; on any
            // failure an empty script is returned.
            return TemplateUtils.renderParameter4Tpl(TemplateUtils.readTemplate2String("/com/fr/chart/web/chartHyperlinkJS.tpl",
                    "GBK"), attrMap);
        } catch (Exception e) {
            FRLogger.getLogger().error("Error in HyperlinkJS.");
            return "";
        }
    }

    private String getSuccessFunction(Repository repo) {
        // On the client, the server's JSON reply is passed to FR.showIframeDialog.
        return "success:function(popIframeJS){(FR).showIframeDialog(popIframeJS)}";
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
            // The title defaults to an empty string, and the chart collection is set only when a
            // nested ChartCollection element is present, so a PopChart without one leaves cc
            // unchanged.
            if (tagName.equals("PopChart")) {
                String title = reader.getAttrAsString("title", "");
                this.setChartDigTitle(title);

                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("ChartCollection".equals(tagName)) {
                                ChartHyperPoplink.this.setChartCollection((ChartCollection) reader.readXMLObject(new ChartCollection()));
                            }
                        }
                    }
                });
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
        writer.startTAG("PopChart").attr("title", this.getChartDigTitle());
        // Left out when no collection is set, which matches readXML leaving cc untouched in that
        // case.
        if (this.getChartCollection() != null) {
            writer.startTAG("ChartCollection");
            this.getChartCollection().writeXML(writer);
            writer.end();
        }
        // Closes PopChart, then JavaScript.
        writer.end();
        writer.end();
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the title and the chart collection; the random ID and the
        // base-class fields are not compared.
        return o instanceof ChartHyperPoplink
                && ComparatorUtils.equals(((ChartHyperPoplink) o).getChartDigTitle(), getChartDigTitle())
                && ComparatorUtils.equals(((ChartHyperPoplink) o).getChartCollection(), getChartCollection());
    }
}

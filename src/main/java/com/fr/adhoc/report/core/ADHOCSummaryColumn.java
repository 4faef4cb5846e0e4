/*
 * A summary column that stores a summary-function key and, optionally, week, month or year summary
 * column names, saved to JSON and XML. getFunction maps the key to a DataFunction through a
 * per-instance map that is filled on first use. getFunctionName maps it to a localized label
 * through a static map shared by all instances. clone gives the copy an empty function map, which
 * is filled again on its first getFunction call.
 */
package com.fr.adhoc.report.core;

import com.fr.base.BrowserI18N;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.action2.EmbedResourceHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 汇总字段
 */
public class ADHOCSummaryColumn extends SimpleADHOCColumn {
    private String weeklySummaryColumn;
    private String monthlySummaryColumn;
    private String yearlySummaryColumn;
    /**
     * Must match a key of funMap; getFunction returns null for any other key or when this is null.
     */
    private String function;// 汇总函数的键，例如 sum、ave、max、min、count
    /**
     * Per instance, so repeated getFunction calls on one column return the same DataFunction
     * object, and separate columns never share one.
     */
    private Map funMap = new HashMap();
    /**
     * Static and filled once with the locale current at that moment, so later locale changes do
     * not change the labels.
     */
    private static Map funNameMap = new HashMap();


    /**
     * The size check makes repeated calls keep the existing entries. The three period keys all map
     * to summing.
     */
    public void initMap() {
        if (funMap.size() < 1) {
            funMap.put("sum", new SumFunction());
            funMap.put("ave", new AverageFunction());
            funMap.put("max", new MaxFunction());
            funMap.put("min", new MinFunction());
            funMap.put("count", new CountFunction());
            funMap.put("weeksummary", new SumFunction());
            funMap.put("monthsummary", new SumFunction());
            funMap.put("yearsummary", new SumFunction());
        }

    }

    /**
     * Only the five basic keys get labels, so getFunctionName returns null for the three period
     * keys.
     */
    private void initNameMap() {
        if (funNameMap.size() < 1) {
            funNameMap.put("sum", BrowserI18N.getLocText("DataFunction-Sum", EmbedResourceHandler.currentLocale));
            funNameMap.put("ave", BrowserI18N.getLocText("DataFunction-Average", EmbedResourceHandler.currentLocale));
            funNameMap.put("max", BrowserI18N.getLocText("DataFunction-Max", EmbedResourceHandler.currentLocale));
            funNameMap.put("min", BrowserI18N.getLocText("DataFunction-Min", EmbedResourceHandler.currentLocale));
            funNameMap.put("count", BrowserI18N.getLocText("DataFunction-Count", EmbedResourceHandler.currentLocale));
        }
    }

    public DataFunction getFunction() {

        if (funMap.size() < 1)
            initMap();
        return (DataFunction) funMap.get(this.getFunctionString());
    }

    public String getFunctionName() {
        if (funNameMap.size() < 1)
            initNameMap();
        return (String) funNameMap.get(this.getFunctionString());
    }

    public void setWeeklySummaryColumn(String weeklySummaryColumn) {
        this.weeklySummaryColumn = weeklySummaryColumn;
    }

    public void setMonthlySummaryColumn(String monthlySummaryColumn) {
        this.monthlySummaryColumn = monthlySummaryColumn;
    }

    public void setYearlySummaryColumn(String yearlySummaryColumn) {
        this.yearlySummaryColumn = yearlySummaryColumn;
    }

    public String getFunctionString() {
        return function;
    }

    /**
     * 设置function
     *
     * @param function
     */
    public void setFunction(String function) {
        this.function = function;
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        // Only one period is written, in the order weekly, then monthly, then yearly. A column
        // with several periods set keeps just the first through a JSON round trip, whereas
        // writeXML writes every non-null one.
        if (this.weeklySummaryColumn != null)
            jo.put("weeksummary", this.weeklySummaryColumn);
        else if (this.monthlySummaryColumn != null)
            jo.put("monthsummary", this.monthlySummaryColumn);
        else if (this.yearlySummaryColumn != null)
            jo.put("yearsummary", this.yearlySummaryColumn);
        if (this.function != null)
            jo.put("funname", this.function);
        return jo;

    }

    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // "funname" is read without a has check, even though createJSON omits it when function is
        // null.
        this.setFunction(jo.getString("funname"));
        if (jo.has("weeksummary"))
            this.setWeeklySummaryColumn(jo.getString("weeksummary"));
        if (jo.has("monthsummary"))
            this.setMonthlySummaryColumn(jo.getString("monthsummary"));
        if (jo.has("yearsummary"))
            this.setYearlySummaryColumn(jo.getString("yearsummary"));
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        ADHOCSummaryColumn clone = (ADHOCSummaryColumn) super.clone();
        // Without a new map the copy would share the original's DataFunction objects.
        clone.funMap = new HashMap(); //一个不能持久的中间类
        return clone;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each call handles one child node; the tags WSC, MSC, YSC and FUNC match those written by
        // writeXML, and other tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("WSC".equals(tagName)) {
                this.weeklySummaryColumn = reader.getElementValue();
            } else if ("MSC".equals(tagName)) {
                this.monthlySummaryColumn = reader.getElementValue();
            } else if ("YSC".equals(tagName)) {
                this.yearlySummaryColumn = reader.getElementValue();
            } else if ("FUNC".equals(tagName)) {
                this.function = reader.getElementValue();
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (weeklySummaryColumn != null) {
            writer.startTAG("WSC").textNode(weeklySummaryColumn).end();
        }
        if (monthlySummaryColumn != null) {
            writer.startTAG("MSC").textNode(monthlySummaryColumn).end();
        }
        if (yearlySummaryColumn != null) {
            writer.startTAG("YSC").textNode(yearlySummaryColumn).end();
        }
        if (function != null) {
            writer.startTAG("FUNC").textNode(function).end();
        }
    }
}

package com.fr.js;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * A chart's hyperlink that drives a chart in the page: pops one up (pop_chart) or makes a related
 * one refresh with the clicked point's parameters. The parameters go along as a JSON path.
 */
public abstract class ChartHyperlink implements JavaScript, XMLable {
    private static final long serialVersionUID = 1L;

    /**
     * These defaults are the same ones readXML uses when the attributes are absent.
     */
    private int width = 500;
    private int height = 270;
    private Parameter[] parameters = new Parameter[0];

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setParameters(Parameter[] parameters) {
        // Null becomes an empty array, so the length loops below never need a null check.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    /**
     * Whether the link drives another chart of the page (rather than opening its own).
     */
    public abstract boolean isRealeted();

    /**
     * The chartrelate command the link's request asks for.
     */
    public abstract String getChartOpCmd();

    /**
     * The script the click runs.
     */
    protected abstract String actionJS(Repository repo);

    public String createJS(Repository repo) {
        return actionJS(repo);
    }

    /**
     * The parameters with their values (formulas worked out with the page's calculator) as a JSON
     * object text.
     */
    public String createParaPath(Repository repo) throws Exception {
        JSONObject jo = new JSONObject();
        // With no repository, or a calculator that isn't a Calculator, formulas are worked out by
        // a new calculator.
        CalculatorProvider cp = repo == null ? null : repo.getCalculator();
        Calculator calculator = cp instanceof Calculator ? (Calculator) cp : Calculator.createCalculator();
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof Formula) {
                value = calculator.eval((Formula) value);
            }
            jo.put(parameters[i].getName(), value);
        }
        // Double quotes are escaped so the text can sit inside a double-quoted script string:
        // {"a":1} becomes {\"a\":1}.
        return jo.toString().replace("\"", "\\\"");
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ChartHyperAttr".equals(tag)) {
            width = reader.getAttrAsInt("width", 500);
            height = reader.getAttrAsInt("height", 270);
        } else if ("Parameters".equals(tag)) {
            setParameters(BaseXMLUtils.readParameters(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ChartHyperAttr").attr("width", width).attr("height", height).end();
        // The Parameters element is written only when there are parameters. Reading a link without
        // it keeps the empty array.
        if (parameters.length > 0) {
            BaseXMLUtils.writeParameters(writer, parameters);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ChartHyperlink cloned = (ChartHyperlink) super.clone();
        // The array is copied so the clones don't share it. The Parameter objects in it are still
        // shared.
        cloned.parameters = parameters.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ChartHyperlink && ((ChartHyperlink) o).width == width && ((ChartHyperlink) o).height == height
                && ComparatorUtils.equals(Arrays.asList(((ChartHyperlink) o).parameters), Arrays.asList(parameters));
    }

    public int hashCode() {
        // Parameters are left out of the hash. Equal links have equal width and height, so the
        // hash stays consistent with equals.
        return width * 31 + height;
    }
}

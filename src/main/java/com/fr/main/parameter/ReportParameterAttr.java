package com.fr.main.parameter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The parameters of a book and how their window shows: shown or not, and whether the report waits
 * for the user to ask for it.
 */
public class ReportParameterAttr implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean showWindow = true;
    private boolean delayPlaying = true;
    private String windowTitle;
    // 0 a window of its own (with a title), 1 embedded above the report
    private int windowPosition = 1;
    // 0 left, 1 centre, 2 right
    private int align = 0;
    private Background background;
    private Parameter[] parameters = new Parameter[0];
    private ParameterUI parameterUI;

    public boolean isShowWindow() {
        return showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public void setDelayPlaying(boolean delayPlaying) {
        this.delayPlaying = delayPlaying;
    }

    public String getParameterWindowTitle() {
        return windowTitle;
    }

    public void setParameterWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
    }

    /**
     * Where the pane shows: 0 in a window of its own, 1 above the report.
     */
    public int getWindowPosition() {
        return windowPosition;
    }

    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }

    /**
     * How the pane is aligned above the report: 0 left, 1 centre, 2 right.
     */
    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        // Null becomes an empty array, so parameters is never null; clone, equals and hashCode
        // rely on that.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    /**
     * The parameter pane shown above the report; null when the book has none.
     */
    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setParameterUI(ParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public void readXML(XMLableReader reader) {
        // The ParameterUI child is handled before anything else; whatever it holds that isn't a
        // ParameterUI leaves the field null.
        if (reader.isChildNode() && "ParameterUI".equals(reader.getTagName())) {
            XMLable ui = GeneralXMLTools.readXMLable(reader);
            parameterUI = ui instanceof ParameterUI ? (ParameterUI) ui : null;
            return;
        }
        if (reader.isAttr()) {
            // The defaults match the fields' initial values, so a missing attribute gives the same
            // value as a new object.
            showWindow = reader.getAttrAsBoolean("showWindow", true);
            delayPlaying = reader.getAttrAsBoolean("delayPlaying", true);
            windowTitle = reader.getAttrAsString("windowTitle", null);
            windowPosition = reader.getAttrAsInt("windowPosition", 1);
            align = reader.getAttrAsInt("align", 0);
        } else if ("Background".equals(reader.getTagName())) {
            background = BaseXMLUtils.readBackground(reader);
        } else if ("Parameters".equals(reader.getTagName())) {
            setParameters(BaseXMLUtils.readParameters(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportParameterAttr").attr("showWindow", showWindow).attr("delayPlaying", delayPlaying);
        // Left out when null; reading then gives null back through its default.
        if (windowTitle != null) {
            writer.attr("windowTitle", windowTitle);
        }
        writer.attr("windowPosition", windowPosition).attr("align", align);
        BaseXMLUtils.writeBackground(writer, background);
        BaseXMLUtils.writeParameters(writer, parameters);
        // False for null, so a book with no pane writes no ParameterUI element.
        if (parameterUI instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) parameterUI, "ParameterUI");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportParameterAttr a = (ReportParameterAttr) super.clone();
        // Parameters are cloned one by one; background and parameterUI stay shared with the
        // original.
        a.parameters = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            a.parameters[i] = (Parameter) parameters[i].clone();
        }
        return a;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportParameterAttr && showWindow == ((ReportParameterAttr) obj).showWindow
                && delayPlaying == ((ReportParameterAttr) obj).delayPlaying
                && ComparatorUtils.equals(windowTitle, ((ReportParameterAttr) obj).windowTitle)
                && windowPosition == ((ReportParameterAttr) obj).windowPosition && align == ((ReportParameterAttr) obj).align
                && ComparatorUtils.equals(background, ((ReportParameterAttr) obj).background)
                && Arrays.equals(parameters, ((ReportParameterAttr) obj).parameters)
                && ComparatorUtils.equals(parameterUI, ((ReportParameterAttr) obj).parameterUI);
    }

    public int hashCode() {
        // Only the length, which equal objects always share because equals compares the arrays.
        return parameters.length;
    }
}

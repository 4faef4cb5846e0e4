package com.fr.report.web;

import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.button.Email;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.PageSetup;
import com.fr.report.web.button.Print;
import com.fr.report.web.button.PrintPreview;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.Submit;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A toolbar and where the page shows it (at the top or the bottom).
 */
public class ToolBarManager implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only BOTTOM is treated specially. Every other value, known or not, acts as the top.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;

    /**
     * The constructor and setter accept null; JSON, XML and clone then skip the toolbar.
     */
    private ToolBar toolBar = new ToolBar();
    private int position = TOP;

    public ToolBarManager() {
    }

    public ToolBarManager(ToolBar toolBar, int position) {
        this.toolBar = toolBar;
        this.position = position;
    }

    /**
     * The page view's toolbar: the page buttons, export (PDF, Excel, Word), print, print preview, e-mail and
     * page setup.
     */
    public static ToolBarManager createDefaultToolBar() {
        // The array order is the left-to-right order of the buttons. A new instance is built on
        // every call, so callers may change it freely.
        return new ToolBarManager(new ToolBar(new Widget[]{new First(), new Previous(), new PageNavi(), new Next(), new Last(),
                new Export("PDF"), new Export("Excel"), new Export("Word"), new Print(), new PrintPreview(), new Email(),
                new PageSetup()}), TOP);
    }

    /**
     * The write view's toolbar: submit.
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        return new ToolBarManager(new ToolBar(new Widget[]{new Submit()}), TOP);
    }

    /**
     * The analysis view's toolbar: the page view's.
     */
    public static ToolBarManager createDefaultViewToolBar() {
        // Returns a separate instance, so changing the analysis toolbar never alters a page
        // toolbar.
        return createDefaultToolBar();
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * {position: "top"|"bottom", toolbar: the toolbar's config}.
     */
    public JSONObject toJSONConfig(Repository repo, Calculator calculator) {
        JSONObject jo = new JSONObject();
        try {
            // Any position other than BOTTOM, including unexpected values, is sent as "top".
            jo.put("position", position == BOTTOM ? "bottom" : "top");
            if (toolBar != null) {
                jo.put("toolbar", toolBar.createJSONConfig(repo, calculator));
            }
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing position attribute leaves TOP.
            position = reader.getAttrAsInt("position", TOP);
        } else if ("ToolBar".equals(reader.getTagName())) {
            // A fresh toolbar for each ToolBar element, so reading never merges into buttons
            // already held.
            toolBar = new ToolBar();
            reader.readXMLObject(toolBar);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ToolBarManager").attr("position", position);
        if (toolBar != null) {
            writer.startTAG("ToolBar");
            toolBar.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBarManager m = (ToolBarManager) super.clone();
        if (toolBar != null) {
            // The toolbar is cloned too, so editing the copy's buttons leaves this manager's
            // intact.
            m.toolBar = (ToolBar) toolBar.clone();
        }
        return m;
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBarManager && position == ((ToolBarManager) obj).position
                && ComparatorUtils.equals(toolBar, ((ToolBarManager) obj).toolBar);
    }

    public int hashCode() {
        // Built from position only. Equal managers share a position, so this agrees with equals.
        return position;
    }
}

package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button of a toolbar: its text, its icon and the script run on a click.
 */
public class ToolBarButton extends Widget {

    private static final long serialVersionUID = 1L;

    private String text;
    private String iconName;

    public ToolBarButton() {
    }

    public ToolBarButton(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    public String getXType() {
        return "button";
    }

    public boolean isEditor() {
        return false;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * The script a click runs; null for a button the page handles by its type.
     */
    public JavaScriptImpl clickAction(Repository repo) {
        // The base button has no script, so no handler is sent. Subclasses return one.
        return null;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        if (text != null) {
            jo.put("text", text);
        }
        if (iconName != null) {
            // The icon name is sent under the key iconCls.
            jo.put("iconCls", iconName);
        }
        JavaScriptImpl action = clickAction(repository);
        if (action != null) {
            // The script becomes a function body sent as a string. For example, "a();" becomes
            // "function(){a();}".
            jo.put("handler", "function(){" + action.createJS(repository) + "}");
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Button".equals(reader.getTagName())) {
            // Missing attributes keep the current values.
            text = reader.getAttrAsString("text", text);
            iconName = reader.getAttrAsString("icon", iconName);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The Button element is always written, even with no attributes. Reading it back then
        // keeps text and icon unchanged.
        writer.startTAG("Button");
        if (text != null) {
            writer.attr("text", text);
        }
        if (iconName != null) {
            writer.attr("icon", iconName);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBarButton && super.equals(obj) && ComparatorUtils.equals(text, ((ToolBarButton) obj).text)
                && ComparatorUtils.equals(iconName, ((ToolBarButton) obj).iconName);
    }

    /**
     * Only the parent's fields feed the hash.
     */
    public int hashCode() {
        return super.hashCode();
    }
}

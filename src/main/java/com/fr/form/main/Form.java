package com.fr.form.main;

import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.base.io.XMLReadHelper;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A form (.frm): widgets in order and the data sets they use. The file is &lt;Form&gt; holding a
 * TableDataMap and a &lt;Widget class=""&gt; element per widget.
 */
public class Form extends IOFile {

    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "Form";

    private List<Widget> widgets = new ArrayList<Widget>();

    public Form() {
    }

    public void addWidget(Widget widget) {
        // Null widgets are dropped.
        if (widget != null) {
            widgets.add(widget);
        }
    }

    public int getWidgetCount() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return widgets.get(index);
    }

    /**
     * The widget of the name (in any case); null when the form has none.
     */
    public Widget getWidgetByName(String name) {
        // A null name matches nothing.
        if (name == null) {
            return null;
        }
        for (Widget w : widgets) {
            // If names differ only in case, the earliest widget in form order wins. A widget with
            // a null name is never matched.
            if (name.equalsIgnoreCase(w.getWidgetName())) {
                return w;
            }
        }
        return null;
    }

    /**
     * The form for the browser: {type: "form", items: [each widget's config]}.
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", "form");
        JSONArray items = new JSONArray();
        for (Widget w : widgets) {
            // There is one item per widget, in form order.
            items.put(w.createJSONConfig(repository, calculator));
        }
        jo.put("items", items);
        return jo;
    }

    public void readStream(InputStream in) throws Exception {
        // The input is decoded first, then parsed as UTF-8. A null reader is taken to mean empty
        // input.
        XMLableReader reader = XMLReadHelper.createXMLableReader(XMLEncryptUtils.decodeInputStream(in), "UTF-8");
        if (reader == null) {
            throw new IllegalArgumentException("empty form");
        }
        // Any root other than <Form> is rejected before this form is changed.
        if (!XML_TAG.equals(reader.getTagName())) {
            throw new IllegalArgumentException("not a form: root element is " + reader.getTagName());
        }
        // The version is recorded before any child element is read.
        this.xmlVersion = reader.getXMLVersion();
        reader.readXMLObject(this);
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled; attributes on the root are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("TableDataMap".equals(tag)) {
            super.readXML(reader);
        } else if (Widget.XML_TAG.equals(tag)) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Widget) {
                // An element whose class isn't a Widget is dropped. Unknown child tags are
                // ignored.
                addWidget((Widget) x);
            }
        } else if ("DesignerVersion".equals(tag) || "PreviewType".equals(tag)) {
            readExtra(reader);
        }
    }

    protected String openTag() {
        return XML_TAG;
    }

    protected void mainContent(XMLPrintWriter writer) {
        Iterator it = getTableDataNameIterator();
        // The TableDataMap is written only when there is at least one data set, and always before
        // the widgets.
        if (it.hasNext()) {
            writer.startTAG("TableDataMap");
            while (it.hasNext()) {
                String name = (String) it.next();
                DataCoreXmlUtils.writeXMLTableData(writer, getTableData(name), name);
            }
            writer.end();
        }
        for (Widget w : widgets) {
            GeneralXMLTools.writeXMLable(writer, w, Widget.XML_TAG);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Form f = (Form) super.clone();
        f.widgets = new ArrayList<Widget>();
        // Each widget is cloned, so edits to the copy don't reach the original.
        for (Widget w : widgets) {
            f.widgets.add((Widget) w.clone());
        }
        return f;
    }
}

package com.fr.chart.chartglyph;

import com.fr.chart.base.DataSeriesCondition;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A named condition (on series index, category, value ...) and the attributes it gives to the
 * series or points it matches. The default attribute of a collection has no condition.
 */
public class ConditionAttr implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ConditionAttr";

    private String name;
    private Condition condition;
    /**
     * Holds at most one attribute of each exact class when filled through addDataSeriesCondition.
     */
    private List<DataSeriesCondition> attrs = new ArrayList<DataSeriesCondition>();

    public ConditionAttr() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * Adds the attribute; one of the same kind already here is replaced.
     */
    public void addDataSeriesCondition(DataSeriesCondition attr) {
        if (attr == null) {
            return;
        }
        for (int i = 0; i < attrs.size(); i++) {
            // Matches on the exact class, so a subclass's attribute is kept beside its
            // superclass's attribute.
            if (attrs.get(i).getClass() == attr.getClass()) {
                attrs.set(i, attr);
                return;
            }
        }
        attrs.add(attr);
    }

    /**
     * The attribute of the class kept here, or null.
     */
    public DataSeriesCondition getExisted(Class clazz) {
        // isInstance also accepts subclasses; the first one in list order is returned.
        for (int i = 0; i < attrs.size(); i++) {
            if (clazz.isInstance(attrs.get(i))) {
                return attrs.get(i);
            }
        }
        return null;
    }

    public void removeDataSeriesCondition(Class clazz) {
        // Goes backwards so that a removal does not skip the next element. Subclass attributes are
        // removed too.
        for (int i = attrs.size() - 1; i >= 0; i--) {
            if (clazz.isInstance(attrs.get(i))) {
                attrs.remove(i);
            }
        }
    }

    public int getDataSeriesConditionCount() {
        return attrs.size();
    }

    public DataSeriesCondition getDataSeriesCondition(int index) {
        return attrs.get(index);
    }

    public void clearDataSeriesCondition() {
        attrs.clear();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("AttrList".equals(tag)) {
            // A read AttrList replaces the attributes held.
            attrs.clear();
            reader.readXMLObject(child -> {
                if (child.isChildNode() && "Attr".equals(child.getTagName())) {
                    // An Attr with a missing or unknown class, or one that is no attribute class,
                    // is skipped.
                    DataSeriesCondition attr = createAttr(child.getAttrAsString("class", null));
                    if (attr != null) {
                        // the attribute's own element inside the Attr element
                        child.readXMLObject(grand -> {
                            // Only the child named by the attribute's own condition type is read.
                            // An attribute with no such child is still added, with its defaults.
                            if (grand.isChildNode() && attr.getConditionType().equals(grand.getTagName())) {
                                grand.readXMLObject(attr);
                            }
                        });
                        attrs.add(attr);
                    }
                }
            });
        } else if ("Condition".equals(tag)) {
            XMLable c = GeneralXMLTools.readXMLable(reader);
            if (c instanceof Condition) {
                condition = (Condition) c;
            }
        } else if ("Attr".equals(tag)) {
            name = reader.getAttrAsString("name", null);
            readOwnAttr(reader);
        }
    }

    /**
     * A new attribute of the class named; null for a name that is no attribute class.
     */
    private static DataSeriesCondition createAttr(String className) {
        if (className == null) {
            return null;
        }
        try {
            // The class is not initialised before it is checked to be an attribute class. It needs
            // a no-argument constructor; any failure gives null.
            Class<?> c = Class.forName(className.trim(), false, ConditionAttr.class.getClassLoader());
            if (!DataSeriesCondition.class.isAssignableFrom(c)) {
                return null;
            }
            return (DataSeriesCondition) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Subclasses read their own attributes from the Attr element.
     */
    protected void readOwnAttr(XMLableReader reader) {
    }

    protected void writeOwnAttr(XMLPrintWriter writer) {
    }

    /**
     * Written as Attr, AttrList, then Condition. readXML handles each element on its own, whatever
     * its place.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr");
        if (name != null) {
            writer.attr("name", name);
        }
        writeOwnAttr(writer);
        writer.end();
        writer.startTAG("AttrList");
        for (int i = 0; i < attrs.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, attrs.get(i), "Attr");
        }
        writer.end();
        if (condition != null) {
            GeneralXMLTools.writeXMLable(writer, condition, "Condition");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A deep copy: the attribute list and the condition are cloned, so edits to the clone do
        // not reach this one.
        ConditionAttr cloned = (ConditionAttr) super.clone();
        cloned.attrs = new ArrayList<DataSeriesCondition>();
        for (int i = 0; i < attrs.size(); i++) {
            cloned.attrs.add((DataSeriesCondition) attrs.get(i).clone());
        }
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // The attributes are compared as lists, so the same attributes in another order make the
        // objects unequal.
        return o instanceof ConditionAttr && ComparatorUtils.equals(((ConditionAttr) o).name, name)
                && ComparatorUtils.equals(((ConditionAttr) o).condition, condition)
                && ComparatorUtils.equals(((ConditionAttr) o).attrs, attrs);
    }
}

package com.fr.report.cell.cellattr.core.group;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the rows of a data column into named groups, each given by a condition on the value
 * (a number range, a date range, a list of strings ...). A row goes to the first group whose
 * condition it meets; groups that get no row are left out. Rows of no group are dropped, put
 * together in one group under a name, or grouped by their own values, as the other mode says.
 */
public class CustomGrouper extends FunctionGrouper {

    private static final long serialVersionUID = 1L;

    // what happens to the rows that meet no group's condition
    public static final int OTHER_DISCARD = 0;
    public static final int OTHER_TOGETHER = 1;
    public static final int OTHER_KEEP = 2;

    /** One named group and its condition. */
    public static class ConditionGroup implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        private String name;
        private Condition condition;

        public ConditionGroup(String name, Condition condition) {
            this.name = name;
            this.condition = condition;
        }

        public String getName() {
            return name;
        }

        public Condition getCondition() {
            return condition;
        }
    }

    private List<ConditionGroup> groups = new ArrayList<ConditionGroup>();
    private int otherMode = OTHER_KEEP;
    private String otherName;

    public CustomGrouper() {
        super(CUSTOM_MODE);
    }

    public void addConditionGroup(String name, Condition condition) {
        groups.add(new ConditionGroup(name, condition));
    }

    public int getConditionGroupCount() {
        return groups.size();
    }

    public ConditionGroup getConditionGroup(int index) {
        return groups.get(index);
    }

    public int getOtherMode() {
        return otherMode;
    }

    public void setOtherMode(int otherMode) {
        this.otherMode = otherMode;
    }

    public String getOtherName() {
        return otherName;
    }

    /**
     * The name of the group that holds the rows of no group (OTHER_TOGETHER).
     */
    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public Group[] group(DataModel dm, int columnIndex, int[] rows, Calculator calculator) {
        rows = rowsOf(dm, rows);
        if (calculator == null) {
            calculator = Calculator.createCalculator();
        }
        List<List<Integer>> hits = new ArrayList<List<Integer>>();
        for (int i = 0; i < groups.size(); i++) {
            hits.add(new ArrayList<Integer>());
        }
        List<Integer> others = new ArrayList<Integer>();
        for (int i = 0; i < rows.length; i++) {
            Object v = valueAt(dm, rows[i], columnIndex);
            int found = -1;
            for (int g = 0; g < groups.size() && found < 0; g++) {
                Condition c = groups.get(g).getCondition();
                if (c == null || c.eval(v, calculator)) {
                    found = g;
                }
            }
            (found < 0 ? others : hits.get(found)).add(Integer.valueOf(rows[i]));
        }
        List<Group> result = new ArrayList<Group>();
        for (int g = 0; g < groups.size(); g++) {
            if (!hits.get(g).isEmpty()) {
                result.add(new Group(groups.get(g).getName(), toArray(hits.get(g))));
            }
        }
        if (!others.isEmpty()) {
            if (otherMode == OTHER_TOGETHER) {
                result.add(new Group(otherName, toArray(others)));
            } else if (otherMode == OTHER_KEEP) {
                // the rest keep their own values, all rows of a value in one group
                Map<Object, List<Integer>> map = new LinkedHashMap<Object, List<Integer>>();
                for (Integer r : others) {
                    Object v = valueAt(dm, r.intValue(), columnIndex);
                    List<Integer> list = map.get(v);
                    if (list == null) {
                        list = new ArrayList<Integer>();
                        map.put(v, list);
                    }
                    list.add(r);
                }
                for (Map.Entry<Object, List<Integer>> e : map.entrySet()) {
                    result.add(new Group(e.getKey(), toArray(e.getValue())));
                }
            }
        }
        return result.toArray(new Group[result.size()]);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "OtherAttr".equals(reader.getTagName())) {
            this.otherMode = reader.getAttrAsInt("otherMode", OTHER_KEEP);
            this.otherName = reader.getAttrAsString("otherName", null);
        } else if (reader.isChildNode() && "ConditionGroup".equals(reader.getTagName())) {
            final String name = reader.getAttrAsString("name", null);
            final Condition[] condition = new Condition[1];
            reader.readXMLObject(child -> {
                if (child.isChildNode() && "Condition".equals(child.getTagName())) {
                    condition[0] = DataCoreXmlUtils.readXMLCondition(child);
                }
            });
            addConditionGroup(name, condition[0]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("OtherAttr").attr("otherMode", otherMode);
        if (otherName != null) {
            writer.attr("otherName", otherName);
        }
        writer.end();
        for (int i = 0; i < groups.size(); i++) {
            writer.startTAG("ConditionGroup");
            if (groups.get(i).getName() != null) {
                writer.attr("name", groups.get(i).getName());
            }
            DataCoreXmlUtils.writeXMLCondition(writer, groups.get(i).getCondition());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomGrouper cloned = (CustomGrouper) super.clone();
        cloned.groups = new ArrayList<ConditionGroup>(groups);
        return cloned;
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ((CustomGrouper) obj).groups.equals(groups)
                && ((CustomGrouper) obj).otherMode == otherMode;
    }

    public int hashCode() {
        return groups.size() * 31 + otherMode;
    }
}

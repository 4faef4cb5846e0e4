package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Fine-grained privilege of one element: the roles it is hidden from; subclasses add their own
 * role sets through readSonXMl/writeSonXMl. Written as a PrivilegeControl element.
 */
public abstract class AbstractPrivilegeControl implements XMLable {

    private static final String XML_TAG = "PrivilegeControl";
    private static final String INVISIBLE_TAG = "PrivilegeInvisibleRole";
    private static final String INVISIBLE_ATTR = "privilegeInvisibleRole";
    // 旧格式: 元素上以逗号分隔的角色
    private static final String INVISIBLE_ATTR_705 = "privilegeInvisibleSet";

    protected HashSet<String> privilegeInvisibleSet = new HashSet<String>();

    public boolean checkInvisible(String role) {
        return privilegeInvisibleSet.contains(role);
    }

    /**
     * True when any of the roles is hidden from.
     */
    public boolean checkInvisible(String[] roles) {
        for (int i = 0; i < roles.length; i++) {
            if (privilegeInvisibleSet.contains(roles[i])) {
                return true;
            }
        }
        return false;
    }

    public void addInvisibleRole(String role) {
        privilegeInvisibleSet.add(role);
    }

    public void removeInvisibleRole(String role) {
        privilegeInvisibleSet.remove(role);
    }

    /**
     * Reads a subclass's own roles; tag is empty for the element itself (old comma form).
     */
    protected abstract void readSonXMl(XMLableReader reader, String tag);

    /**
     * Writes a subclass's own roles as child elements.
     */
    protected abstract void writeSonXMl(XMLPrintWriter writer);

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String roles = reader.getAttrAsString(INVISIBLE_ATTR_705, "");
            String[] names = StringUtils.isEmpty(roles) ? new String[0] : roles.split(",");
            for (int i = 0; i < names.length; i++) {
                if (StringUtils.isNotEmpty(names[i])) {
                    addInvisibleRole(names[i]);
                }
            }
            readSonXMl(reader, StringUtils.EMPTY);
        } else {
            String tag = reader.getTagName();
            if (ComparatorUtils.equals(INVISIBLE_TAG, tag)) {
                addInvisibleRole(reader.getAttrAsString(INVISIBLE_ATTR, ""));
            } else {
                readSonXMl(reader, tag);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        Iterator<String> it = privilegeInvisibleSet.iterator();
        while (it.hasNext()) {
            writer.startTAG(INVISIBLE_TAG).attr(INVISIBLE_ATTR, it.next()).end();
        }
        writeSonXMl(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractPrivilegeControl clone = (AbstractPrivilegeControl) super.clone();
        clone.privilegeInvisibleSet = StableUtils.cloneHashSet(privilegeInvisibleSet);
        return clone;
    }
}

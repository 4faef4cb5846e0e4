/*
 * Records the roles for which a widget is unusable, next to the invisible-role set inherited from
 * AbstractPrivilegeControl. Roles are added, removed and checked one at a time, or checked as a
 * group, and getAllEditedRoles merges both sets. The readSonXMl and writeSonXMl hooks load and
 * save the unusable set. Writing emits one PrivilegeUnusableRole tag per role. Reading accepts
 * that tag, or a comma-separated attribute when no tag is given.
 */
package com.fr.privilege.finegrain;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Widget 模块的细粒度权限控制器。直接编辑的是控件的不可用权限。
 */

public class WidgetPrivilegeControl extends AbstractPrivilegeControl {

	private static final String UNUSABLE_TAG = "PrivilegeUnusableRole";
    private static final String UNUSABLE_ATTR = "privilegeUnusableRole";
    /**
     * Attribute name of the comma-separated form, read only when no tag is present.
     */
    private static final String UNUSABLE_ATTR_705 = "privilegeUnusableSet";

    protected HashSet<String> privilegeUnusableSet  = new HashSet<String>();

    private void setPrivilegeUnusableSet(HashSet<String> unusableSet) {
        this.privilegeUnusableSet = unusableSet;
    }

    public boolean checkUnusable(String role){
        return privilegeUnusableSet.contains(role);
    }

    /**
     * Returns true as soon as one given role is unusable; an empty array gives false.
     */
    public boolean checkUnusable(String[] roles){
        int len = roles.length;
        for(int i = 0 ; i< len ;i++){
            if(privilegeUnusableSet.contains(roles[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * The set removes duplicates between the two sets, so invisible {a, b} and unusable {b, c}
     * give three roles, in HashSet order.
     */
    public String[] getAllEditedRoles(){
        HashSet<String> roleSet = new HashSet<String>();
        roleSet.addAll(privilegeInvisibleSet);
        roleSet.addAll(privilegeUnusableSet);
        ArrayList<String> roleList = new ArrayList<String>(roleSet);
        return (String[])roleList.toArray(new String[roleSet.size()]);

    }

    public void removeUnusableRole(String role){
          privilegeUnusableSet.remove(role);
    }

    public void addUnusableRole(String role){
        privilegeUnusableSet.add(role);
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetPrivilegeControl clone = (WidgetPrivilegeControl)super.clone();
        clone.setPrivilegeUnusableSet(StableUtils.cloneHashSet(privilegeUnusableSet));
        return clone;
    }

    protected void readSonXMl(XMLableReader reader, String tag) {
        // 无标签时读取旧格式中以逗号分隔的角色属性
    	if (StringUtils.isEmpty(tag)) {
            // Empty pieces are skipped, so "r1,,r2" splits into r1, "" and r2 and adds only r1 and
            // r2; an empty attribute adds nothing.
            String privilegeUnusableSet = reader.getAttrAsString(UNUSABLE_ATTR_705, "");
            String[] pus = StringUtils.isEmpty(privilegeUnusableSet)? new String[0]: privilegeUnusableSet.split(",");
            int length = pus.length;
            for (int j = 0; j < length; j++) {
                if (StringUtils.isNotEmpty(pus[j])) {
                    addUnusableRole(pus[j]);
                }
            }
        } else if (ComparatorUtils.equals(UNUSABLE_TAG, tag)) {
            // Each PrivilegeUnusableRole tag adds one role from its attribute, with "" passed to
            // the reader as the fallback.
            addUnusableRole(reader.getAttrAsString(UNUSABLE_ATTR, ""));
        }
    }

    protected void writeSonXMl(XMLPrintWriter writer) {
    	// Always writes the per-tag form, so the comma-separated attribute is only ever read.
    	Iterator<String> pus = privilegeUnusableSet.iterator();
        while (pus.hasNext()) {
            writer.startTAG(UNUSABLE_TAG).attr(UNUSABLE_ATTR, pus.next()).end();
        }
    }
}

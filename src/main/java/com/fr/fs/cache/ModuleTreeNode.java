/*
 * One node of the module tree held by ModuleCache: a Module, its children in a TreeMap keyed by
 * module id, and a sortindex that orders siblings. Children are read through getNodes, which
 * copies them under the map's lock, and the JSON builders walk them sorted by sortindex.
 * createJSONConfig and createAllChildrenJSONConfig render whole subtrees. createShowModuleConfig,
 * isVisible and createShowJSONConfig prune the tree against the set of RoleModulePrivilege objects
 * that UserControl returns for a user.
 */
package com.fr.fs.cache;

import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ModuleTreeNode implements Comparable {
    private Module module;
    /**
     * Keyed by Long module id, so the unsorted id list from getNodeIDs comes out in ascending id
     * order.
     */
    private Map nodeMap = new TreeMap();

    /**
     * Sibling order key, lower first; nodes with no entry in ModuleSort get 0.
     */
    private int sortindex;

    protected ModuleTreeNode(Module mod) {
        this.module = mod;
        // The lookup key is the id cast to int; a missing entry leaves sortindex at 0.
        Integer order = (Integer) FSConstants.MODULEID.ModuleSort.get((int) mod.getId());
        sortindex = (order == null) ? 0 : order.intValue();
    }

    protected void addNode(long id, ModuleTreeNode mNode) {
        synchronized (nodeMap) {
            nodeMap.put(new Long(id), mNode);
        }
    }

    protected void removeNode(long id) {
        synchronized (nodeMap) {
            nodeMap.remove(new Long(id));
        }
    }

    private ModuleTreeNode[] getNodes() {
        // The cast works because getNodes(true) builds the array with ModuleTreeNode[] as its
        // runtime type.
        return (ModuleTreeNode[]) getNodes(true);
    }

    public int getSortindex() {
        return sortindex;
    }

    public void setSortindex(int sortindex) {
        this.sortindex = sortindex;
    }

    protected Long[] getNodeIDs() {
        // Same reasoning as getNodes(): the array is created as Long[], so the cast holds.
        return (Long[]) getNodes(false);
    }

    // Returns the child nodes sorted by sortindex, or the child ids.
    private Object[] getNodes(boolean getModuleNode) {
        // Copies under the nodeMap lock so callers can recurse, or change the map, without holding
        // it. Collections.sort is stable, so children with equal sortindex stay in the ascending
        // id order the TreeMap gives.
        synchronized (nodeMap) {
            Map.Entry mapEntry;
            Iterator iter = nodeMap.entrySet().iterator();
            List nodelist = new ArrayList(nodeMap.size());
            while (iter.hasNext()) {
                mapEntry = (Map.Entry) iter.next();
                if (getModuleNode) {
                    nodelist.add(mapEntry.getValue());
                } else {
                    nodelist.add(mapEntry.getKey());
                }
            }
            if (getModuleNode) {
                Collections.sort(nodelist);
                return nodelist.toArray(new ModuleTreeNode[nodelist.size()]);
            } else {
                return nodelist.toArray(new Long[nodelist.size()]);
            }
        }
    }

    protected Module getModule() {
        return this.module;
    }

    /**
     * create JSONArray.
     *
     * @param userid .
     * @return JSONArray.
     */
    public JSONArray createShowModuleConfig(long userid) throws Exception {
        JSONArray shownlist = new JSONArray();
        // Negative user ids see nothing unless the id equals the super manager's id.
        if (userid < 0 && userid != UserControl.getInstance().getSuperManagerID()) {
            return shownlist;
        }
        Set privilegeSet = UserControl.getInstance().getAllModulePrivileges(userid);
        // No privilege set means an empty list rather than an error.
        if (privilegeSet == null) {
            return shownlist;
        }

        ModuleTreeNode[] nodes = this.getNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].isVisible(privilegeSet)) {
                // Only the child Module's own JSON is added, with no ChildNodes or leaf flag.
                shownlist.put(nodes[i].module.createJSONConfig());
            }
        }
        return shownlist;
    }

    /**
     * Whether is visible
     *
     * @param privilegeSet .
     * @return true if visible.
     */
    private boolean isVisible(Set privilegeSet) {
        if (privilegeSet == null) {
            return false;
        }

        // A node is visible if its own id has a privilege or, recursively, any descendant's does;
        // e.g. a parent with no privilege whose grandchild has one is still shown.
        for (Iterator moduleIt = privilegeSet.iterator(); moduleIt.hasNext();) {
            RoleModulePrivilege moduleP = (RoleModulePrivilege) moduleIt.next();
            if (moduleP.getModuleid() == this.module.getId()) {
                return true;
            }
        }

        ModuleTreeNode[] nodes = this.getNodes();
        if (!ArrayUtils.isEmpty(nodes)) {
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i].isVisible(privilegeSet)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * create JSONObject.
     *
     * @return JSONObject.
     * @throws JSONException JSONException.
     */
    public JSONObject createJSONConfig() throws JSONException {

        JSONObject json = module.createJSONConfig();

        // Each node carries either ChildNodes, in sortindex order, or leaf: true, never both.
        ModuleTreeNode[] nodes = this.getNodes();
        if (!ArrayUtils.isEmpty(nodes)) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < nodes.length; i++) {
                jsonArray.put(nodes[i].createJSONConfig());
            }
            json.put("ChildNodes", jsonArray);
        } else {
            json.put("leaf", true);
        }

        return json;
    }

    /**
     * create JSONArray.
     *
     * @return JSONArray.
     * @throws JSONException JSONException.
     */
    public JSONArray createAllChildrenJSONConfig() throws JSONException {

        ModuleTreeNode[] nodes = this.getNodes();
        JSONArray rootNodes = new JSONArray();
        // A node with no children yields an empty array.
        if (!ArrayUtils.isEmpty(nodes)) {
            for (int i = 0; i < nodes.length; i++) {
                rootNodes.put(nodes[i].createJSONConfig());
            }
        }

        return rootNodes;
    }

    /**
     * create JSONObject.
     *
     * @param userid .
     * @return JSONObject.
     * @throws Exception Exception.
     */
    public JSONObject createShowJSONConfig(long userid) throws Exception {

        Set privilegeSet = UserControl.getInstance().getAllModulePrivileges(userid);
        // A null from the private overload, e.g. for a null privilege set, becomes an empty
        // object, so this method never returns null.
        JSONObject jo = this.createShowJSONConfig(privilegeSet, false);
        if (jo == null) {
            jo = new JSONObject();
        }
        return jo;
    }

    /**
     * create JSONObject.
     *
     * @param privilegeSet .
     * @return JSONObject.
     * @throws JSONException JSONException.
     */
    private JSONObject createShowJSONConfig(Set privilegeSet, boolean hasFa) throws JSONException {

        // hasFa means an ancestor already matched a privilege; once true it is passed to every
        // child, so the whole subtree below a granted module is included.
        if (hasFa || privilegeSet != null) {

            for (Iterator moduleIt = privilegeSet.iterator(); moduleIt.hasNext();) {
                RoleModulePrivilege moduleP = (RoleModulePrivilege) moduleIt.next();
                if (moduleP.getModuleid() == this.module.getId()) {
                    hasFa = true;
                    break;
                }
            }

            JSONObject json = null;

            ModuleTreeNode[] nodes = this.getNodes();
            if (!ArrayUtils.isEmpty(nodes)) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < nodes.length; i++) {
                    JSONObject jo = nodes[i].createShowJSONConfig(privilegeSet, hasFa);
                    if (jo != null) {
                        jsonArray.put(jo);
                    }
                }
                // A node with children is emitted when it or an ancestor is granted, or when any
                // child survived; e.g. B without a privilege but with granted child C gives B
                // whose ChildNodes holds only C's branch.
                if (hasFa || jsonArray.length() > 0) {
                    json = module.createJSONConfig();
                    json.put("ChildNodes", jsonArray);
                }
            } else if (hasFa) {
                json = module.createJSONConfig();
                json.put("leaf", true);
            }
            return json;
        }
        // null here means no privilege set and no granted ancestor, so the node is hidden.
        return null;
    }

    public int compareTo(Object o) {
        ModuleTreeNode obj = (ModuleTreeNode) o;
        // Ascending by sortindex; used by getNodes and by the sort in ModuleCache.
        return this.sortindex - obj.getSortindex();
    }
}

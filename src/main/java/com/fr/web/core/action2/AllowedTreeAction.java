/*
 * Serves as the base for commands that return the reportlets directory as a tree filtered by a
 * user's permissions. buildAllowedTree starts a depth-first walk, and collectAllowedNodes appends
 * a TTNode for each kept entry to one shared flat list. The hierarchy is carried only by
 * dash-separated ids such as "1-2-3", not by nesting. Subclasses provide the command name and the
 * Allow and admin flag passed in.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.TTNode;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取某用户对应的有权限访问的树形目录
 *
 */
public abstract class AllowedTreeAction extends ActionNoSessionCMD{
    /**
     * 获取Action命令CMD
     * @return
     */
    public abstract String getCMD();

    /**
     * 传入权限　然后执行
     * @param req request
     * @param res response
     */
    @Override
    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
    
    /**
     * 获取树形数据
     * @param allow 权限
     * @param isAdmin 是否是超级管理员
     * @return 树形数据
     * @throws Exception
     */
    protected static JSONArray buildAllowedTree(Allow allow, boolean isAdmin) throws Exception {
        // One list is shared by every recursion level, so a directory's node comes before the
        // nodes of its contents.
        List<TTNode> list = new ArrayList<TTNode>();
        collectAllowedNodes("reportlets", allow, "", list, isAdmin);
        return TTNode.toJSONArray(list);
    }

    /**
     * 递归收集目录下的节点到list中, 返回的数组始终为空
     */
    protected static JSONArray collectAllowedNodes(String path, Allow allow, String parentId, List list, boolean isAdmin) throws Exception {
        JSONArray array = new JSONArray();
        FileNode[] fileNodes = null;
        try{
            // A listing failure is logged and then handled like an empty directory, so the walk
            // goes on with the siblings.
            fileNodes = FRContext.getCurrentEnv().listFile(path);
        } catch(Exception ex){
        	FRContext.getLogger().error(ex.getMessage(), ex);
        }

        if (fileNodes == null || fileNodes.length == 0) {
            return array;
        }

        // The index only grows for entries that pass the filter, so sibling ids stay consecutive
        // even when files are skipped.
        int index=1;
        for (int i = 0; i < fileNodes.length; i++) {
            FileNode fileNode = fileNodes[i];
            // 目录,去掉.svn文件,同时只保留cpt和frm模板
            if (!(ComparatorUtils.equals(fileNode.getName(), ".svn") )&& (fileNode.isDirectory() || (fileNode.getName().lastIndexOf(".") < 0
            		|| ComparatorUtils.equals(fileNode.getName().substring(fileNode.getName().lastIndexOf(".")), ".cpt")
            		|| ComparatorUtils.equals(fileNode.getName().substring(fileNode.getName().lastIndexOf(".")), ".frm")
            		))) {
                // Reached only for entries not named .svn that are directories, have no dot, or
                // end in .cpt or .frm; e.g. a.cpt is kept and a.xls is skipped. Cutting
                // "reportlets" plus one separator turns env path reportlets/demo/a.cpt into
                // demo/a.cpt, and the node path becomes /demo/a.cpt.
                String relpath = fileNode.getEnvPath().substring("reportlets".length() + 1);
                TTNode ttNode = new TTNode();
                ttNode.setPath(StringUtils.perfectStart(relpath, "/"));
                ttNode.setText(fileNode.getName());
                // Directories are checked with the folder methods on the slash-prefixed path,
                // files with the file methods on the relative path; the form state always uses the
                // file check.
                ttNode.setViewState(fileNode.isDirectory() ? allow.allowFileFolderView(ttNode.getPath()) : allow.allowView(relpath));
                ttNode.setDesignState(fileNode.isDirectory() ? allow.allowFileFolderDesign(ttNode.getPath()) : allow.allowDesign(relpath));
                ttNode.setWriteState(fileNode.isDirectory() ? allow.allowFileFolderWrite(ttNode.getPath()) : allow.allowWrite(relpath));
                ttNode.setFormState(allow.allowForm(relpath));

                // For example, the second kept child of node "1-3" gets id "1-3-2", and the second
                // kept top-level entry gets "2".
                String id = StringUtils.isEmpty(parentId) ? index + "" : parentId + "-" + index;
                index++;
                ttNode.setId(id);
                
                //本次目录节点如果权限都为没有时，将不在树上显示。super除外
                if(isAdmin){
                	// Admins receive every filtered entry; other users only receive entries where
                	// at least one of the four states is non-zero.
                	list.add(ttNode);
                }else if(!(ttNode.getViewState() == 0 && ttNode.getWriteState() == 0
                		&& ttNode.getDesignState() == 0 && ttNode.getFormState() == 0)){
                	list.add(ttNode);
                }

                if (fileNode.isDirectory()) {
                    String temp = StringUtils.perfectStart(relpath, "/");
                    temp = StringUtils.perfectEnd(temp, "/");
                    // The node may already be in the list, so this change still reaches the
                    // output: directory paths end with a slash, e.g. /demo/.
                    ttNode.setPath(temp);
                    ttNode.setHasChildren(true);
                    // The recursion runs whether or not the directory node was added, and it
                    // passes this node's id as the parent prefix.
                    collectAllowedNodes(fileNode.getEnvPath(), allow, id, list, isAdmin);
                }
            }
        }

        return array;
    }
}

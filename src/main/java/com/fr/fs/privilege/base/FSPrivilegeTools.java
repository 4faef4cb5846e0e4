/*
 * Decides what a role may view or change in the platform's entry tree and in the report template
 * file tree. Entry privileges arrive as a set of EntryTypeAndID records. When an entry has no
 * record of its own, the code climbs its parent folders through EntryControl, and a record of type
 * 0 with id -1 grants everything. Template privileges are RoleTemplatePrivilege paths matched
 * against file paths, either exactly or as a folder prefix. getReportletsOfCurrentEnv uses
 * filterFile to build a nested JSON tree of the permitted files and folders with their page, write
 * and design flags.
 */
package com.fr.fs.privilege.base;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.EntryControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class FSPrivilegeTools {
  private static FSPrivilegeTools toolsInstance = new FSPrivilegeTools();
  /**
   * Levels for filterFile select which flag a record needs: page, write or design; 0 or any other
   * value accepts every record.
   */
  public static final int FILTERLEVELPAGE = 1;
  public static final int FILTERLEVELWRITE = 2;
  public static final int FILTERLEVELDESIGN = 3;
  public static final int FILTERLEVELNONE = 0;

  private FSPrivilegeTools() {
  }

  public static FSPrivilegeTools getInstance() {
    return toolsInstance;
  }

  /**
   * 判断角色的权限中是否具有指定目录的编辑权限
   * 首先判断权限列表中是否有指定目录id的权限，没有则继续判断所有父节点的权限
   *
   * @param roleentryids 当前角色拥有的权限
   * @param etid         判断权限所用的目录信息
   */
  public boolean hasFolderEditPrivilege(Set roleentryids, EntryTypeAndID etid) {
    // A record of type 0 and id -1 gives edit on everything at once.
    if (roleentryids.contains(EntryTypeAndID.getInstance(0, -1L))) {
      return true;
    }
    Iterator it = roleentryids.iterator();
    while (it.hasNext()) {
      EntryTypeAndID tempetid = (EntryTypeAndID) it.next();
      // 权限列表中可能有父节点的权限
      if (ComparatorUtils.equals(tempetid, etid) && tempetid.getEdit() == 1) {
        return true;
      } else if (tempetid.getType() == 0 && tempetid.getEdit() == 1) {
        Entry entry = EntryControl.getInstance().getEntry(etid.getType(), etid.getId());
        while (entry.getParentId() > 0) {
          if (entry.getParentId() == tempetid.getId()) {
            return true;
          } else {
            entry = EntryControl.getInstance().getEntry(0, entry.getParentId());
          }
        }
      }
    }
    return false;
  }

  /**
   * Uses the entry's own record if its view flag is set. Otherwise it takes the nearest ancestor
   * folder whose view is set and copies view, then authorized, then edit onto etid, stopping at
   * the first flag that is not 1. A later flag is therefore never set without the earlier ones.
   * The caller's etid is changed in place and returned.
   */
  public EntryTypeAndID getEntryPrivilege(Set roleentryids, EntryTypeAndID etid) {
    EntryTypeAndID roleetid = getEntryPrivilegeNoFolder(roleentryids, etid);
    if (roleetid.getView() != 0) {
      return roleetid;
    } else {
      Entry entry = EntryControl.getInstance().getEntry(etid.getType(), etid.getId());
      while (entry.getParentId() > 0) {
        EntryTypeAndID parentRoleetid = getEntryPrivilegeNoFolder(roleentryids, EntryTypeAndID.getInstance(0, entry.getParentId()));

        // 如果有父亲节点的权限
        if (parentRoleetid.getView() != 0) {
          if (parentRoleetid.getView() == 1) {
            etid.setView(1);
          } else {
            return etid;
          }
          if (parentRoleetid.getAuthorized() == 1) {
            etid.setAuthorized(1);
          } else {
            return etid;
          }
          if (parentRoleetid.getEdit() == 1) {
            etid.setEdit(1);
          } else {
            return etid;
          }
          return etid;
        } else {
          entry = EntryControl.getInstance().getEntry(0, entry.getParentId());
        }
      }
      // Reached only when no ancestor has a view record; the all-access record then sets all three
      // flags.
      if (roleentryids.contains(EntryTypeAndID.getInstance(0, -1L))) {
        etid.setView(1);
        etid.setAuthorized(1);
        etid.setEdit(1);
      }
      return etid;
    }
  }

  /**
   * 判断是否具备权限
   * 判断该角色是否有这张报表的设计权限
   *
   * @param filepath                 文件路径
   * @param userTemplatePrivilegeSet 模版权限集合
   * @return 是否具备权限
   * @throws Exception
   */
  public boolean hasDesignPrivilege(String filepath, Set userTemplatePrivilegeSet) throws Exception {
    filepath = StringUtils.perfectStart(filepath, "/");

    Iterator it = userTemplatePrivilegeSet.iterator();
    while (it.hasNext()) {
      RoleTemplatePrivilege firsttemppath = (RoleTemplatePrivilege) it.next();
      String path = firsttemppath.getPath();
      path = StringUtils.perfectStart(path, "/");
      // 设计权限
      if (firsttemppath.getDesign() == 1 && (filepath.equals(path) || filepath.startsWith(path.endsWith("/") ? path : path + "/"))) {
        return true;
      }
    }
    return false;
  }

  public boolean hasPageOrWritePrivilege(String filepath, Set userTemplatePrivilegeSet) throws Exception {
    filepath = StringUtils.perfectStart(filepath, "/");
    Iterator it = userTemplatePrivilegeSet.iterator();
    while (it.hasNext()) {
      RoleTemplatePrivilege firsttemppath = (RoleTemplatePrivilege) it.next();
      String path = firsttemppath.getPath();
      path = StringUtils.perfectStart(path, "/");
      // 查看或编辑权限
      if ((firsttemppath.getPage() == 1 || firsttemppath.getWrite() == 1) && ComparatorUtils.equals(path, filepath)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 过滤角色没有权限的报表
   *
   * @param fileList 模版目录
   * @param up       用户的目录权限
   * @param alist    返回可用的模版权限
   * @param level    权限等级
   * @throws Exception
   */
  public void filterFile(FileNode[] fileList, java.util.Set up, ArrayList alist, int level) throws Exception {
    // For each file, the first record in the set's iteration order that passes the level check and
    // matches the path copies its page, write and design flags onto the node, and the node is
    // added to alist. Later records are not looked at. The part before the first slash is dropped,
    // so reportlets/a/b.cpt is checked as /a/b.cpt.
    for (int i = 0; i < fileList.length; i++) {
      String filePath = fileList[i].getEnvPath();
      filePath = filePath.substring(filePath.indexOf("/"));

      if (!StringUtils.isBlank(filePath)) {
        Iterator it = up.iterator();
        while (it.hasNext()) {
          RoleTemplatePrivilege firsttemppath = (RoleTemplatePrivilege) it.next();
          if (hasPrivilege(firsttemppath, level)) {
            if (examineTemplatePath(fileList[i], firsttemppath)) {
              fileList[i].setPage(firsttemppath.getPage());
              fileList[i].setWrite(firsttemppath.getWrite());
              fileList[i].setDesign(firsttemppath.getDesign());
              alist.add(fileList[i]);
              break;
            }
          }
        }
      }
    }
  }


  /**
   * 判断模版是否在权限列表中
   * 模板的路径为dir1/dir2/.../**.cpt
   *
   * @param fileNode 模版
   * @param unpTPrivilege        用户的模版权限
   */
  private boolean examineTemplatePath(FileNode fileNode, RoleTemplatePrivilege unpTPrivilege) {
    String filePath = fileNode.getEnvPath();
    filePath = filePath.substring(filePath.indexOf("/"));
    if (ComparatorUtils.equals(filePath, "/" + unpTPrivilege.getPath())) {
      return true;
    }
    // 两者均分割为字符串数组，只比较较短一方长度的前面部分；权限路径更长时仅对目录成立
    int confByte = 0;
    String[] filePathArray = StringUtils.perfectStart(filePath, "/").split("/");
    String[] comeFilePathArray = StringUtils.perfectStart(unpTPrivilege.getPath(), "/").split("/");
    // For file /a/b/c.cpt (parts "", a, b, c.cpt) and privilege a/b (parts "", a, b), the first
    // three parts are compared and match, so a folder privilege grants its contents. For directory
    // /a and privilege a/b/c.cpt, two parts are compared, so a folder shows when something inside
    // it is permitted. Equal lengths that are not exact matches fail.
    if (filePathArray.length > comeFilePathArray.length) {
      confByte = comeFilePathArray.length;
    } else if (fileNode.isDirectory() && comeFilePathArray.length > filePathArray.length) {
      confByte = filePathArray.length;
    } else {
      return false;
    }
    // 若分割的字符串数组完全一样，则表示权限是相等的：
    for (int i = 0; i < confByte; i++) {
      if (!ComparatorUtils.equals(filePathArray[i], comeFilePathArray[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Recursive. Each node becomes a JSON object with a fresh id. A folder also gets ChildNodes,
   * built by listing it, filtering with filterFile at the same level and recursing on the result.
   * The path loses the "reportlets" prefix and the slash after it, so reportlets/a/b.cpt becomes
   * a/b.cpt.
   */
  public static JSONArray getReportletsOfCurrentEnv(FileNode[] files, Set up, IdGenerator idGenrator, String id, int level) throws Exception {
    JSONArray childNodes = new JSONArray();
    // 过滤和重新排序模版
    FileNode[] filesvar = ReportWebUtils.filterAndSortFile(files, id);
    for (int i = 0; i < filesvar.length; i++) {
      FileNode subFile = filesvar[i];
      String path = subFile.getEnvPath();
      // 除去reportlet前缀
      path = path.substring("reportlets".length() + 1);
      JSONObject jo = new JSONObject();
      // Added before it is filled, so a JSONException leaves a partly filled object in the array
      // instead of dropping the node.
      childNodes.put(jo);
      try {
        jo.put("id", idGenrator.generateId());
        jo.put("text", subFile.getName());
        jo.put("value", subFile.getName());
        jo.put("path", path);
        jo.put("complete", true);
        jo.put("isexpand", false);
        jo.put("page", subFile.getPage());
        jo.put("write", subFile.getWrite());
        jo.put("design", subFile.getDesign());
        if (subFile.isDirectory()) {
          jo.put("hasChildren", true);
          FileNode[] subFiles = FRContext.getCurrentEnv().listFile(subFile.getEnvPath());
          ArrayList alist = new ArrayList();
          // 获取当前有权限的文件夹和文件
          FSPrivilegeTools.getInstance().filterFile(subFiles, up, alist, level);
          // 转化数组格式
          FileNode[] filesfinal = new FileNode[alist.size()];
          int alength = alist.size();
          for (int ik = 0; ik < alength; ik++) {
            filesfinal[ik] = (FileNode) alist.get(ik);
          }
          JSONArray children = getReportletsOfCurrentEnv(filesfinal, up, idGenrator, id, level);
          jo.put("ChildNodes", children);
        }
      } catch (JSONException e) {
        FRContext.getLogger().error(e.getMessage(), e);
      }
    }
    return childNodes;
  }

  /**
   * 是否是cpt或frm文件
   *
   * @param tempPri 模版权限
   */
  private boolean isCptOrFrm(RoleTemplatePrivilege tempPri) {
    String path = tempPri.getPath();
    // Matches by extension only, and case-sensitively.
    return path.endsWith(".cpt") || path.endsWith(".frm");
  }

  /**
   * Any other level, including FILTERLEVELNONE, accepts every record.
   */
  private boolean hasPrivilege(RoleTemplatePrivilege firsttemppath, int level) {
    if (level == FILTERLEVELPAGE) {
      return firsttemppath.getPage() == 1;
    } else if (level == FILTERLEVELWRITE) {
      return firsttemppath.getWrite() == 1;
    } else if (level == FILTERLEVELDESIGN) {
      return firsttemppath.getDesign() == 1;
    } else {
      return true;
    }
  }

  /**
   * 向上递归判断权限： 1)判断当前节点的父节点是否有权限，有就退出，并返回当前节点的编辑权限为父节点的权限 2)若无则判断父节点的父节点直到
   * 判断出是否有编辑权限 因为报表的权限目录结构与目录树是一样的
   */
  private long getEditFromParent(Set roleentryids, Entry entry) {
    // Returns the edit flag of the nearest ancestor folder that has a record, even when that flag
    // is 0. Returns 0 when no ancestor has one or entry is null.
    while (entry != null && entry.getParentId() > 0) {
      Entry tem = entry;
      EntryTypeAndID etidtem = EntryTypeAndID.getInstance(0, tem.getParentId());
      Iterator ats = roleentryids.iterator();
      while (ats.hasNext()) {
        EntryTypeAndID jemp = (EntryTypeAndID) ats.next();
        if (ComparatorUtils.equals(jemp, etidtem)) {
          return jemp.getEdit();
        }
      }
      entry = EntryControl.getInstance().getEntry(0, entry.getParentId());
    }
    return 0L;
  }

  /**
   * 在list中找出给定id和类型的项
   *
   * @param roleentryids list
   * @param etid         id和类型
   * @return 返回对应id和类型的项
   */
  public EntryTypeAndID getEntryPrivilegeNoFolder(Set roleentryids, EntryTypeAndID etid) {
    // Looks only at the entry itself, never its parents. When nothing equals etid, etid is
    // returned as passed, carrying its own flags.
    Iterator it = roleentryids.iterator();
    while (it.hasNext()) {
      EntryTypeAndID tempetid = (EntryTypeAndID) it.next();
      if (ComparatorUtils.equals(tempetid, etid)) {
        return tempetid;
      }
    }
    return etid;
  }
}

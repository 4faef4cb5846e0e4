/*
 * Imports users from a named data connection into the user store, together with their departments,
 * posts, company roles and custom roles. actionCMD checks the privilege and then takes one of two
 * paths. With an override request, it re-adds the users cached from an earlier run. Otherwise it
 * resolves the connection, asks for confirmation through needQuery, runs doImport row by row, and
 * caches and reports the rows UserControl.addUser rejected. The static isTreeData and deparIdMap
 * are shared across requests: doImport sets isTreeData for importUser2HSQL, and clearTables
 * empties the id map.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.cache.tabledata.TableDataUser;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 已有数据链接向用户表中导入用户
 */
public class FSManagerModuleImportUserAction extends ActionNoSessionCMD {
    //新生成部门id的起始位置
    private static long IdFix = 10;
    
    /**
     * Parent marker for tree data. generateRecursionDepartment assigns this exact constant when a
     * row has no parent, and genIdFromString returns -1 when it is handed this constant object.
     */
    private static String ROOT = "-1";
    
    /**
     * Maps each mark string from tree data to its generated Long department id. Because it is
     * static, the same mark gets the same id across imports until clearTables clears the map.
     */
    private static Map deparIdMap = new HashMap();
    /**
     * 是不是树形数据
     */
    private static boolean isTreeData = false;

    /**
     * 服务名称
     * @return 服务名称
     */
    public String getCMD() {
        // Command name that routes "importUser" requests to this action.
        return "importUser";
    }

    /**
     * 从上传的数据链接属性中导入用户
     *
     * 需要注意:
     * 导入的用户可能与已有的userName重复,
     * 对于这种情况,会缓存重复的用户并给出提示,之后可以采用覆盖的方式更新
     * @param request  请求
     * @param response 响应
     * @throws Exception 打印流异常或者取得数据链接属性异常或导入用户异常
     */
    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The privilege check runs before any parameter is read, so a caller without the custom
        // module privilege gets NoPrivilegeException and no output.
        long id = ServiceUtils.getCurrentUserID(request);
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(id)){
            throw new NoPrivilegeException();
        }
        
        // JSON carrying dsName, encrypt, myencrypt and the column indexes. It is parsed only when
        // no override parameter is present.
        String jsonRes = WebUtils.getHTTPRequestParameter(request, "res");
        
        String isOverride = WebUtils.getHTTPRequestParameter(request, "override");
        
        PrintWriter out = WebUtils.createPrintWriter(response);
        
        JSONObject ret = new JSONObject();
        
        // Any value of override, even an empty string, selects the override path, and res is then
        // ignored.
        if(isOverride != null){
            //覆盖重复的用户
            List dupList = UserCache.getDuplicatedUsers();
            // Re-adds the users cached by the previous non-override request through
            // UserCache.setDuplicatedUsers.
            ret.put("success", updateHSQLUsers(dupList));
            
        }else{
            JSONObject jo = new JSONObject(jsonRes);
            String warning = null;
            boolean hasDuplicated = false;
            
            // A missing dsName looks up the connection under the empty name.
            String connectName = jo.optString("dsName", "");
            TableData data = DatasourceManager.getInstance().getTableData(connectName);
            
            // If no TableData is found, the response carries only a localized "error" entry.
            if(data != null){
                //加密方式改变或树形数据时需要先确认
                boolean isQuery = needQuery(request, data, jo, ret);
                // When needQuery returns true, ret already holds a "query" message and nothing is
                // imported. The client must resend the request with clearall=true to go ahead.
                if(!isQuery){
                    
                    List dupList = getImportUsers(jo, data);
                    //重新初始化部门缓存
                    DepartmentCache.reInit();
                    
                    // Only a non-empty rejection list replaces the cached duplicates. An import
                    // with no rejections leaves the earlier cache in place.
                    if(!dupList.isEmpty()){
                        hasDuplicated = true;
                        //缓存重复的用户
                        UserCache.setDuplicatedUsers(dupList);
                        
                        //提示哪些用户重复
                        warning = getDuplicatedInfo(dupList);
                    }
                    
                    // warnings stays null when there are no duplicates.
                    ret.put("hasDuplicated", hasDuplicated)
                    .put("warnings", warning);
                }     
            }else{
                ret.put("error", Inter.getLocText("Can_not_find_Data_Connection", request.getLocale()));
            }
        }
        
        out.write(ret.toString());
        out.flush();
        out.close();
    }


    /**
     * Returns true, and puts a localized "query" message into ret, when the import needs
     * confirmation. The encryption check is tried before the tree-data check. With clearall=true,
     * every table is emptied first. In the encryption case the new settings are also applied with
     * parseJSON and FSConfig is written before the method returns false.
     */
    private boolean needQuery(HttpServletRequest request, TableData data, JSONObject jo, JSONObject ret) throws Exception {
        
        String clearAll = WebUtils.getHTTPRequestParameter(request, "clearall");
        
        boolean isClearAll = false;
        
        // Boolean.valueOf treats any value other than a case-insensitive "true" as false.
        if(clearAll != null){
            //是否强制清空
            isClearAll = Boolean.valueOf(clearAll);
        }
        
        if(isEncryptChanged(jo)){
            if(isClearAll){
                clearTables();
                
                HSQLDBDAOControl.getInstance().parseJSON(jo);
                
                FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
                return false;
            }
            ret.put("query", Inter.getLocText("ModifySecretWillRemoveUser", request.getLocale()));
            return true;
            
        }else if(data instanceof RecursionTableData){
            if(isClearAll){
                clearTables();
                
                return false;
            }
            ret.put("query", Inter.getLocText("UseTreeWillRemoveUser", request.getLocale()));
            return true;
        }
        
        return false;
    }

    /**
     * Compares the requested encryption settings with the stored ones. For example, a request with
     * encrypt 1 against a stored 1 returns true only if myencrypt differs. A missing encrypt
     * becomes -1, which counts as changed unless the stored value is also -1.
     */
    private boolean isEncryptChanged(JSONObject jo) throws Exception {
        int encrypt = jo.optInt("encrypt", -1);
        
        String myEncrypt = jo.optString("myencrypt", "");
        
        JSONObject hsqlJo = HSQLDBDAOControl.getInstance().getPv().toJSONObject();
        
        if(encrypt != hsqlJo.getInt("encrypt")){
            return true;
        }
        
        // The custom encryption string is compared only for encrypt mode 1.
        if(encrypt == 1){
            return !ComparatorUtils.equals(myEncrypt, hsqlJo.getString("myencrypt"));
        }
        
        return false;
    }


    /**
     * Reads the column indexes from the request JSON and hands them to doImport.
     */
    private List getImportUsers(JSONObject jo, TableData data) throws Exception {
        //导入用户
        if(!jo.has("dsName")){
            return new ArrayList();
        }
        // A missing index defaults to -1, which doImport treats as an unmapped optional column.
        // The userName and password indexes are read without that check.
        return doImport(data,
                jo.optInt("userName", -1),
                jo.optInt("password", -1),
                jo.optInt("name", -1),
                jo.optInt("email", -1),
                jo.optInt("mobile", -1),
                jo.optInt("department", -1),
                jo.optInt("post", -1),
                jo.optInt("role", -1));
    }

    /**
     * 将数据链接属性的信息导入到用户表中
     * @param data TableData
     * @param uSrCol      用户名列
     * @param uSePwCol    密码列
     * @param naMeCol     姓名列     用于设置用户的realname
     * @param eMaIlCOl    邮箱列     用于设置用户的email
     * @param moBileCol   手机列     用于设置用户的phone
     * @param deoparTmeNtCol 部门列  用于生成部门信息进行数据import
     * @param poSTCol   职位列
     * @param roLeCol    角色列
     * @throws Exception exception
     * @return 存在重名的人员列表
     */
    public static List doImport(TableData data, int uSrCol, int uSePwCol, int naMeCol, int eMaIlCOl, int moBileCol, int deoparTmeNtCol, int poSTCol, int roLeCol) throws Exception {
        
        // Collects the rows whose user addUser rejected, for the duplicate warning.
        List dupUsers = new ArrayList();
        
        // Set before the loop because importUser2HSQL reads this static flag to decide whether a
        // rejected user counts as a duplicate.
        isTreeData = data instanceof RecursionTableData;
        
        DataModel dm = data.createDataModel(Calculator.createCalculator());
        
        // The row count is read once, before the loop starts.
        for(int row = 0, rowCount = dm.getRowCount(); row < rowCount; row++){
           TableDataUser tdu = initUserFormDS(dm, row,
                   uSrCol, uSePwCol, naMeCol, eMaIlCOl, moBileCol);
           // A row with an empty user name produces no user and is skipped.
           if(tdu == null){
               continue;
           }
            //将部门和职务以及用户表中的对应信息加入到表中
           Department depart = null;
           
           Post post = null;
           // A department and post are created only when both columns are mapped and both cells
           // are non-empty. Otherwise depart and post stay null and no company role is added.
           if(deoparTmeNtCol > -1 
                   && poSTCol > -1){
               Object departmentValue = dm.getValueAt(row, deoparTmeNtCol);
               Object postValue = dm.getValueAt(row, poSTCol);
               
               String departmentname = departmentValue != null ? departmentValue.toString() : "";
               String postname = postValue != null ? postValue.toString() : "";
               
               if(StringUtils.isNotEmpty(departmentname)
                       && StringUtils.isNotEmpty(postname)){
                   String darprentname = departmentname;
                   String parentId = "";
                   // For flat data the department has an empty parent id. For tree data,
                   // generateRecursionDepartment overwrites its id and pid before it is added.
                   depart = new Department(darprentname, parentId, -1);
                   //是树则重新设置id
                   if(isTreeData){
                       generateRecursionDepartment(depart, (RecursionTableData) data, (RecursionDataModel) dm, row);
                   }
                   DepartmentControl.getInstance().addDepartment(depart);
                   
                   post = new Post(postname, parentId);
                   // If addPost returns false, the stored post is fetched by name so that
                   // post.getId() refers to a saved record.
                   if(!PostControl.getInstance().addPost(post)){
                       post = PostControl.getInstance().getPostByName(postname);
                   }
                   
                   // The names are kept on the user so the override path can rebuild the
                   // department and post later.
                   tdu.setPostValue(postname);
                   tdu.setDepartmentValue(darprentname);
               }
           }
           
           if(roLeCol > -1){
               Object roleValue = dm.getValueAt(row, roLeCol);
               String rolename = roleValue != null ? roleValue.toString() : "";
               if(StringUtils.isNotEmpty(rolename)){
                   tdu.setRoleValue(rolename);
               }
           }
           
           // A false result means the user was not added, so the row is reported as a duplicate.
           if(!importUser2HSQL(tdu, depart, post)){
               dupUsers.add(tdu);
           }
           
        }
        
        return dupUsers;
    }

    /**
     * Builds a TableDataUser from one row, turning null cells into "". The user name and password
     * columns are always read. Name, email and mobile are read only when their index is above -1.
     * Returns null for an empty user name.
     */
    private static TableDataUser initUserFormDS(DataModel dm, int row,
            int uSrCol, int uSePwCol, int naMeCol, int eMaIlCOl,
            int moBileCol) throws TableDataException {
        Object userNameValue = dm.getValueAt(row, uSrCol);
        String username = userNameValue != null ? userNameValue.toString() : "";
        //用户名为空 不导入
        if(StringUtils.isEmpty(username)){
            return null;
        }
        
        Object passwordValue = dm.getValueAt(row, uSePwCol);
        TableDataUser tdu = new TableDataUser(row, username, passwordValue != null ? passwordValue.toString() : "");
        
        if(naMeCol > -1){
            Object realnameValue = dm.getValueAt(row, naMeCol);
            tdu.setName(realnameValue != null ? realnameValue.toString() : "");
        }
        
        if(eMaIlCOl > -1){
            Object emailValue = dm.getValueAt(row, eMaIlCOl);
            tdu.setEmail(emailValue != null ? emailValue.toString() : "");
        }
        
        if(moBileCol > -1){
            Object mobileValue = dm.getValueAt(row, moBileCol);
            tdu.setMobile(mobileValue != null ? mobileValue.toString() : "");
        }
        return tdu;
    }

    /**
     * Returns false only when addUser fails and the data is not a tree. For tree data, the
     * existing user's id is reused and the department, post and role links are still attached. For
     * example, the same user listed under two tree departments gets both links.
     */
    private static boolean importUser2HSQL(TableDataUser tdu, Department depart, Post post) throws Exception {
        User user = tdu.getUser();

        //添加至数据库成功与否 
        if(!UserControl.getInstance().addUser(user)){
            
            //如果已经存在 则用户的id取为hsql的id
            user.setId(
                    UserControl.getInstance().getUser(tdu.getUserName())
            );
            // Flat data stops here, so no relationships are added for a rejected user.
            if(!isTreeData){
                //不是树形数据 记为重复用户
                return false;
            }
        }

        if(depart != null && post != null){
            // Adds one company role for each department and post pair before linking the user to
            // that pair.
            CompanyRole cr = new CompanyRole(post.getId(), depart.getId(), null);
            CompanyRoleControl.getInstance().addCompanyRole(cr);
            
            UserControl.getInstance().addDepartmentAndPost2User(user.getId(), 
                    depart.getId(), 
                    post.getId());
        }
        
        String roleValue = tdu.getRoleValue();
        
        if(StringUtils.isNotEmpty(roleValue)){
            //存在角色 添加角色
            CustomRole cur = new CustomRole(roleValue, "");
            // An existing role is looked up by name so the user is linked to its stored id.
            if(!CustomRoleControl.getInstance().addCustomRole(cur)){//角色已存在
                cur = CustomRoleControl.getInstance().findByCustomRoleName(roleValue);
            }
            UserControl.getInstance().addSRole(user.getId(),
                    cur.getId());
        }
        
        return true;
    }

    /**
     * Derives the department id from the mark column. The parent comes from the parent mark
     * column, or from dm.getParentValue when that index is negative. A null or empty parent
     * becomes ROOT, which maps to -1.
     */
    private static void generateRecursionDepartment(Department depart,
            RecursionTableData data, RecursionDataModel dm, int row) throws Exception {
        int markFieldIndex = data.getMarkFieldIndex();
        int parentmarkFieldIndex = data.getParentmarkFieldIndex();
        
        final String markValue = dm.getValueAt(row, markFieldIndex).toString();
        
        String parentValue;
        if(parentmarkFieldIndex < 0){
            parentValue = dm.getParentValue(row);
        }else{
            Object value = dm.getValueAt(row, parentmarkFieldIndex);
            parentValue = value == null ? ROOT : value.toString(); 
        }
        
        if(StringUtils.isEmpty(parentValue)){
            parentValue = ROOT;
        }
        
        depart.setId(genIdFromString(markValue));
        
        depart.setPid(genIdFromString(parentValue));
    }
    
    /**
     * Gives each distinct mark a stable id starting at the map size plus IdFix, and skips ids
     * already assigned. For example, with an empty map "A" gets 0 + 10 = 10, then "B" gets 11, and
     * "A" then keeps returning 10.
     */
    private static long genIdFromString(String markValue) {
        if(markValue == ROOT){
            //父是-1 返回
            return -1;
        }
        Long aimValue = (Long)deparIdMap.get(markValue);
        
        if(aimValue == null){
            long ID = deparIdMap.size() + IdFix;
            //避免与已分配的id重复
            while(deparIdMap.containsValue(new Long(ID))){
                ID ++;
            }
            
            aimValue = new Long(ID);
            deparIdMap.put(markValue, aimValue);
        }
        return aimValue.longValue();
    }


    /**
     * Builds the warning from the first three duplicate names at most, joined with a localized
     * comma, followed by the total. For example, five duplicates list three names and then "...("
     * plus the localized total text, 5 and the localized unit.
     */
    private String getDuplicatedInfo(List dupList) {
        StringBuilder sb = new StringBuilder();
        if(dupList.isEmpty()){
            return sb.toString();
        }
        
        sb.append(Inter.getLocText("User_Duplicated_Username"));
        
        int len = dupList.size() > 3 ? 3 : dupList.size();
        
        for(int i = 0; i < len; i++){
            TableDataUser tdu = (TableDataUser) dupList.get(i);
            sb.append(tdu.getUserName());
            if(i != len -1){
                sb.append(Inter.getLocText("Comma"));
            }
        }
        sb.append("...(");
        sb.append(Inter.getLocText("Page_Total"));
        sb.append(dupList.size());
        sb.append(Inter.getLocText("Ge"));
        sb.append(")");
        
        return sb.toString();
    }


    //更新
    private boolean updateHSQLUsers(List dupList) throws Exception {
        // The method returns true whenever the loop finishes without an exception. The results of
        // the individual re-imports are not collected.
        boolean success = true;
        
        Iterator itr = dupList.iterator();
        
        while(itr.hasNext()){
            TableDataUser tdu = (TableDataUser) itr.next();
            
            // The existing user is deleted first so that addUser inside importUser2HSQL can add
            // the imported version.
            UserControl.getInstance().deleteUser(tdu.getId());
            
            importDuplicatedUser2HSQL(tdu);
        }
        
        return success;
    }


    /**
     * Rebuilds the department and post from the names saved during doImport. Both are created only
     * if a department name was saved, and always with an empty parent and no tree ids. The user is
     * then added through importUser2HSQL, which reads isTreeData as the last doImport left it.
     */
    private boolean importDuplicatedUser2HSQL(TableDataUser tdu) throws Exception {

        String departmentName = tdu.getDepartmentValue();
        Department depart = null;
        Post post = null;
        
        if(StringUtils.isNotEmpty(departmentName)){
            
            String  postName = tdu.getPostValue();
            post = new Post(postName, "");
            
            String darpParentname = departmentName;
            String parentId = "";
            depart = new Department(darpParentname, parentId, -1);
            
            DepartmentControl.getInstance().addDepartment(depart);
            
            if(!PostControl.getInstance().addPost(post)){
                post = PostControl.getInstance().getPostByName(post.getPostname());
            }
        }
        return importUser2HSQL(tdu, depart, post);
    }
    
    
    /**
     * 删除所有用户
     * 删除所有部门
     * 删除所有职务
     * 删除自定义角色
     * 清空部门id数组
     * @throws Exception jdbc异常
     */
    public static void clearTables() throws Exception{
        
        // Deletes in this order: all users, the departments under parent -1, all posts, all custom
        // roles, and finally the tree id map. needQuery calls it when clearall is true.
        UserControl userControl = UserControl.getInstance();
        //先删除所有用户
        List users = userControl.findAllUserWithoutSort();
        
        if(users != null){
            for(int i = 0, len = users.size(); i < len; i++){
                User user = (User) users.get(i);
                userControl.deleteUser(user.getId());
            }
        } 
        
        //删除所有部门
        Long[] deps = DepartmentControl.getInstance().getDpidsByPid(-1);
        // Only departments returned for parent id -1 are deleted directly.
        if(deps != null){
            for(int i = 0, len = deps.length; i < len; i++){
                DepartmentControl.getInstance().deleteDepartment(deps[i]);
            }
        }
        
        //删除所有职务
        List postlist = PostControl.getInstance().getAllPost(false);
        
        if(postlist != null){
            for(int i = 0, len = postlist.size(); i < len; i++){
                Post post = (Post) postlist.get(i);
                PostControl.getInstance().deletePost(post.getId());
            }
        }
        
        //删除自定义角色
        List allCustomRoles = CustomRoleControl.getInstance().getAllCustomRole();
        
        if(allCustomRoles != null){
            for(int i = 0, len = allCustomRoles.size(); i < len; i++){
                CustomRole cur = (CustomRole) allCustomRoles.get(i);
                
                CustomRoleControl.getInstance().deleteCustomRole(cur.getId());
            }
        }
        
        //id清空
        deparIdMap.clear();
    }
}

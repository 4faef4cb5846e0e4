/*
 * Handles "pe_store_role" by saving the role privilege list sent from the client, then replies
 * with whether it worked and whether the client should reload its roles. When "__editable__" is
 * "true", it compares the submitted roles with the initial list and adds, updates or removes only
 * the differences. Otherwise it clears all allocations and adds every submitted role anew.
 * fillAllocation turns each role's value array into directory and data source privileges, and
 * doEnd runs once after all changes.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StoreRoleAction extends ActionNoSessionCMD{
    public String getCMD() {
        return "pe_store_role";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The same filter object is passed to every add, update and remove, and to doEnd.
        AuthorityControlFilter acf = AuthorityRoleDAOManager.getAuthControlFilter(true);
        boolean reload = false;
        boolean success = true;
        try{
            //得到参数
            String str = WebUtils.getHTTPRequestParameter(req, "auth_role");
            String initAuthRole = WebUtils.getHTTPRequestParameter(req, "init_role");
            String isModifiable = WebUtils.getHTTPRequestParameter(req, "__editable__");
            JSONArray jlArray = new JSONArray(str);

            // Any other value, including a missing parameter, takes the full replace branch below.
            if("true".equals(isModifiable)) {   //可修改
                List<JSONObject> addRoleList = new ArrayList<JSONObject>();
                List<JSONObject> modifyRoleList = new ArrayList<JSONObject>();
                List<String> removeRoleNameList = new ArrayList<String>();

                Set<String> initRoleNameSet = new HashSet<String>();
                // Without init_role the set stays empty, so every submitted role is treated as
                // new.
                if(initAuthRole != null){
                    JSONArray initJl = new JSONArray(initAuthRole);
                    for(int i = 0; i < initJl.length(); i ++){
                        initRoleNameSet.add(initJl.getJSONObject(i).getString("text"));
                    }
                }

                // Names found in the initial set are removed from it as they match. For example,
                // initial A, B and submitted B, C give modify B, add C, and A left over for
                // removal. A name submitted twice is a modify the first time and an add the
                // second.
                for(int i = 0; i < jlArray.length(); i ++){//-----1(遍历本次请求)、区分新旧角色
                    JSONObject jb = jlArray.getJSONObject(i);
                    String oppName = jb.getString("text");
                    if(initRoleNameSet.remove(oppName)){
                        modifyRoleList.add(jb);    //更改的权限
                    }else{
                        addRoleList.add(jb);    //添加的权限
                    }
                }
                for(Iterator<String> itr = initRoleNameSet.iterator(); itr.hasNext();){
                    removeRoleNameList.add(itr.next());  //删除的权限
                }
                //-----2（add）
                for(int i = 0; i < addRoleList.size(); i ++){
                    JSONObject opp = (JSONObject) addRoleList.get(i);
                    String oppName = opp.getString("text");
                    Allocation auth = new Allocation();
                    // A value that is not an array yields a role with no privileges.
                    Object val = opp.get("value");
                    JSONArray allocJS = val instanceof JSONArray ? (JSONArray) val : new JSONArray(); 
                    fillAllocation(allocJS, auth);

                    //添加角色
                    AuthorityRoleDAOManager.addAuthorityRole(acf, new Authority(oppName), auth, true, false);
                }
                //-----3（update）
                for(int i = 0; i < modifyRoleList.size(); i ++){
                    JSONObject opp = (JSONObject) modifyRoleList.get(i);
                    String oppName = opp.getString("text");
                    Allocation auth = new Allocation();
                    Object val = opp.get("value");
                    JSONArray allocJS = val instanceof JSONArray ? (JSONArray) val : new JSONArray(); 
                    fillAllocation(allocJS, auth);

                    //修改原有权限
                    AuthorityAllocation aa = AuthorityRoleDAOManager.getAuthorityAllocation(acf, oppName);
                    // A role missing from memory is not created here; reinit is set so the client
                    // reloads instead.
                    if(aa == null){//未获取到 重新加载内存
                        reload = true;
                    }else{
                        aa.setAllocation(auth);
                    }
                }
                //-----4（remove）
                for(int i = 0; i < removeRoleNameList.size(); i ++){
                    // A failed removal also sets reinit.
                    if(!AuthorityRoleDAOManager.removeAuthorityRole(acf, new Authority(removeRoleNameList.get(i)), false)){
                        //未权限移除成功，重新加载内存
                        reload = true;
                    }
                }
            }else{
                //清空
                AuthorityRoleDAOManager.clearAuthorityAllocation(acf, false);
                
                for(int i = 0; i < jlArray.length(); i ++){
                    JSONObject opp = jlArray.getJSONObject(i);
                    String oppName = opp.getString("text");
                    Object val = opp.get("value");
                    JSONArray allocJS = val instanceof JSONArray ? (JSONArray) val : new JSONArray(); 
                    //创建auth
                    Allocation auth = new Allocation();

                    /**填充权限**/
                    //遍历JSONArray
                    fillAllocation(allocJS, auth);

                    //添加角色
                    AuthorityRoleDAOManager.addAuthorityRole(acf, new Authority(oppName), auth, true, false);
                }
            }

            // Skipped when any earlier step throws, since the exception jumps straight to the
            // catch.
            AuthorityRoleDAOManager.doEnd(acf);
        }catch(Exception e){

            // Any exception, including bad JSON in auth_role or init_role, ends with success
            // false, and reinit keeps whatever value it had reached.
            FRContext.getLogger().error(e.getMessage(), e);
            success = false;
        }

        //返回是否成功
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject jb = new JSONObject();
        jb.put("success", success);
        jb.put("reinit", reload);  //是否在前台主动重新加载角色
        jb.write(pw);
        pw.flush();
        pw.close();
    }

    /**
     * 填充目录权限和数据源权限
     * @throws Exception    
     */
    private void fillAllocation(JSONArray allocJS, Allocation auth) throws Exception {
        /*  格式
         *[[{"path":"","write":"0","view":"0",……},{}……],[{"ds":"","text":""},{}……]]
         */
        //目录权限
        if(allocJS.length() > 0 && allocJS.get(0) instanceof JSONArray){
            // Element 0 holds directory rules. Each of view, write and design that equals 1 adds
            // that right on the rule's path, so {"path":"a","view":1,"write":0,"design":1} grants
            // view and design on "a".
            JSONArray auths = (JSONArray) allocJS.get(0);//[{},{}……]
            for(int j = 0; j < auths.length(); j ++){
                JSONObject obj = auths.getJSONObject(j);
                //遍历JSONArray
                if(obj.getInt("view") == 1){
                    auth.addView(new FileFrag(obj.getString("path"), false));
                }
                if(obj.getInt("write") == 1){
                    auth.addWrite(new FileFrag(obj.getString("path"), false));
                }
                if(obj.getInt("design") == 1){
                    auth.addDesign(new FileFrag(obj.getString("path"), false));
                }
            }
        }
        //数据源权限
        if(allocJS.length() > 1 && allocJS.get(1) instanceof JSONArray){
            // Element 1 holds data source rules. A rule counts only when it has no non-empty path
            // and its ds is 1, and it then grants access to the source named by text.
            JSONArray dsAuths = (JSONArray) allocJS.get(1); //[{},{}……]
            for(int j = 0; j < dsAuths.length(); j ++){
                JSONObject dsObj = dsAuths.getJSONObject(j);
                //遍历JSONArray
                if((!dsObj.has("path") || !StringUtils.isNotEmpty(dsObj.getString("path"))) && dsObj.getInt("ds") == 1){
                    auth.addDSPrivilege(dsObj.getString("text"));
                }
            }
        }
    }
}

/*
 * Builds one JSON object keyed by role name. Each value is a two-element array: the allowed-node
 * tree from the inherited buildAllowedTree, then a flat list of data connections marked for that
 * role. Roles come from the authentication provider first. Only if that leaves the object empty
 * and the privilege filter is an AuthorityControlFilter are roles read from the stored authority
 * allocations instead. The whole object is printed as one string and the writer is closed.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.TTNode;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的角色, 每个角色对应的可编辑节点列表和数据连接权限列表
 * 
 * 
 */
public class CreateRolesAction extends AllowedTreeAction {
	@Override
	public String getCMD() {
		// Command name this action answers to.
		return "pe_create_roles";
	}
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// 获取返回的Writer
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Holds role name → [allowed tree, datasource list]. Its size decides below whether the
        // fallback source is read.
        JSONObject auth2JSON = new JSONObject();
        
        PrivilegeManager initManager = PrivilegeManager.getInstance();
        PrivilegeFilter filter = initManager.getPrivilegeFilter();
        AuthenticationProvider auth = initManager.getAuthenticationProvider();
        try{
            // Any exception from listing roles or building trees is logged by message only. Roles
            // added before the failure stay in the output, and because the object is then
            // non-empty, the fallback is skipped.
            Authority[] constants = auth.listAuthorities();
            for(Authority constant : constants){
                String roleName = constant.getName();
                Allow rootNode = new Allow(roleName);
                auth2JSON.put(roleName, new Object[] {
                    buildAllowedTree(rootNode, false),
                    buildDatasourcePrivilegeTree(roleName, filter)
                });
            }
        }catch (Exception e){
            FRContext.getLogger().error(e.getMessage());
        }
        
        //认证未得到角色时, 从权限分配中读取角色
        if(auth2JSON.length() == 0 && filter instanceof AuthorityControlFilter){
            // Allocations can only be read through an AuthorityControlFilter, which is why the
            // fallback is guarded by the instanceof check. Each entry's value is an
            // AuthorityAllocation whose authority name is the role.
            Iterator it = AuthorityRoleDAOManager.authorityAllocationIterator((AuthorityControlFilter)filter);
            while(it.hasNext()){
                Map.Entry entry = (Map.Entry) it.next();
                AuthorityAllocation authC = (AuthorityAllocation) entry.getValue();
                String roleName = authC.getAuthority().getName();
                auth2JSON.put(roleName, new Object[] {
                    buildAllowedTree(new Allow(roleName), false),
                    buildDatasourcePrivilegeTree(roleName, filter)
                });
            }
        }
        // The object is printed via toString rather than streamed, then flushed and closed.
        writer.print(auth2JSON.toString());
        
        writer.flush();
        writer.close();
	}
    
    /**
     * Returns one node per configured data connection, in the manager's iteration order. State 1
     * marks connections found in the role's datasource privilege set. For any filter other than
     * AuthorityControlFilter, or when any exception occurs (logged), the empty array created first
     * is returned.
     */
    private JSONArray buildDatasourcePrivilegeTree(String roleName, PrivilegeFilter filter){
        JSONArray encodedStructure = new JSONArray() ;
        try{
            if(filter instanceof AuthorityControlFilter){
                List<TTNode> tree = new ArrayList<TTNode>();
                DatasourceManager dm = DatasourceManager.getInstance();
                Iterator nameIt = dm.getConnectionNameIterator();
                int id = 1;
                AuthorityAllocation root = AuthorityRoleDAOManager.getAuthorityAllocation((AuthorityControlFilter)filter, roleName);
                // This set holds the connection names this role may use. If anything here throws,
                // the catch below leaves the empty array as the result.
                HashSet set = root.getAllocation().getDSPrivilege();
                while(nameIt.hasNext()){
                    // The name is turned into a String so it can be compared against the privilege
                    // set and used as node text.
                    String dsName = String.valueOf(nameIt.next());
                    TTNode node = new TTNode();
                    node.setText(dsName);
                    if(set.contains(dsName)){
                        node.setDsPrivilegeState(1);
                    }
                    // Ids are consecutive strings starting at "1". For example, connections A, B
                    // and C get ids "1", "2" and "3". The path is left empty because the list is
                    // flat.
                    node.setId(id + "");
                    node.setPath("");
                    tree.add(node);
                    
                    id ++;
                }
                encodedStructure = TTNode.toJSONArray(tree);
            }
        }catch(Exception e){
            FRContext.getLogger().error(e.getMessage());
        }
        return encodedStructure;
    }
}

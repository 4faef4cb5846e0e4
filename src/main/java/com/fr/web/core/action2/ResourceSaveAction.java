/*
 * Handles design_save_resource. After checking that the id parameter names a known designer user,
 * it reads the uploaded body into whichever server configuration manager owns the named resource
 * file, all under a lock on tplOperatorObject. For the datasource file, the root manager's
 * credentials load the stream without filtering. Any other user is authenticated, the connection
 * names their roles allow and the table data built on them are gathered, and the datasource
 * manager reads the upload under those limits and returns a message that is sent back as text.
 */
package com.fr.web.core.action2;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.MapXMLHelper;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.file.FunctionManager;
import com.fr.form.ui.WidgetManager;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.action2.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceSaveAction implements UserActionCMD2 {

    public ResourceSaveAction() {
    }

    /**
     * 保存设计器端的信息
     *
     * @param req               请求
     * @param res               响应
     * @param context           设计器后台的内存状态容器, 用于存储session
     * @param tplOperatorObject 线程操作的锁对象
     * @throws Exception 抛出所有异常
     */
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext context, Object tplOperatorObject)
            throws Exception {
        // An unknown user aborts with ActionException before any lock is taken or any data is
        // read.
        String sessionID = WebUtils.getHTTPRequestParameter(req, "id");
        if (context.getUser(sessionID) == null) {
            throw new ActionException("invalid user.");
        }

        saveResourceFile(req, res, context, tplOperatorObject, sessionID);

    }

    private void saveResourceFile(HttpServletRequest req, HttpServletResponse res, ActionContext context, Object tplOperatorObject, String sessionID) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        // The lock check works on the resource's path inside the resources folder, joined by
        // pathJoin.
        String resourcePath = StableUtils.pathJoin(new String[]{"resources", resource});
        // Saves sharing tplOperatorObject run one at a time, so a lock check and its read never
        // interleave with another save.
        synchronized (tplOperatorObject) {
            // When the helper, which is given the response, reports the file as locked, the save
            // stops and the body is never read.
            if (!WebResourceUtils.checkFileNotLocked(res, resourcePath, context, sessionID)) {
                return;
            }

            ServletInputStream sis = req.getInputStream();
            // Each branch compares the resource with one manager's fileName; only the first match
            // reads the raw body stream.
            if (ComparatorUtils.equals(DatasourceManager.getInstance().fileName(), resource)) {
            	
            	PrivilegeManager manager = PrivilegeManager.getInstance();
            	
            	String username = WebUtils.getHTTPRequestParameter(req, "currentUsername");
            	String password = WebUtils.getHTTPRequestParameter(req, "currentPwd");
            	// Only an exact match of both the root manager name and password loads the stream
            	// without privilege filtering.
            	if( ComparatorUtils.equals(manager.getRootManagerName(), username)
            			&& ComparatorUtils.equals(manager.getRootManagerPassword(), password) ){//admin账号
            		DatasourceManager.readInputStream(sis, sessionID);
            	}else{
            		AbstractCommonAuthentication authentication;
        			// An empty username falls back to FreeAuthentication; otherwise the given
        			// username and password resolve the roles.
        			if (StringUtils.isEmpty(username)) {
        				authentication = new FreeAuthentication();
        			} else {
        				authentication = new UsernamePasswordAuthentication(username, password);
        			}
        			// names holds the connection names the user's roles may use;
        			// authAndInvisAuthNames holds the table data on those connections or on an
        			// empty connection name.
        			HashSet<String> names = this.getVisibleDSConn(manager, authentication);
        			HashSet<String> authAndInvisAuthNames = this.getVisibleTableDataNames(manager,names);
                	String message = DatasourceManager.readInputStreamWithPrivilege(sis,names,authAndInvisAuthNames,authentication);
                	// Unlike the root path, this path sends the returned message back to the
                	// client.
                	writeText(message,res);
            	}
            	
            }else if (ComparatorUtils.equals(WidgetManager.getInstance().fileName(), resource)) {
                WidgetManager.readInputStream(sis);
            } else if (ComparatorUtils.equals(FunctionManager.getInstance().fileName(), resource)) {
                FunctionManager.readInputStream(sis);
            } else if (ComparatorUtils.equals(ConfigManager.getInstance().fileName(), resource)) {
                ConfigManager.readInputStream(sis);
            } else if (ComparatorUtils.equals(CacheManager.getInstance().fileName(), resource)) {
                CacheManager.readInputStream(sis);
            } else if (ComparatorUtils.equals(SAPTransferManager.getInstance().fileName(), resource)) {
                SAPTransferManager.readInputStream(sis);
            } else if (ComparatorUtils.equals(MapXMLHelper.getInstance().fileName(), resource)) {
                MapXMLHelper.readInputStream(sis);
            } else if (ComparatorUtils.equals(ChartPreStyleServerManager.getInstance().fileName(), resource)) {
                ChartPreStyleServerManager.readInputStream(sis);
            } else {
                // An unmatched resource name is only logged; the body stays unread and nothing is
                // written to the response here.
                FRContext.getLogger().error("The XMLFileManager for resource :" + resource + " may not exist!");
                
            }

        }
    }
    
    private void writeText(String text,HttpServletResponse res){
		// The text is written as UTF-8 and the writer is closed; an IOException is logged rather
		// than thrown, so the save still returns normally.
		try {
			PrintWriter pw = WebUtils.createPrintWriter(res,"UTF-8");
			pw.print(text);
			pw.flush();
			pw.close();
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

    /**
     * 返回ActionCMD对应的Command.
     *
     * @return 返回对应的Command
     */
    public String getCMD() {
        return "design_save_resource";
    }
    
    /**
     * 获取当前用户所属角色可见的数据连接名称
     */
    protected HashSet<String> getVisibleDSConn(PrivilegeManager manager, Authentication authentication) {
		// Collects the DS privileges of every authority allocation whose authority name equals one
		// of the user's roles. When there is no control filter, the set is empty.
		String[] roles = PrivilegeManager.getRoleFromAuthentication(authentication);
		AuthorityControlFilter t = AuthorityRoleDAOManager.getAuthControlFilter(false);
		HashSet<String> names = new HashSet<String>();
		if (null != t) {
			try {
				Iterator it = AuthorityRoleDAOManager.authorityAllocationIterator(t);
				while(it.hasNext()){
					AuthorityAllocation authorityAllocation = (AuthorityAllocation) ((Map.Entry) it.next()).getValue();
					String roleName = authorityAllocation.getAuthority().getName();
					// A user holding several matching roles adds each allocation's connections,
					// and the set drops duplicates.
					for(int i=0;i<roles.length;i++){
						if (ComparatorUtils.equals(roleName, roles[i])) {
							names.addAll(authorityAllocation.getAllocation().getDSPrivilege());
			            }
					}
				}
			} catch (Exception exception) {
			}
		}

		return names;
	}

    /**
     * 获得数据源对应的模板数据集合,当模板数据使用的数据源不在数据源集合里面,则把模板数据隐藏
     * @param manager
     * @param dsNames
     * @return HashSet
     */
    private HashSet<String> getVisibleTableDataNames(PrivilegeManager manager,HashSet<String> dsNames) {
    	// Walks every table data name in the datasource manager and keeps those that
    	// collectVisibleTableData accepts. Example with allowed connections {A}: a DB table on A
    	// is kept, one on B is dropped, and a kind that uses no connection is kept.
    	HashSet<String> names = new HashSet<String>();
    	DatasourceManager dsManager = DatasourceManager.getInstance();
    	Iterator it = dsManager.getTableDataNameIterator();
        while (it.hasNext()) {
        	String name = (String) it.next();
        	TableData editTD = dsManager.getTableData(name);
        	collectVisibleTableData(editTD, dsNames, name, names);
        }

        return names;
	}
	/**
     * 收集可见的模板使用的DB数据源中数据集
     * @param editTD
     * @param authAndInvisAuthNames
     * @param tdName
     * @param names
     */
    private void collectVisibleTableData(TableData editTD,HashSet<String> authAndInvisAuthNames,String tdName, HashSet<String> names) {

		 // DB table data and stored procedures count only when their connection is a
		 // NameDatabaseConnection whose name is allowed or empty; other connection types are
		 // dropped.
		 if (editTD instanceof DBTableData) {
             DBTableData dbTD = (DBTableData) editTD;
             Connection c = dbTD.getDatabase();
             if (c instanceof com.fr.data.impl.NameDatabaseConnection) {
                 NameDatabaseConnection connection = (NameDatabaseConnection) c;
                 String connectionName = connection.getName();
                 if (authAndInvisAuthNames.contains(connectionName) || StringUtils.isEmpty(connectionName)) {
                     names.add(tdName);
                 }
             }
		 }else if(editTD instanceof SAPTableData) {
			 SAPTableData sapTableData = (SAPTableData)editTD;
			 String connectionName = sapTableData.getConnectionName();
			 // SAP table data is judged by its connection name alone, with an empty name accepted.
			 if (authAndInvisAuthNames.contains(connectionName) || StringUtils.isEmpty(connectionName)) {
                 names.add(tdName);
             }
		 }else if(editTD instanceof StoreProcedure) {
			 StoreProcedure store = (StoreProcedure)editTD;
			 Connection c = store.getDatabaseConnection();
			 if (c instanceof com.fr.data.impl.NameDatabaseConnection) {
	                NameDatabaseConnection connection = (NameDatabaseConnection) c;
	                String connectionName = connection.getName();
	                if (authAndInvisAuthNames.contains(connectionName) || StringUtils.isEmpty(connectionName)) {
	                    names.add(tdName);
	                }
			 }
		 }else{
			 // Any other kind, including a null returned for a name, falls through here and is
			 // kept.
			 names.add(tdName);
		 }
	}

}

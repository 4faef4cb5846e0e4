/*
 * Builds an HTML table listing every file and folder under "reportlets", with view, fill-in and
 * design checkbox columns. Each request first reloads, from the privilege allocations of every
 * authority, three maps from path to role names. buildTree then walks the environment recursively
 * and gives each row tree ids for the client-side tree table. On each checkbox it marks the roles
 * allowed for that path. The finished table markup is written as the response.
 */
package com.fr.web.core.action2;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.Allow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件权限树 Action
 */
public class ReportletPermissionTreeAction extends ActionNoSessionCMD {

	// 文件列的宽度
	private static final int FILE_COLUMN_WIDTH = 400;
	
	// 操作列的宽度 
	private static final int ACTION_COLUMN_WIDTH = 40;
	
	// 查看权限
	private HashMap viewPermissions = new HashMap();
	
	// 填报权限
	private HashMap writePermissions = new HashMap();
	
	// 设计权限
	private HashMap designPermissions = new HashMap();

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// Permissions must be loaded before buildTree, because the checkboxes read the maps during
		// the walk.
		loadPermissions();
		Env env = FRContext.getCurrentEnv();
		Tag table = new Tag("table").attr("id", "reportlets");
		Tag thead = new Tag("thead").css("display", "block");
        Tag thead_tr = new Tag("tr");
        Tag file_th = new Tag("th").sub("文件").css("width", FILE_COLUMN_WIDTH + "px");
        Tag view_th = new Tag("th").sub("查看").css("width", ACTION_COLUMN_WIDTH + "px");
        Tag write_th = new Tag("th").sub("填报").css("width", ACTION_COLUMN_WIDTH + "px");
        Tag disign_th = new Tag("th").sub("设计").css("width", ACTION_COLUMN_WIDTH + "px");
		table.sub(
            thead.sub(
            	thead_tr.sub(file_th).sub(view_th).sub(write_th).sub(disign_th)
            )
        );
		Tag tbody = new Tag("tbody").css("overflow", "auto");
		table.sub(tbody);
		List trs = new ArrayList();
		// The root call passes a null parent id, so top-level rows get plain ids such as "0", "1".
		buildTree(env, "reportlets", trs, null);
		for(int i = 0; i < trs.size(); i++) {
			tbody.sub((Tag)trs.get(i));
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.println(table.toString());
		pw.flush();
		pw.close();

	}
	
	/**
	 * 递归生成目录和文件的树
	 */
	private void buildTree(Env env, String parentPath, List trs, String parentId) throws Exception  {
		FileNode[] fileNodes = env.listFile(parentPath);
		for(int i = 0; i < fileNodes.length; i++) {
			FileNode fileNode = fileNodes[i];
			String id = i + "";
			Tag tr = new Tag("tr");
			if(StringUtils.isNotEmpty(parentId)) {
				tr.attr("data-tt-parent-id", parentId);
				id = parentId+ "-"+ id;
				tr.attr("data-tt-id", id);
			}else {
				tr.attr("data-tt-id", id);
			}
			trs.add(tr);
			// 目录
			if(fileNode.isDirectory()) {
				// Folder paths end with "/", which matches the form used by the allocation paths
				// for directories.
				String filePath = getDirectoryPath(fileNode);
				Tag file_span = new Tag("span").cls("folder").sub(fileNode.getName());
                tr.sub(
                	new Tag("td").css("width", FILE_COLUMN_WIDTH + "px").sub(
                		file_span
                	)
                );
                
                Tag view_input = new Tag("input").attr("type", "checkbox").attr("data-tt-path", filePath).attr("kinds", "view");
                tr.sub(
                	new Tag("td").css("width", ACTION_COLUMN_WIDTH + "px").sub(
                		view_input
                	)
                );
                Object role_view = viewPermissions.get(filePath);
                if(role_view != null) {
                	markRoles(view_input, "view", role_view);
                }
                
                Tag write_input = new Tag("input").attr("type", "checkbox").attr("data-tt-path", filePath).attr("kinds", "write");
                tr.sub(
                	new Tag("td").css("width", ACTION_COLUMN_WIDTH + "px").sub(
                		write_input
                	)
                );
                Object role_write = writePermissions.get(filePath);
                if(role_write != null) {
                	markRoles(write_input, "write", role_write);
                }
                
                Tag design_input = new Tag("input").attr("type", "checkbox").attr("data-tt-path", filePath).attr("kinds", "design");
                tr.sub(
                	new Tag("td").css("width", ACTION_COLUMN_WIDTH + "px").sub(
                		design_input
                	)
                );
                Object role_design = designPermissions.get(filePath);
                if(role_design != null) {
                	markRoles(design_input, "design", role_design);
                }
				// Recursion happens after the folder row is complete, so its children are listed
				// right after it.
				buildTree(env, parentPath + File.separator + fileNode.getName(), trs, id);
			}else { // 文件
				// File paths have no trailing slash, so a file and a folder of the same name get
				// different keys.
				String filePath = getFilePath(fileNode);
				// 文件名
				Tag file_span = new Tag("span").cls("file").sub(fileNode.getName());
				tr.sub(
                	new Tag("td").css("width", FILE_COLUMN_WIDTH + "px").sub(
                		file_span
                	)
                );
                // 查看列
                Tag view_input = new Tag("input").attr("type", "checkbox").attr("data-tt-path", filePath).attr("kinds", "view");
                tr.sub(
                	new Tag("td").css("width", ACTION_COLUMN_WIDTH + "px").sub(
                		view_input
                	)
                );
                Object role_view = viewPermissions.get(filePath);
                if(role_view != null) {
                	markRoles(view_input, "view", role_view);
                }
                // 填报列
                Tag write_input = new Tag("input").attr("type", "checkbox").attr("data-tt-path", filePath).attr("kinds", "write");
                tr.sub(
                	new Tag("td").css("width", ACTION_COLUMN_WIDTH + "px").sub(
                		write_input
                	)
                );
                Object role_write = writePermissions.get(filePath);
                if(role_write != null) {
                	markRoles(write_input, "write", role_write);
                }
                // 设计列
                Tag design_input = new Tag("input").attr("type", "checkbox").attr("data-tt-path", filePath).attr("kinds", "design");
                tr.sub(
                	new Tag("td").css("width", ACTION_COLUMN_WIDTH + "px").sub(
                		design_input
                	)
                );
                Object role_design = designPermissions.get(filePath);
                if(role_design != null) {
                	markRoles(design_input, "design", role_design);
                }
			}
		}
	}
	
	private String getDirectoryPath(FileNode fileNode) {
		// Strips the leading "reportlets" and makes the path end with "/": "reportlets/demo"
		// becomes "/demo/".
		return StringUtils.perfectEnd(fileNode.getEnvPath().substring("reportlets".length()), "/");
	}
	
	private String getFilePath(FileNode fileNode) {
		// For example, "reportlets/demo/a.cpt" becomes "/demo/a.cpt".
		return fileNode.getEnvPath().substring("reportlets".length());
	}
	
	/**
	 * Adds one attribute per role. For example, kind "view" with roles [admin, sales] sets
	 * data-tt-view-admin="true" and data-tt-view-sales="true".
	 */
	private void markRoles(Tag input, String kind, Object roles) {
		List roleList = (List)roles;
		for(int k = 0; k < roleList.size(); k++) {
			input.attr("data-tt-" + kind + "-" + roleList.get(k), "true");
		}
	}
	
	/**
	 * The list for a path is created on first use. The same role added twice for a path appears
	 * twice.
	 */
	private void addRole(HashMap permissions, String path, String roleName) {
		List roles = (List)permissions.get(path);
		if(roles == null) {
			roles = new ArrayList();
			permissions.put(path, roles);
		}
		roles.add(roleName);
	}
	
	/**
	 * 加载权限
	 */
	private void loadPermissions() throws Exception {
		this.viewPermissions.clear();
		this.writePermissions.clear();
		this.designPermissions.clear();
		// Every authority contributes its view, write and design entries, keyed by the entry's
		// path.
		Authority[] authorities = PrivilegeManager.getInstance().getAuthenticationProvider().listAuthorities();
		for(int i = 0; i < authorities.length; i++) {
			Authority auth = authorities[i];
			String roleName = auth.getName();
			Allocation allocation = Allow.getAllocation(roleName);
			for(int j = 0; j < allocation.getViewCount(); j++) {
				addRole(this.viewPermissions, allocation.getView(j).getPath(), roleName);
			}
			for(int j = 0; j < allocation.getWriteCount(); j++) {
				addRole(this.writePermissions, allocation.getWrite(j).getPath(), roleName);
			}
			for(int j = 0; j < allocation.getDesignCount(); j++) {
				addRole(this.designPermissions, allocation.getDesign(j).getPath(), roleName);
			}
		}
	}

	@Override
	public String getCMD() {
		return "reportlets_get";
	}
}

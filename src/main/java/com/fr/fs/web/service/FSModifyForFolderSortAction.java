/*
 * For report-manager users, moves a folder entry to a new position, reading sortid and sortindex
 * straight from the servlet request. sortEntry is synchronized on this action object, so reorders
 * through one instance run one at a time. No response body is written.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 调整文件夹的排序位置
 *
 */
public class FSModifyForFolderSortAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "modifyforfoldersort";
    }

    /**
     * 处理请求
     *
     * @param req HTTP请求对象
     * @param res HTTP响应对象
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        String sortid = req.getParameter("sortid");
        String sortindex = req.getParameter("sortindex");
        sortEntry(sortid, sortindex);
    }

    /**
     * 报表移位
     *
     * @param sortid    移位的id
     * @param sortindex 移位的目标
     */
    private synchronized void sortEntry(String sortid, String sortindex) throws Exception {
        // If either value is blank, the method returns without doing anything or reporting an
        // error.
        if (StringUtils.isBlank(sortid) || StringUtils.isBlank(sortindex))
            return;

        // Parse errors (for example sortindex "abc") and failures inside sortFolderEntry are
        // logged, not rethrown, so the client sees no error.
        try {
            long id = Long.parseLong(sortid);
            int index = Integer.parseInt(sortindex);

            EntryControl.getInstance().sortFolderEntry(id, index);
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
    }
}

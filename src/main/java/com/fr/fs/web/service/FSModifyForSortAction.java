/*
 * For report-manager users, moves a report entry to a new index. sortid carries a one-character
 * type prefix followed by the numeric ID. For example, sortid "212" with sortindex "3" gives type
 * 2, ID 12 and target index 3. The work is synchronized on this action object.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 调整报表条目的排序位置
 *
 */
public class FSModifyForSortAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "modifyforsort";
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
        String sortid = WebUtils.getHTTPRequestParameter(req, "sortid");
        String sortindex = WebUtils.getHTTPRequestParameter(req, "sortindex");
        // sortid的首位是类型，其余部分是id
        String type = sortid.substring(0, 1);
        // This assumes a non-empty sortid; what is left after the prefix must parse as a long.
        sortid = sortid.substring(1);
        sortEntrys(sortid, sortindex, type);
    }

    /**
     * 报表移位
     *
     * @param sortid    移位的id
     * @param sortindex 移位的目标
     * @param type      条目类型
     */
    private synchronized void sortEntrys(String sortid, String sortindex, String type) throws Exception {
        // A non-numeric ID, index or type prefix (for example "a12") throws NumberFormatException
        // to the caller. The folder variant logs such errors instead.
        long id = Long.parseLong(sortid);
        int index = Integer.parseInt(sortindex);
        int type_ = Integer.parseInt(type);
        EntryControl.getInstance().sortEntry(id, index, type_);
    }
}

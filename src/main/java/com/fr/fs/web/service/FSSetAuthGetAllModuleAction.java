/*
 * Returns the modules the caller may assign, with localized names, and only callers with
 * privilege-module rights may use it. ModuleControl supplies the authorized module items.
 * createI18NModuleName then edits that array in place: it drops modules 7 and 13 when English is
 * forced, and replaces each remaining module's text with a localized string.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 模块列表
 */
public class FSSetAuthGetAllModuleAction extends ActionNoSessionCMD {

    /**
     * 构造函数
     */
    public FSSetAuthGetAllModuleAction() {

    }

    /**
     * 动作
     *
     * @param req   请求
     * @param res   处理
     * @throws Exception    抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        // 有模块权限的用户才有权
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray list = ModuleControl.getInstance().getAuthorizedModuleItems(userId);
        // The request's locale selects the language for the module names.
        createI18NModuleName(list,req.getLocale());
        writer.print(list);
        writer.flush();
        writer.close();
    }

    /**
     * 返回CMD命令
     *
     * @return 返回CMD命令
     */
    public String getCMD() {
        return "auth_getallmodules";
    }

    private void createI18NModuleName(JSONArray array, Locale locale) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // optInt gives 0 when an item has no id.
            int moduleID = object.optInt("id");

            if (needRemoveWhenUS(locale, moduleID)) {
                // After removing item i, the index is stepped back so the loop's increment lands
                // on the item that moved into slot i. Removing at i = 2 makes i = 1, and the next
                // pass reads the former item 3 at index 2.
                array.remove(i);

                i--;

                continue;
            }

            // The module ID is mapped to a translation key, and the key is resolved for the given
            // locale.
            Object moduleName = FSConstants.MODULEID.I18NMAP.get(moduleID);
            String text = Inter.getLocText(moduleName.toString(), locale);
            // The item's text is replaced only when a translation is found; otherwise it keeps its
            // original text.
            if (text != null) {
                object.put("text", text);
            }
        }
    }

    // 强制英文时不显示 id 为 7 和 13 的模块
    private boolean needRemoveWhenUS(Locale locale, int moduleID) {
        return FRContext.isShouldForceEnglish()
               && (moduleID == 7 || moduleID == 13);
    }
}

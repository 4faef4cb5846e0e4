/*
 * Returns one module category and its child modules as JSON, with display names localized for the
 * request locale. actionCMD parses the numeric id and asks ModuleControl for the node as seen by
 * the current user. It renames the tree in place with createI18NModuleName, then writes it through
 * doWritePrint, which subclasses can override.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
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
 * 展开模块大类,获取大类下各模块
 *
 */
public class FSMainGetModuleItemAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getmoduleitems";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {


        PrintWriter pw = WebUtils.createPrintWriter(res);

        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // Long.valueOf throws NumberFormatException when id is missing or not a number, so no JSON
        // is written in that case.
        Long moduleId = Long.valueOf(id);

        // 获取用于显示节点信息
        JSONObject jo = ModuleControl.getInstance().getModuleNodeShowInfo(moduleId, ServiceUtils.getCurrentUserID(req));
        createI18NModuleName(jo, req.getLocale());

        //输出
        doWritePrint(pw, req, jo);
    }

    protected void doWritePrint(PrintWriter pw, HttpServletRequest req, JSONObject jo) throws JSONException {
        jo.write(pw);
        pw.flush();
        pw.close();
    }

    /**
     * Recursive: each node's text is replaced by its localized name, and false marks a node to
     * drop under forced English. actionCMD ignores the root's result, so only children are ever
     * removed.
     */
    private boolean createI18NModuleName(JSONObject moduleJson, Locale locale) throws JSONException {
        if (moduleJson == null) {
            return true;
        }
        int id = moduleJson.optInt("id");
        // A node without an id is looked up as id 0, because optInt defaults to 0.
        String key = FSConstants.MODULEID.I18NMAP.get(id).toString();
        String showName = Inter.getLocText(key, locale);
        if (showName != null) {
            moduleJson.put("text", showName);
        }

        // 强制英文时，删除部分模块
        if (needRemoveWhenUS(locale, id)) {

            return false;
        }
        //设置子节点名字
        JSONArray childArray = moduleJson.optJSONArray("ChildNodes");
        if (childArray != null) {
            for (int i = 0; i < childArray.length(); i++) {
                JSONObject childModuleJson = (JSONObject) childArray.get(i);
                if (!createI18NModuleName(childModuleJson, locale)) {
                    // After removal the next child shifts into index i, so i is decremented to
                    // visit it. With children [7, 9] under forced English, 7 is removed and 9 is
                    // then checked at index 0.
                    childArray.remove(i);
                    i--;
                }
            }
        }
        return true;
    }

    private boolean needRemoveWhenUS(Locale locale, int id) {
        return FRContext.isShouldForceEnglish() && (id == 7 || id == 13);
    }

}

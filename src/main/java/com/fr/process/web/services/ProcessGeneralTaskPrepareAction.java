package com.fr.process.web.services;

import com.fr.base.BaseUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGeneralTaskPrepareAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "preparegeneralquery";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String paraName = WebUtils.getHTTPRequestParameter(req, "conditions");
        JSONArray jsonArray = (JSONArray) BaseUtils.jsonDecode(paraName);
        JSONArray jsonArray2 = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            // getString throws when either key is missing, which fails the whole request.
            String parameter = json.getString("parameter");
            String name = json.getString("name");
            JSONObject json2 = new JSONObject();
            json2.put("showname", name);
            json2.put(parameter, "");
            jsonArray2.put(json2);
        }
        ProcessServiceUtils.writeBack(res, jsonArray2.toString());
    }
}

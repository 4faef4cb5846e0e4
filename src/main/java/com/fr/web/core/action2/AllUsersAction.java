/*
 * Answers a request with the list of all users as data for a filtering combo widget. The caller's
 * user id is resolved first, and the request is dropped if that id is invalid. Otherwise the
 * isCheckBox parameter picks the multi-select or single-select combo data class, and both get the
 * same user list through getJSONData.
 */
package com.fr.web.core.action2;

import com.fr.form.data.FilterComboBoxData;
import com.fr.form.data.FilterComboCheckData;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AllUsersAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long username = ProcessUtils.getCurrentUserId(request);
        // An invalid caller gets no output at all, not even an error body.
        if (ProcessUtils.invalidUser(username)) {
            return;
        }

        String isCheckBox = WebUtils.getHTTPRequestParameter(request, "isCheckBox");
        // Boolean.valueOf is true only for the text true in any letter case, so a missing or other
        // value means false.
        final boolean withEmail = Boolean.valueOf(WebUtils.getHTTPRequestParameter(request, "withEmail"));
        if (Boolean.valueOf(isCheckBox)) {
            new FilterComboCheckData() {
                @Override
                protected JSONArray getJSONData() {
                    // withEmail is passed on to the user provider, and it must be final to be read
                    // inside the anonymous class.
                    return ProcessUtils.getUserProvider().getAllUsers(withEmail);
                }
            }.process(request, response);
        } else {
            new FilterComboBoxData() {
                @Override
                protected JSONArray getJSONData() {
                    return ProcessUtils.getUserProvider().getAllUsers(withEmail);
                }
            }.process(request, response);
        }
    }

    public String getCMD() {
        return "get_all_user";
    }

}

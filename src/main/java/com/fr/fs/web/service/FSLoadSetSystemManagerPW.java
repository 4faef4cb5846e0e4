/*
 * Handles "setsystem_manager_pw" by setting the root manager name and password in PrivilegeManager
 * and persisting them. Before a password has been set, no code is required. After that, the
 * request must carry the verifyNumber returned by the previous successful call. That code lives in
 * an instance field of the one shared action instance, so it is common to all callers.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.general.Decrypt;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置管理员账户以及密码
 *
 */
public class FSLoadSetSystemManagerPW extends ActionNoSessionCMD {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String getCMD(){
        return "setsystem_manager_pw";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer =WebUtils.createPrintWriter(res);
        boolean hasSetManagerAndPW = PrivilegeManager.getInstance().hasSetFSSystemPW();
        String verifyNumber = WebUtils.getHTTPRequestParameter(req, "verifyNumber");
        /*首次设置时无需验证码，其余情况必须与上次下发的验证码一致*/
        if ((verifyNumber!=null || hasSetManagerAndPW)&&(verifyNumber==null || !verifyNumber.equals(vertifyNumber))) {
            vertifyNumber = String.valueOf(RANDOM.nextDouble());
            writer.write((new JSONObject()).put("state", "failed").toString());
        } else {		
            //设置管理员账户
            String userName = WebUtils.getHTTPRequestParameter(req, "userName");
            // Non-empty name and password are decoded with Decrypt.decrypt; empty values are
            // stored as they arrived.
            if (StringUtils.isNotEmpty(userName)){
                userName = Decrypt.decrypt(userName, "boys");
            }
            //设置管理员密码
            String password = WebUtils.getHTTPRequestParameter(req, "pw");
            if (StringUtils.isNotEmpty(password)){
                password = Decrypt.decrypt(password, "grils");
            }

            PrivilegeManager.getInstance().setRootManagerName(userName);
            PrivilegeManager.getInstance().setRootManagerPassword(password);
            // Marking the password as set makes later calls need the code and makes fs_signin show
            // the normal login page.
            PrivilegeManager.getInstance().setHasFSSystemPW(true);
            /*保存权限配置*/
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            //刷新验证码
            vertifyNumber = String.valueOf(RANDOM.nextDouble());
            // A fresh code is handed out only in a success reply.
            writer.write((new JSONObject()).put("state", "success").put("verifyNumber", vertifyNumber).toString());
        }
        writer.flush();
        writer.close();
    }

    /**
     * Null until the first call draws a code; String.equals(null) is false, so no code sent before
     * then can match.
     */
    private String vertifyNumber;
}

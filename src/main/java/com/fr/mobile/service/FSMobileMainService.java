/*
 * Entry service for the mobile client, reached under op fs_mobile_main. It prepares FS data and
 * then hands the request to one of a fixed set of actions, chosen by the request's command.
 */
package com.fr.mobile.service;

import com.fr.fs.FSContext;
import com.fr.fs.web.service.AbstractFSAuthService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动端主Service, 将请求分发给各个移动端Action.
 */
public class FSMobileMainService extends AbstractFSAuthService {
    /**
     * Built once when the class loads and shared by every request; each action is identified by
     * its getCMD value, e.g. "login" selects FSMobileLoginAction and "qrcode" selects
     * FSMobileQRCodeAction.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[] {
            new FSMobileGetHomePageURLAction(), new FSMainIsOKForMobileAction(),
            new FSMobileLoginAction(), new FSMobileBindOrUnBindDevAction(),
            new FSMobileBindDevAction(), new FSMobileUnBindDevAction(),
            new FSMobileUserDeviceInfoAction(), new FSMobileIsDevBindAction(),
            new FSMobileBindSingleDevAction(), new FSMobileQRCodeAction(),
            new FSMobileSaveLaunchImageAction(), new FSMobileInitDataAction(),
            new FSMobileGetLaunchImageAction()
    };

    /**
     * 返回操作OP
     */
    @Override
    public String actionOP() {
        return "fs_mobile_main";
    }

    /**
     * 处理Service请求.
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res,
            String sessionID) throws Exception {
        // 初始化数据后分发Action
        FSContext.initData();
        // The actions run without a session ID, and the command decides which entry of actions
        // handles the request.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}

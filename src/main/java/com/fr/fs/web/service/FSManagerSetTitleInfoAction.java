/*
 * Applies the system title form. It sets the login page mode (image or URL), the login title, the
 * home page URL, the navigation flag and images, the style and the background image. It then
 * writes FSConfig back through the current environment. Callers without the title privilege get
 * NoPrivilegeException first. Unlike setFSAttr, it writes no response body.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//Action 设置报表系统标题相关信息
public class FSManagerSetTitleInfoAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "fs_set_titleinfo";
    }

    /**
     * 处理请求
     * <p/>
     *
     * @param req HTTP请求对象
     * @param res HTTP响应对象
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasFSTitlePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        // Boolean.valueOf gives true only for "true" in any letter case. A missing value or any
        // other text gives false and selects URL mode.
        boolean isLoginImg = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLoginImg"));
        FSConfig.getInstance().setLoginPageImg(isLoginImg);
        // Image mode keeps a new image ID only if one is given, and it clears the login URL. This
        // leaves just one login mode configured.
        if (isLoginImg) {
            String loginImgId = WebUtils.getHTTPRequestParameter(req, "loginImgId");
            if (StringUtils.isNotBlank(loginImgId)) {
                FSConfig.getInstance().setLoginImageID4FS(loginImgId);

            }
            FSConfig.getInstance().setLoginUrl4FS("");
        } else {
            // URL mode stores the URL as sent, even when blank, and leaves the stored image ID as
            // it was.
            String loginUrl = WebUtils.getHTTPRequestParameter(req, "loginUrl");
            FSConfig.getInstance().setLoginUrl4FS(loginUrl);
        }
        String loginTitle = WebUtils.getHTTPRequestParameter(req, "loginTitle");
        // The title and home page URL are stored without a blank check. An empty field therefore
        // replaces the old value.
        FSConfig.getInstance().setLoginTitle4FS(loginTitle);
        String homepageURL = WebUtils.getHTTPRequestParameter(req, "homepageURL");
        FSConfig.getInstance().setHomePageURL(homepageURL);

        boolean hasNavigation = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "hasNavigation"));
        FSConfig.getInstance().setNavigation(hasNavigation);

        // 解析失败时使用空数组
        String navigationImages = WebUtils.getHTTPRequestParameter(req, "navigationImages4FS");
        JSONArray navigationImagesJson;
        // Any exception falls back to an empty array, which clears the stored navigation images.
        // This covers a decode error and also a decoded value that is not an array, such as an
        // object, which fails the cast.
        try {
            navigationImagesJson = (JSONArray) BaseUtils.jsonDecode(navigationImages);
        } catch (Exception e) {
            navigationImagesJson = new JSONArray();
        }
        FSConfig.getInstance().setNavigationImages4FS(navigationImagesJson);

        String style = WebUtils.getHTTPRequestParameter(req, "style");
        // Style and background image are overwritten only when non-blank. Otherwise the current
        // values stay.
        if (StringUtils.isNotBlank(style)) {
            FSConfig.getInstance().setStyle(style);
        }
        String backgroundImg = WebUtils.getHTTPRequestParameter(req, "backgroundImg");
        if (StringUtils.isNotBlank(backgroundImg)) {
            FSConfig.getInstance().setBgImageID4FS(backgroundImg);
        }
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }
}

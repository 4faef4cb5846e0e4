/*
 * Serves the main platform page for op=fs. process rejects editions without platform support,
 * loads context data, removes the originalURL session attribute and asks for the privilege vote. A
 * permitted request goes to init, which turns off caching and works out the display name. It then
 * builds the template parameters in getFSParaMap and writes the HTML template chosen by
 * searchTemplatePath. The parameter map gives the page the configuration, license state, per-user
 * report catalogs and privilege flags.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.FSRegisterForBI;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.ToastManager;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataUserDAO;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开FS的统一访问
 * <p/>
 * op=fs
 *
 */
public class FSOpenEntryService extends AbstractFSAuthService {
    /**
     * The Expires header is given in milliseconds since the epoch. A negative value is a time in
     * the past, so the page counts as already expired.
     */
    private int expires = -10;

    public String actionOP() {
        return "fs";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The edition check runs before the vote, so even a permitted user gets
        // RegistEditionException when the platform is not supported.
        if (!FSRegisterForBI.isSupportFS()) {
            throw new RegistEditionException(VT4FR.FS_BI);
        }
        FSContext.initData();
        // getSession(true) creates a session if none exists, so the attribute can always be
        // removed.
        req.getSession(true).removeAttribute("originalURL");
        PrivilegeVote fsVote = getFSVote(req, res);
        if (!fsVote.isPermitted()) {
            fsVote.action(req, res);
        } else {
            init(req, res, op);
        }
    }

    protected void init(HttpServletRequest req,
                        HttpServletResponse res, String op) throws Exception {
        // These no-cache headers ensure each visit re-renders the page with the current user and
        // configuration.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", expires);
        // "stranger" is shown only when there is neither a stored real name nor an authenticated
        // user name.
        String actualUserName = "stranger";
        UserInfo superUserInfo = FSAuthenticationManager.exAuth4FineServer(req).getUserInfo();
        String superUserName = superUserInfo.getUsername();
        // The stored user is looked up by the authenticated name. If its ID differs, the
        // authentication is refreshed to the stored ID before the current user ID is read for the
        // parameter map.
        User actualUser = UserControl.getInstance().getByUserName(superUserName);
        if (actualUser != null && actualUser.getId() != superUserInfo.getId()) {
            FSAuthenticationManager.refreshAuth4FineServer(req, actualUser.getId());
        }
        // The display name prefers the stored real name and falls back to the authenticated user
        // name.
        if (actualUser != null && StringUtils.isNotEmpty(actualUser.getRealname())) {
            actualUserName = actualUser.getRealname();
        } else if (FSAuthenticationManager.exAuth4FineServer(req) != null) {
            actualUserName = FSAuthenticationManager.exAuth4FineServer(req).getUserInfo().getUsername();
        }

        Map selfDefinedParas = getFSParaMap(req, actualUserName, ServiceUtils.getCurrentUserID(req));
        WebUtils.writeOutTemplate(searchTemplatePath(req), res, selfDefinedParas);
    }

    /**
     * 根据debug参数和语言选择模板路径
     *
     * @param req 请求
     * @return 模板路径
     */
    protected String searchTemplatePath(HttpServletRequest req) {
        // debug must be exactly lowercase "true" to choose the debug template, whatever the
        // language. Otherwise the English page is used when English is forced, and the default
        // page in every other case.
        if ("true".equals(WebUtils.getHTTPRequestParameter(req, "debug"))) {
            return "/com/fr/fs/web/fs_debug.html";
        }
        if (FRContext.isShouldForceEnglish()) {
            return "/com/fr/fs/web/fs_en_us.html";
        } else {
            return "/com/fr/fs/web/fs.html";
        }
    }

    /**
     * 获取自定义参数表 map， 用来生成参数
     *
     * @param req          请求
     * @param actualUserName 显示的用户名
     * @param currentUserID 用户id
     * @return map
     * @throws Exception 异常
     */
    protected Map getFSParaMap(HttpServletRequest req, String actualUserName, long currentUserID) throws Exception {
        Map fsMap = new HashMap();
        fsMap.put("company", FSConfig.getInstance().getLoginTitle4FS());
        fsMap.put("userName", actualUserName);
        // True only when the current user ID equals -999.
        fsMap.put("isAdmin", currentUserID == -999L);
        fsMap.put("loginImageID4FS", FSConfig.getInstance().getLoginImageID4FS());
        fsMap.put("backgroundImageID", FSConfig.getInstance().getBgImageID4FS());

        // 首页url
        fsMap.put("homePageUrl", FSManagerModuleGetHomePageURLAction.addTimestamp(req, FSConfig.getInstance().getHomePageURL()));

// 是否已注册
        fsMap.put("isRegiste", !ComparatorUtils.equals(StableUtils.getBytes(), null) + "");
// 是否有有效的许可证
        fsMap.put("isLicExist", checkLicExist() + "");

        // Both values are computed for this user and stored as their toString text.
        fsMap.put("allReports", FSMailModuleGetAllReportAction.getAllReports(currentUserID).toString());
        fsMap.put("roots", FSMainModuleGetRootsAction.getCatalogInfo(currentUserID).toString());

// 用户是否来自数据集
        fsMap.put("isTableDataUser", (FSConfig.getInstance().getControl().getUserDAO() instanceof TableDataUserDAO) + "");
        fsMap.put("isLicExist", checkLicExist() + "");

        fsMap.put("allReports", FSMailModuleGetAllReportAction.getAllReports(currentUserID).toString());
        fsMap.put("roots", FSMainModuleGetRootsAction.getCatalogInfo(currentUserID).toString());
        fsMap.put("isTableDataUser", (FSConfig.getInstance().getControl().getUserDAO() instanceof TableDataUserDAO) + "");

        // 使用的权限校验方式
        fsMap.put("authenticateType", FSConfig.getInstance().getAuthenticateType());
        // Each of these flags reports whether the named plate is present.
        fsMap.put("hasprocess", PlateFactory.containsPlate(FSConstants.PLATE.PROCESS));
        fsMap.put("hasbi", PlateFactory.containsPlate(FSConstants.PLATE.BIS));
        fsMap.put("hasAnalysis", PlateFactory.containsPlate(FSConstants.PLATE.BSDESIGNER));
        fsMap.put("hasnavigation", FSConfig.getInstance().hasNavigation());
        fsMap.put("navigationimgs", FSConfig.getInstance().getNavigationImages4FS());
        fsMap.put("style", FSConfig.getInstance().getStyle());
        fsMap.put("ismobilebinddev", String.valueOf(FSConfig.getInstance().isMobiledevbind()));
        // Requires both an available license for the current bytes and support for
        // MULTI_DATA_REPORT.
        fsMap.put("hasReportProcess", (VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MULTI_DATA_REPORT.support()));
        //是否有分级授权
        fsMap.put("hasGradeAuthority", FSConfig.getInstance().hasMultiPrivilege());
        //是否需要检查消息
        fsMap.put("needCheckMessage", ToastManager.needCheck(currentUserID));
        //是否分级授权
        fsMap.put("gradeAuthority", FSConfig.getInstance().isGradeAuthority());
        //是否有编辑报表的权限
        fsMap.put("editReportAuthority", FSConfig.getInstance().isEditReportAuthority());

//获取模板权限方式
        fsMap.put("templatePrivilegeType", PrivilegeManager.getInstance().getPrivilegeFilterType());

        // 数据连接权限
        fsMap.put("dataConnectionAuthority", FSConfig.getInstance().isDataConnectionAuthority());
        fsMap.put("departmentAllID", CompanyRoleControl.getInstance().getDepartmentAllID());
        fsMap.put("postAllID", CompanyRoleControl.getInstance().getPostAllID());
        // 是否有注册信息模块的权限
        fsMap.put("hasRegistePrivilege", ModuleControl.getInstance().hasRegisterInfoModulePrivilege(currentUserID) + "");
        // The template receives this map as its self-defined parameters.
        return fsMap;
    }

    /**
     * 检查 是否存在有效的license
     *
     * @return 是否存在license
     */
    private boolean checkLicExist() {
        // 使用加密锁时总是返回true
        if (ConfigManager.getInstance().isLicUseLock()) {
            // When the license uses a lock, no license file is read.
            return true;
        }
        try {
            Env currentEnv = FRContext.getCurrentEnv();
            // A license counts as present when reading the license-named bean from resources
            // returns non-null.
            Object readBean = currentEnv.readBean(currentEnv.getLicName(), "resources");
            return readBean != null;
        } catch (Exception e) {
            // 读取失败，返回false
            return false;
        }
    }
}

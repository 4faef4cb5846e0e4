package com.fr.base.fservice;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import javax.servlet.http.HttpServletRequest;

/**
 *  对决策阅读里用户和角色的管理
 */
public interface FServicePrivilegeProvider {

    /**
     * Tag name under which the privilege provider is stored. The methods below cover two kinds of
     * role, company roles and custom roles. Each kind has lookups in both directions, user to
     * roles and role to users, with IDs as long values and details returned as JSON.
     */
    public final static String XML_TAG_ROLE = "FServicePrivilege";

    /**
     * 拷贝服务器里已经建立了的所有角色
     *
     * @return 返回角色标示数组.
     */
    String[] getAllCompanyRole4Desinger() throws Exception;

    /**
     * 获取当前用户的id
     *
     * @param req HTTP请求
     * @return 用户ID
     */
    long getCurrentUserID(HttpServletRequest req);

    /**
     * 根据用户id获取其拥有全线角色的id
     *
     * @param userID 用户ID
     * @return 拷贝所有的全线角色返回角色ID
     */
    long[] getCompanyRolesByUserId(long userID);

    /**
     * 根据用户角色获取其拥有的自定义角色
     *
     * @param userID 用户ID
     * @return 角色ID
     */
    long[] getCustomRolesByUserId(long userID);

    /**
     * 根据全线角色id获取 该用户所拥有的用户id集合
     *
     * @param roleId 角色ID
     * @return 用户ID
     */
    long[] getUsersByCompanyRoleId(long roleId);

    /**
     * 根据自定义角色id 获取 该用户所拥有的用户id集合
     *
     * @param roleId 角色ID
     * @return 用户ID
     */
    long[] getUsersByCustomRoleId(long roleId);

    /**
     * 根据用户被名字获取其id
     *
     * @param userName 用户名
     * @return 用户ID
     */
    long getUserIdByName(String userName);

    /**
     * 根据用户ID 获取其基本信息
     *
     * @param userID 用户ID
     * @return 返回用户信息json对象UserInfo
     */
    JSONObject getUserInfoById(long userID);

    /**
     * 通过用户全线角色id得到其相关信息
     *
     * @param roleID 角色ID
     * @return Company角色信息
     */
    JSONObject getCompanyRoleInfoById(long roleID);

    /**
     * 获取自定义角色根据用户自定义角色id
     *
     * @param roleId 角色ID
     * @return 返回自定义角色这个json对象
     */
    JSONObject getCustomRoleInfoById(long roleId);

    /**
     * 添加一个checker，在用户权限改变时进行checker的调用
     *
     * @param toastChecker 权限改变时调用的checker
     */
    void addToastChecker(ToastChecker toastChecker);

    /**
     * 开启一条权限更改之后的记录
     *
     * @param timeBeforeChanged 改变之前的时间
     */
    void startToastCheck(long timeBeforeChanged);

    /**
     * 获取所有的角色
     *
     * @return 返回所有角色的json数组
     */
    JSONArray getAllRoles();

    /**
     * 获得含有禁用用户的所有用户列表
     *
     * @param containDisabled 是否包含禁用状态的用户
     * @return 用户列表
     */
    JSONArray getAllUsers(boolean containDisabled);

    /**
     * 获得所有部门，返回json数组
     *
     * @return 部门列表
     */
    JSONArray getAllDepart();

    /**
     * 获取所有的邮件用户
     *
     * @return 用户列表
     */
    JSONArray getAllMailUsers();

    /**
     * 是否有正在执行的任务
     *
     * @param entryID 条目ID
     * @return true 有
     */
    boolean hasProcessTask(long entryID);
}

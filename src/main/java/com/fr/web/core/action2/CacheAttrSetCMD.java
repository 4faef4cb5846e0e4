/*
 * Saves the database cache settings from a request, guarded by the shared stamp
 * PlatformVersion.version that ConfigInfoCMD hands out as fr_platform_version. A stale stamp gets
 * -1 and changes nothing. A matching stamp is renewed, the posted values are copied into the
 * CacheManager singleton, and the manager is written out through the current environment. The
 * reply is "success" or a caught JSONException message.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.file.CacheManager;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存缓存属性设置的修改项
 */
public class CacheAttrSetCMD extends ActionNoSessionCMD{

    /**
     * 动作命令
     * @return 动作的后台命令。
     */
    public String getCMD() {
        return "sc_cache_attrset";
    }

    /**
     * 处理web交互的行为
     * @param req  请求
     * @param res  返回相应
     * @throws Exception 抛出IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // A stamp that is not a number makes parseLong throw NumberFormatException, which leaves
        // actionCMD before anything is written.
        long fr_platform_version = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "fr_platform_version"));
        if(PlatformVersion.version != fr_platform_version){
            writer.print(-1);
            writer.flush();
            writer.close();
            return;
        }
        // Moving the stamp to the current time makes every other client still holding the old
        // value get -1 on its next save.
        PlatformVersion.version = (new Date()).getTime();

        String result = "success";
        JSONObject jo = new JSONObject();

        try {

            CacheConfiguration config = CacheManager.getInstance().getDbConfig();
            config.setMaxElementsInMemory(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "maxElementsInMemory")));
            config.setMemoryStoreEvictionPolicy(WebUtils.getHTTPRequestParameter(req, "memoryStoreEvictionPolicy"));
            config.setTimeToIdleSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "timeToIdleSeconds")));
            config.setTimeToLiveSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "timeToLiveSeconds")));

            CacheManager.getInstance().setAlwaysReloadTpl(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "alwaysReloadTpl")));

            FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result = e.getMessage();
        }
        writer.write(result);
        writer.flush();
        writer.close();

    }

}

package com.fr.web.core.action2;

import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves op "unit" by rendering the JavaScript unit test page with no template parameters.
 */
public class JsUnitTestAction extends NoSessionIDService {

    /**
     * 构造函数
     */
    public JsUnitTestAction() {
    }

    /**
     * 操作的名字OP = unit
     *
     * @return 该名字
     */
    public String actionOP() {
        return "unit";
    }

    /**
     * 处理业务
     *
     * @param req       请求
     * @param res       回复
     * @param sessionID 当前的Session ID
     * @throws Exception 抛出异常
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        Map parameterMap = new HashMap();
        WebUtils.writeOutTemplate("/com/fr/web/core/js/test/core/JavaScriptUnitTest.html", res, parameterMap);
    }
}

package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.general.FRLevel;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server's log level: with level=NAME (SEVERE, ERROR, WARNING, INFO, DEBUG) sets it until
 * the server stops (an unknown name changes nothing); answers the level in force by name.
 */
public class LogActionCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "utils_log_level";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String level = WebUtils.getHTTPRequestParameter(req, "level");
        if (StringUtils.isNotBlank(level)) {
            // The name is trimmed, and it is matched without regard to case, so " info " sets
            // INFO.
            FRLevel named = FRLevel.getByName(level.trim());
            // 未知的级别名不改变级别
            if (named.name().equalsIgnoreCase(level.trim())) {
                FRContext.getLogger().setLogLevel(named.getLevel());
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Answers the level in force after any change, also when no level was given.
        writer.print(FRLevel.getByLevel(FRContext.getLogger().getLogLevel()).name());
        writer.flush();
        writer.close();
    }
}

/*
 * Points the login screen at the servlet's fr_auth login page, with the ${servletURL} placeholder
 * resolved by TemplateUtils.render. The millisecond timestamp in "_" makes each URL distinct, so a
 * cached page is not reused.
 */
package com.fr.privilege.ui;

import com.fr.base.TemplateUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmbeddedLogin extends LoginUI {

    @Override
    public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception {
        return TemplateUtils.render("${servletURL}?op=fr_auth&cmd=ah_loginui&_=" + System.currentTimeMillis());
    }
}

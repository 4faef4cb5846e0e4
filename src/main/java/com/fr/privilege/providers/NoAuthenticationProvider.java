package com.fr.privilege.providers;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.privilege.Authentication;

/**
 * The provider when no user store is set: only the root manager, and authentications that
 * arrive already checked, pass.
 */
public class NoAuthenticationProvider extends AbstractAuthenticationProvider {
    private static final long serialVersionUID = 1L;

    public boolean authenticate(Authentication authentication) throws Exception {
        // Throws on null; marks the root manager authenticated.
        isRootManager(authentication);
        return authentication.isAuthenticated();
    }

    public void readXML(XMLableReader reader) {
        // 无配置项
    }

    public void writeXML(XMLPrintWriter writer) {
        // 无配置项
    }
}

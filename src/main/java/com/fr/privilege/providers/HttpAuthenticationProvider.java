/*
 * Authenticates a user by first trying the root-manager check and then sending the username and
 * password to a configured URL. A 200 reply whose body is not "false" is read as a comma-separated
 * list of authority names. Any other status throws. The URL is read from and written to XML as a
 * URL child element.
 */
package com.fr.privilege.providers;

import com.fr.general.Inter;
import com.fr.general.http.HttpClient;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

/**
 * 通过http方式认证的AuthenticationProvider
 */
public class HttpAuthenticationProvider extends AbstractAuthenticationProvider {

	private static final long serialVersionUID = 5994299805230748593L;
	private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int uType() {
        return 2;
    }

    /**
     *
     * @param auth Authentication对象
     * @return 是否通过
     * @throws Exception
     */
    public boolean authenticate(Authentication auth) throws Exception {
        this.isRootManager(auth);

        if (auth == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }

        // A root-manager match has already set this flag, so the method returns without making an
        // HTTP call.
        if (auth.isAuthenticated()) {
            return true;
        }

        if (url == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Url_Can_Not_Be_Null"));
        }

        // Principal and credentials must be non-null here, because toString is called on them
        // directly.
        String name = auth.getPrincipal().toString();
        String password = auth.getCredentials().toString();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fr_username", name);
        map.put("fr_password", password);
        HttpClient http = new HttpClient(url, map);

        int responseCode = http.getResponseCode();
        // A status other than 200 throws instead of returning false, so a failed request is
        // distinguished from a rejected login.
        if (responseCode != 200) {
            throw new RuntimeException("Http Request Failed:" + responseCode);
        } else {
            try {
            	String response = http.getResponseText();
            	// Only the body "false", in any case, rejects the user; any other body succeeds,
            	// e.g. "admin,viewer" gives two authorities, and an empty body gives one authority
            	// with an empty name.
            	if ("false".equalsIgnoreCase(response)) {
            		return false;
            	}
                auth.setAuthenticated(true);
                String[] authorities = response.split(",");

                Authority[] authoritySet = new Authority[authorities.length];
                for (int i = 0; i < authorities.length; i++) {
                    authoritySet[i] = new Authority(authorities[i]);
                }
                auth.setAuthorities(authoritySet);

                return true;
            } finally {
                // The client is released after the body is read, whether the method returns false,
                // returns true or throws.
                http.release();
            }
        }
    }

    public void readXML(XMLableReader reader) {
        // Only a child node named URL is used; any other node is ignored.
        if (reader.isChildNode()
                && "URL".equals(reader.getTagName())) {
            url = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A blank URL is not written, so reading the XML back into a fresh instance leaves url
        // null.
        if (StringUtils.isNotBlank(url)) {
            writer.startTAG("URL").textNode(url).end();
        }
    }
}

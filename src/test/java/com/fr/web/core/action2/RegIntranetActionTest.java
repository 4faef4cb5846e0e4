package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.stable.Consts;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=reg_intranet: the registration information of an intranet server, as a download.
 */
public class RegIntranetActionTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // the engine module registers the service
        start();
    }

    @Test
    public void answersTheRegistrationJSONWithTheGivenNames() throws Exception {
        // The JSON goes in the query string, so it is URL-encoded; its braces and quotes would
        // otherwise break the request.
        String parameters = URLEncoder.encode("{\"COMPANYNAME\":\"ACME\",\"PROJECTNAME\":\"Stock\"}", "UTF-8");
        Answer answer = get("op=reg_intranet&__parameters__=" + parameters);
        assertEquals(200, answer.status);
        // The registration comes back as a file to save, not as a page.
        assertEquals("application/octet-stream", answer.contentType);
        JSONObject json = new JSONObject(answer.body);
        // the upper-case names the page sends are renamed
        assertEquals("ACME", json.getString("companyname"));
        assertEquals("Stock", json.getString("projectname"));
        assertEquals(Consts.VERSION, json.getString("VERSION"));
        // The MAC address depends on the machine, so only its presence is checked.
        assertTrue(json.has("MACADDRESS"));
        // the web application's name, under the Env's application key
        assertTrue(answer.body, answer.body.contains("\"WebReport\""));
    }
}

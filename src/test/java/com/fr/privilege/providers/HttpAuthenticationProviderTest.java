package com.fr.privilege.providers;

import com.fr.web.ServerTestBase;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With the HTTP authentication provider in the privilege settings, op=fr_auth logs a user in when the
 * authentication server answers the user's roles ("role1,role2") and refuses it when it answers "false".
 */
public class HttpAuthenticationProviderTest extends ServerTestBase {

    private static HttpServer auth;

    @BeforeClass
    public static void startServers() throws Exception {
        // the authentication server: roles for anna with her password, else "false"
        auth = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        auth.createContext("/auth", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The form is matched by substring, so both fields must be present for the roles
            // answer.
            byte[] answer = (form.contains("fr_username=anna") && form.contains("fr_password=a-pw")
                    ? "role1,role2" : "false").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        auth.start();

        // The env folder and privilege.xml are written before start(), so the server starts with
        // the HTTP provider configured.
        env = Files.createTempDirectory("env").toFile();
        new File(env, "resources").mkdirs();
        String privilege = "<PrivilegeManager><AuthenticationProvider class=\"" + HttpAuthenticationProvider.class.getName()
                + "\"><URL>http://" + auth.getAddress().getAddress().getHostAddress() + ":" + auth.getAddress().getPort()
                + "/auth</URL></AuthenticationProvider></PrivilegeManager>";
        Files.write(new File(env, "resources/privilege.xml").toPath(), privilege.getBytes("UTF-8"));
        // A cookie manager keeps the login session, so ah_role is asked as the logged-in user.
        CookieHandler.setDefault(new CookieManager());
        start();
    }

    @AfterClass
    public static void stopAuth() {
        auth.stop(0);
        CookieHandler.setDefault(null);
    }

    @Test
    public void rolesAnswerLogsInAndFalseRefuses() throws Exception {
        // A wrong password makes the auth server answer "false", and the login answers with the
        // showError JSON.
        assertEquals("{\"resError\":\"showError\"}", get("op=fr_auth&cmd=ah_login&fr_username=anna&fr_password=wrong").body);
        Answer ok = get("op=fr_auth&cmd=ah_login&fr_username=anna&fr_password=a-pw");
        assertTrue(ok.body, ok.body.contains("Login succeeded."));
        // The comma-separated roles come back as a JSON array, in the same order.
        assertEquals("[\"role1\",\"role2\"]", get("op=fr_auth&cmd=ah_role").body);
    }
}

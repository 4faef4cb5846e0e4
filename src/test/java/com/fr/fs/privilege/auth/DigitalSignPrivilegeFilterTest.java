package com.fr.fs.privilege.auth;

import com.fr.web.ServerTestBase;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With the digital-sign privilege filter in force, a template opens when the request carries the signature
 * of "reportlet&time" by the key that the key URL gives ("modulus&exponent"), and is refused otherwise.
 */
public class DigitalSignPrivilegeFilterTest extends ServerTestBase {

    private static HttpServer keyServer;
    private static KeyPair keys;

    @BeforeClass
    public static void startServers() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit key gives 256-byte signatures, which is 512 hex digits.
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        // Modulus and exponent are sent as decimal numbers joined by "&".
        byte[] answer = (pub.getModulus() + "&" + pub.getPublicExponent()).getBytes(StandardCharsets.UTF_8);
        // Port 0 takes any free port on loopback; the key URL reads back the one actually chosen.
        keyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        keyServer.createContext("/key", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        keyServer.start();

        env = Files.createTempDirectory("env").toFile();
        new File(env, "resources").mkdirs();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        // The relative path needs the tests to run from the project root.
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/literal.cpt").toPath(), new File(doc, "literal.cpt").toPath());
        String privilege = "<PrivilegeManager><PrivilegeFilter class=\"" + DigitalSignPrivilegeFilter.class.getName()
                + "\"><PFKEYURL>http://" + keyServer.getAddress().getAddress().getHostAddress() + ":"
                + keyServer.getAddress().getPort() + "/key</PFKEYURL></PrivilegeFilter></PrivilegeManager>";
        Files.write(new File(env, "resources/privilege.xml").toPath(), privilege.getBytes("UTF-8"));
        // a refusal answers with the redirect to the login page
        HttpURLConnection.setFollowRedirects(false);
        start();
    }

    @AfterClass
    public static void stopKeyServer() {
        keyServer.stop(0);
    }

    private static String sign(String text) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        // The signed text is taken as ISO-8859-1 bytes, and the server must hash those same bytes.
        signature.update(text.getBytes("ISO-8859-1"));
        // BigInteger drops leading zero bytes. Padding to 512 digits keeps a signature that starts
        // with 0x00 at its full length; one leading zero byte would otherwise leave 510 digits.
        return String.format("%0512x", new BigInteger(1, signature.sign()));
    }

    @Test
    public void signedTemplateOpensAndUnsignedIsRefused() throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        String signed = get("reportlet=doc/literal.cpt&fr_dscurrenttime=" + time
                + "&fr_dsigninfo=" + sign("doc/literal.cpt&" + time)).body;
        assertTrue(signed, signed.contains("sessionID"));
        // With no signature, the request is redirected.
        assertEquals(302, get("reportlet=doc/literal.cpt").status);
        // A signature that is valid but made for another template is refused too.
        assertEquals(302, get("reportlet=doc/literal.cpt&fr_dscurrenttime=" + time + "&fr_dsigninfo=" + sign("doc/other.cpt&" + time)).status);
    }
}

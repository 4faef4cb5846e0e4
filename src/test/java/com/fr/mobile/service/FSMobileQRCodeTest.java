package com.fr.mobile.service;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The server's QR code for the mobile app: made by fs_mobile_main&cmd=qrcode (admin), served as a
 * PNG by op=qrcode; it holds the server name (Base64) and the server URL (shifted by one, alternately
 * up and down), without the URL's query.
 */
public class FSMobileQRCodeTest extends com.fr.web.ServerTestBase {

    // FSConfig loads the plate by its name; naming the class here puts it in the test's compile
    private static final Class<?> PLATE = com.fr.mobile.FMobilePlate.class;

    @BeforeClass
    public static void startServer() throws Exception {
        startPlatformAsRoot();
    }

    @Test
    public void theQRImageDecodesToTheServer() throws Exception {
        String url = "http://localhost:8075/WebReport/ReportServer";
        // only a logged-in admin makes the code
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        Answer refused = get("op=fs_mobile_main&cmd=qrcode&serverName=Main&serverUrl=" + URLEncoder.encode(url, "UTF-8"));
        assertTrue(refused.body, refused.body.contains("NoPrivilegeException"));

        assertTrue(get("op=fs_load&cmd=login&fsusername=boss&fspassword=secret1").body.contains("\"url\""));
        // The "?op=fs" query is passed in but must be dropped: the decoded URL is compared with
        // url, which has no query.
        Answer made = get("op=fs_mobile_main&cmd=qrcode&serverName=Main&serverUrl=" + URLEncoder.encode(url + "?op=fs", "UTF-8"));
        assertEquals(200, made.status);
        // The body is the attachment ID of the drawn code, removed below to mimic a restart.
        assertTrue(made.body.length() > 0);

        BufferedImage image = readImage("op=qrcode");
        String text = decode(image);
        // The text is "name,url". Base64 has no comma, so the first comma divides the two.
        int comma = text.indexOf(',');
        assertEquals("Main", new String(Base64.getDecoder().decode(text.substring(0, comma)), StandardCharsets.UTF_8));
        // For example, "http" is stored as "isuo" (h+1, t-1, t+1, p-1), and unshift gives "http"
        // back.
        assertEquals(url, unshift(text.substring(comma + 1)));

        // a launch image uploaded and saved as the phone's
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A width of 7 is what the launch image must keep when read back below.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        com.fr.cache.AttachmentSource.putAttachment("launch1", new com.fr.cache.Attachment("launch1", "image", "a.png", png.toByteArray()));
        get("op=fs_mobile_main&cmd=savelaunchimage&phoneid=launch1");

        // after a restart the images held in memory are gone; fmobile.xml brings them back
        com.fr.cache.AttachmentSource.removeAttachment(made.body);
        com.fr.cache.AttachmentSource.removeAttachment("launch1");
        // Reading fmobile.xml again, as a restart would, must redraw both images from what it
        // saved.
        com.fr.mobile.FMobileConfig.getInstance().readXMLFile();
        assertEquals(text, decode(readImage("op=qrcode")));
        assertTrue(get("op=fs_mobile_main&cmd=getlaunchimage").body.contains("\"phoneid\":\"launch1\""));
        assertEquals(7, readImage("op=fr_attach&cmd=get_attachment&id=launch1").getWidth());

        // a name and URL over the 106 bytes of version 5 take a higher version, drawn whole
        String longUrl = "http://localhost:8075/WebReport/" + "a".repeat(80) + "/ReportServer";
        get("op=fs_mobile_main&cmd=qrcode&serverName=Main&serverUrl=" + URLEncoder.encode(longUrl, "UTF-8"));
        // "Main" in Base64 is the 8 characters "TWFpbg==", so with the comma the URL starts at
        // index 9.
        assertEquals(longUrl, unshift(decode(readImage("op=qrcode")).substring(9)));
    }

    /**
     * The app's login answers the JSON of the platform login; the report list of the app is behind
     * the MOBILE_SHOW licence, and behind it lists the user's folders.
     */
    @Test
    public void theAppLogsInAndItsReportListIsGated() throws Exception {
        Answer login = get("op=fs_mobile_main&cmd=login&fsusername=boss&fspassword=secret1");
        assertTrue(login.body, login.body.startsWith("{\"url\""));
        Answer wrong = get("op=fs_mobile_main&cmd=login&fsusername=boss&fspassword=nope");
        // The comparison is exact, including the spaces around the colon.
        assertEquals("{\"fail\" : true}", wrong.body);

        // Without the licence, initdata answers with the exception's name. createInitData is
        // called directly to test what lies behind the gate.
        assertTrue(get("op=fs_mobile_main&cmd=initdata").body.contains("RegistEditionException"));
        long admin = com.fr.fs.control.UserControl.getInstance().getSuperManagerID();
        com.fr.json.JSONObject data = FSMobileInitDataAction.createInitData(admin);
        assertTrue(data.getBoolean("login"));
        assertEquals("boss", data.getString("username"));
        assertTrue(data.has("reports"));
        assertTrue(!FSMobileInitDataAction.createInitData(com.fr.fs.web.service.ServiceUtils.noAuthenticatedUser).getBoolean("login"));
    }

    /**
     * With device binding on, a user's first device is bound at its login; another device is held
     * back until the admin binds it.
     */
    @Test
    public void devicesAreBoundByTheAdmin() throws Exception {
        assertTrue(get("op=fs_load&cmd=login&fsusername=boss&fspassword=secret1").body.contains("\"url\""));
        assertEquals("true", get("op=fs_mobile_main&cmd=setdevbind&devbind=true").body);
        assertEquals("true", get("op=fs_mobile_main&cmd=isdevbind").body);
        // The finally turns binding off even when an assertion fails, so the other tests' logins
        // run with binding off.
        try {
            String login = "op=fs_mobile_main&cmd=login&fsusername=boss&fspassword=secret1&devname=pad&macaddress=";
            assertTrue(get(login + "AA-01").body.contains("\"url\""));
            assertEquals("{\"devunsupport\" : true}", get(login + "BB-02").body);
            // the admin binds the second device
            assertEquals("true", get("op=fs_mobile_main&cmd=binddev&username=boss&macaddress=BB-02").body);
            assertTrue(get(login + "BB-02").body.contains("\"url\""));
            // one device only: the first is no longer passed
            assertEquals("true", get("op=fs_mobile_main&cmd=bindsingledev&username=boss&macaddress=BB-02").body);
            assertEquals("{\"devunsupport\" : true}", get(login + "AA-01").body);
        } finally {
            get("op=fs_mobile_main&cmd=setdevbind&devbind=false");
        }
    }

    private BufferedImage readImage(String query) throws Exception {
        int port = ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/WebReport/ReportServer?" + query).openConnection();
        assertEquals(200, con.getResponseCode());
        // The content type is compared exactly, so a charset suffix would fail it.
        assertEquals("image/png", con.getContentType());
        InputStream in = con.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        // ImageIO.read returns null when no reader knows the bytes. Callers then fail on getWidth
        // or in decode.
        return ImageIO.read(new java.io.ByteArrayInputStream(out.toByteArray()));
    }

    private static String decode(BufferedImage code) throws Exception {
        // a white margin around the code, as it has when shown on a page
        int margin = 24;
        BufferedImage image = new BufferedImage(code.getWidth() + 2 * margin, code.getHeight() + 2 * margin, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.drawImage(code, margin, margin, null);
        g.dispose();
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The code's bytes are read as ISO-8859-1, one character per byte, so the shifted URL
        // comes back unchanged.
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        return new QRCodeReader().decode(bitmap, hints).getText();
    }

    private static String unshift(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Even positions were raised by one and odd ones lowered, so this undoes the shift.
            sb.append((char) (i % 2 == 0 ? s.charAt(i) - 1 : s.charAt(i) + 1));
        }
        return sb.toString();
    }
}

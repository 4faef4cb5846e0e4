/*
 * Encrypts and decrypts report XML with a key kept in one static XMLEncryptKey. The key is loaded
 * when the class initializes and again on every environment change: a non-empty key from
 * readKeyFromLic wins, flagged as matched only when it equals the key stored in the resources
 * bean, and otherwise the local key is used and flagged as matched. Encrypted text is the marker
 * tag followed by MIME Base64 of DES ciphertext. The stream, single-file and directory methods all
 * check the key for emptiness and the text for the marker before acting, and setKEY replaces the
 * key in memory and saves or deletes the local copy.
 */
package com.fr.base.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import java.util.Base64;

public class XMLEncryptUtils {

    public static final String XML_TAG  = "<FREncrypted>";
    public static final String KEY_NAME = "encryption.key";
    /**
     * Replaced as a whole by readKey and setKEY; nothing in this class changes its fields in
     * place.
     */
    private static XMLEncryptKey KEY;

    static {
        // Runs before any static method can use KEY; the listener reloads it whenever the
        // environment changes.
        readKey();
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {

            public void envChanged() {
                readKey();
            }
        });
    }

    public static boolean isCptEncoded() {
        return StringUtils.isNotEmpty(KEY.toString());
    }

    public static boolean checkVaild(String key) {
        // The argument is expected in password-encoded form and is decoded before comparing with
        // the current plain key.
        return ComparatorUtils.equals(CodeUtils.passwordDecode(key), KEY.toString());
    }


    private static void readKey() {
        try {
            String licKey = readKeyFromLic();
            String key = readKeyFromLocal();
            // Without a key from readKeyFromLic, the local key is used and marked matched, so
            // unmarked files can be read and new output is encrypted.
            if (StringUtils.isEmpty(licKey)) {
                KEY = new XMLEncryptKey(key, true);
            } else {
                // Example: readKeyFromLic gives "a" and the local key is "b", so KEY is "a" and
                // not matched; encodeInputStream then leaves output plain while decodeInputStream
                // decrypts even unmarked input.
                KEY = new XMLEncryptKey(licKey, ComparatorUtils.equals(licKey, key));
            }
        } catch (Exception ex) {
        }
    }

    private static String readKeyFromLocal() throws Exception {
        InputStream in = FRContext.getCurrentEnv().readBean(KEY_NAME, "resources");
        // A missing resource bean counts as no local key and gives the empty string.
        if (in == null) {
            return "";
        }
        return CodeUtils.passwordDecode(readStreamAsString(in));
    }

    private static String readKeyFromLic() throws Exception {
        byte[] bts = StableUtils.getBytes();
        if (bts != null) {
            ByteArrayOutputStream decodedStream = new ByteArrayOutputStream();
            StableUtils.decode(bts, decodedStream);
            JSONObject licString = new JSONObject(new String(decodedStream.toByteArray(), "UTF-8"));
            // Decoded bytes are parsed as UTF-8 JSON; a missing "KEY" field gives the empty
            // string.
            return licString.has("KEY") ? licString.getString("KEY") : "";
        }
        return "";
    }

    public static void setKEY(String key) {
        KEY = new XMLEncryptKey(key, true);
        try {
            Env cur = FRContext.getCurrentEnv();
            // An empty key removes the stored file; any other key is saved in password-encoded
            // form, and the in-memory key is set either way.
            if (StringUtils.isEmpty(key)) {
                StableUtils.deleteFile(new File(StableUtils.pathJoin(new String[]{cur.getPath(), "resources", KEY_NAME})));
            } else {
                OutputStream out = cur.writeBean(KEY_NAME, "resources");
                writeToOutputStream(CodeUtils.passwordEncode(key), out);
            }
        } catch (Exception e) {
        }
    }

    public static String getKEY() {
        return KEY.toString();
    }

    public static File getReportletFolder() {
        Env cur = FRContext.getCurrentEnv();
        return new File(StableUtils.pathJoin(new String[]{cur.getPath(), "reportlets"}));
    }


    private static Key getKey(String sKey) {
        KeyGenerator kgen = null;
        try {
            kgen = KeyGenerator.getInstance("DES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // The seed is set before the generator is first used, so encryption and decryption
            // both derive the DES key from the same key string.
            random.setSeed(sKey.getBytes());
            kgen.init(random);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return kgen.generateKey();
    }

    public static String getEncString(String strData, String sKey) {
        Base64.Encoder base64en = null;
        String strMsg = "";

        // Splits the Base64 text into 76-character lines using the platform line separator; the
        // MIME decoder used in getDesString skips those line breaks.
        base64en = Base64.getMimeEncoder(76, System.lineSeparator().getBytes());
        try {
            // Any failure is printed and leaves the empty string as the result.
            strMsg = base64en.encodeToString(getEncCode(strData.getBytes("UTF8"), sKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMsg;
    }

    public static String getDesString(String strMsg, String  sKey) {
        Base64.Decoder base64De = null;
        String strDes = "";

        base64De = Base64.getMimeDecoder();
        try {
            // Any failure is printed and leaves the empty string as the result.
            strDes = new String(getDesCode(base64De.decode(strMsg), sKey), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDes;
    }


    /**
     * 用由字符串生成的DES秘钥加密字节数组
     * 
     * @param byteS 待加密的字节数组
     * @param sKey 秘钥字符串
     * @return 加密后的字节数组, 失败时为null
     */
    private static byte[] getEncCode(byte[] byteS, String sKey) {
        byte[] byteFina = null;

        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(sKey));
            byteFina = cipher.doFinal(byteS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteFina;
    }

    private static byte[] getDesCode(byte[] byteD, String sKey) {
        Cipher cipher = null;
        byte[] byteFina = null;

        try {
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, getKey(sKey));
            byteFina = cipher.doFinal(byteD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteFina;
    }

    public static void encodeAllFile(File dir) {
        File[] blockFile = dir.listFiles();

        // listFiles gives null when dir is not a directory or cannot be read, so the method
        // returns without doing anything.
        if (blockFile == null) {
            return;
        }

        for (int i = 0; i < blockFile.length; i++) {
            if (blockFile[i].isDirectory()) {
                encodeAllFile(blockFile[i]);
            } else {
                // Only .cpt and .frm files are touched; subdirectories are walked recursively.
                if (blockFile[i].getName().endsWith(".cpt")
                        || blockFile[i].getName().endsWith(".frm")) {
                    encodeSingleFile(blockFile[i]);
                }
            }
        }
    }

    public static void decodeAllFile(File dir) {
        File[] blockFile = dir.listFiles();

        if (blockFile == null) {
            return;
        }

        for (int i = 0; i < blockFile.length; i++) {
            if (blockFile[i].isDirectory()) {
                decodeAllFile(blockFile[i]);
            } else {
                if (blockFile[i].getName().endsWith(".cpt")
                        || blockFile[i].getName().endsWith(".frm")) {
                    decodeSingleFile(blockFile[i]);
                }
            }
        }
    }

    public static void decodeSingleFile(File file) {
        String xmlContent = readFileAsString(file);
        // Runs only when the marker is present and a key is set; every marker occurrence is
        // removed before Base64 decoding.
        if (xmlContent.indexOf(XML_TAG) != -1 && !StringUtils.isEmpty(KEY.toString())) {
            String desString = getDesString(xmlContent.replaceAll(XML_TAG, ""), KEY.toString());
            writeToFile(desString, file);
        }
    }

    public static InputStream decodeInputStream(InputStream originIn) {
        try {
            //判断是否有秘钥,如果非空则尝试解码, 并且从lic读取到的秘钥为空或者相同
            if (StringUtils.isEmpty(KEY.toString())) {
                return originIn;
            }
            String xmlContent = readStreamAsString(originIn);
            // Unmarked content is passed through only when the key is flagged as matched;
            // otherwise it is run through decryption like marked content.
            if (xmlContent.indexOf(XML_TAG) == -1 && KEY.isMatchedInlic()) {
                return new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
            }
            String desString = getDesString(xmlContent.replaceAll(XML_TAG, ""), KEY.toString());

            //创建并返回读取流对象
            return new ByteArrayInputStream(desString.getBytes("UTF-8"));
        } catch (Exception e) {
            // After logging, the method falls back to returning the stream it was given.
            FRContext.getLogger().error(Inter.getLocText("ECP_decode_failed") + e.getMessage());
        }
        return originIn;

    }

    public static InputStream encodeInputStream(InputStream originIn) {
        try {

            if (StringUtils.isEmpty(KEY.toString())) {
                return originIn;
            }
            String xmlContent = readStreamAsString(originIn);
            // Already-marked text or an unmatched key leaves the content as it is; it is wrapped
            // in a new stream because the original has already been read.
            if (xmlContent.indexOf(XML_TAG) != -1 || !KEY.isMatchedInlic()) {
                return new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
            }

            // The marker prefix is what the decode methods look for to recognize encrypted text.
            String desString = XML_TAG + getEncString(xmlContent, KEY.toString());

            //创建并返回读取流对象
            return new ByteArrayInputStream(desString.getBytes("UTF-8"));
        } catch (Exception e) {
            FRContext.getLogger().error(Inter.getLocText("ECP_encode_failed") + e.getMessage());
        }
        return originIn;

    }

    public static void encodeSingleFile(File file) {
        String xmlContent = readFileAsString(file);
        // Files that already carry the marker are skipped, so running this twice does not encrypt
        // twice.
        if (xmlContent.indexOf(XML_TAG) == -1 && !StringUtils.isEmpty(KEY.toString())) {
            String desString = XML_TAG + getEncString(xmlContent, KEY.toString());
            writeToFile(desString, file);
        }
    }

    private static void writeToOutputStream(String string, OutputStream out) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(string);

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    // Closing the writer also closes the stream passed in.
                    writer.close();
                } catch (IOException e) {
          
                }
            }
        }
    }

    private static void writeToFile(String string, File file) {

        try {
            // FileOutputStream truncates the file before the new content is written.
            writeToOutputStream(string, new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            
        }
    }

    private static String readFileAsString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStreamAsString(in);
        } catch (FileNotFoundException e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return "";
    }

    private static String readStreamAsString(InputStream in) {
        try {
            // The whole stream is read as UTF-8 text; an unsupported encoding gives the empty
            // string.
            return Utils.inputStream2String(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          
        }
        return "";
    }


}

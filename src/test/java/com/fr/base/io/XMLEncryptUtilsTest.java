package com.fr.base.io;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An encrypted template written by one run is read by another; a wrong key reads nothing.
 */
public class XMLEncryptUtilsTest {

    /**
     * The template contains non-ASCII text, so the checks also cover those characters through
     * encryption and through the UTF-8 bytes passed between processes.
     */
    private static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook><Report name=\"中文\"/></WorkBook>";

    /**
     * The second run: decrypts its first argument with the key of the second and prints the text.
     */
    public static void main(String[] args) throws Exception {
        // The text is written as UTF-8 bytes rather than through the default charset, so the
        // parent can decode it the same way whatever the child's platform encoding is.
        System.out.write(XMLEncryptUtils.getDesString(args[0], args[1]).getBytes("UTF-8"));
        System.out.flush();
    }

    @Test
    public void anotherRunReadsWhatThisRunEncrypted() throws Exception {
        String encrypted = XMLEncryptUtils.getEncString(TEMPLATE, "k3y-text");
        assertFalse(encrypted.contains("WorkBook"));
        assertEquals(TEMPLATE, XMLEncryptUtils.getDesString(encrypted, "k3y-text"));

        // A fresh JVM from the same Java home and class path has to decrypt with only the
        // ciphertext and the key text.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                XMLEncryptUtilsTest.class.getName(), encrypted, "k3y-text").start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The child's output is drained before waitFor, so a full pipe cannot leave the child
        // blocked while the parent waits.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        assertEquals(0, p.waitFor());
        assertEquals(TEMPLATE, new String(out.toByteArray(), "UTF-8"));
    }

    @Test
    public void aWrongKeyGivesNoText() {
        String encrypted = XMLEncryptUtils.getEncString(TEMPLATE, "right");
        String read = XMLEncryptUtils.getDesString(encrypted, "wrong");
        assertFalse(read.contains("WorkBook"));
        // The wrong key may still yield some characters, so the test checks only that the tag is
        // gone and the result is shorter.
        assertTrue(read.length() < TEMPLATE.length());
    }
}

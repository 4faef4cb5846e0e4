package com.fr.web.core.action2;

import com.fr.print.PrintUtils;
import com.fr.web.ServerTestBase;
import org.junit.Assume;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Server printing (op=fr_dialog, cmd=submit_print_server_dialog) of a page range on the CUPS PDF printer (queue PDF,
 * Debian's printer-driver-cups-pdf); skipped where there is no such printer.
 */
public class ServerPrintTest extends ServerTestBase {

    private static final String PRINTER = "PDF";

    // cups-pdf's folders: Out ${HOME}/PDF of the job's user, or the one for unknown users
    private static final File[] OUT = {new File(System.getProperty("user.home"), "PDF"), new File("/var/spool/cups-pdf/ANONYMOUS")};

    @Test
    public void aPageRangePrintedOnThePdfPrinterGivesAPdfOfThosePages() throws Exception {
        Assume.assumeNotNull(PrintUtils.findPrintService(PRINTER));
        // registered by name by the page module
        assertNotNull(com.fr.web.core.TemplateReportlet.class);
        assertNotNull(com.fr.page.PagePainter.class);
        start();
        File doc = new File(env, "reportlets/doc");
        doc.mkdirs();
        Files.copy(new File("src/main/webapp/WEB-INF/reportlets/doc/long.cpt").toPath(), new File(doc, "long.cpt").toPath());
        Matcher m = Pattern.compile("sessionID\\s*=\\s*\"([^\"]+)\"").matcher(get("reportlet=doc/long.cpt").body);
        assertTrue(m.find());
        Set<File> before = pdfs();

        Answer answer = get("op=fr_dialog&cmd=submit_print_server_dialog&range=specify&specify=2&serverPrinter=" + PRINTER
                + "&sessionID=" + m.group(1));
        assertEquals("true", answer.body);
        // cups-pdf makes the file first and fills it after: wait for its end
        String pdf = null;
        for (long end = System.currentTimeMillis() + 60000; pdf == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(500);
            Set<File> made = pdfs();
            made.removeAll(before);
            for (File file : made) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                pdf = text.trim().endsWith("%%EOF") ? text : pdf;
            }
        }
        assertNotNull(pdf);
        // page 2 alone: one page object in the PDF
        Matcher page = Pattern.compile("/Type\\s*/Page[^s]").matcher(pdf);
        int pages = 0;
        while (page.find()) {
            pages++;
        }
        assertEquals(1, pages);
    }

    private static Set<File> pdfs() {
        Set<File> set = new HashSet<>();
        for (File dir : OUT) {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".pdf"));
            if (files != null) {
                set.addAll(Arrays.asList(files));
            }
        }
        return set;
    }
}

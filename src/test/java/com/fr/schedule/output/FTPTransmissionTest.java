package com.fr.schedule.output;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The FTP delivery of a scheduled output, as DoFileActionJob runs it: the PDF, Word and Excel
 * files are uploaded into the save path of a local FTP server; a refused login is an
 * FTPException (which makes the job try again).
 */
public class FTPTransmissionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FakeFtpServer server;

    @Before
    public void startServer() {
        server = new FakeFtpServer();
        // Port 0 lets the server take a free port. transmission reads it back after start.
        server.setServerControlPort(0);
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        // The save path and its parent must exist in the fake file system. /home/report is the
        // account's home directory.
        fs.add(new DirectoryEntry("/home/report"));
        fs.add(new DirectoryEntry("/home/report/out"));
        server.setFileSystem(fs);
        server.addUserAccount(new UserAccount("report", "secret", "/home/report"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private FTPTransmission transmission(String password) {
        FTPTransmission ftp = new FTPTransmission();
        ftp.setServerAddress("127.0.0.1");
        ftp.setPort(server.getServerControlPort());
        ftp.setSavePath("/home/report/out");
        ftp.setUsername("report");
        ftp.setPassword(password);
        return ftp;
    }

    private File file(String name, String text) throws Exception {
        File f = new File(folder.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String uploaded(String path) throws Exception {
        // A path that was never uploaded has no entry, and the cast or the call fails the test.
        InputStream in = ((FileEntry) server.getFileSystem().getEntry(path)).createInputStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    @Test
    public void outputFilesAreUploadedToTheSavePath() throws Exception {
        File[] output = {file("sales.cpr", "cpr"), file("sales.pdf", "pdf data"), file("sales.xls", "xls data")};
        FTPTransmission ftp = transmission("secret");
        // Of the three outputs only the PDF and the Excel file are to be sent. The .cpr is left
        // out.
        File[] toSend = ftp.getFilesToDealWith(output);
        assertEquals(2, toSend.length);
        ftp.doFileAction(toSend);
        assertEquals("pdf data", uploaded("/home/report/out/sales.pdf"));
        assertEquals("xls data", uploaded("/home/report/out/sales.xls"));
        // The left-out .cpr never reaches the server.
        assertFalse(server.getFileSystem().exists("/home/report/out/sales.cpr"));
    }

    @Test
    public void aRefusedLoginIsAnFTPException() throws Exception {
        try {
            transmission("wrong").doFileAction(new File[]{file("a.pdf", "x")});
            fail("uploaded with a wrong password");
        } catch (FTPException expected) {
            // A refused login uploads nothing before it throws.
            assertTrue(server.getFileSystem().listFiles("/home/report/out").isEmpty());
        }
    }
}

package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.file.filetree.FileNode;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An environment on a local folder (the server's WEB-INF): resources/ holds configs, reportlets/ templates.
 */
public class LocalEnv implements Env {
    private static final String RESOURCES = "resources";
    private static final String REPORTLETS = "reportlets";
    private static final String LIC_NAME = "FineReport.lic";

    private String path;

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getWebReportPath() {
        // Making the path absolute ensures it has a parent: "/srv/app/WEB-INF" gives "/srv/app".
        return new File(path).getAbsoluteFile().getParent();
    }

    /**
     * The name of the web application folder that holds the environment folder.
     */
    public String getAppName() {
        // "/srv/app/WEB-INF" gives "app".
        return new File(getWebReportPath()).getName();
    }

    public String getLicName() {
        return LIC_NAME;
    }

    public boolean isPackDeploy() {
        // A local folder is always writable as far as this class is concerned.
        return false;
    }

    /**
     * dir/name under the environment folder. Names come from requests too, so a path that leads
     * out of the folder (through "..") is refused.
     */
    private File file(String dir, String name) throws IOException {
        // Normalising removes "." and ".." before the check. Path.startsWith compares whole name
        // elements, so "/env2" is not inside "/env".
        Path root = Paths.get(path).toAbsolutePath().normalize();
        Path p = root.resolve(relative(dir)).resolve(relative(name)).normalize();
        if (!p.startsWith(root)) {
            throw new IOException("Path out of the environment: " + dir + "/" + name);
        }
        return p.toFile();
    }

    /**
     * The name as a path under a folder: '/' separators, no leading separator.
     */
    private static String relative(String name) {
        String s = name == null ? "" : name.replace('\\', '/');
        // A leading '/' would make resolve treat the name as absolute and drop the root, so it is
        // removed.
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s;
    }

    public InputStream readBean(String name, String dir) throws Exception {
        File f = file(dir, name);
        // Folders and missing files give null.
        return f.isFile() ? new FileInputStream(f) : null;
    }

    public OutputStream writeBean(String name, String dir) throws Exception {
        File f = file(dir, name);
        f.getParentFile().mkdirs();
        return new FileOutputStream(f);
    }

    public InputStream readResource(String name) throws Exception {
        return readBean(name, RESOURCES);
    }

    /**
     * Writes the whole file to a temporary file first, then puts it in place, so a failed write
     * leaves the old file.
     */
    public boolean writeResource(XMLFileManager manager) throws Exception {
        File target = file(RESOURCES, manager.fileName());
        // The temporary file sits beside the target, on the same file system, so the move can be
        // atomic.
        File tmp = new File(target.getPath() + ".tmp");
        target.getParentFile().mkdirs();
        XMLPrintWriter writer = XMLPrintWriter.create(new FileOutputStream(tmp));
        try {
            manager.writeXML(writer);
        } finally {
            // The writer is closed before the move, so the whole content is on disk first.
            writer.close();
        }
        try {
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Where the file system cannot move atomically, the replace still happens, but not as
            // one step.
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Always true. A failure throws instead.
        return true;
    }

    public FileNode[] listFile(String dir) throws Exception {
        return list(dir, null);
    }

    public FileNode[] listCpt(String dir) throws Exception {
        return list(dir, "cpt");
    }

    public FileNode[] listReportPathFile(String dir) throws Exception {
        // A null dir lists reportlets itself.
        return list(REPORTLETS + "/" + (dir == null ? "" : dir), null);
    }

    /**
     * Folders first, then files of the given type (any when null), each sorted by name. The path
     * of a file gives that file alone.
     */
    private FileNode[] list(String dir, String type) throws IOException {
        // Separators are trimmed at both ends: "/a/b/" becomes "a/b".
        String base = dir == null ? "" : dir.replace('\\', '/');
        while (base.startsWith("/")) {
            base = base.substring(1);
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        File folder = file(base, null);
        if (folder.isFile()) {
            return new FileNode[]{new FileNode(base, false)};
        }
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder, which yields an empty result.
        if (files == null) {
            return new FileNode[0];
        }
        // Files sort by path, which on Windows ignores case.
        Arrays.sort(files);
        List<FileNode> dirs = new ArrayList<FileNode>();
        List<FileNode> others = new ArrayList<FileNode>();
        for (File f : files) {
            // Node paths are relative to the environment folder, not to dir.
            FileNode node = new FileNode(base.length() == 0 ? f.getName() : base + "/" + f.getName(), f.isDirectory());
            if (f.isDirectory()) {
                dirs.add(node);
            } else if (type == null || node.isFileType(type)) {
                others.add(node);
            }
        }
        dirs.addAll(others);
        return dirs.toArray(new FileNode[dirs.size()]);
    }

    public boolean isTemplateExist(String tplPath) {
        try {
            return tplPath != null && file(REPORTLETS, tplPath).isFile();
        } catch (IOException e) {
            // A path leading out of the environment gives false instead of an exception.
            return false;
        }
    }
}

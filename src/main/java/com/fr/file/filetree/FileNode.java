package com.fr.file.filetree;

/**
 * A file or folder of the environment, named by its path relative to the environment folder.
 */
public class FileNode {
    private String envPath;
    private boolean isDir;
    // who holds the file open for design (remote designers), and who asks
    private String lock;
    private String userID;
    // the asking user's rights on the file: 1 granted, 0 not
    private int page;
    private int write;
    private int design;

    public FileNode(String envPath, boolean isDir) {
        this.envPath = envPath;
        this.isDir = isDir;
    }

    public String getEnvPath() {
        return envPath;
    }

    public boolean isDirectory() {
        return isDir;
    }

    /**
     * The last part of the path.
     */
    public String getName() {
        // Both separators count, e.g. "reports\\a/b.cpt" gives "b.cpt"; with neither, -1 + 1 = 0
        // gives the whole path.
        int i = Math.max(envPath.lastIndexOf('/'), envPath.lastIndexOf('\\'));
        return envPath.substring(i + 1);
    }

    /**
     * True for a file whose name ends with "." + type, ignoring case.
     */
    public boolean isFileType(String type) {
        // The type is given without the dot, e.g. "CPT" matches "a.cpt"; a folder is never of any
        // type, and a null type throws NullPointerException.
        return !isDir && getName().toLowerCase().endsWith("." + type.toLowerCase());
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getWrite() {
        return write;
    }

    public void setWrite(int write) {
        this.write = write;
    }

    public int getDesign() {
        return design;
    }

    public void setDesign(int design) {
        this.design = design;
    }

    public String toString() {
        return envPath;
    }
}

package com.fr.file.filetree;

/**
 * A file or folder of the environment, named by its path relative to the environment folder.
 */
public class FileNode {
    private String envPath;
    private boolean isDir;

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
        int i = Math.max(envPath.lastIndexOf('/'), envPath.lastIndexOf('\\'));
        return envPath.substring(i + 1);
    }

    /**
     * True for a file whose name ends with "." + type, ignoring case.
     */
    public boolean isFileType(String type) {
        return !isDir && getName().toLowerCase().endsWith("." + type.toLowerCase());
    }

    public String toString() {
        return envPath;
    }
}

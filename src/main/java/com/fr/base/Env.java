package com.fr.base;

import com.fr.file.filetree.FileNode;
import com.fr.general.EnvProvider;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The server's environment: a folder holding resources/ (config files) and reportlets/ (templates).
 */
public interface Env extends EnvProvider {

    /**
     * The folder of the environment.
     */
    String getPath();

    /**
     * The folder of the web application that holds the environment folder.
     */
    String getWebReportPath();

    /**
     * The name of the licence file under resources/.
     */
    String getLicName();

    /**
     * True when the application runs from a packed archive, so its files cannot be written.
     */
    boolean isPackDeploy();

    /**
     * Opens dir/name under the environment, or returns null when there is no such file.
     */
    InputStream readBean(String name, String dir) throws Exception;

    /**
     * Opens dir/name under the environment for writing, making the folders it needs.
     */
    OutputStream writeBean(String name, String dir) throws Exception;

    /**
     * The files and folders directly under a path of the environment, folders first; for the path
     * of a file, that file alone; none when nothing is there.
     */
    FileNode[] listFile(String path) throws Exception;

    /**
     * The folders and .cpt templates directly under a path of the environment.
     */
    FileNode[] listCpt(String path) throws Exception;

    /**
     * Like listFile, with the path taken under reportlets/.
     */
    FileNode[] listReportPathFile(String path) throws Exception;

    /**
     * True when reportlets/path is a template file.
     */
    boolean isTemplateExist(String path);

    /**
     * Opens a data source file (datasource.xml and the other settings files of resources/) by its
     * name, or returns null when there is no such file.
     */
    default InputStream getDataSourceInputStream(String name) throws Exception {
        return readBean(name, "resources");
    }
}

package com.fr.general;

import com.fr.file.XMLFileManager;

import java.io.InputStream;

/**
 * The server folder as the general layer sees it: its config files and its application name.
 */
public interface EnvProvider {

    /**
     * Reads a config file of the server folder by name.
     */
    InputStream readResource(String name) throws Exception;

    boolean writeResource(XMLFileManager manager) throws Exception;

    String getAppName();
}

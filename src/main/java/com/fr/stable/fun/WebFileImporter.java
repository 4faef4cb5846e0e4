package com.fr.stable.fun;

/**
 * An extension (extra.xml) that adds script and style files to the web client.
 */
public interface WebFileImporter {

    /**
     * Names of script files to add to the web client.
     */
    String[] getFiles4WebClient();

    /**
     * Names of style files to add to the web client.
     */
    String[] getCssFiles4WebClient();
}

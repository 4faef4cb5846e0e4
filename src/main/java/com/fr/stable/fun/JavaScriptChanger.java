package com.fr.stable.fun;

/**
 * An extension (extra.xml) that changes one client script file before it is sent.
 */
public interface JavaScriptChanger {

    /**
     * The client script file this changer applies to.
     */
    String getFileName();

    /**
     * Receives the file's whole text and returns the text to send instead.
     */
    String getChangedScript(String script);
}

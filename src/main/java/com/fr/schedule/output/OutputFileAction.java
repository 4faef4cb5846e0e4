package com.fr.schedule.output;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * Something done with the files a scheduled task made: mail them, upload them, print them or
 * hand them to a user class.
 */
public interface OutputFileAction extends Serializable, Cloneable {

    /**
     * The files of the output that this action takes.
     */
    File[] getFilesToDealWith(File[] files);

    /**
     * Does the action; EmailException and FTPException make the file actions be tried again.
     */
    void doFileAction(File[] files) throws Exception;

    /**
     * This gives the fields that analyzeJSON reads back.
     */
    JSONObject createJSONConfig() throws JSONException;

    /**
     * The action the JSON describes (the stored one updated when it has an "id"); null when the
     * JSON is wrong.
     */
    OutputFileAction analyzeJSON(JSONObject jo);

    /**
     * The key of the action in the output's JSON.
     */
    String getJsonTag();

    /**
     * True only for an action that sends mail.
     */
    boolean isEmailNotification();

    /**
     * clone is public here so that any action can be copied through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}

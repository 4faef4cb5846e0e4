package com.fr.json;

/**
 * An object that writes itself to and reads itself from a JSONObject.
 */
public interface JSONTransform {

    JSONObject createJSON() throws Exception;

    /**
     * Reads back state from an object of the form createJSON gives.
     */
    void parseJSON(JSONObject jo) throws Exception;
}

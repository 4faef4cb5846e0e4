package com.fr.page;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * Writes the content of a clipped piece of a page as JSON (for clients that draw pages themselves).
 */
public interface JSONWriteContent {

    /** Puts the cells of the clipped piece into the JSON object. */
    void writeContent(JSONObject jo, ClippedPageProvider pageProvider, Repository repo) throws JSONException;
}

package com.fr.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

/**
 * An element of the platform's navigation tree (folder, reportlet, file, process...): its id
 * within its type, the folder it sits in, its names and its JSON forms.
 */
public interface Entry extends XMLable {

    long getId();

    void setId(long id);

    /**
     * The id of the folder holding it (0 for the root).
     */
    long getParentId();

    void setParentId(long parentId);

    /**
     * Its type, one of EntryConstants.TYPE; the id is unique within a type.
     */
    int getEntryType();

    /**
     * How it opens (for a reportlet: 1 view, 0 write...).
     */
    int getShowType();

    String getDisplayName();

    String getDescription();

    void setDescription(String description);

    long getSortindex();

    void setSortindex(long sortindex);

    /**
     * The full JSON, the form parseJSON reads back.
     */
    JSONObject createJSONConfig() throws JSONException;

    /**
     * The JSON shown in the tree (without what only editing needs).
     */
    JSONObject createShowJSONConfig() throws JSONException;

    /**
     * Reads the keys createJSONConfig writes; each subclass here calls super first, then reads its
     * own key.
     */
    void parseJSON(JSONObject jo) throws JSONException;
}

package com.fr.base.fservice;

import com.fr.json.JSONArray;

/**
 * A source of toasts (short notices) the platform shows a user, of one or more types: it
 * answers which are fresh and which were already shown, and marks or deletes them.
 */
public interface ToastChecker {

    /** The toast types this checker handles. */
    String[] getTypes();

    /** Whether the user has toasts of this checker to look for. */
    boolean needCheck(long userId);

    /** Puts the user's fresh (not yet shown) toasts into the array. */
    void getFreshResult(JSONArray ja, long userId) throws Exception;

    /** Puts the user's toasts that were shown already into the array. */
    void getToastedResult(JSONArray ja, long userId) throws Exception;

    /**
     * Acts on one toast, named by its type (one of getTypes) and its id.
     */
    void deleteToast(String type, long id);

    void makeToasted(String type, long id);

    /**
     * Marks all of the user's toasts as shown, so getFreshResult no longer reports them.
     */
    void makeAllToasted(long userId);

    void deleteAll(long userId);
}

package com.fr.base.parameter;

import com.fr.form.main.Form;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * The parameter pane of a template: a form of widgets the user fills in before the report runs.
 */
public interface ParameterUI {

    /** The pane as a form (its widgets can be looked up by name). */
    Form convert();

    /**
     * Puts the pane's widgets, as the browser builds them, into the JSON of the parameter window
     * and returns it.
     */
    JSONObject excutedFormJS(Repository repo, JSONObject jo) throws JSONException;
}

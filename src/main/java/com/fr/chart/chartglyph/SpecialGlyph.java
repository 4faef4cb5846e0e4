/*
 * Base for glyphs that have no selectable children and serialize to an empty JSON object; clone
 * relies on Object.clone, which succeeds only if the runtime class implements Cloneable.
 */
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;

/**
 * Glyph的分类
 */
public abstract class SpecialGlyph implements Glyph {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -4037180161922703526L;
	
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }
    
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject();
    }
}

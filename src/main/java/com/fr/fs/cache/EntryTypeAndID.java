/*
 * Serves as the cache key for folders and reports and also carries view, authorized and edit
 * values. Equality and hashing use only type and id. So a bare getInstance(type, id) finds a
 * stored privilege in a set whatever its flag values. To read those values, a caller must iterate
 * the set and take the stored element.
 */
package com.fr.fs.cache;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 本类是 文件夹、报表在缓存中用作主键的类用
 * 
 */
public class EntryTypeAndID {

	private int type = -1;

	private long id = -1;
	
	/**
	 * Defaults to 0 when built from type and id only.
	 */
	private long view = 0;
	
	private long authorized = 0;
	
	private long edit = 0;

	public static EntryTypeAndID getInstance(int type, long id) {
		return new EntryTypeAndID(type, id);
	}
	
	public static EntryTypeAndID getInstance(int type, long id, long view, long authorized, long edit) {
		return new EntryTypeAndID(type, id, view, authorized, edit);
	}
	
	private EntryTypeAndID(int type, long id) {
		this.type = type;
		this.id = id;
	}
	
	private EntryTypeAndID(int type, long id, long view, long authorized, long edit) {
		this.type = type;
		this.id = id;
		this.view = view;
		this.authorized = authorized;
		this.edit = edit;
	}

	public int getType() {
		return type;
	}

	/**
	 * Changing type or id changes the hash. Doing so on an instance already held in a HashSet or
	 * used as a HashMap key leaves it unreachable by lookup.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + type;
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final EntryTypeAndID other = (EntryTypeAndID) obj;
		if (id != other.id)
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	
	public JSONObject toJSONObject() throws JSONException {

		JSONObject json = new JSONObject();
		
		json.put("type", type);
		
		String sid = id + "";

		// Type 0 gets a leading "0" on its id; for example, id 12 becomes "012".
		if (type == 0) {
			// type 为 0 时 id 前补 "0"
			sid = "0" + id;
		}
		json.put("id", sid);
		json.put("view", view);
		// The authorized value is written under the name "design".
		json.put("design", authorized);
		json.put("edit", edit);
		
		return json;
	}

	public long getAuthorized() {
		return authorized;
	}

	public void setAuthorized(long authorized) {
		this.authorized = authorized;
	}

	public long getView() {
		return view;
	}

	public void setView(long view) {
		this.view = view;
	}

	public long getEdit() {
		return edit;
	}

	public void setEdit(long edit) {
		this.edit = edit;
	}

}

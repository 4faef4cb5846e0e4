/*
 * Keeps an in-memory tree of folders and the report entries they hold, and turns it into JSON
 * arrays for the management and browsing views, filtered by a user's privilege set. Each node
 * holds its own FolderEntry, a map of child folder nodes keyed by folder id, and a map of leaf
 * entries keyed by EntryTypeAndID. Both maps are guarded by synchronizing on the map itself.
 * Readers copy them into sorted arrays before walking them, so recursion and JSON building never
 * iterate a live map. The JSON builders recurse down the tree, carrying a "show" or "permission"
 * flag. A folder that grants view or edit switches that flag on for everything below it. Empty
 * branches come back as null and are dropped by their parent.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FileEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class EntryTreeFolderNode {
	private FolderEntry entry = null;

	// 此节点下的所有子目录
	private Map folderMap = new TreeMap(IDComparator.getInstance());

	// 此节点下的所有子节点
	private Map nodeMap = new TreeMap(EntryComparator.getInstance());

	protected EntryTreeFolderNode(FolderEntry entry) {
		this.entry = entry;
	}

	/**
	 * Ignores null nodes and negative ids; a second add with the same id replaces the earlier
	 * node.
	 */
	protected void addFolder(long folderid, EntryTreeFolderNode node) {
		if (node == null || folderid < 0) {
			return;
		}
		synchronized (folderMap) {
			folderMap.put(new Long(folderid), node);
		}
	}

	/**
	 * The key holds only type and id, so re-adding an entry with the same pair replaces the stored
	 * one.
	 */
	protected void addNode(Entry entry) {
		if (entry == null || entry.getId() < 0) {
			return;
		}
		synchronized (nodeMap) {
			if (nodeMap == null) {
				nodeMap = new Hashtable();
			}
			nodeMap.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
		}
	}

	protected void removeNode(Entry entry) {
		if (entry == null || entry.getId() < 0) {
			return;
		}
		synchronized (nodeMap) {
			nodeMap.remove(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
		}
	}

	protected void removeFolderNode(long folderid) {
		if (folderid < 0) {
			return;
		}
		synchronized (folderMap) {
			folderMap.remove(new Long(folderid));
		}
	}

	/**
	 * 递归的取得该文件夹下所有子文件夹，所有报表
	 */
	protected List removeAll() {
		List list = new ArrayList();
		EntryTreeFolderNode folders[] = getFolderNodes();
		if (folders != null) {
			for (int i = 0; i < folders.length; i++) {
				list.add(folders[i].getFolder());
				list.addAll(folders[i].removeAll());
			}
		}
		Entry nodes[] = getNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				list.add(nodes[i]);
			}
		}
		return list;
	}

	/**
	 * 取得本目录下的报表
	 */
	public Entry[] getNodes() {
		// The copy is taken under the lock and sorted afterwards, so callers get a snapshot. An
		// empty map gives an empty array, not null.
		synchronized (nodeMap) {
			Iterator itr = nodeMap.entrySet().iterator();
			List list = new ArrayList(nodeMap.size());
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				list.add(entry.getValue());
			}
			Entry[] entrys = (Entry[]) list.toArray(new Entry[list.size()]);
			Arrays.sort(entrys, SORTINFOComparatorForEntry.getInstance());
			return entrys;
		}
	}

	public Entry[] getNodes(int entryType) {
		synchronized (nodeMap) {
			Iterator itr = nodeMap.entrySet().iterator();
			List list = new ArrayList(nodeMap.size());
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				Entry node = (Entry) entry.getValue();
				if (node.getEntryType() == entryType) {
					list.add(node);
				}
			}
			Entry[] entrys = (Entry[]) list.toArray(new Entry[list.size()]);
			Arrays.sort(entrys, SORTINFOComparatorForEntry.getInstance());
			return entrys;
		}
	}

	/*
	 * 是否包含指定的资源对象
	 */
	public boolean hasEntry(int entryType, long entryId) {
		// Searches the whole subtree: this folder's entries of the given type first, then each
		// subfolder recursively.
		Entry[] entrys = getNodes(entryType);

		for (Entry _entry : entrys) {
			if (_entry.getId() == entryId) {
				return true;
			}
		}

		EntryTreeFolderNode[] etfn = getFolderNodes();
		for (EntryTreeFolderNode node : etfn) {
			if (node.hasEntry(entryType, entryId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 取得次目录下子目录
	 */
	private EntryTreeFolderNode[] getFolderNodes() {
		// Returns a snapshot ordered by SORTINFOComparator (sortindex, then id) rather than by the
		// map's key order.
		synchronized (folderMap) {
			Iterator itr = folderMap.entrySet().iterator();
			List list = new ArrayList(folderMap.size());
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				list.add(entry.getValue());
			}
			EntryTreeFolderNode[] folders = (EntryTreeFolderNode[]) list.toArray(new EntryTreeFolderNode[list.size()]);
			Arrays.sort(folders, SORTINFOComparator.getInstance());
			return folders;
		}
	}

	/**
	 * 取得本目录对象
	 */
	private FolderEntry getFolder() {
		return entry;
	}

	protected FolderEntry getLClonedFolderEntry() {
		try {
			// A CloneNotSupportedException is rethrown unchecked, so callers need no checked
			// handling.
			return (FolderEntry) entry.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	protected long getFolderParentID() {
		return entry.getParentId();
	}

	protected void setFolder(FolderEntry folder) {
		entry = folder;
	}

	public JSONObject createManagerJSONConfig(long userid) throws Exception {
		return createManagerJSONConfig(UserControl.getInstance().getAllEntryPrivileges(userid), false);
	}

	/**
	 * The permission flag comes down from the parent, and once true it stays true for the whole
	 * subtree. When edit-report authority is off, every folder counts as permitted. The extra
	 * 1,1,1 values in the lookup key do not matter, because EntryTypeAndID equality compares only
	 * type and id.
	 */
	private JSONObject createManagerJSONConfig(Set s, boolean permission) throws JSONException {
		FolderEntry thisEntry = entry;

		if (!FSConfig.getInstance().isEditReportAuthority()) {
			permission = true;
		} else if (s != null && hasEditPrivileges(s, EntryTypeAndID.getInstance(thisEntry.getEntryType(), thisEntry.getId(), 1, 1, 1))) {
			permission = true;
		}

		EntryTreeFolderNode[] folders = getFolderNodes();
		JSONArray jsonfolders = null;
		// If subfolders exist but all of them return null, jsonfolders stays an empty array, so
		// the node is still marked hasChildren with an empty ChildNodes.
		if (!ArrayUtils.isEmpty(folders)) {
			jsonfolders = new JSONArray();
			for (int i = 0; i < folders.length; i++) {
				JSONObject myjson = folders[i].createManagerJSONConfig(s, permission);
				if (myjson != null) {
					jsonfolders.put(myjson);
				}
			}
		}
		boolean canEdit = true;
		if (FSConfig.getInstance().isEditReportAuthority()) {
			canEdit = hasEditLeafPrivilege(s, EntryTypeAndID.getInstance(thisEntry.getEntryType(), thisEntry.getId()));
		}
		// A folder is dropped only when all three hold: no inherited or own permission, no kept
		// subfolder, and no edit privilege on the folder itself.
		if (!permission && (jsonfolders == null || jsonfolders.length() == 0) && !canEdit) {
			return null;
		}
		JSONObject json = entry.createJSONConfig(false);
		if (permission)
			json.put("permission", true);

		if (jsonfolders != null) {
			json.put("ChildNodes", jsonfolders);
			json.put("hasChildren", true);
		} else {
			json.put("leaf", true);
			json.put("hasChildren", false);
		}
		return json;
	}

	public JSONArray createAllEntryJSONArrayNoCheck() throws JSONException {
		// The top level lists subfolders only. Each subfolder is built through createFSJSONConfig,
		// which does include its leaf entries. A null result means nothing was produced and
		// becomes an empty array.
		JSONArray ret = createAllFSEntryJSONArray(null, null, true, false);
		if (ret == null) {
			ret = new JSONArray();
		}
		return ret;
	}

	public JSONArray createAuthorizedEntryJSONArray(long userid) throws Exception {
		Set s = UserControl.getInstance().getAllEntryPrivileges(userid);
		Set removes = new HashSet();
		// Matches are gathered into a separate set and removed after the loop; removing inside the
		// iterator loop would break the iteration.
		for (Iterator i = s.iterator(); i.hasNext();) {
			EntryTypeAndID et = (EntryTypeAndID) i.next();
			if (et.getAuthorized() == 0 && FSConfig.getInstance().isGradeAuthority()) {
				removes.add(et);
			}
		}
		s.removeAll(removes);
		return createEntryJSONArrayOfPrivilegeSet(s, userid, false);
	}

	public JSONArray createAllEntryJSONArray(long userid, boolean showFavorite) throws Exception {
		return createEntryJSONArrayOfPrivilegeSet(UserControl.getInstance().getAllEntryPrivileges(userid), userid, showFavorite);
	}

	/**
	 * 取得所有一级文件夹
	 */
	public FolderEntry[] getAllShowFolderNoPVCheck() {
		EntryTreeFolderNode[] folders = getFolderNodes();
		List list = new ArrayList();
		if (folders != null) {
			for (int i = 0; i < folders.length; i++) {
				// Callers receive clones rather than the FolderEntry objects held in the tree.
				list.add(folders[i].getLClonedFolderEntry());
			}
			FolderEntry feiList[] = (FolderEntry[]) list.toArray(new FolderEntry[list.size()]);
			return feiList;
		}
		return null;
	}

	/**
	 * 取得所有一级文件夹
	 */
	public FolderEntry[] getShowFolderEntrys(long userid) throws Exception {
		Set s = UserControl.getInstance().getAllEntryPrivileges(userid);
		boolean showAll = false;
		if (s != null) {
			// A privilege with type 0 and id -1 makes every direct subfolder shown. Otherwise a
			// subfolder is kept only if isVisible finds a privilege on it or anywhere below it.
			showAll = s.contains(EntryTypeAndID.getInstance(0, -1));
		}
		EntryTreeFolderNode[] folders = getFolderNodes();
		List list = new ArrayList();
		if (folders != null) {
			for (int i = 0; i < folders.length; i++) {
				if (!showAll && !folders[i].isVisible(s)) {
					continue;
				}
				list.add(folders[i].getLClonedFolderEntry());
			}
			FolderEntry feiList[] = (FolderEntry[]) list.toArray(new FolderEntry[list.size()]);
			return feiList;
		}
		return null;
	}

	private JSONArray createEntryJSONArrayOfPrivilegeSet(Set s, long userid, boolean showFavorite) throws Exception {

		boolean showAll = false;
		if (s != null) {
			// Equality ignores the view, authorized and edit values, so this matches any stored
			// privilege with type 0 and id -1.
			showAll = s.contains(EntryTypeAndID.getInstance(0, -1, 1, 0, 0));
		}
		Map m = null;
		if (showFavorite) {
			List list = UserControl.getInstance().getFavoriteNodes(userid);
			if (list != null) {
				m = new HashMap();
				int len = list.size();
				for (int i = 0; i < len; i++) {
					FavoriteNode fvtn = (FavoriteNode) list.get(i);
					// Favorites are keyed by type and entry id and map to the favorite record's
					// id. A later favorite with the same key overwrites an earlier one.
					m.put(EntryTypeAndID.getInstance(fvtn.getType(), fvtn.getEntryid()), new Long(fvtn.getId()));
				}
			}
		}

		JSONArray ret = createAllFSEntryJSONArray(s, m, showAll, true);
		if (ret == null) {
			ret = new JSONArray();
		}
		return ret;
	}

	private boolean isVisible(Set privileges) {
		// Only the presence of a privilege is checked, not its view, design or edit values. The
		// search covers this folder, then its direct entries, then each subfolder recursively.
		if (privileges == null) {
			return false;
		}
		FolderEntry f = getFolder();
		if (privileges.contains(EntryTypeAndID.getInstance(f.getEntryType(), f.getId()))) { // 当前文件夹有权限
			return true;
		}
		Entry[] nodes = getNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				if (privileges.contains(EntryTypeAndID.getInstance(nodes[i].getEntryType(), nodes[i].getId()))) {// 下面的某个报表有权限
					return true;
				}
			}
		}
		EntryTreeFolderNode[] enc = getFolderNodes();
		if (enc != null) {
			for (int i = 0; i < enc.length; i++) {
				if (enc[i].isVisible(privileges)) { // 儿子节点有权限
					return true;
				}
			}
		}
		return false;
	}

	private JSONObject createFSJSONConfig(Set privileges, Map m, boolean isShow) throws JSONException {

		JSONArray json = createAllFSEntryJSONArray(privileges, m, isShow, true);
		// When the folder is not shown and nothing below it is visible, it is left out. When
		// isShow is true the folder is emitted even with no children.
		if (!isShow && json == null) {
			return null;
		}
		JSONObject ret = entry.createJSONConfig(true);
		ret.put("ChildNodes", json);
		// View and design are fixed at 1 for a listed folder; only edit comes from the looked-up
		// privilege.
		ret.put("view", 1);
		ret.put("design", 1);
		EntryTypeAndID p = FSPrivilegeTools.getInstance().getEntryPrivilege(privileges, EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
		ret.put("edit", p.getEdit());
		return ret;
	}

	private JSONArray createAllFSEntryJSONArray(Set privileges, Map m, boolean isShow, boolean addLeaf) throws JSONException {
		JSONArray json = new JSONArray();
		if (privileges != null) {
			FolderEntry f = entry;
			EntryTypeAndID p = FSPrivilegeTools.getInstance().getEntryPrivilege(privileges, EntryTypeAndID.getInstance(f.getEntryType(), f.getId()));
			// isShow is never reset to false here, so a parent's true value or this folder's view
			// grant covers the whole subtree.
			if (p.getView() == 1) {// 文件夹有了权限，里面的东西也有了权限。
				// p.getEdit() != 1、p.getAuthorized() != 1也就不看了，认为文件夹有了查看权限，节点的设计。编辑权限也就有了。
				isShow = true;
			}
		}
		EntryTreeFolderNode[] enc = getFolderNodes();
		if (enc != null) {
			for (int i = 0; i < enc.length; i++) {
				JSONObject jo = enc[i].createFSJSONConfig(privileges, m, isShow);
				if (jo != null) {
					json.put(jo);
				}
			}
		}
		if (addLeaf) {
			addLeafEntryJSONArray(json, privileges, m, isShow, true);
		}
		// An empty array is returned as null, which createFSJSONConfig uses to drop a hidden,
		// empty folder.
		if (json.length() == 0) {
			return null;
		}
		return json;

	}

	/**
	 * A linear scan is used because contains would only confirm a key equal by type and id. The
	 * edit value of the stored privilege is only reachable from the element itself. Here edit must
	 * be exactly 1.
	 */
	private boolean hasEditPrivileges(Set s, EntryTypeAndID p) {
		Iterator i = s.iterator();
		while (i.hasNext()) {
			EntryTypeAndID e = (EntryTypeAndID) i.next();
			if (ComparatorUtils.equals(e, p) && e.getEdit() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike hasEditPrivileges, any edit value other than 0 counts here.
	 */
	private boolean hasEditLeafPrivilege(Set s, EntryTypeAndID p) {
		Iterator i = s.iterator();
		while (i.hasNext()) {
			EntryTypeAndID e = (EntryTypeAndID) i.next();
			if (ComparatorUtils.equals(e, p) && e.getEdit() != 0) {
				return true;
			}
		}
		return false;
	}

	public JSONArray createLeafEntryJSONArray() throws JSONException {
		JSONArray json = new JSONArray();
		// No privilege set is given and isFolderView is true, so every leaf is listed using
		// createJSONConfig rather than the show form.
		addLeafEntryJSONArray(json, null, null, true,false);
		return json;
	}

	public JSONArray createLeafEntryJSONArray(long userid) throws Exception {
		Set s = UserControl.getInstance().getAllEntryPrivileges(userid);
		JSONArray json = new JSONArray();
		addEditableLeafEntryJSONArray(json, s);
		return json;
	}

	private void addEditableLeafEntryJSONArray(JSONArray json, Set ss) throws Exception {
		// The list is shared across this call's loop, so each scheduled output is emitted at most
		// once per folder. FileEntry nodes without isCpr are skipped.
		Entry[] nodes = getNodes();
		List createdScheduleFileEntryList = new ArrayList();
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				EntryTypeAndID p = FSPrivilegeTools.getInstance().getEntryPrivilege(ss, EntryTypeAndID.getInstance(nodes[i].getEntryType(), nodes[i].getId()));
				// Edit must be exactly 1 only while edit-report authority is on; otherwise every
				// leaf passes.
				if (FSConfig.getInstance().isEditReportAuthority() && p.getEdit() != 1) {
					continue;
				}
				if (nodes[i] instanceof FileEntry) {
					if (((FileEntry) nodes[i]).isCpr()) {
						createScheduleFileEntryJSONObject(createdScheduleFileEntryList, json, false, null, nodes[i], p);
					}
				} else {
					createEntryJSONConfig(json, false, null, nodes[i], p);
				}
			}
		}
	}

	private void addLeafEntryJSONArray(JSONArray json, Set s, Map m, boolean isFolderView,boolean showConfig) throws JSONException {
		Entry[] nodes = getNodes();
		List createdScheduleFileEntryList = new ArrayList();
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				EntryTypeAndID p = EntryTypeAndID.getInstance(nodes[i].getEntryType(), nodes[i].getId());
				EntryTypeAndID pp = FSPrivilegeTools.getInstance().getEntryPrivilege(s, p);
				// A leaf is kept when its folder is shown, or when its own privilege has view
				// equal to 1.
				if (!(isFolderView || pp.getView() == 1)) {
					continue;
				}
				if (nodes[i] instanceof FileEntry) {
					if (((FileEntry) nodes[i]).isCpr()) {
						createScheduleFileEntryJSONObject(createdScheduleFileEntryList, json, showConfig, m, nodes[i], pp);
					}
				} else {
					createEntryJSONConfig(json, showConfig, m, nodes[i], pp);
				}
			}
		}
	}

	private void createScheduleFileEntryJSONObject(List createdScheduleFileEntryList, JSONArray json, boolean showConfig, Map m, Entry n, EntryTypeAndID p) {
		try {
			List scheduleLinkOutputList = ScheduleLinkOutputDAO.getInstance().findListByFileEntryId(n.getId());
			if (scheduleLinkOutputList.isEmpty()) { // 如果没有，直接Ok
				return;
			}
			// The first link in DAO order decides the dedupe key, before the list is sorted below.
			ScheduleLinkOutput so = (ScheduleLinkOutput) scheduleLinkOutputList.get(0);
			if (createdScheduleFileEntryList.contains(new Long(so.getOutputId()))) {// 这个报表被导出过了，拜拜
				return;
			}
			createdScheduleFileEntryList.add(new Long(so.getOutputId()));

			/**
			 * 按导出的报表ID从大到小排序
			 * **/
			Collections.sort(scheduleLinkOutputList, new Comparator() {
				public int compare(Object obj1, Object obj2) {
					ScheduleLinkOutput src = (ScheduleLinkOutput) obj1;
					ScheduleLinkOutput desc = (ScheduleLinkOutput) obj2;
					// Arguments are swapped to sort in descending order. For example, file entry
					// ids 5, 9, 7 become 9, 7, 5.
					return ComparatorUtils.compare(desc.getFileEntryId(), src.getFileEntryId());
				}
			});

			Iterator it = scheduleLinkOutputList.iterator();
			List l = new ArrayList();
			while (it.hasNext()) {
				ScheduleLinkOutput en = (ScheduleLinkOutput) it.next();
				long fid = en.getFileEntryId();
				FileEntry m_n = FileEntryDAO.getInstance().findByID(fid);
				String name = m_n.getDisplayName();
				// Because of the descending sort, the highest file entry id wins among entries
				// with the same display name. With ids 9 and 5 sharing a name, only 9 is emitted.
				if (l.contains(name)) {
					continue;
				}
				if (m_n.getParentId() != entry.getId()) {// 只取自己目录下的报表
					continue;
				}
				l.add(name);
				// Every emitted file uses the privilege of the node that triggered the lookup, not
				// a privilege of its own.
				createEntryJSONConfig(json, showConfig, m, m_n, p);
			}
		} catch (Exception e) {
			// The failure is logged and swallowed; JSON items added before it stay in the array.
			FRContext.getLogger().error(e.getMessage(), e);
			return;
		}
	}

	private void createEntryJSONConfig(JSONArray json, boolean showConfig, Map m, Entry n, EntryTypeAndID p) throws JSONException {
		JSONObject ta = showConfig ? n.createShowJSONConfig() : n.createJSONConfig();
		if (m != null) {
			if (p == null) {
				// The key is built only for the favorite lookup, and its view, design and edit all
				// default to 0.
				p = EntryTypeAndID.getInstance(n.getEntryType(), n.getId());
			}
			Long id;
			if ((id = (Long) m.get(p)) != null) {// 如果是收藏夹节点，多取一个收藏夹Id
				ta.put("favoriteid", id.longValue());
			}
		}
		ta.put("showType", n.getShowType());
		// Without a privilege, view, design and edit are written as 0. Design is taken from the
		// authorized value.
		ta.put("view", p == null ? 0 : p.getView());
		ta.put("design", p == null ? 0 : p.getAuthorized());
		ta.put("edit", p == null ? 0 : p.getEdit());
		json.put(ta);
	}

	/**
	 * Orders leaf entries for getNodes.
	 */
	private static class SORTINFOComparatorForEntry implements Comparator {
		private static SORTINFOComparatorForEntry SC = new SORTINFOComparatorForEntry();

		public static SORTINFOComparatorForEntry getInstance() {
			return SC;
		}

		public int compare(Object obj1, Object obj2) {
			BaseEntry fn1 = (BaseEntry) obj1;
			BaseEntry fn2 = (BaseEntry) obj2;
			if (ComparatorUtils.equals(fn1.getTypePrefix(), fn2.getTypePrefix())) {
				// A sortindex of 0 is treated as Integer.MAX_VALUE, so unsorted entries go last.
				// For example, 3 against 0 gives a negative result, so the 3 comes first. Ties are
				// broken by ascending id.
				long br = (fn1.getSortindex() == 0 ? Integer.MAX_VALUE : fn1.getSortindex()) - (fn2.getSortindex() == 0 ? Integer.MAX_VALUE : fn2.getSortindex());
				if (br > 0) {
					return 1;
				} else if (br == 0) {
					br = fn1.getId() - fn2.getId();
					if (br > 0) {
						return 1;
					} else if (br == 0) {
						return 0;
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			}
			// Entries with different type prefixes are ordered by sortindex, then by their type prefix.
			long br = (fn1.getSortindex() == 0 ? Integer.MAX_VALUE : fn1.getSortindex()) - (fn2.getSortindex() == 0 ? Integer.MAX_VALUE : fn2.getSortindex());
			return br != 0 ? (br > 0 ? 1 : -1) : String.valueOf(fn1.getTypePrefix()).compareTo(String.valueOf(fn2.getTypePrefix()));
		}
	}

	private static class SORTINFOComparator implements Comparator {
		private static SORTINFOComparator SC = new SORTINFOComparator();

		public static SORTINFOComparator getInstance() {
			return SC;
		}

		public int compare(Object obj1, Object obj2) {
			// Folder nodes are unwrapped to their FolderEntry; both arguments are assumed to be of
			// the same kind.
			if (obj1 instanceof EntryTreeFolderNode) {
				obj1 = ((EntryTreeFolderNode) obj1).getFolder();
				obj2 = ((EntryTreeFolderNode) obj2).getFolder();
			}
			if (obj1 instanceof BaseEntry && obj2 instanceof BaseEntry) {
				BaseEntry fn1 = (BaseEntry) obj1;
				BaseEntry fn2 = (BaseEntry) obj2;

				// sortindex 为 0 的排在最后
				long br = (fn1.getSortindex() == 0 ? Integer.MAX_VALUE : fn1.getSortindex()) - (fn2.getSortindex() == 0 ? Integer.MAX_VALUE : fn2.getSortindex());
				if (br > 0) {
					return 1;
				} else if (br == 0) {
					br = fn1.getId() - fn2.getId();
					if (br > 0) {
						return 1;
					} else if (br == 0) {
						return 0;
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			}
			// Objects that are not BaseEntry compare as equal.
			return 0;
		}
	}
}

package com.fr.web.core.process.reportprocess;

import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.ProcessUtils;

import java.sql.Types;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A step of a report workflow: its operators, as JSON [{"type": "user" | "companyRole" |
 * "customRole", "id": n, "name": ...}], and the operations allowed there (authority, one '0' or
 * '1' per operation code of ProcessConstant).
 */
public class ProcessNode extends DAOBean {

    private static final long serialVersionUID = 1L;

    public static final String USER = "user";
    public static final String COMPANY_ROLE = "companyRole";
    public static final String CUSTOM_ROLE = "customRole";

    /**
     * Each node is a row of FR_REPORT_PROCESS_NODE. Operators and authority are stored as text.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessNode.class, new Table("FR_REPORT_PROCESS_NODE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(ProcessConstant.ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN)),
                    new CommonFieldColumnMapper("processId", Types.BIGINT, "processId", new ColumnSize(ProcessConstant.ID_LEN), true),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, ProcessConstant.NAME, new ColumnSize(ProcessConstant.SUB_LEN), true),
                    new CommonFieldColumnMapper("operators", Types.VARCHAR, "operators", new ColumnSize(ProcessConstant.DATA_LEN), true),
                    new CommonFieldColumnMapper("authority", Types.VARCHAR, "authority", new ColumnSize(ProcessConstant.NAME_LEN), true)});

    private long processId = -1;
    private String name;
    /**
     * These defaults make a new node have no operators and allow no operation.
     */
    private String operators = "[]";
    private String authority = ProcessConstant.EMPTY_AUTH;

    public ProcessNode() {
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * True when the operation (a ProcessConstant code) is allowed at this node.
     */
    public boolean hasAuthority(int operation) {
        // An operation past the end of the authority is denied. Example: "0110" allows 1 and 2 and
        // denies 0, 3 and 4.
        return authority != null && operation >= 0 && operation < authority.length()
                && authority.charAt(operation) == ProcessConstant.AUTHORITY_ON;
    }

    /**
     * Reads "name", "operator" (or "operators", an array) and "authority".
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has(ProcessConstant.NAME)) {
            name = jo.getString(ProcessConstant.NAME);
        }
        // "operator" wins when both keys are arrays. A missing key leaves the stored value
        // unchanged.
        JSONArray ops = jo.optJSONArray("operator");
        if (ops == null) {
            ops = jo.optJSONArray("operators");
        }
        if (ops != null) {
            operators = ops.toString();
        }
        if (jo.has("authority")) {
            // Stored as given: neither its length nor its characters are checked.
            authority = jo.getString("authority");
        }
    }

    /**
     * The operators as they were given.
     */
    public JSONArray getAllOperator() {
        try {
            // Unreadable stored text is logged and treated as no operators.
            return new JSONArray(StringUtils.isBlank(operators) ? "[]" : operators);
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new JSONArray();
        }
    }

    /**
     * The users the operators stand for (the members of the roles).
     */
    public long[] getOperatorUserIds() {
        // A set, so a user in several roles is listed once, in the order first met.
        Set ids = new LinkedHashSet();
        JSONArray ops = getAllOperator();
        FServicePrivilegeProvider p = ProcessUtils.getPrivilegeProvider();
        for (int i = 0; i < ops.length(); i++) {
            JSONObject op = objectAt(ops, i);
            if (op == null) {
                continue;
            }
            // An entry without a type is a user.
            String type = op.optString("type", USER);
            // A missing or unreadable id gives -1, which equals NO_USER.
            long id = ProcessUtils.getIdFromStr(op.optString(ProcessConstant.ID, null));
            long[] members = null;
            if (ComparatorUtils.equals(type, USER)) {
                // Without a platform only user entries give ids; an unknown type gives none.
                members = new long[]{id};
            } else if (p != null && ComparatorUtils.equals(type, COMPANY_ROLE)) {
                members = p.getUsersByCompanyRoleId(id);
            } else if (p != null && ComparatorUtils.equals(type, CUSTOM_ROLE)) {
                members = p.getUsersByCustomRoleId(id);
            }
            for (int j = 0; members != null && j < members.length; j++) {
                ids.add(Long.valueOf(members[j]));
            }
        }
        long[] result = new long[ids.size()];
        int i = 0;
        for (java.util.Iterator it = ids.iterator(); it.hasNext(); ) {
            result[i++] = ((Long) it.next()).longValue();
        }
        return result;
    }

    /**
     * True when the user is one of the node's operators.
     */
    public boolean hasOperator(long userId) {
        // Roles are resolved again on every call.
        long[] ids = getOperatorUserIds();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == userId) {
                return true;
            }
        }
        return false;
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ProcessConstant.ID, getId());
        jo.put(ProcessConstant.NAME, name);
        // Written as "operator", the key parseJSON reads first, so the output can be read back.
        jo.put("operator", getAllOperator());
        jo.put("authority", authority);
        return jo;
    }

    /**
     * Authority is not compared, so nodes differing only in operations count as equal.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof ProcessNode && ComparatorUtils.equals(name, ((ProcessNode) obj).name)
                && ComparatorUtils.equals(operators, ((ProcessNode) obj).operators);
    }

    /**
     * The object at that place of the array, or null.
     */
    static JSONObject objectAt(JSONArray array, int index) {
        try {
            // A non-object entry gives null, and callers skip it.
            return array.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }
}

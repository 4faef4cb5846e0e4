/*
 * Represents a report-process node of the navigation tree whose processType field tells which kind
 * of process it is, with DEAL_PROCESS_TASK, MANAGE_REPORT_PROCESS and CREATE_PROCESS_TASK as the
 * named values. parseJSON reads the base fields through BaseEntry and then the integer
 * "processType", and createJSONConfig adds the same key to the base JSON. createShowJSONConfig
 * returns that full JSON. TABLE_MAPPER stores processType in an integer column of size 4 next to
 * the base columns of fr_reportprocessentry.
 */
package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * BI report platform.
 *
 */
public class ReportProcessEntry extends BaseEntry{
    //处理报表任务流程类型  : 亦或报表任务
    public static final int DEAL_PROCESS_TASK = 1;
    //管理报表流程类型
    public static final int MANAGE_REPORT_PROCESS = 2;
    //创建报表任务类型
    public static final int CREATE_PROCESS_TASK = 3;
    
    /**
     * 流程类型字段
     */
    private int processType;
    
    /**
     * @return the processType
     */
    public int getProcessType() {
        // Nothing in this class limits the value to the three constants, so any int is stored and
        // written out as it is.
        return processType;
    }

    /**
     * @param processType the processType to set
     */
    public void setProcessType(int processType) {
        this.processType = processType;
    }


    /* (non-Javadoc)
     * @see com.fr.web.platform.entry.BaseEntry#equals4Properties(java.lang.Object)
     */
    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof ReportProcessEntry)) {
            return false;
        }
        // Both ints are boxed for ComparatorUtils.equals. hashCode4Properties is inherited, so the
        // hash ignores processType, which still agrees with this equality because equal entries
        // share their base fields.
        return super.equals4Properties(obj)
        && ComparatorUtils.equals(this.processType, ((ReportProcessEntry) obj).processType);
    }

    /**
     * getTypePrefix 得到所对应的
     * TypePrefix
     * @see com.fr.web.platform.entry.BaseEntry#getTypePrefix()
     * @return  处理流程所对应的Prefix
     * 
     */
    public String getTypePrefix() {
        // BaseEntry.createJSONConfig puts this prefix before the id, so id 12 becomes "812" in
        // both "id" and "value".
        return TYPE_PREFIX;
    }
    
    /**
     * 得到所对应的TypePrefix常量
     */
    public static final String TYPE_PREFIX = "8";
    
    /**
     * 数据库表名称
     */
    public static final String TABLE_NAME = "fr_reportprocessentry";
    
    /**
     * getEntryType得到所对应的类型常量
     * @return the type: 8
     */
    public int getEntryType() {
        // REPORTPROCESS works out as FASTQUERY 6, plus 1 for BIREPORT (7), plus 1 more, giving 8,
        // the same digit as TYPE_PREFIX.
        return EntryConstants.TYPE.REPORTPROCESS;
    }
    
    /**
     * Create JSON Object for display.
     *
     * @return the json of the entry.
     * @throws JSONException JSON exception.
     */
    public JSONObject createShowJSONConfig() throws JSONException {
        // Gives the same result as the BaseEntry default, so the display JSON keeps processType.
        return createJSONConfig();
    }
    
    /**
     * createJSONConfig 创建对应的Json对象
     * @see com.fr.web.platform.entry.BaseEntry#createJSONConfig()
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("processType", processType);
        return jo;
    }
    
    /**
     * parseJSON 解析JSON 
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // The base parse runs first and sets the display name, description, parent, sort index and
        // id, and then processType is read from the same object.
        super.parseJSON(jo);
        setProcessType(jo.getInt("processType"));
    }
    
    
    /**
     * Table Mappers 对应于报表流程的表 
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ReportProcessEntry.class, new Table(TABLE_NAME),
            new  FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(BaseEntry.ID,BaseEntry.IDTYPE, new ColumnSize(10)),
                    new CommonFieldColumnMapper("parentId", BaseEntry.PARENTIDTYPE, BaseEntry.PARENTID , new ColumnSize(10), false),
                    new CommonFieldColumnMapper(
                            "processType",
                            BaseEntry.PARENTIDTYPE,
                            "processType" ,
                            new ColumnSize(4),
                            false),
                    new CommonFieldColumnMapper("displayName", BaseEntry.DISPLAYNAMETYPE, BaseEntry.DISPLAYNAME, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", BaseEntry.DESCRIPTIONTYPE, BaseEntry.DESCRIPTION, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("sortindex", BaseEntry.SORTINDEXTYPE, BaseEntry.SORTINDEX, new ColumnSize(10), true)
                    }, 0);
    
}

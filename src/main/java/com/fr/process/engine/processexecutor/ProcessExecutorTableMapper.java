/*
 * Describes how ProcessExecutor is stored. The constructor sets the object class, the table and
 * the field-to-column mappers used by the DAO layer. List and set fields go through
 * StringListMapper and StringSetMapper, and the variables are stored as a JSON string of
 * TransmitParameters.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.process.pdl.task.StringListMapper;
import com.fr.process.pdl.task.StringSetMapper;
import com.fr.stable.StringUtils;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;

/**
 * 流程执行管理器的表映射对象
 */
public class ProcessExecutorTableMapper extends ObjectTableMapper {

    public ProcessExecutorTableMapper() {
        initProperties();
    }

    private void initProperties() {
        this.setObjectClass(ProcessExecutor.class);
        this.setTable(createTable());
        this.setFieldColumnMappers(generateFieldColumnMapper());
    }

    private Table createTable() {
        // The table name is FR_T_ followed by whatever DAOUtils.getClassNameWithOutPath returns
        // for ProcessExecutor.
        return new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(ProcessExecutor.class)); //默认是Type相关的表
    }

    private FieldColumnMapper[] generateFieldColumnMapper() {
        // The id primary key is a BIGINT. parentid, processname and taskids are each VARCHAR of
        // 255, and parameters is VARCHAR with a default ColumnSize. The columns after id use the
        // field names from ProcessExecutor's constants.
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
                new CommonFieldColumnMapper(ProcessExecutor.PARENTID, Types.VARCHAR, ProcessExecutor.PARENTID, new ColumnSize(255), true, new StringListMapper()),
                new CommonFieldColumnMapper(ProcessExecutor.PROCESSNAME, Types.VARCHAR, new ColumnSize(255), true),
                new CommonFieldColumnMapper(ProcessExecutor.TASKIDS, Types.VARCHAR, ProcessExecutor.TASKIDS, new ColumnSize(255), true, new StringSetMapper()),
                new CommonFieldColumnMapper(ProcessExecutor.PARAMETERS, Types.VARCHAR, ProcessExecutor.PARAMETERS, new ColumnSize(), true, new FCValueMapper() {
                    public Object field2Value(Object ob) {
                        // A null field is written as an empty string. If building the JSON fails,
                        // the error is logged and an empty string is stored as well.
                        if (ob == null) {
                            return "";
                        }
                        TransmitParameters transPara = (TransmitParameters) ob;
                        String jtransParam = "";
                        try {
                            jtransParam = transPara.createJSON().toString();
                        } catch (JSONException e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                        return jtransParam;
                    }

                    public Object value2Field(Object obj) {
                        String jsonString = (String) obj;
                        // Blank column text reads back as null. Unparsable JSON is logged and also
                        // yields null, so the field can be null after loading.
                        if (StringUtils.isBlank(jsonString)) {
                            return null;
                        }
                        TransmitParameters transmitParameters = null;
                        try {
                            transmitParameters = TransmitParameters.parseJSON(new JSONArray(jsonString));
                        } catch (JSONException e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                        return transmitParameters;
                    }

                }),
        };
    }
}

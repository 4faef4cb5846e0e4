package com.fr.process.pdl.processdefine;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * Maps ProcessOB to FR_T_ProcessOB: its id, unique name and description. The rest of the
 * definition lives in process/NAME.xml.
 */
public class ProcessOBTableMapper extends ObjectTableMapper {

    public ProcessOBTableMapper() {
        setObjectClass(ProcessOB.class);
        // The table name is PREFIX_NAME followed by the class's simple name.
        setTable(new Table(PREFIX_NAME + DAOUtils.getClassNameWithOutPath(ProcessOB.class)));
        // The columns are id as BIGINT(20), name as VARCHAR(255) and descript as VARCHAR(1023).
        setFieldColumnMappers(new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
                new CommonFieldColumnMapper("name", Types.VARCHAR, "name", new ColumnSize(255), false),
                new CommonFieldColumnMapper("descript", Types.VARCHAR, "descript", new ColumnSize(1023), true)
        });
        // No two rows may share a name, because the name also picks the file process/NAME.xml.
        this.uniqueColumns = new String[][]{{"name"}};
    }
}

/*
 * Describes how Task4Database objects map to a database table: the constructor sets the mapped
 * class, a table named FR_T_ plus the result of DAOUtils.getClassNameWithOutPath for that class,
 * and one column mapper per stored field.
 */
package com.fr.process.pdl.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

public class Task4DatabaseTableMapper extends ObjectTableMapper {
    public Task4DatabaseTableMapper(){
        initProperties();
    }

    private void initProperties(){
        this.setObjectClass(Task4Database.class);
        this.setTable(createTable());
        this.setFieldColumnMappers(generateFieldColumnMapper());
    }

    private Table createTable(){
        return new Table("FR_T_"+ DAOUtils.getClassNameWithOutPath(Task4Database.class));
    }

   private FieldColumnMapper[] generateFieldColumnMapper(){
       // An id primary key comes first; the two transition-name sets are stored as 255-size
       // VARCHAR columns through StringSetMapper, and the other column names match the
       // Task4Database fields.
       return new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("executed", Types.BOOLEAN, new ColumnSize(255), true),
            new CommonFieldColumnMapper("executedInTransitions", Types.VARCHAR, "executedInTransitions", new ColumnSize(255), true, new StringSetMapper()),
            new CommonFieldColumnMapper("executedOutTransitions", Types.VARCHAR, "executedOutTransitions", new ColumnSize(255), true, new StringSetMapper())
        };
    }

}

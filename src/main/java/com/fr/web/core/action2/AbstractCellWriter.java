/*
 * Declares two overridable hooks for cell writers: one builds a Calculator for a report session,
 * and the other writes one cell's JSON. The default versions do nothing, so a subclass overrides
 * only the hook it needs.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.key.ReportKey;
import com.fr.script.Calculator;
import com.fr.web.core.ReportSessionIDInfor;

public abstract class AbstractCellWriter {

	/**
     * 创建计算器, 默认返回 null
     *
     * @return 计算器
     */
	protected Calculator createCalculator(ReportSessionIDInfor sessionIDInfor){
		return null;
	}

    // 写出单元格的 JSON, 默认不做任何事
    protected void writeCellJSON(JSONObject json,
                                 Calculator calculator,
                                 FineBook book,
                                 ReportKey reportKey,
                                 CellElement ce, Object templateID) throws Exception{

    }
	
}

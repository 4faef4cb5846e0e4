/*
 * Runs each SAP transfer through a one-row worksheet calculation and writes the computed rows to
 * databases inside one shared transaction. For every transfer, executeTransfer places each
 * column's configured value in row 0, links each cell to its left neighbour as left parent, and
 * lets a BoxSheetExecuter pass computed rows to a SAPTransferSingleRowJob. All jobs share one
 * ListMap of connections keyed by database name, so transfers aimed at the same database reuse one
 * connection. The connections are committed only after every transfer has run; an exception rolls
 * back and closes them all before being rethrown.
 */
package com.fr.transfer.cal;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferColumnConfig;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.A.BoxSheetExecuter;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.ListMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Page Calculate在导出的时候有一些特殊逻辑，改造出的ServerEngine
 *
 */
@SuppressWarnings("unchecked")
public class PCSE {
    /**
     * filtMap goes to every BoxSheetExecuter; conList is filled only by the jobs, so commit and
     * rollback cover exactly the connections those jobs opened.
     */
    public static void executeTransfer(SAPTransfer[] transfer, Map filtMap) throws Exception {
        SAPTransferSingleRowJob[] singleRowJob = new SAPTransferSingleRowJob[transfer.length];
        ListMap conList = new ListMap();
		try {
	        for (int i = 0; i < transfer.length; i++) {
	            WorkBook wb = new WorkBook();
	            WorkSheet ws = new WorkSheet();
	            wb.addReport(ws);
	            for (int j = 0; j < transfer[i].getColumnConfigCount(); j++) {
	            	SAPTransferColumnConfig sAPTransferColumnConfig = transfer[i].getColumnConfig(j);
					DefaultTemplateCellElement cellElement = new DefaultTemplateCellElement(j,0,sAPTransferColumnConfig.getValue());
					CellExpandAttr leftParentExpandAttr = cellElement.getCellExpandAttr();
					// A fresh cell element may have no expand attributes, so one is created and
					// attached before it is configured.
					if(leftParentExpandAttr == null){
						leftParentExpandAttr = new CellExpandAttr();
						cellElement.setCellExpandAttr(leftParentExpandAttr);
					}
					// Every cell gets direction 0, and from column 1 on it names the cell to its
					// left as left parent: column 2 gets ColumnRow (1,0), while column 0 has none.
					leftParentExpandAttr.setDirection((byte) 0);
					if(j > 0){
						leftParentExpandAttr.setLeftParentColumnRow(ColumnRow.valueOf(j-1, 0));
					}
	                ws.addCellElement(cellElement);
				}
	            BoxSheetExecuter calculator = new BoxSheetExecuter(ws,filtMap);
	            singleRowJob[i] = new SAPTransferSingleRowJob(transfer[i], conList);
	            // The column namespace is pushed before the row job runs, so formulas can refer to
	            // other columns of the row as $SYN_COLUMNn.
	            calculator.calculator.pushNameSpace(new ColumnNameSpace());
	            calculator.runRowJob(ActorFactory.getActor("page"), singleRowJob[i]);
	        }
		}catch(Exception e){
			// Every collected connection is rolled back and closed, including those from transfers
			// that already finished; a rollback error is only logged so the remaining connections
			// are still handled, then the original exception is rethrown.
			for(int i = 0 ;i < conList.size();i++){
				Connection con = (Connection) conList.getByIndex(i);
				if(con == null) {
					continue;
				}
				try {
					con.rollback();
				} catch (SQLException e2) {
					FRContext.getLogger().error("SAPTransfer ROLLBACK ERROR:" + e2.getMessage(),e2);
				}finally {
					DBUtils.closeConnection(con);
				}
			}
			throw e;
		}
		// A commit failure still closes that connection before the exception propagates.
		for(int i = 0 ;i < conList.size();i++){
			Connection con = (Connection) conList.getByIndex(i);
			if(con == null) {
				continue;
			}
			try {
				con.commit();
			} finally {
				DBUtils.closeConnection(con);
			}
		}
    }

    /**
     * CloumnName(本质上是列号)的变量作用域。$SYN_COLUMN1(从1开始)。
     * 
     */
    private static class ColumnNameSpace extends AbstractNameSpace {
        /**
         * Holds the names being resolved right now; meeting one of them again means a formula
         * refers back to itself.
         */
        Set cur_var_set = new HashSet();
        private static final String HEAD = "$SYN_COLUMN";

        @Override
        public Object getVariable(Object name, CalculatorProvider cal) {
            if (name == null) {
                return null;
            }
            String w_name = name.toString();
            // The prefix match ignores case, but the cycle set stores the name exactly as given.
            if (w_name.toUpperCase().startsWith(HEAD)) {
                if (cur_var_set.contains(name.toString())) {
                    throw new DeathCycleException("Death cycle exists at calculating " + (String)name);
                } else {
                    cur_var_set.add(name.toString());
                }
                try {
                    // The suffix is a 1-based column number: $SYN_COLUMN3 resolves cell (2,0); an
                    // empty suffix returns null, and a non-numeric one is logged and returns null.
                    String str_num = w_name.substring(HEAD.length());
					if (str_num.length() > 0) {
                        try {
                            return cal.resolveVariable(ColumnRow.valueOf((Integer.parseInt(str_num) - 1), 0));
                        } catch (Exception e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                    }
                } finally {
                    // Removing the name in finally keeps a later, separate lookup of it from being
                    // reported as a cycle.
                    cur_var_set.remove(name.toString());
                }
            }
            return null;
        }
    }
}

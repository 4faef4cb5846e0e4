/*
 * Handles es_verify for a session registered under "processid". The session must be in status 1
 * and still hold both the filled workbook and its template. The action runs every report's
 * verifiers and writes a success/warning JSON entry per report. When a failing value verifier
 * marked at least one cell, it also exports the workbook as an .xls with red cells and postil
 * messages into the cache directory. actionCMD validates the session and checks for write
 * attributes; exportVerifyResult drives collectVerifiers, which calls markInvalidCells, then
 * exports and settles the session status. Two shared flags travel in boolFlags: index 0 turns true
 * once a cell is marked, index 1 stays true only while every verifier returns type 0.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.data.Verifier;
import com.fr.file.CacheManager;
import com.fr.general.Inter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ValueVerifier;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ES提交的校验Action
 */
public class ExcelVerifyAction extends ActionNoSessionCMD {

	/**
	 * return 解析命令
	 */
	public String getCMD() {
		return "es_verify";
	}

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A null task means nothing is registered under this id, which is reported to the client
        // as "Timeout".
        String id = WebUtils.getHTTPRequestParameter(req, "processid");
        WorkBookSession task = ReportProcessManager
                .getTask(id);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        if (task == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        } else if (task.getStatus() != 1) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Process state is "
                    + task.getStatusText() + ", can not do verify!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        
        ProgressTracker holder = task.getHolder();
        holder.setLevel1Index(1);
        // 检验错误信息时session中必须包含已填报的EC/TB
        if (task.getWorkBook() == null
                || task.getTemplateWorkBook() == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Process param wrong!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        
        // 获得校验错误信息
        com.fr.main.workbook.WriteWorkBook workbook = task.getWorkBook();
        JSONObject jo = new JSONObject();
        // One postil map per report, left null until markInvalidCells needs it; ExcelExporter
        // receives the array including its null slots.
        Map<ColumnRow, String>[] posMaps = new Map[workbook.getReportCount()];
        // Index 0 starts false (no cell marked) and is only ever set to true; index 1 starts true
        // (all passed) and is only ever set to false.
        boolean[] boolFlags = new boolean[]{false, true};
        // The status leaves 1 before the attribute check, so even the noattr reply below leaves
        // the session at 0, and a repeated verify request is then refused by the status check
        // above.
        task.setStatus(0);

        // 判断是否存在属性
        boolean hasAttr = false;
        // The loop does not stop early; hasAttr ends true if any template sheet has a write
        // attribute.
        for (int i = 0, report_count = task.getTemplateWorkBook().getReportCount(); i < report_count; i++) {
            WorkSheet tec = (WorkSheet) task.getTemplateWorkBook().getTemplateReport(i);
            if (tec.getReportWriteAttr() != null) {
                hasAttr = true;
            }
        }

        // With no write attribute on any sheet the client gets {"noattr":true} and no verifier
        // runs.
        if (!hasAttr) {
            jo.put("noattr", true);
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }

        exportVerifyResult(workbook, posMaps, boolFlags, jo, task, writer, id, holder);

        writer.flush();
        writer.close();
    }

    /**
     * 导出信息
     *
     * @param workbook WriteWorkBook
     * @param posMaps  保存信息的Map
     * @param boolFlags 错误检测的boolFlags
     * @param jo JSONObject
     * @param task WorkBookSession
     * @param writer PrintWriter
     * @param id String
     * @param holder ProgressTracker
     * @throws Exception exception
     */
    private void exportVerifyResult(com.fr.main.workbook.WriteWorkBook workbook, Map<ColumnRow, String>[] posMaps,
                                    boolean[] boolFlags, JSONObject jo, WorkBookSession task,
                                    PrintWriter writer, String id, ProgressTracker holder) throws Exception {
        long s1 = System.currentTimeMillis();
		try{
            collectVerifiers(workbook, posMaps, jo, boolFlags, holder);
			
			// A file is produced only when a cell was marked. "exportfile" is set before
			// exporting, so it stays true even when the export fails and "exporterror" is added
			// instead.
			if(boolFlags[0]){
				jo.put("exportfile", true);
				ExcelExporter ee = new ExcelExporter();
				ee.setPostilMap(posMaps);
				// Holding the session's monitor serialises this export and temp-path update with
				// any other block synchronized on the same session.
				synchronized(task){
	                FileOutputStream tempos = null;
	                try{
	                	File targetFile = createExportFile(id);
	                	tempos = new FileOutputStream(targetFile);
	                    ee.export(tempos, workbook);
	                    task.setTempFilePath(targetFile.getAbsolutePath());
	                    tempos.flush();
	                    tempos.close();
	                }catch(Exception exc){
	                    // Export failures are logged and reported in the JSON instead of
	                    // propagating, so the verify result is still written below.
	                    jo.put("exporterror", "" + exc.getMessage());
	                    FRContext.getLogger().error(exc.getMessage(), exc);
	                }
				}
			}
			jo.write(writer);
        } catch(Exception ex){
            // Any failure while collecting or writing marks the session status 3 and drops both
            // workbooks before rethrowing; the finally block then sees 3 and leaves it.
            task.setCreateTime(System.currentTimeMillis());
            task.setStatus(3);
            task.setWorkBook((WriteWorkBook) null);
            task.setTemplateWorkBook((TemplateWorkBook) null);
            throw ex;
        } finally {
            // Normal path: status 2 when every verifier passed, otherwise 3, which also drops both
            // workbooks. E.g. a single type-1 verifier clears boolFlags[1], giving status 3 and
            // null workbooks. The create time is refreshed either way.
            if(task.getStatus() != 3) {
                task.setCreateTime(System.currentTimeMillis());
                task.setStatus(boolFlags[1] ? 2 : 3);
                if (!boolFlags[1]) {
                    task.setWorkBook((WriteWorkBook) null);
                    task.setTemplateWorkBook((TemplateWorkBook) null);
                }
            }
        }

        FRContext.getLogger().info(
                Inter.getLocText(new String[] { "Verify", "INFO-Time_Taken",
                        "Milliseconds" },
                        new String[] { "", "" + (System.currentTimeMillis() - s1) }));
    }

    /**
     * 收集验证信息
     * @param workbook WriteWorkBook
     * @param posMaps Map[]
     * @param jo JSONObject
     * @param boolFlags 错误校验的boolFlag
     * @param holder ProgressTracker
     * @throws Exception 读取Report会导致异常
     */
    private void collectVerifiers(com.fr.main.workbook.WriteWorkBook workbook, Map<ColumnRow, String>[] posMaps,
                                  JSONObject jo, boolean[] boolFlags, ProgressTracker holder) throws Exception {
        holder.setLevel1Count(workbook.getReportCount());
		for (int i = 0, Icount = workbook.getReportCount(); i < Icount; i++) {
			WriteECReport ec = workbook.getWriteReport(i);
			holder.setLevel2Index(i);
            // For calculable sheets the progress tracker is set as an attribute on the sheet's
            // calculator under ProgressTracker.processTag before checkVerifiers runs.
            if(ec instanceof CalculatableResWorkSheet){
                ((CalculatableResWorkSheet)ec).getSE().calculator.setAttribute(ProgressTracker.processTag, holder);
            }
			Verifier[] verifiers = ec.checkVerifiers();
			boolean bsv = true;
			JSONArray ja = new JSONArray();
			for (int j = 0; j < verifiers.length; j++) {
				Verifier v = verifiers[j];
				int type = v.getType();
				// Any non-zero type fails the report and clears boolFlags[1]. Only type 1 adds its
				// message to the warnings, and only a ValueVerifier with a formula can mark cells.
				// E.g. verifiers of types 0, 1 and 2 give success false with one warning.
				if (type != 0) {
					bsv = false;
					boolFlags[1] = false;
					if (type == 1) {
						if (v instanceof ValueVerifier) {
							String formula = ((ValueVerifier) v).getFormula();
							if (formula != null) {
                                markInvalidCells((ValueVerifier)v, posMaps, ec, i, boolFlags);
							}
						}
						ja.put(v.getMessage());
					}
				}
			}
			JSONObject subJo = new JSONObject();
			if (bsv) {
				subJo.put("success", true);
			} else {
				subJo.put("success", false);
				if (ja.length() > 0) {
					subJo.put("warning", ja);
				}
			}
			// Entries are keyed by report name, so a later report with the same name replaces the
			// earlier entry.
			jo.put(workbook.getReportName(i), subJo);
		}
    }

    /**
     * 给错误的单元格着色
     * @param verifier ValueVerifier
     * @param posMaps Map[]
     * @param ec WriteECReport
     * @param sheetIndex int
     * @param boolFlags boolean
     */
    private void markInvalidCells(ValueVerifier verifier, Map<ColumnRow, String>[] posMaps, WriteECReport ec
            , int sheetIndex, boolean[] boolFlags) {
        // Cells to mark come from the verifier's own sheet-to-cells map plus the getColumnRows
        // strings, which go under the current sheet index. Without a verifier map a new one is
        // made here; otherwise the strings are added into the verifier's own map.
        Map<Integer, Set<ColumnRow>> sheetColumnRowMap = verifier.getSheetColumnRowMap();
        String[] to_cr = verifier.getColumnRows();
        if(!ArrayUtils.isEmpty(to_cr)) {
            if (sheetColumnRowMap == null ){
                sheetColumnRowMap = new HashMap<Integer, Set<ColumnRow>>(2);
            }
            Set<ColumnRow> set = sheetColumnRowMap.get(new Integer(sheetIndex));
            if(set == null) {
                set = new HashSet<ColumnRow>();
                sheetColumnRowMap.put(new Integer(sheetIndex), set);
            }
            for(int k = 0; k < to_cr.length; k++ ) {
                set.add(ColumnRow.valueOf(to_cr[k]));
            }
        }
        // For every sheet id in the map, cells are looked up on ec and their messages go into
        // posMaps at that sheet id.
        if(sheetColumnRowMap != null && !sheetColumnRowMap.isEmpty()) {
            for(Map.Entry<Integer, Set<ColumnRow>> entry : sheetColumnRowMap.entrySet() ) {
                int sheetId = entry.getKey().intValue();
                Map<ColumnRow, String> map = posMaps[sheetId];
                if(map == null) {
                    map = new HashMap<ColumnRow, String>();
                    posMaps[sheetId] = map;
                }
                for(ColumnRow columnRow : entry.getValue()) {
                    CellElement elem = ec.getCellElement(columnRow.getColumn(),  columnRow.getRow());
                    // Cells with no element are skipped and do not set boolFlags[0]. A marked cell
                    // gets a red background derived from its current style. A second message on
                    // the same cell is appended after a newline, e.g. "A empty\nB too long".
                    if (elem != null) {
                        elem.setStyle(elem.getStyle().deriveBackground(ColorBackground.getInstance(Color.RED)));
                        Object o = map.get(columnRow);
                        map.put(columnRow, (o == null ? verifier.getMessage() :
                                o + "\n" + verifier.getMessage()));
                        boolFlags[0] = true;
                    }
                }
            }
        }
    }

    /**
	 * 在cachePath下创建返回的excel文件.
	 *
	 * @param safeProId safeProId
	 * @return	A File Object. The File is exist and writable
	 */
	private File createExportFile(String safeProId){
		// Synchronized on the action instance while the shared directory is created. The file is
		// ESEF_<processid>.xls under submit-error-temp in the cache directory and is not created
		// here; FileOutputStream creates it. deleteOnExit schedules its removal when the JVM
		// exits.
		synchronized(this){
			File file = new File(CacheManager.getInstance().getCacheDirectory(),
					"submit-error-temp"); 
			if(!file.exists()){
				StableUtils.mkdirs(file);
			}
			File targetFile = new File(file, "ESEF_" + safeProId + ".xls");
			targetFile.deleteOnExit();
			return targetFile;
		} 
	}
}

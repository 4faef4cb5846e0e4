/*
 * Handles an analysis sort on a rendered analysis sheet. Request parameters choose a cell, a sort
 * type and a direction; these are turned into an AnalysisSort. The rows (left-header case) or
 * columns (top-header case) under that cell's box are then grouped, sorted within each group and
 * moved to their new positions. Row heights or column widths, and the sheet's mapping and
 * filter-mark arrays, move with the cells so the sheet stays consistent. The response body is the
 * word "success" or "failure".
 */
package com.fr.web.core.action2;

import com.fr.cache.list.IntList;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.engine.NodeElement;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;
import com.fr.view.AnalysisSort;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分析排序
 */
public class SortViewAction extends AbstractReportAction implements ActionCMD {

    @Override
    public String getCMD() {
        return "view_sort";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
        //若从缓存中没有找到sessionIDInfor,则报错,并return
        if (sessionIDInfor == null) {
            // A timed-out session gets an error through the error handler and no sort is
            // attempted.
            ErrorHandlerHelper.getErrorHandler().error(
                    req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        // Any exception from applySort propagates before either word is written.
        boolean success = applySort(req, sessionIDInfor);
        pw.write(success ? "success" : "failure");

        pw.flush();
        pw.close();
    }

    private boolean applySort(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        // These use req.getParameter directly and parseInt, so a missing or non-numeric st, dir,
        // col, row or reportIndex throws NumberFormatException.
        int sortType = Integer.parseInt(req.getParameter("st"));
        int direction = Integer.parseInt(req.getParameter("dir"));
        int originCol = Integer.parseInt(req.getParameter("col"));
        int originRow = Integer.parseInt(req.getParameter("row"));
        int reportIndex = Integer.parseInt(req.getParameter("reportIndex"));

        String specificFormat = WebUtils.getHTTPRequestParameter(req, "reg");
        AnalysisRWorkSheet reportElement = (AnalysisRWorkSheet)sessionIDInfor.getReport2Show(reportIndex);
        AnalyCellElement ace = reportElement.getAnalyCellElement(originCol, originRow);
        BoxElementBox beb = ace.getBoxElement().getBEB();
        JSONObject jo = new JSONObject();
        jo.put("reportIndex", reportIndex); // 分析汇总的sheet还是根据整个报表的
        //正则类型
        if(specificFormat != null) {
            jo.put("reg", specificFormat);
            jo.put("type", 1);
        } else {
            jo.put("type", 0);
            jo.put("sortType", sortType);
        }
        jo.put("dir", direction);
        // The sort is described entirely by this JSON: reportIndex, type, either reg or sortType,
        // and dir.
        AnalysisSort sort = AnalysisSort.parse(jo);
        int analysisType = beb.getAnalysisType();
        if (analysisType <= 0) {//没有分析类型的单元格不能排序
            return false;
        }

        // The box's sort type picks the axis. Type 0 sorts rows under the left header, type 1
        // sorts columns under the top header, and type 2 lets dir decide (0 for rows, 1 for
        // columns). Any other combination, such as type 2 with dir 2, falls through and reports
        // success without changing anything.
        if(beb.getSortType() == 0 || (beb.getSortType() == 2 && direction == 0)) {
            return this.sortCellGroups(reportElement, ace, sort, true);
        } else if (beb.getSortType() == 1 || (beb.getSortType() == 2 && direction == 1)) {
            return this.sortCellGroups(reportElement, ace, sort, false);
        }

        return true;
    }


    /**
     * Returns false when the cell has no lead box on the chosen side; otherwise it reorders the
     * sheet and returns true. tt is the first lead son's node on the sorted side. When it is null,
     * every holder goes into one group; otherwise groups are taken from the lead map of tt's box.
     * lt is the node on the other side, and it is passed to collectResultBoxes.
     */
    private boolean sortCellGroups(AnalysisRWorkSheet reportElement, AnalyCellElement guide, AnalysisSort sort, boolean isLeft){
        BoxElementBox beb = guide.getBoxElement().getBEB();
        BoxElementBox leadBEB = isLeft ? beb.getLeftLeadBEB() : beb.getUpLeadBEB();
        if(leadBEB == null){
            return false;
        }
        NodeElement tt = isLeft ? leadBEB.getSonBoxElement()[0].getLeftNE() : leadBEB.getSonBoxElement()[0].getUpNE();
        NodeElement lt = isLeft ? guide.getUpNE() : guide.getLeftNE();

        Map<Object, SortGroup> cellHoldersMap = null;
        if(tt == null){
            //按照整体排序
            cellHoldersMap = new HashMap<Object, SortGroup>(1);
            SortGroup sortGroup = new SortGroup();
            cellHoldersMap.put(new Object(), sortGroup);
            IntList hasIndex = collectLeadIndexes(beb, leadBEB);

            BoxElement[] sonBoxElements = beb.getSonBoxElement();
            for(int i = 0; i < sonBoxElements.length; i++){
                BoxElement boxElement = sonBoxElements[i];
                if(boxElement == null){
                    continue;
                }
                collectResultBoxes(boxElement.getResultBoxIterator(), isLeft, cellHoldersMap, lt, hasIndex, sortGroup);
            }
        } else {
            //分组排序，按照左表头或上表头的区域来分
            IntList hasIndex = collectLeadIndexes(beb, leadBEB);
            // tt is cast to AnalyCellElement to reach its box. Passing null as the group below
            // lets collectResultBoxes choose the group from this map.
            AnalyCellElement lastCell = (AnalyCellElement)tt;
            cellHoldersMap = buildLeadMap(lastCell.getBoxElement().getBEB());

            BoxElement[] sonBoxElements = beb.getSonBoxElement();
            for(int i = 0; i < sonBoxElements.length; i++){
                BoxElement boxElement = sonBoxElements[i];
                if(boxElement == null){
                    continue;
                }
                collectResultBoxes(boxElement.getResultBoxIterator(), isLeft, cellHoldersMap, lt, hasIndex, null);
            }
        }


        // Each group is sorted on its own. Iteration order of the HashMap does not affect
        // placement, because every group carries its own start position.
        Iterator<Object> it = cellHoldersMap.keySet().iterator();
        List<SortGroup> sortMap = new ArrayList<SortGroup>(cellHoldersMap.size());
        while(it.hasNext()){
            SortGroup sortGroup = cellHoldersMap.get(it.next());
            sort.sort(sortGroup.getCells());
            sortMap.add(sortGroup);
        }


        /**
         * int[] rowFilterMarks分析筛选时，原样返回
         */
        int[] infor = isLeft ? reportElement.getRowMappingArray() : reportElement.getColumnMappingArray();
        int[] filterMark = isLeft ? reportElement.getRowFilterMarks() : reportElement.getColumnFilterMarks();
        // All three arrays span the whole row or column count. Only positions covered by moved
        // holders are filled; the rest stay null or 0.
        UNIT[] uNITs = new UNIT[isLeft ? reportElement.getRowCount() : reportElement.getColumnCount()];
        int[] newInfor = new int[isLeft ? reportElement.getRowCount() : reportElement.getColumnCount()];
        int[] newFilterMark = filterMark != null ? new int[isLeft ? reportElement.getRowCount() : reportElement.getColumnCount()] : null;

        for(int i = 0; i < sortMap.size(); i++) {
            SortGroup sg = sortMap.get(i);
            List<AnalyCellHolder> analyCellHolders = sg.getCells();
            int step = sg.getStart();
            for(int k = 0; k < analyCellHolders.size(); k++) {
                AnalyCellHolder analyCellHolder = analyCellHolders.get(k);
                // stepCount is the offset that places this holder at the running position. For
                // example, with a group start of 5 and a holder spanning rows 8 to 10 (exclusive),
                // stepCount is -3: rows 8 and 9 move to 5 and 6, and step becomes 7 for the next
                // holder.
                int stepCount = step - (isLeft ? analyCellHolder.getPrimaryFormat().from : analyCellHolder.getSecondaryFormat().from);
                List<AnalyCellElement> l = analyCellHolder.getList();
                for(int j = 0; j < l.size(); j++) {
                    AnalyCellElement c = l.get(j);
                    // The cell is removed before its row or column changes and re-added
                    // afterwards, so the sheet indexes it at the new position.
                    reportElement.removeCellElement(c);
                    if(isLeft) {
                        c.setRow(c.getRow() + stepCount);
                    } else {
                        c.setColumn(c.getColumn() + stepCount);
                    }

                    reportElement.addCellElement(c, true);
                }

                /**
                 * 记录高度或宽度, 也就是移动位置信息
                 */
                FT range = isLeft ? analyCellHolder.getPrimaryFormat() : analyCellHolder.getSecondaryFormat();
                for(int a = range.from; a < range.to; a++) {
                    // Heights or widths are read from the original position a, while all writes
                    // wait for the final loop. Writing immediately would let a later read pick up
                    // a size that had already been overwritten.
                    uNITs[a + stepCount] = isLeft ? reportElement.getRealRowHeight(a) : reportElement.getRealColumnWidth(a);
                    // Values are stored plus one so that 0 means "not written". A mapping value of
                    // 0 is stored as 1 and restored to 0 below, while untouched slots keep their
                    // old value.
                    newInfor[a + stepCount] = infor[a] + 1;
                    //用于分析筛选, 需要根据新区域重新设置mapping信息
                    if(filterMark != null) {
                        newFilterMark[a + stepCount] = filterMark[a] + 1;
                    }
                }
                step += range.to - range.from;
            }
        }

        // Positions no holder moved keep their existing size, mapping and filter mark.
        for(int i = 0; i < uNITs.length; i++) {
            if(uNITs[i] != null) {
                if(isLeft) {
                    reportElement.setRowHeight(i, uNITs[i]);
                } else {
                    reportElement.setColumnWidth(i, uNITs[i]);
                }
            }
            if(newInfor[i] > 0) {
                infor[i] = newInfor[i] - 1;
            }
            if(newFilterMark != null && newFilterMark[i] > 0) {
                filterMark[i] = newFilterMark[i] - 1;
            }
        }

        // Reaching this point always reports success.
        return true;
    }

}

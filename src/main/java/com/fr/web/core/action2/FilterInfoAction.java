/*
 * Answers the "view_get_filter_info" command for analysis reports with JSON listing the distinct
 * values a header cell can be filtered on. actionCMD looks up the session, resolves the clicked
 * box and the report sheet, and fetches the filter items from a per-session map, calling
 * computeFilterItems only on the first request for that box. computeFilterItems groups the result
 * cells under the box by value, marks self-filtered values and sorts the groups. An unsupported
 * value type aborts it with an exception, which actionCMD turns into an "error" field.
 */
package com.fr.web.core.action2;

import com.fr.base.Formula;
import com.fr.cache.list.IntList;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.FilterInfo;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取分析报表单元格的过滤信息
  */
public class FilterInfoAction extends AbstractReportAction implements ActionCMD{

	public String getCMD() {
		return "view_get_filter_info";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
	    // An unknown or expired session id goes to the error handler, and nothing else is written.
	    if (sessionIDInfor == null){
	        ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID +  "\" time out.");
	        return;
	    }
	    BoxElementBox box = getBoxElementBox(req, sessionIDInfor);
	    // reportIndex must be an integer; parseInt throws on a missing or non-numeric parameter,
	    // and this happens before the box is checked.
	    AnalysisRWorkSheet analReport = (AnalysisRWorkSheet) sessionIDInfor.getReport2Show(Integer.parseInt(req.getParameter("reportIndex")));
	    JSONObject jo = new JSONObject();
	    PrintWriter pw = WebUtils.createPrintWriter(res);

        if (box == null){
            jo.put("error", "Wrong Submit Info!");
        } else {
            // The cache is stored in the session under "fr_analy_filterinfo" and keyed by the box
            // itself, so repeated requests for one box reuse the same sorted array and its item
            // order.
            Map map = (Map) sessionIDInfor.getAttribute("fr_analy_filterinfo");
            if (map == null){
                map = new HashMap();
                sessionIDInfor.setAttribute("fr_analy_filterinfo", map);
            }
            try{
	            FilterItem[] cur_filterItems = (FilterItem[])map.get(box);
	            if ( cur_filterItems == null){
	            	cur_filterItems = computeFilterItems(box, sessionIDInfor);
	                map.put(box, cur_filterItems);
	            }
	            jo.put("analysissupport", box.getColName4ADHOCGroup() != null);
	            jo.put("isnotresult", box.getColName4ADHOCGroupResult() == null);
	            // With more than 100 distinct values only islist false is sent, with no items; 100
	            // values or fewer are listed.
	            if (cur_filterItems.length > 100){//添过滤时，其中规定超过100记录，就不给出下拉控件
	                jo.put("islist", false);
	            } else {
	                jo.put("islist", true);
	                JSONArray jsItems = new JSONArray();
	                // Each entry's value is its index in the cached array, so later requests can
	                // refer to an entry by position. A formula entry shows the formula's result as
	                // its text, and count is the number of cells holding the value.
	                for(int i=0; i<cur_filterItems.length; i++){
	                	FilterItem tmpItem = cur_filterItems[i];
	                	Object tmpString = cur_filterItems[i].getValue();
	                	if(tmpString instanceof FormulaHolder){
	                		FormulaHolder formulaHolder = (FormulaHolder)tmpString;
	                		tmpString = formulaHolder.getFormula().getResult();
	                	}
	                    jsItems.put(new JSONObject().put("value", i).put("text",tmpString).put("count", tmpItem.getElements().length));
	                }
	                jo.put("items", jsItems);
	            }
	            // The comparison setting, if any, is looked up by the box's column and row.
	            FilterInfo filterInfo = analReport.getFilterInfo(ColumnRow.valueOf(box.getColumnIndex(), box.getRowIndex()));
	            if(filterInfo != null && filterInfo.getCompare() != null){
	            	jo.put("compare", filterInfo.getCompare().createJSON());
	            }
            } catch(UnsupportedOperationException e){
                jo.put("error", e.getMessage());
            }
	    }
        // Once the session is found, the JSON is written in every case, including the error cases.
        jo.write(pw);
	    pw.flush();
	    pw.close();
	}

	private FilterItem[] computeFilterItems(BoxElementBox box, ReportSessionIDInfor sessionIDInfor) throws UnsupportedOperationException{
        BoxElement[] sonBoxElements = box.getSonBoxElement();
        BoxElementBox fbeb;
        // Sort type 0 takes the lead box to the left and any other value the one above. Without a
        // lead box there is nothing to filter, so an empty array is returned.
        if (box.getSortType() == 0){
            fbeb = box.getLeftLeadBEB();
        } else {
            fbeb = box.getUpLeadBEB();
        }
        if (fbeb == null) {
        	return new FilterItem[0];
        }
        IntList compareIndics = getCompareIndices(box, fbeb);
        Map valuesMap = new HashMap();
        Map selfFilterMap = null;
        if (box instanceof com.fr.report.core.filter.SelfFilterBoxElementBox){	//检测之前的记录是否自过滤了，用于判断是否更新
        	selfFilterMap = new HashMap();
        }
        if(!ArrayUtils.isEmpty(sonBoxElements)){
            for (int i = 0; i < sonBoxElements.length; i++) {
                BoxElement curBoxElement = sonBoxElements[i];
                if(curBoxElement != null){
                    for(Iterator itRE = curBoxElement.getResultBoxIterator(); itRE.hasNext(); ){
                        AnalyCellElement cellE = (AnalyCellElement) itRE.next();
                        Object itemObj = cellE.getValue();
                        Object tmp = itemObj instanceof Formula ? ((Formula)itemObj).getResult() : itemObj;
    					// Null, primitives, strings, numbers, booleans and dates are accepted; any
    					// other result type stops the whole computation.
    					if(tmp != null && 
	    					(!(tmp instanceof Primitive))
	    					&& !(tmp instanceof String)
	    					&& !(tmp instanceof Number) 
	    					&& !(tmp instanceof Boolean) 
	    					&& !(tmp instanceof Date)
	    					&& !(tmp instanceof java.sql.Date)) {
	    					throw new UnsupportedOperationException("Unsupported Value Type : " + itemObj.getClass().getName());
	    				}
                        // Null cells are grouped under FilterSorts.NULL_VALUE, so together they
                        // form one item.
                        itemObj = itemObj == null ? FilterSorts.NULL_VALUE : itemObj;
                        List values = null;
                        // Each formula cell gets its own holder and list, so formula cells are
                        // never merged even when their results match. Other values share a list
                        // through the map, so three cells holding "East" give one item with three
                        // elements.
                        if(itemObj instanceof Formula){
                        	values = new ArrayList(1);
                        	itemObj = new FormulaHolder((Formula)itemObj);
                        	valuesMap.put(itemObj, values);
                        }else{
                        	values = (List) valuesMap.get(itemObj);
                        	if(values == null){
		                        values = new ArrayList(4);
		                        valuesMap.put(itemObj, values);
	                        }	                       
                        }
                        // selfFilterMap exists only for self filter boxes; a value is marked when
                        // at least one of its cells is self filtered.
                        if(selfFilterMap != null && cellE.isSelfFilter()){
                        	selfFilterMap.put(itemObj, SELF_FILTER_MARK);
                        }
                        values.add(createCompareElement(cellE, compareIndics));	//添加对比元素的结果
                    }
                }
            }
        }
        Iterator it = valuesMap.keySet().iterator();
        FilterItem[] cur_filterItems = new FilterItem[valuesMap.size()];
        int count = 0;
        while(it.hasNext()){
        	Object obj = it.next();
        	List values = (List)valuesMap.get(obj);
            cur_filterItems[count] = new FilterItem(obj, (AnalyCellElement[])values.toArray(new AnalyCellElement[values.size()]));
            if(selfFilterMap != null && selfFilterMap.get(obj) != null){
            	cur_filterItems[count].setSelfFilter(true);//标记为自过滤的记录
            }
            count++;
        }

        // Sorting here fixes the order that the indexes sent by actionCMD point into.
        Arrays.sort(cur_filterItems, FilterSorts.getInstance());
        return cur_filterItems;
	}
}

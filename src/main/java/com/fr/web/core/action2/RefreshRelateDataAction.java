/*
 * Redraws one linked chart for the refresh_relate_data command and passes it to the inherited
 * writeRelateCharts. The chart id decides the source: a Cells__ id names a cell of a report sheet,
 * a Float__ id names a float element, and any other id names a form widget. The stored chart
 * collection is cloned and turned into a painter by a calculator that layers report, session and
 * request parameters.
 */
package com.fr.web.core.action2;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.BaseChartEditor;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 刷新所有关联图表
 */
public class RefreshRelateDataAction extends RelateChartWriter implements ActionCMD {


	/**
	 * Prefix of ids for charts in cells, followed by the cell name and two more parts, for example
	 * Cells__A1__0__2.
	 */
	public static final String CELLS_PREFIX = "Cells__";
	
	/**
	 * Prefix of ids for charts in float elements, followed by the element name and one more part.
	 */
	public static final String FLOAT_PREFIX = "Float__";
	

	public static final String ID_SEPARATOR = "__";

	public RefreshRelateDataAction() {

	}

	/**
	 * 返回cmd值
	 *
	 * @return cmd值
	 */
	public String getCMD() {
		return "refresh_relate_data";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
								 String sessionIDInfor)
			throws Exception {
		// 定位sessionIDInfor
		SessionIDInfor sessionID = SessionDealWith.getSessionIDInfor(sessionIDInfor);

		if (sessionID == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionIDInfor + "\" time out.");
			return;
		}
		ReportRepositoryDeal rrd = new ReportRepositoryDeal(req, sessionID, 96);
		
		// Sizes are parsed as decimals and then truncated, so 300.7 becomes 300.
		int width = (int)Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartWidth"));
        int height = (int)Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartHeight"));
		
        String chartID = WebUtils.getHTTPRequestParameter(req, "chartID");
        chartID = CodeUtils.cjkDecode(chartID);
		Calculator ca = createCalculator(req, res, sessionID, rrd);
		BaseChartPainter chartPainter = null;
        
        // Cell and float ids take their sheet from the request's sheetIndex, while all other ids
        // are looked up as form widgets.
        if(chartID.startsWith(CELLS_PREFIX)) {
           chartPainter = createCellChartPainter((ECReport)getSheetReport(sessionID, req),
            		                                 splitChartId(chartID), ca, width, height);
        } else if(chartID.startsWith(FLOAT_PREFIX)) {
       	chartPainter = createFloatChartPainter((ECReport)getSheetReport(sessionID, req),
       			 splitChartId(chartID), ca, width, height);
        } else {
            chartPainter = createWidgetChartPainter(chartID, sessionID, ca, width, height);
        }
        
        writeRelateCharts(res, rrd, chartPainter);
	}
	
	
	private String[] splitChartId(String chartID) {
		// Only the length of CELLS_PREFIX is cut off. This also fits float ids, because Float__
		// has the same seven characters. Cells__A1__0__2 gives A1, 0 and 2.
		String s= (String)chartID.substring(CELLS_PREFIX.length());
		return s.split(ID_SEPARATOR);
	}
	
	private ECReport getSheetReport(SessionIDInfor sessionIDInfor, HttpServletRequest req) {
		 ReportSessionIDInfor sessionInfo =(ReportSessionIDInfor) sessionIDInfor;
		 
		 // sheetIndex is parsed as a decimal and truncated. A value below zero or not below the
		 // report count falls back to sheet 0, so an index of 2 with two reports gives sheet 0.
		 int count = (int)Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "sheetIndex"));
         if(count < 0 || count >= sessionInfo.getReportCount()) {
           count = 0;    
         }
		 return (ECReport)sessionInfo.getWorkBookDefine().getReport(count);
	}

	private  BaseChartPainter createFloatChartPainter(ECReport ec, String[] ids, Calculator ca, int width, int height)
	                                              throws CloneNotSupportedException {
		 FloatElement fe = ec.getFloatElement(ids[0]);
		 if(fe != null) {
	        	Object value = fe.getValue();
	        	if(value instanceof BaseChartCollection) {
	        		// The element's collection is cloned, so the painter is built from a copy
	        		// rather than from the stored chart.
	        		BaseChartCollection bcc = (BaseChartCollection)((BaseChartCollection)value).clone();
	        		BaseChartPainter bcp = bcc.createChartPainterJustTableDataAndDealFormual(ca, width, height);
	        		bcp.setID(RefreshRelateDataAction.FLOAT_PREFIX + ids[0] + RefreshRelateDataAction.ID_SEPARATOR + ids[1]);
	        		return bcp;
	        	}
	        }
		 // A missing element, or a value that is not a chart collection, yields the painter the
		 // factory creates for CP.
		 return (BaseChartPainter) StableFactory.createXmlObject("CP");	             
	}

	private  BaseChartPainter createCellChartPainter(ECReport ec, String[] ids, Calculator ca, int width, int height)
	                                              throws CloneNotSupportedException {
		 // ids[0] is a cell name such as A1, turned into column and row indexes. A found chart
		 // needs three id parts, because the rebuilt id uses ids[2].
		 ColumnRow cr = ColumnRow.valueOf(ids[0]);
	     CellElement ce = ec.getCellElement(cr.getColumn(), cr.getRow());
	     if(ce != null) {
	     	 Object value = ce.getValue();
	     	 if(value instanceof BaseChartCollection) {
	     	 	 BaseChartCollection bcc =  (BaseChartCollection)((BaseChartCollection)value).clone();
	     	 	 BaseChartPainter bcp = bcc.createChartPainterJustTableDataAndDealFormual(ca, width, height);
	     	 	 bcp.setID(RefreshRelateDataAction.CELLS_PREFIX + ids[0] + RefreshRelateDataAction.ID_SEPARATOR + ids[1] + RefreshRelateDataAction.ID_SEPARATOR + ids[2]);
	     	 	 return bcp;
	     	 }
	     }
	     return (BaseChartPainter) StableFactory.createXmlObject("CP");	             
	}
	
	private  BaseChartPainter createWidgetChartPainter(String id, SessionIDInfor  sessionIDInfor, Calculator ca, int width, int height)
	                                              throws CloneNotSupportedException {
    	// Widget ids carry no prefix, so chart0__1 splits into the widget name chart0 and a second
    	// part that is kept in the new id.
    	String[] infos = id.split(ID_SEPARATOR);
        // The session must be a widget session holding a Form, and a found widget must be a
        // BaseChartEditor, or the casts throw.
        WidgetSessionIDInfor widgetSessionIDInfor = (WidgetSessionIDInfor)sessionIDInfor;
        Form form = (Form)widgetSessionIDInfor.getForm();
        BaseChartEditor bce = (BaseChartEditor)form.getWidgetByName(infos[0]);
        if(bce == null) {
            return (BaseChartPainter) StableFactory.createXmlObject("CP");
        } else {
 	       BaseChartCollection bcc =  (BaseChartCollection)bce.getChartCollection().clone();
 	       BaseChartPainter bce_new = bcc.createChartPainterJustTableDataAndDealFormual(ca, width, height);
 	       bce_new.setID(infos[0] + ID_SEPARATOR + infos[1]);
 		   return bce_new;
        }       	             
	}
	
	/**
	 * 用报表参数、会话参数和请求参数创建算子
	 */
	protected Calculator createCalculator(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor, Repository rrd) {
        // Later putAll calls overwrite earlier keys. A name given in the request therefore wins
        // over the session's execution parameters, which in turn win over the report's own
        // parameters.
        Map map = rrd.getReportParameterMap();
        map.putAll(sessionIDInfor.getParameterMap4Execute());
		map.putAll(WebUtils.parameters4SessionIDInfor(req));
		Calculator c = sessionIDInfor.createSessionCalculator(req, res);
		// The merged parameters are pushed as a name space so that formulas evaluated with this
		// calculator can resolve them.
		c.pushNameSpace(createParameterNameSpace(map));
		c.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
		return c;
	}
	
	/**
	 * 把参数Map转换为名字空间
	 */
	private NameSpace createParameterNameSpace(Map map) {
        java.util.Iterator it = map.entrySet().iterator();
		List list = new ArrayList();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// Each entry becomes one Parameter named by its key's toString, so a null key would
			// throw.
			list.add(new Parameter(entry.getKey().toString(), entry.getValue()));
		}

		ParameterProvider[] parameters = new ParameterProvider[list.size()];

		list.toArray(parameters);

		return ParameterMapNameSpace.create(parameters);
	}
}

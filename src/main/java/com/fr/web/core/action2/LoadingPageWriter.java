/*
 * Renders the loading page for a report session into the given writer. The steps are: collect one
 * tab descriptor per named sheet, the parameter panel settings, the workbook's browser background,
 * the actor's main script source and an optional single-sheet index into a model map; then fill
 * the loading.tpl template and close the writer. buildParameterJson is public too, and returns an
 * empty object whenever no parameter window should be shown.
 */
package com.fr.web.core.action2;

import com.fr.base.BaseUtils;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.core.ReportUtils;
import com.fr.stable.Actor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSession;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public abstract class LoadingPageWriter {
	public LoadingPageWriter() {
	}
	
	/**
	 * The writer is flushed and closed at the end, so callers must not write to it afterwards.
	 */
	public static void writeLoadingPage(Repository repository, PrintWriter writer, Actor actor, boolean isHtml5) throws Exception {
	    Map<String, Object> model = new HashMap<String, Object>();
	    model.put("rtype", actor.panelType());
        int count = actor.getReportCountInRepo(repository);
        
        JSONArray ja = new JSONArray();
        
        // Sheets whose name is null are skipped, but i still advances. Ids therefore keep each
        // sheet's original index.
        for(int i = 0; i < count; i++) {
            String title = ((ReportSession)RepositoryHelper.getSessionIDInfor(repository)).getReportName(i);
            if(title == null) {
                continue;
            }
            
            CalculatorProvider cal = repository.getCalculator();
            // A title starting with "=" is treated as a formula. It is evaluated with the
            // repository's calculator and converted to its display string.
            if (title.startsWith("=")) {
                Object value = cal.eval(title);
                title = Utils.objectToString(CalculatorProviderContext.getValueConverter().result2Value(value));
            }
            
            // The id joins the title and index, so a sheet titled "Sales" at index 2 gets
            // "Sales2". Two sheets with the same title still get distinct ids.
            JSONObject jo = new JSONObject().put("id", title + i)
            		//lazyload为true, 会延迟加载
            		.put("lazyload", true)
            		//closable用于控制是否能删除sheet
            		.put("closable", true)
            		.put("title", title);
            ja.put(jo);
        }
        model.put("sheets", ja);
        model.put("param", LoadingPageWriter.buildParameterJson(repository, isHtml5));
        model.put("browserbg", BaseHTMLWriterUtils.jsonBackground(
        				ReportUtils.getBrowserBackgroundFromWorkBook(((ReportSession)RepositoryHelper.getSessionIDInfor(repository)).getContextBook()), 
        				repository));
        // The actor's main script is read from resources and placed in the model as text, not as a
        // path.
        model.put("rtype_js", BaseUtils.readResourceAsString(actor.mainJavaScriptPath()));
        int singleSheetIndex = actor.calculateCurrentSheetIndex(repository);
        // A negative index means no single sheet is chosen; then neither __singlesheet__ nor
        // reportIndex is put into the model.
        if(singleSheetIndex >= 0) {
        	model.put("__singlesheet__", true);
        	model.put("reportIndex", singleSheetIndex);
        }
        TemplateUtils.dealWithTemplate("/com/fr/web/core/tpl/loading.tpl", writer, model);
        
        writer.flush();
        writer.close();
	}
	
    /**
     * Returns an empty JSON object in any of these cases: the request is not HTML5, the workbook
     * has no definition or parameter attributes, the parameter interface feature is unsupported,
     * the window is set not to show, or there is no parameter UI. Otherwise it fills the window
     * settings and lets the parameter UI build the final object.
     */
    public static JSONObject buildParameterJson(final Repository repository, boolean isHTML5) throws JSONException {
        ReportSession rs = (ReportSession)RepositoryHelper.getSessionIDInfor(repository);
        ReportParameterAttr reportParaAttr = rs.getWorkBookDefine() == null ? null 
        		: rs.getWorkBookDefine().getReportParameterAttr();
        if (!isHTML5 || reportParaAttr == null) {
            return new JSONObject();
        }
        ParameterUI ui = reportParaAttr.getParameterUI();
        if (!VT4FR.PARAMETER_INTERFACE.support() || !reportParaAttr.isShowWindow() || ui == null) {
            return new JSONObject();
        }
        
        JSONObject jo = new JSONObject();
        jo.put("showType", reportParaAttr.getWindowPosition());
        jo.put("alignLocation", reportParaAttr.getAlign());
        // A parameter window title is only included when the window position is 0.
        if(reportParaAttr.getWindowPosition() == 0) {
            jo.put("paramWindowTitle", reportParaAttr.getParameterWindowTitle());
        }
        jo.put("delay", reportParaAttr.isDelayPlaying());
        jo.put("parambg", BaseHTMLWriterUtils.jsonBackground(reportParaAttr.getBackground(),  repository));

        // The parameter UI receives the settings built so far and returns the object that is
        // actually used.
        return ui.excutedFormJS(repository, jo);
    }
}

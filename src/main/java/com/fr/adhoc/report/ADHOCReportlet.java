package com.fr.adhoc.report;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.CodeUtils;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

/**
 * 专门用来生成即席分析报表的
 * 
 */
public class ADHOCReportlet
  extends Reportlet
{
  /**
   * Ignored: the template comes from request parameters, not a path.
   */
  public void setTplPath(String tplPath) {}
  
  public void setParameterMap(Map parameterMap) {}
  
  @Override
  public TemplateWorkBook createReport(ReportletRequest req)
    throws WebletException
  {
    // Without an "adhocconfig" parameter, only type "detail" yields a report; anything else
    // returns null.
    if (req.getParameter("adhocconfig") == null)
    {
      if ("detail".equals(req.getParameter("type")))
      {
        DetailADHOCReport detailADHOCReport = new DetailADHOCReport();
        detailADHOCReport.parseConfig(req);
        return detailADHOCReport.createWorkBook();
      }
      return null;
    }
    Object tmp = req.getParameter("adhocconfig");
    
    JSONObject jo = null;
    try
    {
      // The config is CJK-encoded JSON; a decode or parse failure is logged and leaves an empty
      // object.
      jo = new JSONObject(CodeUtils.cjkDecode(tmp.toString()));
    }
    catch (Exception e)
    {
      jo = new JSONObject();
      
      FRContext.getLogger().error(e.getMessage(), e);
    }
    ADHOCReport adhocReport = null;
    try
    {
      // An unrecognised reporttype yields a crossed report.
      if (jo.length() > 0)
      {
        if (jo.optInt("reporttype", SimpleADHOCReport.TYPE) == SimpleADHOCReport.TYPE) {
          adhocReport = new SimpleADHOCReport();
        } else {
          adhocReport = new CrossedADHOCReport();
        }
      }
      // A config with no "reporttype" is a simple report; an empty (unreadable) one leaves adhocReport null: the resulting exception is logged
      // and null is returned.
      adhocReport.parseJSON(jo);
    }
    catch (Exception e)
    {
      FRContext.getLogger().error(e.getMessage(), e);
    }
    return adhocReport == null ? null : adhocReport.createWorkBook();
  }
}

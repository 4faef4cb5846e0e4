/*
 * Edits print settings. The list of active server printers is kept in the Printer of the global
 * ReportWebAttr, and four print-dialog flags are kept in ConfigManager. loadData first creates and
 * registers an empty ReportWebAttr and Printer when they are absent, then sends both the active
 * and system printer lists as FArray strings. store splits the comma-separated active list back
 * into the Printer, sets the flags, and persists ConfigManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.report.web.Printer;
import com.fr.web.attr.ReportWebAttr;

public class PrintSetDataModel extends ServerDataModel {

	@Override
	protected void loadData(PlatFormData pd) throws JSONException {		
		String[] systemPrinterList = null;		
		systemPrinterList = GeneralUtils.getSystemPrinterNameArray();
				
        Printer printer = null;
        // A newly created attribute is registered globally, so later calls find the same instance.
        ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		if(webAttr == null){
			webAttr = new ReportWebAttr();
			ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, webAttr);
		}
		
		printer = webAttr.getPrinter();
		if(printer == null) {
            printer = new Printer();
            webAttr.setPrinter(printer);
        }
		String[] activePrinterList = null;
		// A Printer with no printer array yields an empty list instead of null.
		activePrinterList = printer != null? (printer.getPrinters() !=null? printer.getPrinters(): new String[]{}):new String[]{};        
        pd.put("serverActivePrinterList", new FArray(activePrinterList).toString());
        pd.put("serverPrinterList", new FArray(systemPrinterList).toString());
        
        pd.put("isPopupFlashPrintSetting", ConfigManager.getInstance().isPopupFlashPrintSetting()) ;
        pd.put("isFitPaper", ConfigManager.getInstance().isFitPaper()) ;
        pd.put("isPopupPdfPrintSetting", ConfigManager.getInstance().isPopupPdfPrintSetting()) ;
        pd.put("isPopupAppletPrintSetting", ConfigManager.getInstance().isPopupAppletPrintSetting()) ;
	}

	@Override
	 protected void store(PlatFormData pd) throws Exception {
		// Same lookup-or-create as in loadData, so store also works when no attribute exists yet.
		ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		if(webAttr == null){
			webAttr = new ReportWebAttr();
			ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, webAttr);
		}
		String[] activePrinter = null;
		// size is the number of comma-separated parts. For example, "A,B" gives 2, while a missing
		// key gives 0 and leaves the active printers unchanged.
		int size = pd.getData("serverActivePrinterList") == null ? 0 : ((String)pd.getData("serverActivePrinterList")).split(",").length ;
		if(pd.getData("serverActivePrinterList")!=null && size!=0){
			activePrinter = new String[size];
			for(int i=0;i<size;i++){
				// The i-th part of the split becomes the i-th active printer name.
				activePrinter[i] = ((String)pd.getData("serverActivePrinterList")).split(",")[i];
			}
			webAttr.getPrinter().setPrinters(activePrinter);
		}

		// The four flags are written on every save, whatever the printer list holds.
		ConfigManager.getInstance().setPopupFlashPrintSetting(pd.getBoolean("isPopupFlashPrintSetting")) ;
		ConfigManager.getInstance().setFitPaper(pd.getBoolean("isFitPaper")) ;
		ConfigManager.getInstance().setPopupPdfPrintSetting(pd.getBoolean("isPopupPdfPrintSetting")) ;
		ConfigManager.getInstance().setPopupAppletPrintSetting(pd.getBoolean("isPopupAppletPrintSetting")) ;
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());		
	}
}

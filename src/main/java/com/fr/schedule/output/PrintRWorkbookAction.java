package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;

/**
 * Prints the output's PDF on the printer of that name (the default printer when none is named).
 */
public class PrintRWorkbookAction extends AbstractOutputFileAction {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_schedule_print";

    /**
     * The mapper stores the action in table fr_schedule_print, with id as the primary key and
     * printerName as a VARCHAR of up to 255 characters.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(PrintRWorkbookAction.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("printerName", Types.VARCHAR, "printerName", new ColumnSize(255), true)});

    private long id = -1;
    private String printerName;

    public PrintRWorkbookAction() {
    }

    public PrintRWorkbookAction(String printerName) {
        this.printerName = printerName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public File[] getFilesToDealWith(File[] files) {
        // Only the first PDF is printed. With no PDF the action gets no files at all.
        File pdf = getPdfFromOutputFile(files);
        return pdf == null ? new File[0] : new File[]{pdf};
    }

    /**
     * The print service of that name, else the default one; null when there is none.
     */
    protected PrintService findPrintService() {
        // This looks up every print service, with no flavor or attribute filter.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; i < services.length; i++) {
            // Names must match exactly, case included.
            if (ComparatorUtils.equals(services[i].getName(), printerName)) {
                return services[i];
            }
        }
        // The default printer is used only when no name is set. A named printer that can't be
        // found gives null, so the job fails instead of printing somewhere else. There may also be
        // no default printer, which also gives null.
        return printerName == null ? PrintServiceLookup.lookupDefaultPrintService() : null;
    }

    public void doFileAction(File[] files) throws Exception {
        PrintService service = findPrintService();
        if (service == null) {
            // This is an IOException, so the file actions are not tried again the way
            // EmailException and FTPException make them.
            throw new IOException("No printer " + printerName);
        }
        for (int i = 0; i < files.length; i++) {
            // Each file gets its own stream and print job, and the stream is closed even when
            // printing throws.
            InputStream in = new FileInputStream(files[i]);
            try {
                // The PDF is sent as PDF when the service accepts that; otherwise the service
                // works out the format itself.
                DocFlavor flavor = service.isDocFlavorSupported(DocFlavor.INPUT_STREAM.PDF)
                        ? DocFlavor.INPUT_STREAM.PDF : DocFlavor.INPUT_STREAM.AUTOSENSE;
                Doc doc = new SimpleDoc(in, flavor, null);
                DocPrintJob job = service.createPrintJob();
                job.print(doc, null);
            } finally {
                in.close();
            }
        }
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("printerName", printerName);
        return jo;
    }

    public OutputFileAction analyzeJSON(JSONObject jo) {
        try {
            PrintRWorkbookAction action = null;
            if (jo.has("id")) {
                action = (PrintRWorkbookAction) ScheduleContext.createDAOSession().load(PrintRWorkbookAction.class, jo.getLong("id"));
            }
            if (action == null) {
                action = new PrintRWorkbookAction();
            }
            // A missing printerName becomes null, which means the default printer, so unlike
            // className it isn't required.
            action.setPrinterName(jo.optString("printerName", null));
            return action;
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
            return null;
        }
    }

    public String getJsonTag() {
        return "printRWorkbookAction";
    }

    public boolean equals(Object obj) {
        // Only printerName counts; the id is ignored.
        return obj instanceof PrintRWorkbookAction && ComparatorUtils.equals(printerName, ((PrintRWorkbookAction) obj).printerName);
    }

    public int hashCode() {
        return printerName == null ? 0 : printerName.hashCode();
    }
}

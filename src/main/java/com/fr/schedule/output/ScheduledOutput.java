package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * What a scheduled report makes and where it goes: the result (.cpr) and the formats chosen in
 * format (PDF, EXCEL, WORD, PNG bits), saved as file entries under a folder, and the file actions
 * (mail, FTP, printer, user class) done with them.
 */
public class ScheduledOutput implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_schedule_output";

    /**
     * Bits of format, which may be ORed together: 5 is PDF and Word, 15 is all four.
     */
    public static final int PDF = 1;
    public static final int EXCEL = 2;
    public static final int WORD = 4;
    public static final int PNG = 8;

    /**
     * The folder, in the Env's folder, that holds the results: one folder per task and fire time.
     */
    public static final String REPOSITORY = "schedule";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduledOutput.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("baseName", Types.VARCHAR, "base_name", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("folderEntryId", Types.INTEGER, "folderEntryId", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("format", Types.INTEGER, "format", new ColumnSize(10), true),
                    new CompatiableIDFCMapper(FileActionList.class, "outputFileActionList", Types.INTEGER, "ListId", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("createCPRByUsername", Types.BOOLEAN, "isCreateCPRByUsername", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("sendEmailByUsername", Types.BOOLEAN, "isSendEmailByUsername", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("usernames", Types.VARCHAR, "usernames", new ColumnSize(1023), true)});

    /**
     * -1 by default. analyzeJSON loads a stored output only for a positive id.
     */
    private long id = -1;
    private String baseName;
    private String description;
    private long folderEntryId = -1;
    /**
     * With 0 no format file is made; only the .cpr of a page result is saved.
     */
    private int format = 0;
    private FileActionList outputFileActionList = new FileActionList();
    private boolean createCPRByUsername = false;
    private boolean sendEmailByUsername = false;
    private String usernames;

    public ScheduledOutput() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFolderEntryId() {
        return folderEntryId;
    }

    public void setFolderEntryId(long folderEntryId) {
        this.folderEntryId = folderEntryId;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public boolean isCreateCPRByUsername() {
        return createCPRByUsername;
    }

    public void setCreateCPRByUsername(boolean createCPRByUsername) {
        this.createCPRByUsername = createCPRByUsername;
    }

    public boolean isSendEmailByUsername() {
        return sendEmailByUsername;
    }

    public void setSendEmailByUsername(boolean sendEmailByUsername) {
        this.sendEmailByUsername = sendEmailByUsername;
    }

    public String getUsernames() {
        return usernames;
    }

    public void setUsernames(String usernames) {
        this.usernames = usernames;
    }

    /**
     * The file actions; a list loaded from the database has them in its fields only until
     * synFileActionList puts them in the list.
     */
    public ArrayList getOutputFileActionList() {
        return outputFileActionList;
    }

    public void setOutputFileActionList(FileActionList outputFileActionList) {
        this.outputFileActionList = outputFileActionList;
    }

    /**
     * Puts the actions held in the action list's fields into the list itself.
     */
    public void synFileActionList() {
        // A missing list is replaced by an empty one, and there is nothing to copy.
        if (outputFileActionList == null) {
            outputFileActionList = new FileActionList();
            return;
        }
        FileActionList list = outputFileActionList;
        // Cleared first, so calling this again does not add the same actions twice.
        list.clear();
        // This fixed order (email, FTP, printer, class) is the list order, and null fields are
        // left out.
        Object[] actions = {list.getEmailNotification(), list.getFtpTransmission(), list.getPrintRWorkbookAction(), list.getClassOutputFileAction()};
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] != null) {
                list.add(actions[i]);
            }
        }
    }

    /**
     * The folder the results of the tasks are saved in.
     */
    public String getFileRepository() {
        return StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), REPOSITORY});
    }

    /**
     * Saves the result as name.cpr and in each chosen format into dir; returns the files made.
     */
    public File[] exportAnalyReportFiles(ResultWorkBook book, String name, File dir) throws Exception {
        // The folder must exist before any FileOutputStream is opened in it.
        StableUtils.mkdirs(dir);
        List files = new ArrayList();
        // Only a page result gets a .cpr. Other books give just the format files.
        if (book instanceof PageRWorkBook) {
            File cpr = new File(dir, name + ".cpr");
            // If an export throws, the stream is still closed and the exception goes up. Files
            // already written stay in dir but are not returned.
            OutputStream out = new FileOutputStream(cpr);
            try {
                ((PageRWorkBook) book).export(out);
            } finally {
                out.close();
            }
            files.add(cpr);
        }
        // These two arrays are parallel and give the order of the returned files. A new format
        // needs an entry in both and a case in createExporter.
        int[] formats = {PDF, EXCEL, WORD, PNG};
        String[] suffixes = {".pdf", ".xls", ".doc", ".png"};
        for (int i = 0; i < formats.length; i++) {
            // e.g. format 3 writes name.pdf and name.xls and skips Word and PNG.
            if ((format & formats[i]) == 0) {
                continue;
            }
            File file = new File(dir, name + suffixes[i]);
            OutputStream out = new FileOutputStream(file);
            try {
                createExporter(formats[i]).export(out, book);
            } finally {
                out.close();
            }
            files.add(file);
        }
        return (File[]) files.toArray(new File[files.size()]);
    }

    /**
     * Only called with the four values in formats, so default stands for PNG.
     */
    private static AppExporter createExporter(int format) {
        switch (format) {
            case PDF:
                return new PDFExporter();
            case EXCEL:
                return new ExcelExporter(null);
            case WORD:
                return new WordExporter();
            default:
                return new ImageExporter("png");
        }
    }

    /**
     * This may change the object: an empty action list is filled by synFileActionList first.
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("baseName", baseName);
        jo.put("description", description);
        jo.put("folderEntryId", folderEntryId);
        jo.put("format", format);
        jo.put("isCreateCPRByUsername", createCPRByUsername);
        jo.put("isSendEmailByUsername", sendEmailByUsername);
        jo.put("usernames", usernames);
        if (outputFileActionList != null) {
            // An empty list may be one loaded from the database, whose actions are only in its
            // fields.
            if (outputFileActionList.isEmpty()) {
                synFileActionList();
            }
            for (int i = 0; i < outputFileActionList.size(); i++) {
                // Each action goes under its own JSON tag. Two actions with the same tag would
                // leave only the last.
                OutputFileAction action = (OutputFileAction) outputFileActionList.get(i);
                jo.put(action.getJsonTag(), action.createJSONConfig());
            }
        }
        return jo;
    }

    /**
     * The output the JSON describes; with an "id" the stored output is updated. Each action key
     * ("emailNotification", "ftpTransmission", "printRWorkbookAction", "classOutputFileAction")
     * present gives an action.
     */
    public static ScheduledOutput analyzeJSON(JSONObject jo) {
        try {
            ScheduledOutput output = null;
            // The stored output is the base, so keys missing from jo keep the stored values. If
            // the load gives null, a new output is used.
            if (jo.has("id") && jo.getLong("id") > 0) {
                output = (ScheduledOutput) ScheduleContext.createDAOSession().load(ScheduledOutput.class, jo.getLong("id"));
            }
            if (output == null) {
                output = new ScheduledOutput();
            }
            output.baseName = jo.optString("baseName", output.baseName);
            output.description = jo.optString("description", output.description);
            // The id is replaced only when the key is present.
            if (jo.has("folderEntryId")) {
                output.folderEntryId = jo.getLong("folderEntryId");
            }
            output.format = jo.optInt("format", output.format);
            output.createCPRByUsername = jo.optBoolean("isCreateCPRByUsername", output.createCPRByUsername);
            output.sendEmailByUsername = jo.optBoolean("isSendEmailByUsername", output.sendEmailByUsername);
            output.usernames = jo.optString("usernames", output.usernames);

            // The actions are rebuilt from jo alone, so an action whose key is missing is dropped
            // even if the stored output had it. The new list keeps the old list's id.
            FileActionList old = output.outputFileActionList;
            FileActionList list = new FileActionList();
            if (old != null) {
                list.setId(old.getId());
            }
            // Each new instance serves only for its JSON tag and to parse that tag's object. Its
            // analyzeJSON may return null, and then nothing is added.
            OutputFileAction[] kinds = {new EmailNotification(), new FTPTransmission(), new PrintRWorkbookAction(), new ClassOutputFileAction()};
            for (int i = 0; i < kinds.length; i++) {
                JSONObject actionJO = jo.optJSONObject(kinds[i].getJsonTag());
                if (actionJO != null) {
                    OutputFileAction action = kinds[i].analyzeJSON(actionJO);
                    if (action != null) {
                        list.addFileAction(action);
                    }
                }
            }
            output.outputFileActionList = list;
            return output;
        } catch (JSONException e) {
            ScheduleLogUtils.error(e);
            return null;
        }
    }

    /**
     * The action list gets its own clone, so changing the clone's actions leaves this output's
     * list alone.
     */
    public Object clone() throws CloneNotSupportedException {
        ScheduledOutput cloned = (ScheduledOutput) super.clone();
        if (outputFileActionList != null) {
            cloned.outputFileActionList = (FileActionList) outputFileActionList.clone();
        }
        return cloned;
    }

    /**
     * Only id, format, folder, base name and user names count. Description, the two flags and the
     * actions are ignored.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ScheduledOutput)) {
            return false;
        }
        ScheduledOutput other = (ScheduledOutput) obj;
        return id == other.id && format == other.format && folderEntryId == other.folderEntryId
                && ComparatorUtils.equals(baseName, other.baseName) && ComparatorUtils.equals(usernames, other.usernames);
    }

    public int hashCode() {
        // Folds the 64-bit id into an int. It uses only id, which equal outputs share, so it
        // agrees with equals.
        return (int) (id ^ (id >>> 32));
    }
}

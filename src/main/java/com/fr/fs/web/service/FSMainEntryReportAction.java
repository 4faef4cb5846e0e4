/*
 * Serves one portal entry, chosen by the id request parameter, to the signed-in user. actionCMD
 * rejects unauthenticated users and decodes the entry's type and id. dealWithEntryResourceRequest
 * then checks privilege, records the entry in the user's history and dispatches on the entry type
 * to an analysis panel, reportlet, URL, file or report-process page. Most branches write the
 * response themselves and return an empty string; only the URL branch returns text, which
 * actionCMD writes out.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.AnalysisEntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.FSOutputReportlet;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ReportProcessEntry;
import com.fr.web.platform.entry.URLEntry;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("all")
public class FSMainEntryReportAction extends ActionNoSessionCMD {

    /**
     * Computed once when the class loads: true only when the license is available and FS_BI is
     * supported. Entries of type 4 and 2 throw RegistEditionException when it is false.
     */
    protected static boolean supportFS = true;

    static {
        //没加license不让使用
        supportFS = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FS_BI.support();
    }

    @Override
    public String getCMD() {
        return "entry_report";
    }

    /**
     * Buffer size in bytes used by dealWithFSDownload: each read copies at most 500 bytes to the
     * response.
     */
    private int fivehundred = 500;

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Unauthenticated requests get the FS auth-error response and nothing else is written.
        if (ServiceUtils.getCurrentUserID(req) == ServiceUtils.noAuthenticatedUser) {
            FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
            return;
        }
        String entryText = WebUtils.getHTTPRequestParameter(req, "id");
        // The raw id text is decoded into an entry type and numeric id; the same raw text is
        // stored again in the user's history later.
        EntryTypeAndID typeID = FSEntryService.dealWithEntryInfo(entryText);
        String jsonStr = dealWithEntryResourceRequest(req, res, ServiceUtils.getCurrentUserID(req), typeID.getType(), typeID.getId());

        PrintWriter pw = WebUtils.createPrintWriter(res);

        // An empty result means the handler already wrote the response itself, so only a URL or
        // session key is ever written here.
        if (StringUtils.isNotEmpty(jsonStr)) {
            pw.write(jsonStr);
        }
        pw.flush();
        pw.close();
    }

    private String dealWithEntryResourceRequest(HttpServletRequest req, HttpServletResponse res, long userId, int type, long id) throws Exception {
        // Negative ids other than the super manager's get an empty reply before any header or
        // privilege check.
        if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
            return StringUtils.EMPTY;
        }

        // These headers forbid caching, and Expires is set to a time before the epoch so the
        // response counts as already expired.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -10);
        // Privilege is checked on the requested type and id before the entry is loaded, so an
        // entry the user may not open raises NoPrivilegeException even if it does not exist.
        if (!UserControl.getInstance().hasEntryPrivilege(userId, type, id)) {
            throw new NoPrivilegeException();
        }

        Entry currentEntry = EntryControl.getInstance().getEntry(type, id);

        // For type 4 the entry from EntryControl is replaced by the AnalysisEntryDAO lookup, which
        // the cast to AnalysisEntry below relies on.
        if (type == 4) {
            currentEntry = AnalysisEntryDAO.getInstance().findByID(id);
        }

        if (currentEntry == null) {
            throw new Exception("The entry or node doesn't exsit!");
        }

        // History is recorded before the license checks, so an entry refused for licensing still
        // lands in the user's history.
        UserCache.addToHistory(userId, new UserCache.IDText(WebUtils.getHTTPRequestParameter(req, "id")
                , WebUtils.getHTTPRequestParameter(req, "ftext"), currentEntry.getShowType()));

        // The stored entry type picks the handler, and each branch casts to the matching entry
        // class; any unlisted type yields an empty reply with only the no-cache headers set.
        if (currentEntry.getEntryType() == 4) {
            if (!supportFS) {
                throw new RegistEditionException(VT4FR.FS_BI);
            }
            return dealWithAnalysis((AnalysisEntry) currentEntry, res);

        } else if (currentEntry.getEntryType() == 2) {
            if (!supportFS) {
                throw new RegistEditionException(VT4FR.FS_BI);
            }
            return dealWithReportlet((ReportletEntry) currentEntry, req, res);

        } else if (currentEntry.getEntryType() == 3) {
            return dealWithUrl((URLEntry) currentEntry, req, res);

        } else if (currentEntry.getEntryType() == 1) {
            return dealWithFile((FileEntry) currentEntry, req, res);
        } else if (currentEntry.getEntryType() == 8) {
            return dealWithReportProcess((ReportProcessEntry) currentEntry, req, res);
        }
        return StringUtils.EMPTY;
    }

    private String dealWithAnalysis(AnalysisEntry entry, HttpServletResponse res) throws Exception {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("popConfig", "null");
        // popConfig is passed as the string "null", not a null value; initAnalysisPanel writes the
        // panel to the response.
        ADHOCInitAnalysisPanelAction.initAnalysisPanel(entry.getTableDataName(), null, false, attributes, res);
        return StringUtils.EMPTY;
    }

    /**
     * Transmit parameters become the weblet properties, keyed by name; a later parameter with the
     * same name overwrites an earlier one.
     */
    private String dealWithReportlet(ReportletEntry entry, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> prop = new HashMap<String, Object>(8);
        if (entry.getTransmitParameters() != null) {
            Parameter[] params = entry.getTransmitParameters().toArray();
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    prop.put(params[i].getName(), params[i].getValue());
                }
            }
        }


        if (entry.isForm()) {
            StableFactory.createWeblet("FSFormlet", entry.getWebletPath(), prop).dealWeblet(req, res);
        } else {
            Actor actor = null;
            // Actor choice: view for page entries, write for write entries, otherwise paged unless
            // __bypagesize__ is exactly the string false. For example, a value of False still
            // pages because the comparison is case-sensitive.
            if (entry.isReportletPage()) {
                actor = ActorFactory.getActor("view");
            } else if (entry.isReportletWrite()) {
                actor = ActorFactory.getActor("write");
            } else {
                Object bypagesize = prop.get("__bypagesize__");
                if (bypagesize == null || !"false".equals(bypagesize.toString())) {
                    actor = ActorFactory.getActor("page");
                }else {
                    actor = ActorFactory.getActor("nopage");
                }
            }

            // reportName is added after the actor choice, so the reportlet sees it but it cannot
            // affect which actor was picked.
            prop.put("reportName", entry.getWebletPath());

            FSReportlet fsReportlet = new FSReportlet(
                    entry.getWebletPath(),
                    entry.getDisplayName(),
                    prop, actor);
            ReportletDealWith.dealWithReportlet(req, res, fsReportlet, false);
        }
        return StringUtils.EMPTY;
    }

    private String dealWithUrl(URLEntry currentEntry, HttpServletRequest req, HttpServletResponse res) {
        String url = ((URLEntry)currentEntry).getUrl();
        // Without isTree, the URL itself is returned and written to the client. With isTree, only
        // URLs with embedded parameters are stored in the session under a key made from the
        // current time string with spaces removed, and that key is returned instead. Other URLs
        // yield an empty reply.
        if (StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(req, "isTree"))) {
            return url;
        }else{
            if (StringUtils.isNotEmpty(url) && Utils.isEmbeddedParameter(url)) {
                String set_in_session = Calendar.getInstance().getTime().toString().replaceAll(" ", "");
                req.getSession().setAttribute(set_in_session, url);
                return set_in_session;
            }else {
                return StringUtils.EMPTY;
            }

        }
    }

    private String dealWithFile(FileEntry fileEntry, HttpServletRequest req, HttpServletResponse res) throws Exception {
        //处理文件

        if (StringUtils.isNotBlank(fileEntry.getPath())) {

            // A .cpt path is rendered through FSOutputReportlet, and a .cpr result goes through
            // the schedule-output path below. Any other non-blank path is sent as a download, and
            // a blank path writes nothing.
            if (fileEntry.getPath().endsWith(".cpt")) {
                FSOutputReportlet fsOutputReportlet = new FSOutputReportlet(fileEntry.getPath(), fileEntry.getDisplayName());
                ReportletDealWith.dealWithReportlet(req, res, fsOutputReportlet, false);
            } else if (fileEntry.getPath().endsWith(".cpr")) {
                // If this entry is linked to a schedule output that has recorded entries, the file
                // entry named by the link's fileEntryId is used instead, when it exists.
                ScheduleLinkOutputDAO outputLinkDao = ScheduleLinkOutputDAO.getInstance();
                ScheduleLinkOutput outputLink = outputLinkDao.findByFileEntryId(fileEntry.getId());
                List outputEntrys = null;
                if (outputLink != null) {
                    outputEntrys = outputLinkDao.findByOutputId(outputLink.getOutputId());
                }
                if (outputEntrys != null) {
                    FileEntry outputEntry = FileEntryDAO.getInstance().findByID(outputLink.getFileEntryId());
                    if (outputEntry != null) {
                        fileEntry = outputEntry;
                    }
                }

                // usercpr.xml maps user names to per-user result files. When the current user has
                // a path, it replaces the entry's path. When the mapping has entries but none for
                // this user, access is refused. When there is no mapping at all, the shared path
                // is kept.
                ScheduleUserAndCPRFile userAndCPRFile = checkUserCPR(fileEntry);
                String userName = getCurrentUserName(req);

                boolean isRowCRP = false;


                if(!userAndCPRFile.isEmpty()){
                    isRowCRP = true;
                }
                String userPath = userAndCPRFile.getPath(userName);
                if(StringUtils.isNotBlank(userPath)){
                    fileEntry.setPath(userPath);
                }else{
                    if(isRowCRP) {
                        throw new NoPrivilegeException();
                    }
                }

                FSOutputReportlet fsOutputReportlet = new FSOutputReportlet(fileEntry.getPath(), fileEntry.getDisplayName());

                // Parameters generated for the result file are copied onto the request as
                // attributes before rendering; the last argument is true when the result is not
                // paged.
                Map paramMap = fsOutputReportlet.generatorParameters4CRPFile();
                for (Object key : paramMap.keySet()) {
                    String keystr = key.toString();
                    req.setAttribute(keystr, paramMap.get(keystr));
                }

                ReportletDealWith.dealWithReportlet(req, res, fsOutputReportlet, !fsOutputReportlet.isPage());
            } else {
                dealWithFSDownload(res, fileEntry.getPath(), fileEntry.getDisplayName());
            }

        }
        return StringUtils.EMPTY;
    }

    private String dealWithReportProcess(ReportProcessEntry entry, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Report-process pages need a license with MULTI_DATA_REPORT; processType 1, 2 and 3
        // select the task-manager, process-manager and my-task templates, written with an empty
        // model.
        if (VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MULTI_DATA_REPORT.support()) {
            int processType = entry.getProcessType();
            String path = "/com/fr/web/core/process/reportprocess/web/";
            if (processType == 1) {
                path += "rp_taskmgr.html";
            } else if (processType == 2) {
                path += "rp_processmgr.html";
            } else if (processType == 3) {
                path += "rp_mytask.html";
            }

            WebUtils.writeOutTemplate(path, res, Collections.emptyMap());
            return StringUtils.EMPTY;

        } else {
            throw new RegistEditionException(VT4FR.MULTI_DATA_REPORT);
        }
    }

    /**
     * Resolves the user name that serves as the lookup key into usercpr.xml.
     */
    private String getCurrentUserName(HttpServletRequest request) throws Exception {
        long currentUserId = ServiceUtils.getCurrentUserID(request);
        return UserControl.getInstance().getUser(currentUserId).getUsername();
    }


    /**
     * Looks for usercpr.xml first two directories above the result file, then in its own
     * directory. For a/b/c/r.cpr, a/b/usercpr.xml is tried before a/b/c/usercpr.xml. If neither
     * exists, an empty mapping is returned, which the caller treats as no per-user restriction.
     */
    private ScheduleUserAndCPRFile checkUserCPR(FileEntry cprFileObj) throws FileNotFoundException, Exception {
        ScheduleUserAndCPRFile userAndCPRFile = new ScheduleUserAndCPRFile();
        File cprFile = new File(cprFileObj.getPath());
        File fileCRPXML = new File(cprFile.getParentFile().getParent(), "usercpr.xml");
        if(!fileCRPXML.exists()) {
            fileCRPXML = new File(cprFile.getParent(), "usercpr.xml");
            if(!fileCRPXML.exists()){
                return userAndCPRFile;
            }
        }
        userAndCPRFile = (ScheduleUserAndCPRFile) BaseXMLUtils.readXMLFile(new FileInputStream(fileCRPXML), userAndCPRFile);
        return userAndCPRFile;
    }

    /**
     * Streams the file at path as an attachment named after the display name, or "file" when that
     * is null. It copies buffer-sized chunks until read returns -1.
     */
    private void dealWithFSDownload(HttpServletResponse res, String path, String name) throws Exception {
        OutputStream fos = res.getOutputStream();
        byte[] byteArray = new byte[fivehundred];
        File f = new File(path);
        // reset clears the no-cache headers set earlier, so the download carries only the headers
        // set below.
        res.reset();

        String realName = "file";
        if (name != null) {
            realName = name;
        }

        res.setHeader("Content-Disposition", "attachment;filename=\"" + realName + "\"");


        res.setContentType("application/x-download");
        res.setHeader("Content_Length", String.valueOf(f.length()));

        FileInputStream fis = new FileInputStream(f);
        int len = 0;
        while ((len = fis.read(byteArray)) != -1) {
            fos.write(byteArray, 0, len);
        }

        fis.close();
        fos.flush();
        if (fos != null) {
            fos.close();
        }
    }
}

/*
 * Handles the "addfolder" command: after the report manager module check, it parses folder JSON
 * from the request, checks entry edit rights, saves the folder and prints the folder's JSON
 * config, or "-1" when the entry check refuses. The edit-folder command reuses saveOrUpdateFolder.
 * The other add actions call checkSaveOrUpdateEntryPrivilege as their rights check before saving.
 * When the saved folder's parent id is negative, each company role and custom role of the current
 * user gets privileges on that folder.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddFolderAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "addfolder";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            // The module check runs before the writer is created, so a caller without the module
            // gets an exception instead of a "-1" body.
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // Clients must send this exact key, spelled "folderJason".
        String folderJson = WebUtils.getHTTPRequestParameter(request, "folderJason");
        String jo;
        try {
            jo = saveOrUpdateFolder(folderJson, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            jo = "-1";
        }
        doWritePrint(writer, request, jo);
        writer.flush();
        writer.close();
    }

    /**
     * The result string is written through this separate hook so a subclass can change it; the
     * default prints it unchanged.
     */
    protected void doWritePrint(PrintWriter writer,
                                HttpServletRequest request, String jo) {
        writer.print(jo);
    }

    public static JSONObject saveOrUpdateFolder(String folderJson, long currentUserId) throws Exception {
        JSONObject folderJo = new JSONObject(folderJson);
        FolderEntry folder = new FolderEntry();
        folder.parseJSON(folderJo);

        // The check runs before saveOrUpdateEntry, so a refused request stores nothing.
        checkSaveOrUpdateEntryPrivilege(folder, currentUserId);

        EntryControl.getInstance().saveOrUpdateEntry(folder);

        // The parent id and, below, the folder id are read after the save.
        if (folder.getParentId() < 0) {
            Set<EntryTypeAndID> entrySet = new HashSet<EntryTypeAndID>();
            // All the role updates below share one entry set: type 0 with the saved folder id, and
            // the three further arguments all 1.
            entrySet.add(EntryTypeAndID.getInstance(0, folder.getId(), 1, 1, 1));
            for (CompanyRole companyRole : CompanyRoleControl.getInstance().getCompanyRoleSet(currentUserId)) {
                CompanyRoleControl.getInstance().updateEntryPrivileges(companyRole.getId(), entrySet, null);
            }
            for (CustomRole customRole : (Set<CustomRole>) CustomRoleControl.getInstance().getCustomRoleSet(currentUserId)) {
                CustomRoleControl.getInstance().updateEntryPrivileges(customRole.getId(), entrySet, null);
            }
        }
        return folder.createJSONConfig();
    }

    public static void checkSaveOrUpdateEntryPrivilege(BaseEntry entry, long currentUserId) throws Exception {
        FSPrivilegeTools fsPrivilegeTools = FSPrivilegeTools.getInstance();
        // The whole check is skipped when edit-report authority is off in FSConfig or when the
        // caller is the super manager.
        if (!FSConfig.getInstance().isEditReportAuthority() || currentUserId == UserControl.getInstance().getSuperManagerID()) {
            return;
        }
        // The user's entry privileges are fetched once, and every branch below reuses them.
        Set<EntryTypeAndID> entrySet = UserControl.getInstance().getAllEntryPrivileges(currentUserId);
        //Update时，如果DisplayName相同，需要该节点的编辑权限，否则需要父目录的编辑权限
        if (entry.getId() < 0) {
            // A negative id marks an entry not stored yet, so creating it needs edit rights on the
            // parent, looked up as type 0 with the parent id.
            boolean hasFolderEditPrivilege = fsPrivilegeTools.hasFolderEditPrivilege(entrySet, EntryTypeAndID.getInstance(0, entry.getParentId()));
            if (hasFolderEditPrivilege) {
                return;
            }
            throw new NoPrivilegeException();
        } else {
            BaseEntry oldEntry = EntryControl.getInstance().getEntry(entry.getEntryType(), entry.getId());
            // A changed display name is treated like a create. For example, renaming "Sales" to
            // "Revenue" under parent 5 checks folder 5, while keeping "Sales" checks the entry by
            // its own type and id.
            boolean createPrivilege = !ComparatorUtils.equals(oldEntry.getDisplayName(), entry.getDisplayName());
            // With a negative parent id this branch is not taken even on a rename, so the entry's
            // own rights decide.
            if (createPrivilege && entry.getParentId() >= 0) {
                boolean hasFolderEditPrivilege = fsPrivilegeTools.hasFolderEditPrivilege(entrySet, EntryTypeAndID.getInstance(0, entry.getParentId()));
                if (hasFolderEditPrivilege) {
                    return;
                }
            } else {
                boolean hasFolderEditPrivilege = fsPrivilegeTools.hasFolderEditPrivilege(entrySet, EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
                if (hasFolderEditPrivilege) {
                    return;
                }
            }
            // Reached only when the chosen check failed; both update branches fall through to
            // here.
            throw new NoPrivilegeException();
        }
    }

}

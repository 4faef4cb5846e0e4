package com.fr.privilege.allocation;

import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StringUtils;

/**
 * Answers what one role may do with a template or a folder, from its allocation in the
 * role-based privilege filter. Answers are 0 (no), 1 (yes) and, for folders, 2 (for part of it).
 */
public class Allow {

    /**
     * Selects the list frag() reads. Any other value reads the design list.
     */
    private static final int VIEW = 0;
    private static final int WRITE = 1;
    private static final int DESIGN = 2;

    private Allocation allocation;

    public Allow(String roleName) {
        this.allocation = getAllocation(roleName);
    }

    /**
     * The role's allocation in the privilege filter; an empty one when the role or the filter
     * has none.
     */
    public static Allocation getAllocation(String roleName) {
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        AuthorityAllocation aa = filter == null ? null : filter.getAuthorityAllocation(roleName);
        // An empty allocation answers 0 to every question.
        return aa == null ? new Allocation() : aa.getAllocation();
    }

    /**
     * The template (a path under reportlets/, with or without a leading "/").
     */
    public int allowView(String path) {
        return allowFile(path, allocation.getViewCount(), VIEW);
    }

    public int allowWrite(String path) {
        return allowFile(path, allocation.getWriteCount(), WRITE);
    }

    public int allowDesign(String path) {
        return allowFile(path, allocation.getDesignCount(), DESIGN);
    }

    /**
     * A form (.frm) is shown to those who may view it.
     */
    public int allowForm(String path) {
        // A path not ending in .frm gives 0, even where viewing is granted.
        return path != null && path.endsWith(".frm") ? allowView(path) : 0;
    }

    public int allowFileFolderView(String folder) {
        return allowFolder(folder, allocation.getViewCount(), VIEW);
    }

    public int allowFileFolderWrite(String folder) {
        return allowFolder(folder, allocation.getWriteCount(), WRITE);
    }

    public int allowFileFolderDesign(String folder) {
        return allowFolder(folder, allocation.getDesignCount(), DESIGN);
    }

    private FileFrag frag(int kind, int index) {
        return kind == VIEW ? allocation.getView(index) : kind == WRITE ? allocation.getWrite(index) : allocation.getDesign(index);
    }

    // 被授予且未被排除
    private int allowFile(String path, int count, int kind) {
        if (path == null) {
            return 0;
        }
        String p = StringUtils.perfectStart(path, "/");
        boolean granted = false;
        for (int i = 0; i < count; i++) {
            FileFrag f = frag(kind, i);
            // A covering exclude wins wherever it stands in the list. With /sales/ granted and
            // /sales/a.cpt excluded, /sales/a.cpt gives 0 and /sales/b.cpt gives 1.
            if (f.covers(p)) {
                if (f.isExclude()) {
                    return 0;
                }
                granted = true;
            }
        }
        return granted ? 1 : 0;
    }

    // 1: 整个目录, 2: 目录下的部分
    private int allowFolder(String folder, int count, int kind) {
        if (folder == null) {
            return 0;
        }
        // Both "sales" and "/sales" become "/sales/", the form folder fragments are written in.
        String p = StringUtils.perfectEnd(StringUtils.perfectStart(folder, "/"), "/");
        int state = allowFile(p, count, kind);
        boolean excludedInside = false;
        boolean grantedInside = false;
        for (int i = 0; i < count; i++) {
            FileFrag f = frag(kind, i);
            // Only fragments strictly inside the folder count here. The folder's own fragment is
            // already in state.
            if (!f.getPath().equals(p) && f.getPath().startsWith(p)) {
                if (f.isExclude()) {
                    excludedInside = true;
                } else {
                    grantedInside = true;
                }
            }
        }
        // /sales/ granted with /sales/a.cpt excluded gives 2. Only /sales/a.cpt granted gives 2.
        // Nothing at all gives 0.
        if (state == 1) {
            return excludedInside ? 2 : 1;
        }
        return grantedInside ? 2 : 0;
    }
}

/*
 * Static helpers that query and refresh the privilege sets of RoleCacheInfo objects held in a
 * caller-supplied map, keyed by role id or, in the String overloads, by role name. Each operation
 * locks the RoleCacheInfo it touches, so a check never sees a set halfway through a refresh made
 * here. The contain methods throw a RuntimeException when the role is missing, while the refresh
 * methods then do nothing. Most refresh methods clear the target set and refill it from the given
 * privileges, so a null set leaves it empty.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.stable.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RoleCacheUtils {
    /**
     * Check if role has  Module privilege. It would return false if input privilege is negative,
     * and throws if the role does not exist.
     *
     * @param roleCache
     * @param roleidentity
     * @param privilege
     * @return boolean
     */
    protected static boolean containModulePrivilege(Map roleCache, long roleidentity, long privilege) {
        // Negative module ids are rejected before the role lookup, so they return false even when
        // the role is missing.
        if (privilege < 0) {
            return false;
        }

        // The long is boxed to Long for the lookup, matching the new Long keys used by the refresh
        // methods.
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleidentity);
        if (rci != null) {
            synchronized (rci) {
                // Linear scan comparing module ids, since the RoleModulePrivilege objects are
                // stored as given.
                for (Iterator it = rci.moduleSet.iterator(); it.hasNext();) {
                    RoleModulePrivilege rmp = (RoleModulePrivilege) it.next();
                    if (rmp.getModuleid() == privilege) {
                        return true;
                    }
                }
            }
        } else {
            // A missing role is an error for checks, unlike the refresh methods, which skip it.
            throw new RuntimeException("No role exist!");
        }
        return false;
    }

    /**
     * Check if role has Entry privilege. It would return false if input privilege is less than -1,
     * and throws if the role does not exist.
     *
     * @param roleCache
     * @param roleidentity
     * @param type
     * @param privilege
     * @return boolean
     */
    protected static boolean containEntryPrivilege(Map roleCache, long roleidentity, int type, long privilege) {
        // -1 passes here, unlike in containModulePrivilege, and goes on to the entry lookup.
        if (privilege < -1) {
            return false;
        }

        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleidentity);
        if (rci != null) {
            synchronized (rci) {
                // Builds a type-and-id key and lets FSPrivilegeTools pick the matching entry from
                // the set; the privilege counts only when that entry's view is non-zero.
                EntryTypeAndID privilegeEntry=FSPrivilegeTools.getInstance().getEntryPrivilege(rci.entryPrivilegeSet,EntryTypeAndID.getInstance(type,privilege));
                return (privilegeEntry.getView()!=0);
            }
        } else {
            throw new RuntimeException("No role exist!");
        }
    }


    protected static boolean containPlatePrivilege(Map roleCache, long roleid, long pid, String plateName){
        // Same -1 rule as the entry check; the set lookup itself is
        // RoleCacheInfo.containPlatePrivilege.
        if(pid < -1){
            return false;
        }
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleid);
        if(rci != null){
            synchronized(rci){
                return rci.containPlatePrivilege(pid, plateName);
            }
        }
        // Thrown only when the role id has no cache entry, as in the other checks.
        throw new RuntimeException("Not role exist");
    }

    /**
     * Refresh Module privilege cache of role
     *
     * @param roleidentity
     * @param privilegeSet
     */
    public static void refreshModulePrivileges(Map roleCache, long roleidentity, Set privilegeSet) {
        // Replaces rather than merges: the old set is emptied before the new privileges go in, and
        // a role not in the map is skipped.
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(new Long(roleidentity));
        if (rci != null) {
            synchronized (rci) {
                rci.moduleSet.clear();
                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleModulePrivilege rmp = (RoleModulePrivilege) it.next();
                        rci.moduleSet.add(rmp);
                    }
                }
            }
        }
    }

    public static void refreshModulePrivileges(Map roleCache, String roleName, Set privilegeSet) {
        // Name-keyed variant of the method above; blank names are ignored before any lookup.
        if(StringUtils.isBlank(roleName)){
            return;
        }
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleName);
        if (rci != null) {
            synchronized (rci) {
                rci.moduleSet.clear();
                if (privilegeSet != null) {
                    // Privilege objects are added as given, so the set holds the caller's
                    // instances.
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleModulePrivilege rmp = (RoleModulePrivilege) it.next();
                        rci.moduleSet.add(rmp);
                    }
                }
            }
        }
    }


    /**
     * Refresh Template privilege cache of role
     *
     * @param roleidentity
     * @param privilegeSet
     */
    public static void refreshTemplatePrivileges(Map roleCache, long roleidentity, Set privilegeSet) {
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(new Long(roleidentity));
        if (rci != null) {
            synchronized (rci) {
                // Same replace rule for template privileges; a null privilegeSet leaves the role
                // with none.
                rci.templateSet.clear();
                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleTemplatePrivilege rmp = (RoleTemplatePrivilege) it.next();
                        rci.templateSet.add(rmp);
                    }
                }
            }
        }
    }

    public static void refreshTemplatePrivileges(Map roleCache, String roleName, Set privilegeSet) {
        if(StringUtils.isBlank(roleName)){
            return;
        }
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleName);
        if (rci != null) {
            synchronized (rci) {
                rci.templateSet.clear();
                if (privilegeSet != null) {
                    // Template privileges go in as given, as in the id-keyed variant.
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleTemplatePrivilege rmp = (RoleTemplatePrivilege) it.next();
                        rci.templateSet.add(rmp);
                    }
                }
            }
        }
    }


    /**
     * Refresh Entry privilege cache of role
     *
     * @param roleidentity
     * @param privilegeSet
     */
    public static void refreshEntryPrivileges(Map roleCache, long roleidentity, Set privilegeSet) {
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(new Long(roleidentity));
        if (rci != null) {
            synchronized (rci) {
                // Entry privileges are stored as EntryTypeAndID values carrying type, entry id,
                // view, authorized and edit, which is the form containEntryPrivilege looks up.
                rci.entryPrivilegeSet.clear();
                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleEntryPrivilege rep = (RoleEntryPrivilege) it.next();
                        rci.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(),rep.getEntryid(),rep.getView(),rep.getAuthorized(),rep.getEdit()));
                    }
                }
            }
        }
    }

    public static void refreshEntryPrivileges(Map roleCache, String roleName, Set privilegeSet) {
        if(StringUtils.isBlank(roleName)){
            return;
        }
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleName);
        if (rci != null) {
            synchronized (rci) {
                rci.entryPrivilegeSet.clear();
                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleEntryPrivilege rep = (RoleEntryPrivilege) it.next();
                        // Same conversion as the id-keyed variant, so both paths fill the set with
                        // the same kind of value.
                        rci.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(),rep.getEntryid(),rep.getView(),rep.getAuthorized(),rep.getEdit()));
                    }
                }
            }
        }
    }


    /**
     * Refresh depandCRole privilege cache of role
     *
     * @param roleidentity
     * @param privilegeSet
     */
    public static void refreshDepAndCRolePrivileges(Map roleCache, long roleidentity, Set privilegeSet) {

        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleidentity);
        if (rci != null) {
            synchronized (rci) {
                // RoleDepAndCRolePrivilege objects are stored as given; a role not in the map is
                // skipped.
                rci.depandcrolePrivilegeSet.clear();
                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleDepAndCRolePrivilege depAndCRole = (RoleDepAndCRolePrivilege) it.next();
                        rci.depandcrolePrivilegeSet.add(depAndCRole);
                    }
                }
            }
        }

    }

    public static void refreshDepAndCRolePrivileges(Map roleCache, String roleName, Set privilegeSet) {
        if(StringUtils.isBlank(roleName)){
            return;
        }

        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleName);
        if (rci != null) {
            synchronized (rci) {
                rci.depandcrolePrivilegeSet.clear();
                // Same replace rule as the id-keyed variant, reached by role name.
                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleDepAndCRolePrivilege depAndCRole = (RoleDepAndCRolePrivilege) it.next();
                        rci.depandcrolePrivilegeSet.add(depAndCRole);
                    }
                }
            }
        }

    }

    /**
     * Refresh dataConnection privilege cache of role
     *
     * @param roleidentity
     * @param privilegeSet
     */
    public static void refreshDataConnectionPrivileges(Map roleCache, long roleidentity, Set privilegeSet) {
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleidentity);
        if (rci != null) {
            synchronized (rci) {
                // Data connection privileges are stored as given after the set is emptied.
                rci.dataConnectionSet.clear();
                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleDataConnectionPrivilege dcp = (RoleDataConnectionPrivilege) it.next();
                        rci.dataConnectionSet.add(dcp);
                    }
                }
            }
        }
    }

    public static void refreshDataConnectionPrivileges(Map roleCache, String roleName, Set privilegeSet) {
        if(StringUtils.isBlank(roleName)){
            return;
        }
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(roleName);
        if (rci != null) {
            synchronized (rci) {
                rci.dataConnectionSet.clear();
                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleDataConnectionPrivilege dcp = (RoleDataConnectionPrivilege) it.next();
                        rci.dataConnectionSet.add(dcp);
                    }
                }
            }
        }
    }


    public static void refreshESPrivileges(Map roleCache, long roleidentity, Set privilegeSet) {
        // Negative role ids are skipped here, unlike the module and template refreshes.
        if (roleidentity < 0) {
            return;
        }
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(new Long(roleidentity));
        if (rci != null) {
            synchronized (rci) {
                rci.ESPrivilegeSet.clear();

                if (privilegeSet != null) {
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        RoleEntryPrivilege rep = (RoleEntryPrivilege) it.next();
                        // Only type and entry id are kept; view, authorized and edit are not
                        // stored in this set.
                        rci.ESPrivilegeSet.add(EntryTypeAndID.getInstance(rep.getType(),rep.getEntryid()));
                    }
                }
            }
        }
    }

    public static void refreshPlatePrivileges(Map roleCache, long roleid, Set privilegeSet, String plateName){
        // Roles that RoleCheckUtils.isNotNormalID flags are skipped.
        if(RoleCheckUtils.isNotNormalID(roleid)){
            return;
        }
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(new Long(roleid));
        if (rci != null) {
            synchronized (rci) {
                // Empties this plate's set but keeps it, so the adds below refill the same set;
                // other plates are untouched.
                rci.clearPlatePrivileges(plateName);
                if (privilegeSet != null) {
                    RelationObject privilege;
                    for (Iterator it = privilegeSet.iterator(); it.hasNext();) {
                        privilege = (RelationObject) it.next();
                        rci.addPlatePrivileges(privilege, plateName);
                    }
                }
            }
        }
    }

     public static void refreshEntryPrivileges(Map roleCache, long roleidentity, int type, long oldEntryId,
                                              long newEntryId) {
        // Moves one entry privilege of the given type from oldEntryId to newEntryId instead of
        // reloading the whole set; negative role ids are skipped.
        if (roleidentity < 0) {
            return;
        }
        RoleCacheInfo rci = (RoleCacheInfo) roleCache.get(new Long(roleidentity));
        if (rci != null) {
            synchronized (rci) {
                // the moved entry keeps its view, authorized and edit values
                EntryTypeAndID moved = FSPrivilegeTools.getInstance().getEntryPrivilegeNoFolder(rci.entryPrivilegeSet,
                        EntryTypeAndID.getInstance(type,oldEntryId));
                // The old entry is removed before the new one is added, so the set ends up holding
                // only the new id.
                rci.entryPrivilegeSet.remove(moved);
                rci.entryPrivilegeSet.add(EntryTypeAndID.getInstance(type,newEntryId,moved.getView(),moved.getAuthorized(),moved.getEdit()));
            }
        }
    }
}

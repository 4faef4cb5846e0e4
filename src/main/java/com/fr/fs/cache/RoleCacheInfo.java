/*
 * Holds one role's cached privileges as separate sets, which RoleCacheUtils replaces and queries
 * directly through the protected fields and under a lock on this object. A separate map holds, per
 * plate name, the values taken from that plate's RelationObject privileges. addPrivileges4Plates
 * loads that map from the role DAOs, and the other plate methods query or edit it afterwards.
 */
package com.fr.fs.cache;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RoleCacheInfo {
    protected String name;
    protected Set entryPrivilegeSet = new HashSet(); // Entry

    protected Set ESPrivilegeSet = new HashSet();
    protected Set moduleSet = new HashSet(); // Module
    protected Set depandcrolePrivilegeSet;
    protected Set templateSet;
    protected Set dataConnectionSet;
    /**
     * Plate name to the set of values getValue extracted for that plate; a plate has no key until
     * addPrivileges4Plates gets a non-null set for it.
     */
    private Map platePrivilegeMap = new HashMap();

    public RoleCacheInfo() {
        depandcrolePrivilegeSet = new HashSet();
        templateSet = new HashSet();
        dataConnectionSet = new HashSet();
        this.name = null;
    }

    /**
     * Walks every plate name from PlateFactory and skips plates that need no privilege. authedFA
     * selects the company-role DAO, otherwise the custom-role DAO is used. Each non-null result
     * replaces that plate's set with a fresh set of values; a null result leaves any earlier set
     * in place.
     */
    public void addPrivileges4Plates(long roleid, boolean authedFA) throws Exception {
        Iterator onlinePlateNameIt = PlateFactory.plateNameIterator();
        while (onlinePlateNameIt.hasNext()) {
            String plateName = (String) onlinePlateNameIt.next();
            if (!PlateFactory.getPlateWithPlateName(plateName).needPrivilege()) {
                continue;
            }
            Set privilegeSet = (authedFA) ? FSConfig.getInstance().getControl().getCompanyRoleDAO()
                    .getPrivilegesWithPlateName(roleid, plateName)
                    : FSConfig.getInstance().getControl().getCustomRoleDAO()
                    .getPrivilegesWithPlateName(roleid, plateName);
            if (privilegeSet != null) {
                Iterator it = privilegeSet.iterator();
                Set values = new HashSet();
                while (it.hasNext()) {
                    values.add(((RelationObject) it.next()).getValue(PlateFactory.getRelationClassWithPlateName(plateName)));
                }
                platePrivilegeMap.put(plateName, values);
            }
        }
    }

    public void addPlatePrivileges(RelationObject privilege, String plateName) {
        Set privilegeSet = (Set)platePrivilegeMap.get(plateName);
        // Expects the plate's set to exist already, as addPrivileges4Plates creates it.
        privilegeSet.add(privilege.getValue(PlateFactory.getRelationClassWithPlateName(plateName)));

    }

    public Set getPlatePrivilege(String plateName) {
        return (Set) platePrivilegeMap.get(plateName);
    }

    public boolean containPlatePrivilege(long pid, String plateName){
        Set pSet = (Set)platePrivilegeMap.get(plateName);
        if(pSet == null){
            return false;
        }else{
            // pid is boxed as Long, so it matches only values stored as Long.
            return pSet.contains(new Long(pid));
        }

    }


    public void clearPlatePrivileges(String plateName){
        Set pSet = (Set)platePrivilegeMap.get(plateName);
        if(pSet != null){
            // The set is emptied but kept, so addPlatePrivileges can refill it afterwards.
            pSet.clear();
        }
    }
}

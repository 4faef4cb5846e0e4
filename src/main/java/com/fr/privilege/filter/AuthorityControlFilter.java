package com.fr.privilege.filter;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Role-based template privilege: each role's allocation says which templates it may view,
 * write and design. A request passes when one of the user's roles allows what it asks.
 */
public class AuthorityControlFilter implements PrivilegeFilter {

    private LinkedHashMap<String, AuthorityAllocation> allocations = new LinkedHashMap<String, AuthorityAllocation>();

    public void init4Server() {
        // 角色分配都在配置中, 无需准备
    }

    public PrivilegeVote filter(HttpServletRequest req) {
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        if (auth == null || !auth.isAuthenticated()) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        if (auth.isRoot()) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        String path = req.getParameter("reportlet");
        if (path == null) {
            path = req.getParameter("formlet");
        }
        if (path == null) {
            // 未请求模板, 登录即可
            return PrivilegeVoteImpls.SUCCESS;
        }
        boolean write = "write".equalsIgnoreCase(req.getParameter("op"));
        Authority[] roles = auth.getAuthorities();
        for (int i = 0; i < roles.length; i++) {
            Allow allow = new Allow(roles[i].getName());
            if ((write ? allow.allowWrite(path) : allow.allowView(path)) == 1) {
                return PrivilegeVoteImpls.SUCCESS;
            }
        }
        return PrivilegeVoteImpls.MP_ROLE_ERROR;
    }

    public int getID() {
        return 1;
    }

    /**
     * The role allocations as map entries (role name to AuthorityAllocation).
     */
    public Iterator authorityAllocationIterator() {
        return allocations.entrySet().iterator();
    }

    public AuthorityAllocation getAuthorityAllocation(String roleName) {
        return allocations.get(roleName);
    }

    void putAuthorityAllocation(AuthorityAllocation allocation) {
        allocations.put(allocation.getAuthority().getName(), allocation);
    }

    boolean removeAuthorityAllocation(String roleName) {
        return allocations.remove(roleName) != null;
    }

    void clearAuthorityAllocation() {
        allocations.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && AuthorityAllocation.XML_TAG.equals(reader.getTagName())) {
            AuthorityAllocation aa = (AuthorityAllocation) reader.readXMLObject(new AuthorityAllocation());
            if (aa.getAuthority() != null) {
                putAuthorityAllocation(aa);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (AuthorityAllocation aa : allocations.values()) {
            aa.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AuthorityControlFilter clone = (AuthorityControlFilter) super.clone();
        clone.allocations = new LinkedHashMap<String, AuthorityAllocation>();
        for (Map.Entry<String, AuthorityAllocation> e : allocations.entrySet()) {
            clone.allocations.put(e.getKey(), (AuthorityAllocation) e.getValue().clone());
        }
        return clone;
    }
}

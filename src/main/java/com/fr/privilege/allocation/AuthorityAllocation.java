package com.fr.privilege.allocation;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A role and what it is granted. Written as
 * &lt;AuthorityAllocation authority="role"&gt;&lt;Allocation&gt;...&lt;/Allocation&gt;&lt;/AuthorityAllocation&gt;.
 */
public class AuthorityAllocation implements XMLable {
    public static final String XML_TAG = "AuthorityAllocation";

    private Authority authority;
    private Allocation allocation;

    public AuthorityAllocation() {
        this(null, new Allocation());
    }

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        // The allocation is never null, so writeXML and clone can call it without a check.
        this.allocation = allocation == null ? new Allocation() : allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public void setAllocation(Allocation allocation) {
        this.allocation = allocation == null ? new Allocation() : allocation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String name = reader.getAttrAsString("authority", null);
            // A missing attribute gives a null authority, which writeXML then leaves out.
            authority = name == null ? null : new Authority(name);
        } else if (Allocation.XML_TAG.equals(reader.getTagName())) {
            // Only an Allocation child is read. A second one replaces the first.
            allocation = (Allocation) reader.readXMLObject(new Allocation());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (authority != null && authority.getName() != null) {
            writer.attr("authority", authority.getName());
        }
        allocation.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AuthorityAllocation clone = (AuthorityAllocation) super.clone();
        // The allocation is deep-copied so the clone's grants can change on their own. The
        // Authority is shared.
        clone.allocation = (Allocation) allocation.clone();
        return clone;
    }
}

package com.fr.report.write;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.VerifierProvider;
import com.fr.write.WClassSubmiterProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The write settings of a sheet: the submitters run when it is submitted and the verifiers that
 * check the written values first. XML: &lt;Submiter class=""&gt; and &lt;Verifier class=""&gt;
 * children.
 */
public class ReportWriteAttr implements ReportWriteAttrProvider, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private List<WClassSubmiterProvider> submiters = new ArrayList<WClassSubmiterProvider>();
    private List<VerifierProvider> verifiers = new ArrayList<VerifierProvider>();

    /**
     * Nulls are dropped here, and readXML adds only objects of the right type, so the list never
     * holds null.
     */
    public void addSubmiter(WClassSubmiterProvider submiter) {
        if (submiter != null) {
            submiters.add(submiter);
        }
    }

    public int getSubmiterCount() {
        return submiters.size();
    }

    /**
     * The index runs from 0 to getSubmiterCount() - 1; any other index makes the list throw
     * IndexOutOfBoundsException.
     */
    public WClassSubmiterProvider getSubmiter(int index) {
        return submiters.get(index);
    }

    public void addVerifier(VerifierProvider verifier) {
        if (verifier != null) {
            verifiers.add(verifier);
        }
    }

    public int getVerifierCount() {
        return verifiers.size();
    }

    public VerifierProvider getVerifier(int index) {
        return verifiers.get(index);
    }

    /**
     * This is called once per child element. Other tags, and read objects of the wrong type, are
     * skipped without notice.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Submiter".equals(tag)) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof WClassSubmiterProvider) {
                submiters.add((WClassSubmiterProvider) x);
            }
        } else if ("Verifier".equals(tag)) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof VerifierProvider) {
                verifiers.add((VerifierProvider) x);
            }
        }
    }

    /**
     * Only XMLable items are written, so an item that isn't XMLable is lost when the attributes
     * are saved and read back.
     */
    public void writeXML(XMLPrintWriter writer) {
        for (WClassSubmiterProvider s : submiters) {
            if (s instanceof XMLable) {
                GeneralXMLTools.writeXMLable(writer, (XMLable) s, "Submiter");
            }
        }
        for (VerifierProvider v : verifiers) {
            if (v instanceof XMLable) {
                GeneralXMLTools.writeXMLable(writer, (XMLable) v, "Verifier");
            }
        }
    }

    /**
     * The copy gets fresh lists and a clone of each XMLable item, so editing the copy doesn't
     * reach this object. Items that aren't XMLable are shared by both.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr a = (ReportWriteAttr) super.clone();
        a.submiters = new ArrayList<WClassSubmiterProvider>();
        for (WClassSubmiterProvider s : submiters) {
            a.submiters.add(s instanceof XMLable ? (WClassSubmiterProvider) ((XMLable) s).clone() : s);
        }
        a.verifiers = new ArrayList<VerifierProvider>();
        for (VerifierProvider v : verifiers) {
            a.verifiers.add(v instanceof XMLable ? (VerifierProvider) ((XMLable) v).clone() : v);
        }
        return a;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportWriteAttr && ComparatorUtils.equals(submiters, ((ReportWriteAttr) obj).submiters)
                && ComparatorUtils.equals(verifiers, ((ReportWriteAttr) obj).verifiers);
    }

    /**
     * The hash uses only the list sizes, so equal objects, whose lists are equal and so the same
     * size, always get equal hashes.
     */
    public int hashCode() {
        return submiters.size() * 31 + verifiers.size();
    }
}

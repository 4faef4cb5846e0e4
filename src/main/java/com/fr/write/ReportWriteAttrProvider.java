package com.fr.write;

import com.fr.stable.xml.XMLable;

/**
 * The write settings of a report sheet: the checks (verifiers) written values must pass and the
 * jobs (submitters) that store them.
 */
public interface ReportWriteAttrProvider extends XMLable {

    /**
     * Indexes for getSubmiter run from 0 below this count.
     */
    int getSubmiterCount();

    WClassSubmiterProvider getSubmiter(int index);

    int getVerifierCount();

    VerifierProvider getVerifier(int index);
}

package com.fr.write;

import com.fr.stable.xml.XMLable;

/**
 * The write settings of a report sheet: the checks (verifiers) written values must pass.
 */
public interface ReportWriteAttrProvider extends XMLable {

    int getVerifierCount();

    VerifierProvider getVerifier(int index);
}

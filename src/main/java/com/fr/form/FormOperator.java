package com.fr.form;

import com.fr.base.Env;
import com.fr.base.io.IOFile;

/**
 * Reads and writes forms (.frm) in an environment's reportlets folder; the form module registers
 * the one BaseFactory gives out.
 */
public interface FormOperator {

    /**
     * Writes the form at the path under reportlets.
     */
    void writeForm(Env env, IOFile form, String path) throws Exception;

    /**
     * The form at the path under reportlets; an exception when it is missing or can't be read.
     */
    IOFile readForm(Env env, String path) throws Exception;
}

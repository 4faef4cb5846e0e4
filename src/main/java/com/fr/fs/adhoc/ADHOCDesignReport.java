/*
 * Wraps an ADHOCDesignSetting as a savable ADHOCFile with the ".ads" suffix; save serialises the
 * setting as XML into the given stream, and throws a RuntimeException instead when the setting is
 * null.
 */
package com.fr.fs.adhoc;

import com.fr.base.BaseXMLUtils;

import java.io.OutputStream;

public class ADHOCDesignReport extends ADHOCFile {
    public static final String SUFFIXNAME= ".ads";
    public static final int TYPE=1;

    ADHOCDesignSetting ads;

    public ADHOCDesignReport(ADHOCDesignSetting ads) {
        this.ads=ads;
    }

    /**
     * 保存报表
     * @param outputStream
     * @throws Exception
     */
    protected void save(OutputStream outputStream) throws Exception {
        if(ads!=null) {
            BaseXMLUtils.writeXMLFile(outputStream, ads);
        }
        else {
            throw new RuntimeException("setting is null");
        }
    }

    public String getSuffix() {
        return SUFFIXNAME;
    }
}

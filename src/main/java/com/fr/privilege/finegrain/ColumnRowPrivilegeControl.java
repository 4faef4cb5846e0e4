package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Fine-grained privilege of a report row or column: the roles it is hidden from.
 */
public class ColumnRowPrivilegeControl extends AbstractPrivilegeControl {

    protected void readSonXMl(XMLableReader reader, String tag) {
        // 行列只有不可见权限
    }

    protected void writeSonXMl(XMLPrintWriter writer) {
        // 行列只有不可见权限
    }
}

/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoParameterList;

/**
 * The parameter lists functions hand out.
 */
public class DefaultParameterList extends JCoParameterList {

    public DefaultParameterList(JCoListMetaData metaData) {
        super(metaData);
    }
}

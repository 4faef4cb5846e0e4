/*
 * Stand-in for SAP JCo 3 (com.sap.conn.jco), which no registry serves: a small working replacement
 * with the members the report server calls, answered by the in-process LocalSAPSystem.
 */
package com.sap.conn.jco;

/**
 * The function definitions of a system, as a destination sees them.
 */
public class JCoRepository {

    private final LocalSAPSystem system;

    JCoRepository(LocalSAPSystem system) {
        this.system = system;
    }

    /**
     * The function's definition; null when the system has no such function.
     */
    public JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException {
        // Templates are read live from the system, so functions added later appear without
        // clear(), unlike JCo's cached repository.
        return system.getTemplate(name);
    }

    /**
     * Forgets the definitions read so far (this stand-in keeps none).
     */
    public void clear() {
    }
}

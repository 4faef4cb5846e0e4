/*
 * Loads ProcessExecutor rows through DaoAccess. The normal find methods also resume each loaded
 * executor by calling execute() on it, so a read doubles as restarting stored processes.
 * findByKeyNoExecute returns the plain rows without that side effect.
 */
package com.fr.process.dao;

import com.fr.base.FRContext;
import com.fr.fs.dao.DaoAccess;
import com.fr.process.engine.processexecutor.ProcessExecutor;

import java.util.List;
import java.util.logging.Level;

public class ProcessAccess extends DaoAccess {

    public ProcessAccess(Class objectClass) {
        super(objectClass);
    }

    public ProcessAccess() {
        super(ProcessExecutor.class);
    }

    /**
     * Returns all rows from the database and runs execute() on each loaded executor.
     */
    public List findAll() {
        List list = super.findAll();
        executeProcess(list);
        return list;
    }

    public List findByKeyNoExecute(String key, Object value) {
        return super.findByKey(key, value);
    }

    public List findByKey(String key, Object value) {
        List list = super.findByKey(key, value);
        executeProcess(list);
        return list;
    }

    /**
     * Each executor is run in turn. An exception is logged with the process name and ID and the
     * loop carries on, so one failing executor does not stop the others.
     */
    private void executeProcess(List list) {
        for (int i = 0, size = list.size(); i < size; i++) {
            ProcessExecutor processExecutor = (ProcessExecutor) list.get(i);
            try {
                processExecutor.execute();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, processExecutor.getProcessname() + " " + "initialized failed. ID : " + processExecutor.getId());
            }
        }
    }
}

/*
 * Keeps one in-memory map from executor ID to ProcessExecutor and mirrors each add or remove to
 * the database through ProcessAccess. The map is filled once per instance from
 * ProcessAccess.findAll, which also calls execute() on every loaded executor, so building the
 * cache resumes stored processes. An environment change drops the singleton, and the next
 * getInstance builds and loads a fresh one.
 */
package com.fr.process.dao;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

//管理器的内存管理,保证数据库和内在中的同步
public class ProcessExecutorCache {

    private static ProcessExecutorCache pec;
    private HashMap map = new HashMap();
    /**
     * Obtained from ProcessExecutor.getDaoAccess, which creates a ProcessAccess, so the cast holds
     * as long as that factory returns one.
     */
    private ProcessAccess processAccess = (ProcessAccess) ProcessExecutor.getDaoAccess();

    static {
        // getInstance already loads the map, so this extra readAll returns at once because the map
        // is no longer empty.
        ProcessExecutorCache.getInstance().readAll();
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                try {
                    ProcessExecutorCache.clearCache();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage());
                }
            }
        });
    }

    public static ProcessExecutorCache getInstance() {
        if (pec == null) {
            pec = new ProcessExecutorCache();
            pec.readAll();
        }
        return pec;
    }

    /**
     * Only the reference is dropped. The old map is neither ended nor cleared, and the next
     * getInstance reloads everything from the database.
     */
    public static void clearCache() {
        pec = null;
    }

    /**
     * Acts as both save and update. An ID above -1 means the row exists, so the map entry is
     * replaced and the row updated. Otherwise the row is inserted, the ID returned by save is set
     * on the executor, and the executor is mapped under that ID.
     */
    public synchronized long addProcessExecutor(ProcessExecutor pe) {
        if (pe.getId() > -1) {
            map.put(new Long(pe.getId()), pe);
            processAccess.update(pe);
            return pe.getId();
        } else {
            //仅添加一次
            if (ComparatorUtils.equals(pe, map.get(new Long(pe.getId())))) {
                return pe.getId();
            }
            pe.setId(processAccess.save(pe));
            map.put(new Long(pe.getId()), pe);
            return pe.getId();
        }
    }

    public synchronized void removeProcessExecutor(ProcessExecutor pe) {
        if (pe.getId() < 0) {
            return;
        }
        // The map entry is dropped only when the database delete reports success, which keeps the
        // two in step.
        if (processAccess.removeByID(pe.getId())) {
            map.remove(new Long(pe.getId()));
        }
    }

    private void readAll() {
        synchronized (this) {
            if (!map.isEmpty()) {
                return;
            }
            List list = processAccess.findAll();
            for (int i = 0, size = list.size(); i < size; i++) {
                this.map.put(new Long(((ProcessExecutor) list.get(i)).getId()), list.get(i));
            }
        }
    }

    private void refresh() {
        this.map.clear();
    }

    private void endAll() {
        for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
            ProcessExecutor pe = (ProcessExecutor) iterator.next();
            pe.end();
        }
    }

    public synchronized boolean hasProcessExecutorInstance(String pname) {
        for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
            ProcessExecutor pe = (ProcessExecutor) iterator.next();
            if (ComparatorUtils.equals(pe.getProcessname(), pname)) {
                return true;
            }
        }
        return false;
    }


    public ProcessExecutor getProcessExecutorByID(long ID) {
        synchronized (this) {
            if (ID < 0) return null;
            return (map.get(new Long(ID)) == null) ? null : (ProcessExecutor) map.get(new Long(ID));
        }
    }

    public synchronized List getProcessExecutorByName(String name) {
        Iterator iterator = this.map.values().iterator();

        List list = new ArrayList();
        while (iterator.hasNext()) {
            ProcessExecutor pe = (ProcessExecutor) iterator.next();
            if (ComparatorUtils.equals(pe.getProcessname(), name))
                list.add(pe);
        }
        return list;
    }

}

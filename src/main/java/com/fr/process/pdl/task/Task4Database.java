/*
 * Holds the stored execution state of a task: its name, an executed flag, and the sets of executed
 * incoming and outgoing transition names. It persists this through a DaoAccess and a table mapper
 * that are created on first request and shared by all instances. save stores the id that the DAO
 * returns. update and remove rely on that id and only log an info message while the id is
 * negative.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public class Task4Database extends DaoObject {

    /**
     * These strings are the same names the table mapper gives to the executed flag and the two
     * transition-set columns.
     */
    public static final String EXECUTED = "executed";
    public static final String EXECUTEDIN = "executedInTransitions";
    public static final String EXECUTEDOUT = "executedOutTransitions";

    private static DaoAccess daoAccess = null;
    private static ObjectTableMapper tableMapper = null;

    private String name;
    private boolean executed = false;
    /**
     * Both sets start empty; the four-argument constructor and the setters store the caller's sets
     * themselves, not copies.
     */
    private Set executedInTransitions = new HashSet();
    private Set executedOutTransitions = new HashSet();


    public Task4Database() {

    }

    public Task4Database(String name) {
        this.name = name;
    }

    public Task4Database(String name, boolean executed, Set execIn, Set execOut) {
        this.name = name;
        this.executed = executed;
        this.executedInTransitions = execIn;
        this.executedOutTransitions = execOut;
    }

    public static DaoAccess getDaoAccess() {
        if (daoAccess == null)
            daoAccess = new DaoAccess(Task4Database.class);
        return daoAccess;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null)
            tableMapper = new Task4DatabaseTableMapper();
        return tableMapper;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public Set getExecutedInTransitions() {
        return executedInTransitions;
    }

    public void setExecutedInTransitions(Set executedInTransitions) {
        this.executedInTransitions = executedInTransitions;
    }

    public Set getExecutedOutTransitions() {
        return executedOutTransitions;
    }

    public void setExecutedOutTransitions(Set executedOutTransitions) {
        this.executedOutTransitions = executedOutTransitions;
    }

    /**
     * 生成哈希值
     *
     * @return 哈希值
     */

    protected int hashCode4Properties() {
        return 0;
    }

    /**
     * 比较两个对象的属性,除去id
     *
     * @param o 需要比较的对象
     * @return 相等返回true
     */

    public boolean equals4Properties(Object o) {
        return false;
    }

    public void save() {
        // Storing the returned id is what lets later update and remove calls pass their id check.
        setId(getDaoAccess().save(this));
    }

    public void update() {
        if (getId() < 0) {
            FRContext.getLogger().log(Level.INFO, "Need ID to update!");
            return;
        }
        getDaoAccess().update(this);
    }

    public void remove() {
        if (getId() < 0) {
            FRContext.getLogger().log(Level.INFO, "Need ID to remove!");
            return;
        }
        getDaoAccess().removeByID(getId());
    }


}

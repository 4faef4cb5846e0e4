/*
 * Defines an automatic routing task whose members all have empty bodies or fixed results:
 * behavior, generateOutTransitions and both setters do nothing, checkAllInTransitions returns
 * false, and getTaskRectangle and all four transition getters return null.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.TaskRect;

import java.util.Set;

public class RouteTask extends AutoTask {

    /**
     * Route节点的行为,包括自身的逻辑,与子节点的交互等
     * @param executor 流程执行器
     */
    public void behavior(ProcessExecutor executor) {

    }

    public boolean checkAllInTransitions(ProcessExecutor executor) {
        return false;
    }

    public void generateOutTransitions(ProcessExecutor executor) {

    }

    public void setInTransitions() {

    }

    public void setOutTransitions() {

    }

    public Set getBackTransitions() {
        return null;
    }

    public Set getBackInTransitions() {
        return null;
    }

    /**
     * The transition getters return null rather than an empty set, so a caller that iterates their
     * result must check for null first.
     */
    public Set getInTransitions() {
        return null;
    }

    public Set getOutTransitions() {
        return null;
    }

    /**
     * 获取节点区域对象
     *
     * @return 返回节点的图形位置及大小
     */
    public TaskRect getTaskRectangle() {
        return null;
    }
}

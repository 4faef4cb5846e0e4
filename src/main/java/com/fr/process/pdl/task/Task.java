package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.process.pdl.transition.TransitionImpl;

/**
 * task对象.
 * 与类型无关的一般性操作接口
 */
public interface Task extends TaskTransition, XmlJSONTransform, Cloneable {

    /**
     * This is the element name for a single task in XML. SubProTask writes it together with its
     * class name.
     */
    public static final String XML_TAG = "Task";

    public static final String SET_XML_TAG = "Tasks";

    /**
     * 返回task名称
     * @return task名称
     */
    public String getName();

    /**
     * 设task名称
     * @param name task名称
     */
    public void setName(String name);

    /**
     * 设置此task的父节点
     * @param task 父节点
     */
    void setParent(Task task);

    /**
     * 返回当前task的父节点
     * @return 父节点
     */
    public Task getParent();

    /**
     * 节点的行为,包括LEAF节点的逻辑,COMPLEX节点与子节点的逻辑等
     * @param executor 流程执行器
     * @param intransition 输入transition
     */
    public void behavior(ProcessExecutor executor, TransitionImpl intransition);


    /**
     * 返回task类型
     * @return task类型
     */
    public String getType();

    /** 
     * 复制一个用于执行的task
     * @return 复制的task
     * @throws CloneNotSupportedException
     */
    public Object clone4Exe() throws CloneNotSupportedException;
    
    /**
     * 判断用户是否可以写表单值.(节点人员,流程管理员)
     * @param executor 执行器 
     * @return 是true, 否flase.
     */
    public boolean checkUser(ProcessExecutor executor);
    
    /**
     * 除帐套,名称外Task的属性对象比较
     * @param other  比较对象
     * @return 相等,true,否则flase
     */
    public boolean equalsMainProper(Object other);
}

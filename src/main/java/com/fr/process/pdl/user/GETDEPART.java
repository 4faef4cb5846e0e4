/*
 * Exposes a process-designer script function named getDepart: with exactly one argument, it
 * returns the department that UserControl has cached under that numeric id, or null otherwise.
 */
package com.fr.process.pdl.user;

import com.fr.fs.control.UserControl;

/**
 * 这是流程设计器里计算脚本功能里部门的实现类
 */
public class GETDEPART extends ProcessFunction {
    private static String NAME = "getDepart";

    /**
     * 返回名字
     *
     * @return String
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 执行
     */
    @Override
    public Object run(Object[] objects) {
        if (objects.length != 1) {
            return null;
        }

        // A non-numeric argument throws NumberFormatException here, before the try, so it reaches
        // the caller.
        long id = Long.valueOf(objects[0].toString());
        try {
            return UserControl.getInstance().getCacheDepart(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

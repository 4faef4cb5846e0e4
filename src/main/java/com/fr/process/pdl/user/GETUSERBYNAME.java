/*
 * Script function getUserByName: with exactly one argument it looks up a user by the argument's
 * string form through UserControl, and returns null for any other argument count.
 */
package com.fr.process.pdl.user;

import com.fr.fs.control.UserControl;

/**
 * 根据用户名获取用户
 */
public class GETUSERBYNAME extends ProcessFunction {
    private static String NAME = "getUserByName";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 根据用户名获取用户
     */
    @Override
    public Object run(Object[] objects) {
        if (objects.length != 1) {
            return null;
        }

        String userName = objects[0].toString();
        // Any exception from the lookup is printed and yields null instead of propagating.
        try {
            Object entity = UserControl.getInstance().getUser(userName);
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

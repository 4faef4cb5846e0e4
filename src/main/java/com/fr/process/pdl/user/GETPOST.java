/*
 * Registers a process script function under the name getPost, which getName returns so the
 * function can be looked up by name.
 */
package com.fr.process.pdl.user;

/**
 * 取职位信息
 */
public class GETPOST extends ProcessFunction {
    private static String NAME = "getPost";

    /**
     * 名字
     *
     * @return 返回getPost
     */
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Object run(Object[] objects) {
        return null;
    }
}

/*
 * Script function getUser: it resolves a department by name and a post by name, then returns the
 * users that UserControl lists for that post in that department.
 */
package com.fr.process.pdl.user;

import com.fr.base.FRContext;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;

/**
 * 根据部门名和职位名获取该部门职位下的用户
 */
public class GETUSERBYPD extends ProcessFunction {
    private static String NAME = "getUser";

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 根据部门名和职位名获取该部门职位下的用户
     */
    @Override
    public Object run(Object[] args) {
        // Accepts one or two arguments; any other count returns null at once.
        if (args.length < 1 || args.length > 2) {
            return null;
        }
        try {
            // The department is searched with parent id -1; an exception here, or a null
            // department or post causing one at getId, is logged and the result is null.
            Department depart = DepartmentControl.getInstance().getDepartmentByNameAndPid(args[0].toString(), -1L);
            Post post = PostControl.getInstance().getPostByName(args[1].toString());

            return UserControl.getInstance().getDepartPostUsers(depart.getId(), post.getId());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }
}

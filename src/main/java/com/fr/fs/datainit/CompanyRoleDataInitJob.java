/*
 * Ensures the default organisation data exists: a Department and a Post, each found by its
 * configured "all" name, and a CompanyRole row that links that post to that department. Each one
 * is looked up first and saved only when absent, so running the job again adds no rows. All the
 * work happens in one transaction. It is committed on success, rolled back and rethrown on any
 * failure, and closed in every case. Instances come only from getInstance.
 */
package com.fr.fs.datainit;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.DataInitJob;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.web.FSConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 缺省的 职务 CompanyRole 数据初始job
 */
public class CompanyRoleDataInitJob implements DataInitJob {
    private static CompanyRoleDataInitJob SC = new CompanyRoleDataInitJob();

    private CompanyRoleDataInitJob() {
    }

    public static CompanyRoleDataInitJob getInstance() {
        return SC;
    }

    public String errorInfo() {
        return "Default CompanyRole data inited failed!";
    }

    public void initData(DAOSession session, boolean performMaintain) throws Exception {
        try {
            session.beginTransaction();
            Department all = null;
            Post allPost = null;
            // When several rows share the name, the first one returned is used and the rest are
            // left alone.
            List departmentList = session.listByFieldValue(Department.class, "name", FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
            List postList = session.listByFieldValue(Post.class, "postname", FSConstants.COMPANYROLE.POST_ALL_NAME);
            if (departmentList.size() <= 0) {
                all = new Department(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", -2L);
                session.save(all);
            } else {
                all = (Department) departmentList.get(0);
            }
            if (postList.size() <= 0) {
                allPost = new Post(FSConstants.COMPANYROLE.POST_ALL_NAME, "");
                session.save(allPost);
            } else {
                allPost = (Post) postList.get(0);
            }
            Map values = new HashMap();
            // The role is matched on both ids together, so an existing role for the same post and
            // department prevents a second one.
            values.put("departmentId", all.getId());
            values.put("postId", allPost.getId());
            List list = session.listByFieldValues(CompanyRole.class, values);
            if (list.size() <= 0) {
                session.save(new CompanyRole(allPost.getId(), all.getId(), "")); // 基本权限关系
            }
            session.commit();
        } catch (Exception e) {
            try {
                session.rollback();
            } catch (Exception e1) {
                FRContext.getLogger().error("RollBack Failed : " + e.getMessage(), e);
            }
            // The original exception is rethrown even when rollback fails, so callers see the
            // cause and not the rollback error.
            throw e;
        } finally {
            session.closeTransaction();
        }
    }
}

/*
 * Holds one user read from a table data source, with plain profile fields plus sets of custom
 * roles and jobs. The constructor fixes the id, user name and password, and setters fill the other
 * fields. addSrole and addJob first resolve names into entities through the TableDataSyncDB
 * singleton, so that store must already hold the named role, department and post. getUser copies
 * only the login and contact fields into a User.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.Job;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TableDataUser extends TableDataDAOBean implements Cloneable {
    private String userName;
    private String password;
    private String name;
    private String mobile;
    private String email;
    private String post;
    private String department;
    private Long departmentPid;
    private String role;
    /**
     * Both sets are raw: sroles holds CustomRole objects from addSrole and jobs holds Job objects
     * from addJob. They start empty rather than null, so the iterators work on a new user.
     */
    private Set sroles = new HashSet();
    private Set jobs = new HashSet();

    public TableDataUser(long id, String username, String password) {
        this.setId(id);
        this.setUserName(username);
        this.setPassword(password);
    }

    /**
     * Post, department, role and both sets are not carried over, so the User gets only the id,
     * user name, password, real name, email and mobile.
     */
    public User getUser() {
        User user = new User(this.id);
        user.setUsername(this.userName);
        user.setPassword(this.password);
        user.setRealname(this.name);
        user.setEmail(this.email);
        user.setMobile(this.mobile);
        return user;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * This setter is private and is called in this class only from the constructor, so user name
     * and password are fixed once the object is built.
     */
    private void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getPostValue() {
        return this.post;
    }

    public void setPostValue(String post) {
        this.post = post;
    }

    public String getDepartmentValue() {
        return this.department;
    }

    public void setDepartmentValue(String department) {
        this.department = department;
    }

    public Long getDepartmentPid() {
        return this.departmentPid;
    }

    public void setDepartmentPid(Long departmentPid) {
        this.departmentPid = departmentPid;
    }

    public String getRoleValue() {
        return this.role;
    }

    public void setRoleValue(String role) {
        this.role = role;
    }

    public void addSrole(String sroleName) throws CloneNotSupportedException {
        CustomRole sRole = TableDataSyncDB.getInstance().findSRoleBySRoleName(sroleName);
        this.sroles.add(sRole);
    }

    public Iterator getSroleIterator() {
        return this.sroles.iterator();
    }

    public void addJob(String deptName,String postName,Long deptPid) throws CloneNotSupportedException {
        // The department is looked up by name together with its parent id, so departments with the
        // same name under different parents stay distinct, while the post is looked up by name
        // alone. The Job keeps only the two ids.
        Job job = new Job(TableDataSyncDB.getInstance().findDepartmentByDPNameAndPid( deptName,deptPid).getId(), TableDataSyncDB.getInstance().findPostByPostName(postName).getId());
        this.jobs.add(job);
    }

    public Iterator getJobIterator() {
        return this.jobs.iterator();
    }
}

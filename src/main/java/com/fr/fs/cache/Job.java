package com.fr.fs.cache;

/**
 * A job of a user: a post in a department.
 */
public class Job {

    private long departmentid;
    private long postid;

    public Job(long departmentid, long postid) {
        this.departmentid = departmentid;
        this.postid = postid;
    }

    public long getDepartmentid() {
        return departmentid;
    }

    public long getPostid() {
        return postid;
    }

    /**
     * "departmentid,postid".
     */
    public String getValue() {
        // For example, department 3 with post 7 gives "3,7".
        return departmentid + "," + postid;
    }

    public boolean equals(Object obj) {
        return obj instanceof Job && ((Job) obj).departmentid == departmentid && ((Job) obj).postid == postid;
    }

    public int hashCode() {
        // For example, 3 * 31 + 7 = 100. The cast keeps only the low 32 bits, and equal jobs
        // always hash alike.
        return (int) (departmentid * 31 + postid);
    }

    public String toString() {
        return getValue();
    }
}

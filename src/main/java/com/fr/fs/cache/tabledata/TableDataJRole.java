package com.fr.fs.cache.tabledata;

/**
 * A company role of the dataset user source, kept by department and post name.
 */
public class TableDataJRole extends TableDataDAOBean {

    private static final long serialVersionUID = 1L;

    private String dpName;
    private String postName;
    private String description;
    /**
     * -1 until set.
     */
    private long dpId = -1;
    private String dpMarkValue;

    /**
     * Only the id is set; the names, the description and the mark value stay null.
     */
    public TableDataJRole(long id) {
        this.id = id;
    }

    public String getDpName() {
        return dpName;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDpId() {
        return dpId;
    }

    public void setDpId(long dpId) {
        this.dpId = dpId;
    }

    public String getDpMarkValue() {
        return dpMarkValue;
    }

    public void setDpMarkValue(String dpMarkValue) {
        this.dpMarkValue = dpMarkValue;
    }
}

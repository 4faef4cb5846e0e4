/*
 * Persistent record of one saved ad hoc report: owner, parent, relative file path, name, creation
 * time and description. ADHOCReportOutput creates it after writing the report file and stores it
 * through a DAO, and it reads it back to find the file to delete. As an Entry it also feeds the
 * platform's navigation: the JSON methods and getDisplayName expose the report name, and buildUrl
 * derives an open-report URL from the id. Equality and hashing for persistence cover the six
 * properties declared here, with the hash also seeded from the superclass hash.
 */
package com.fr.fs.adhoc;

import com.fr.data.dao.DAOBean;
import com.fr.fs.cache.tabledata.TableDataADHOCReportNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.platform.entry.Entry;

import java.util.Date;

public class ADHOCReportNode extends DAOBean implements Entry {

    private static final long serialVersionUID = -5457976287794706570L;

    private long userId;

    /**
     * Defaults to -1, the same value the three-argument constructor passes explicitly, so nodes
     * built without a parent all carry -1.
     */
    private long parentid = -1;

    /**
     * Holds the file location relative to the owner's folder, with a leading separator, e.g.
     * "/sales.cpr"; it is resolved with new File(userFolder, path), and getICON requires it to be
     * non-null.
     */
    private String path;

    private String reportname;

    private Date createtime;

    private String description;

    public ADHOCReportNode() {

    }

    public ADHOCReportNode(long id) {
        this.id = id;
    }

    /**
     * 构造函数
     * @param userId         用户ID
     * @param parentId       父ID
     * @param reportName     报表名称
     * @param createTime     创建时间
     * @param description    描述
     */
    public ADHOCReportNode(long userId, long parentId, String reportName, Date createTime, String description) {
        this.setUserId(userId);
        this.setParentId(parentId);
        this.setReportName(reportName);
        this.setCreateTime(createTime);
        this.setDescription(description);

    }

    /**
     * 构造函数
     * @param userId         用户ID
     * @param reportName     报表名称
     * @param path           路径
     */
    public ADHOCReportNode(long userId, String reportName, String path) {
        // Delegates with parent -1, the current time and an empty description, then sets the path,
        // which the five-argument constructor leaves unset.
        this(userId, -1, reportName, new Date(), "");
        this.setPath(path);
    }

    /**
     * @param userId
     * @param node
     */
    public ADHOCReportNode(long userId, TableDataADHOCReportNode node) {
        // Copies every property from the cached table-data node except the id, which keeps its
        // default; the owner comes from the argument, not from the node.
        this(userId, node.getParentId(), node.getReportName(), node.getCreateTime(), node.getDescription());
        this.setPath(node.getPath());
    }


    protected int hashCode4Properties() {
        int result = super.hashCode();
        // Each long is folded into an int by XOR-ing its high 32 bits onto its low 32 bits before
        // the usual multiply-by-31 step; null strings and dates contribute 0.
        result = 31 * result + (int) (userId ^ userId >>> 32);
        result = 31 * result + (int) (parentid ^ parentid >>> 32);
        result = 31 * result + (path == null ? 0 : path.hashCode());
        result = 31 * result + (reportname == null ? 0 : reportname.hashCode());
        result = 31 * result + (createtime == null ? 0 : createtime.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        return result;

    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof ADHOCReportNode)) {
            return false;
        }
        ADHOCReportNode adhocreportnode = (ADHOCReportNode) obj;
        // The id is not compared here, so two nodes with different ids but identical properties
        // count as equal; ComparatorUtils.equals compares path, name, time and description.
        return this.getUserId() == adhocreportnode.getUserId()
                && this.getParentId() == adhocreportnode.getParentId()
                && ComparatorUtils.equals(this.getPath(), adhocreportnode.getPath())
                && ComparatorUtils.equals(this.getReportName(), adhocreportnode.getReportName())
                && ComparatorUtils.equals(this.getCreateTime(), adhocreportnode.getCreateTime())
                && ComparatorUtils.equals(this.getDescription(), adhocreportnode.getDescription());
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReportName() {
        return reportname;
    }

    public void setReportName(String reportName) {
        this.reportname = reportName;
    }

    public long getParentId() {
        return parentid;
    }

    public void setParentId(long parentId) {
        this.parentid = parentId;
    }

    public Date getCreateTime() {
        return createtime;
    }

    public void setCreateTime(Date createTime) {
        this.createtime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * 转成JSON
     *
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("text", this.reportname);
        jo.put("buildurl", this.buildUrl());
        // The id is prefixed by string concatenation, not arithmetic, e.g. id 12 gives "412".
        jo.put("id", "4" + this.id);
        return jo;
    }

    /**
     * 构建URL地址
     *
     * @return String
     */
    protected String buildUrl() {
        StringBuffer sb = new StringBuffer();
        // For id 12 this yields "?op=fs_main&cmd=adhoc_report&id=12", a query string with no host
        // or path before it.
        sb.append("?op=fs_main&cmd=adhoc_report&id=").append(this.id);
        return sb.toString();
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public int getEntryType() {
        // Both entry type and show type are the constant 1 for every node.
        return 1;
    }

    public int getShowType() {
        return 1;
    }

    public String getDisplayName() {
        return this.reportname;
    }

    public JSONObject createShowJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("text", this.reportname);
        jo.put("adhocURL", this.buildUrl());
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {

    }


    public Object clone() throws CloneNotSupportedException {
        return (ADHOCReportNode) super.clone();
    }

    public String getICON() {
        // ".cpr" is ADHOCResultReport's suffix, so result reports get "fr-adanaly-pop-snapshot"
        // and any other path, such as an ".ads" design, gets "fr-adanaly-pop-saveas"; a null path
        // throws NullPointerException.
        boolean isCPR = this.path.endsWith(".cpr");
        return "fr-adanaly-pop-" + (isCPR ? "snapshot" : "saveas");
    }


    public TableDataADHOCReportNode getTableDataADHOCReportNode(String name) {
        return new TableDataADHOCReportNode(name, this);
    }

    public long getSortindex() {
        // Every node reports sort index 0, and the setter below ignores its argument, so sorting
        // by index never separates nodes.
        return 0;
    }

    public void setSortindex(long sortindex) {
        //ADHOC no sortindex
    }


}

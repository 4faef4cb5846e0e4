/*
 * A report entry that carries a report path, a show type and optional transmitted parameters, maps
 * them to fr_reportletentry, and converts them to and from JSON. isForm picks the node icon from
 * the path ending. createJSONConfig and createShowJSONConfig build outgoing JSON, and parseJSON
 * reads path, showType and optional transmitParameters back. The property hash, equality and clone
 * all cover the same fields.
 */
package com.fr.fs.schedule.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.TransmitParameters;
import com.fr.web.platform.entry.BaseEntry;

import java.sql.Types;

public class ReportletEntry extends BaseEntry {
	
	public static final String TYPE_PREFIX = "2";
	
	/**
	 * Values for showType; a new entry starts at PAGE (1).
	 */
	public static class SHOW_TYPE {
		public static final int WRITE = 0;
		public static final int PAGE = 1;
		public static final int VIEW = 2;
	}
	
	public static final String TABLE_NAME = "fr_reportletentry";

    public static final String TRANSMITPARAMETERS = "transmitParameters";

    public static final String ISVIEW = "isView";
    
    public static final String COLUMN_WEBLETPATH = "reportletPath";
    
    public static final int TRANSMITPARAMETERSTYPE = Types.VARCHAR;
    
    public static final int ISVIEWTYPE = Types.INTEGER;
    
    public static final int REPORTLETPATHTYPE = Types.VARCHAR;

    /**
     * showType is stored in column isView and webletPath in reportletPath. transmitParameters goes
     * into a 1023-wide VARCHAR column, converted through
     * TransmitParameters.TRANPARAM_VALUE_MAPPER. id, parent, name, description and sortindex
     * follow the same layout as the folder table.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
    		ReportletEntry.class,
            new Table(TABLE_NAME),
            new FieldColumnMapper[]{ 
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(10)),
                    new CommonFieldColumnMapper("parentId", Types.INTEGER, "parent", new ColumnSize(10), false),
                    new CommonFieldColumnMapper("displayName", Types.VARCHAR, "name", new ColumnSize(255), false),
                    new CommonFieldColumnMapper("webletPath", REPORTLETPATHTYPE, COLUMN_WEBLETPATH, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("showType", ISVIEWTYPE, ISVIEW, new ColumnSize(5), false),
                    new CommonFieldColumnMapper("transmitParameters", TRANSMITPARAMETERSTYPE, TRANSMITPARAMETERS, new ColumnSize(1023), true, TransmitParameters.TRANPARAM_VALUE_MAPPER),
                    new CommonFieldColumnMapper("sortindex", Types.BIGINT, "sortindex", new ColumnSize(10), true),
            },
            0);

	private static final long serialVersionUID = 1L;
	
	private int showType = 1;
	private int prime = 31;
	private String webletPath = null;
	private TransmitParameters transmitParameters = null;
	
	/**
	 * Delegates with an empty path so that webletPath is non-null for isForm.
	 */
	public ReportletEntry() {
		this("");
	}
	public ReportletEntry(String path) {
		super();
		setWebletPath(path);
	}
	
	/**
	 * Stores the path as given; it must be non-null before isForm or either JSON builder runs,
	 * since they call endsWith on it.
	 */
	public ReportletEntry(String id, String text, String path) {
		super(id, text);
		this.webletPath = path;
	}
	
	/**
	 * Same as createJSONConfig but without path and transmitParameters.
	 */
	public JSONObject createShowJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		String nodeIcon = "cpt";
		if (isForm()) {
			nodeIcon = "frm";
		}
		jo.put("nodeicon", nodeIcon);
		jo.put("showType", showType);
		return jo;
	}
	
	/**
	 * Matches by suffix: a path ending in .frm or form gives true, and one ending in .cpt gives
	 * false.
	 */
	public boolean isForm() {
		return webletPath.endsWith("frm") || webletPath.endsWith("form");
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = super.createJSONConfig();
		String nodeIcon = "cpt";
		if (isForm()) {
			nodeIcon = "frm";
		}
		jo.put("nodeicon", nodeIcon);
		jo.put("showType", showType);
		jo.put("path", getWebletPath());
		// The key is emitted only for a non-empty parameter set, so it may be absent; parseJSON
		// tolerates that.
		if(transmitParameters != null && transmitParameters.size() > 0){
		    jo.put("transmitParameters", transmitParameters.createJSON());
		}
		return jo;
	}

    public boolean isReportletWrite() {
        return showType == SHOW_TYPE.WRITE;
    }

    public boolean isReportletView() {
        return showType == SHOW_TYPE.VIEW;
    }

    public boolean isReportletPage() {
        return showType == SHOW_TYPE.PAGE;
    }
    
    public void setShowType(int showType) {
        this.showType = showType;
    }
    
    public void setWebletPath(String webletPath) {
        this.webletPath = webletPath;
    }
    
    public int getShowType() {
        return this.showType;
    }

    public String getWebletPath() {
        return webletPath;
    }
	
	/**
	 * Folds in showType, webletPath, transmitParameters and sortindex with multiplier 31, in that
	 * order. These are the same fields equals4Properties compares, so equal entries hash equally.
	 */
	protected int hashCode4Properties() {
		int result = super.hashCode4Properties();
		result = prime * result + showType;
		result = prime * result	+ ((webletPath == null) ? 0 : webletPath.hashCode());
		result = prime * result + ((transmitParameters == null) ? 0 : transmitParameters.hashCode());
		return prime * result + (int) (sortindex ^ (sortindex >>> 32));
	}
	
	public boolean equals4Properties(Object obj) {
		if (!(obj instanceof ReportletEntry))
			return false;
		if(!(super.equals4Properties(obj)))
			return false;
		ReportletEntry other = (ReportletEntry) obj;
        return ComparatorUtils.equals(other.getWebletPath(), this.getWebletPath()) 
                    && (other.showType == showType) 
                    && (ComparatorUtils.equals(other.transmitParameters, this.transmitParameters))
                    && (sortindex == other.sortindex);
	}

    public Object clone() throws CloneNotSupportedException {
        // The copy gets the TransmitParameters object's own clone rather than sharing this entry's
        // reference.
        ReportletEntry entry = (ReportletEntry) super.clone();
        if(this.transmitParameters != null){
            entry.transmitParameters = (TransmitParameters) this.transmitParameters.clone();
        }
        return entry;
    }

	public String getTypePrefix() {
		return TYPE_PREFIX;
	}
	
	public TransmitParameters getTransmitParameters() {
        return transmitParameters;
    }

    public void setTransmitParameters(TransmitParameters transmitParameters) {
        this.transmitParameters = transmitParameters;
    }
    
    /**
     * path and showType are read with getString and getInt. transmitParameters is optional: any
     * exception while reading it is swallowed, and with tp still null the current parameters are
     * kept rather than cleared.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        this.setWebletPath(jo.getString("path"));
        this.setShowType(jo.getInt("showType"));
        JSONArray tp = null;
        try{
            tp = jo.getJSONArray("transmitParameters");
        }catch(Exception e){
        }
        if(tp != null){
            this.setTransmitParameters(TransmitParameters.parseJSON(tp));
        }
    }

    public int getEntryType() {
        return 2;
    }
}

/*
 * Adapts a FineBI cube query to the table-data interface. Each accessor first calls initData,
 * which on first use builds JSON dimensions, targets and filter conditions through the named
 * FineBiCubeDatabaseConnection, posts them with the login and session to the server, and
 * deserializes the reply into an EmbeddedTableData. The loaded table is cached in data, so
 * settings such as the page must be set before the first access. When loading fails, data stays
 * null, checkData makes the accessor throw, and the next accessor call tries again.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.data.AbstractDataModel;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class FineBiCubeDataModel extends AbstractDataModel {

    // the answer is a table: its lists, names, column classes and the values a table cell holds
    private static final ObjectInputFilter ANSWER_TYPES = ObjectInputFilter.Config.createFilter(
            "com.fr.data.impl.EmbeddedTableData;java.util.ArrayList;java.lang.Object;java.lang.String;java.lang.Number;"
            + "java.lang.Integer;java.lang.Long;java.lang.Double;java.lang.Float;java.lang.Short;java.lang.Byte;"
            + "java.lang.Boolean;java.math.BigDecimal;java.math.BigInteger;java.util.Date;java.sql.Date;"
            + "java.sql.Time;java.sql.Timestamp;!*");

    /**
     * Null until a load succeeds; initData uses it as the loaded flag.
     */
    private EmbeddedTableData data = null;
    private ParameterProvider[] parameters;
    private String connectionName = null;
    private String dimensions = null;
    private String targets = null;
    private XMLATreeNodeField fields = null;
    /**
     * Sent as the page request parameter; the default -1 goes out as the text -1.
     */
    private int page = -1;
    private String packageName = null;

    public FineBiCubeDataModel(
            String packageName, String dimensions, String targets,
            XMLATreeNodeField fields, String connectionName, ParameterProvider[] parameters
    ) {
        this.packageName = packageName;
        this.dimensions = dimensions;
        this.targets = targets;
        this.fields = fields;
        this.connectionName = connectionName;
        this.parameters = parameters;
    }

    public int getPage() {
        return page;
    }

    /**
     * Only affects a load that has not happened yet, because initData skips the request once data
     * is set.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Turns a failed or skipped load into an exception, so the accessors never read a null table.
     */
    private void checkData() throws TableDataException {
        if (data == null) {
            throw new TableDataException("FineBI cube data could not be loaded.");
        }
    }
    public int getColumnCount() throws TableDataException{
        initData();
        checkData();
        return data.getColumnCount();
    }
    public String getColumnName(int columnIndex) throws TableDataException{
        initData();
        checkData();
        // Only the upper bound is checked, so an index past the last column gives null instead of
        // an exception.
        if(columnIndex >= data.getColumnCount()){
            return null;
        }
        return data.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        initData();
        checkData();
        return data.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        checkData();
        // rowIndex goes to the row list unchecked, while columnIndex is range-checked below.
        List rowlist = (List) data.getRowData().get(rowIndex);
        if(columnIndex >= 0 && columnIndex < rowlist.size()){
            Object res = rowlist.get(columnIndex);
            // A stored null becomes Primitive.NULL so it differs from the plain null for an
            // out-of-range column, e.g. column 5 of a three-column row.
            if(res == null) {
                return Primitive.NULL;
            }
            return res;
        }
        return null;
    }

    public void release() throws Exception {
        
    }

    public FineBiCubeDatabaseConnection getBiCubeConnection(String connectionName){
        FineBiCubeDatabaseConnection ret = null;
        // The registered connection is cast, so a name bound to another connection type throws
        // ClassCastException.
        ret = (FineBiCubeDatabaseConnection) DatasourceManager.getInstance().getConnection(connectionName);
        return ret;
    }

    private void initData() {
        // Missing targets or dimensions skip the request entirely; checkData then reports the load
        // as failed.
        if (data != null || targets == null || dimensions == null) {
            return;
        }
        FineBiCubeDatabaseConnection biCubeDatabaseConnection = getBiCubeConnection(connectionName);
        try {
            // A failure here is only logged; the requests below still run and fail on their own if
            // no session exists.
            biCubeDatabaseConnection.createConnection();
        } catch (Exception e1) {
            FRLogger.getLogger().error(e1.getMessage());
        }
        try {
            JSONArray creattargets = biCubeDatabaseConnection.createTargets(targets, packageName);
            JSONArray dims = biCubeDatabaseConnection.getAllDimensions(packageName, targets);
            JSONArray creatdims = biCubeDatabaseConnection.createDimensions(dimensions, dims);
            JSONObject creatconditions;
            if(fields == null){
                creatconditions = new JSONObject();
            }else {
                // dims is reused for the package's field list, which createSelectConditions needs
                // to resolve the filter fields and parameters.
                dims = biCubeDatabaseConnection.getAllFields(packageName);
                creatconditions = biCubeDatabaseConnection.createSelectConditions(fields, dims, parameters);
            }

            HashMap props = new HashMap();
            props.put("op", "fr_bi_third");
            props.put("fsusername", biCubeDatabaseConnection.getUser());
            props.put("fspassword", biCubeDatabaseConnection.getPassword());
            props.put("cmd", "load_data");
            props.put("sessionID", biCubeDatabaseConnection.getSessionID());
            props.put("dimensions", creatdims.toString());
            props.put("targets", creattargets.toString());
            props.put("condition", creatconditions.toString());
            props.put("page", String.valueOf(page));
            byte[] bs = new HttpClient(biCubeDatabaseConnection.getPath(), props).getResponseBytes();
            // Decoded with the platform default charset only to compare against the error markers;
            // the raw bytes are what get deserialized.
            String tmp = new String(bs);
            // the server answers with a plain error text instead of a serialized table
            if(ComparatorUtils.equals(tmp, "ERROR_LOGIN") || ComparatorUtils.equals(tmp, "ERROR_SESSION_TIMEOUT")){
                // Returning leaves data null, so the caller's checkData throws and the next access
                // repeats the whole request.
                return;
            }
            ByteArrayInputStream bt = new ByteArrayInputStream(bs);
            ObjectInputStream bo = new ObjectInputStream(bt);
            bo.setObjectInputFilter(ANSWER_TYPES);
            data = (EmbeddedTableData) bo.readObject();
            bo.close();
            bt.close();
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage());
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    
}

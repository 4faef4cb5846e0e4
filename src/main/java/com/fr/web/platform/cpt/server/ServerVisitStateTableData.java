/*
 * Exposes the visit records read from the session as a four-column table, and the table data
 * serves as its own data model. The record list is fetched once in the constructor, so every later
 * call sees that same snapshot. Each record is a JSON object. getValueAt maps column 0 to "name",
 * 1 to "ip", 2 to "user", and every other index to "startTime".
 */
package com.fr.web.platform.cpt.server;

import com.fr.base.FRContext;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.core.SessionDealWith;

import java.util.List;

public class ServerVisitStateTableData extends AbstractParameterTableData implements DataModel {
    /**
     * Column headers. Their positions match the branches in getValueAt, so reordering one means
     * reordering the other.
     */
    private String[] names = new String[]{"reportName","userIP", "userName", "visitStartTime"};
    private List visitRecordList;

    public ServerVisitStateTableData(){
        try {
            // If the session read throws JSONException, the error is only logged and the field
            // keeps its default value.
            this.visitRecordList=SessionDealWith.getVisitInforFromSession();
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }
    }

    public DataModel createDataModel(Calculator calculator) {
        // Returns this object, so every calculator receives the same instance and the same record
        // list.
        return this;
    }

    public int getColumnCount() throws TableDataException {
        return names.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return names[columnIndex];
    }

    @Override
    public boolean hasRow(int rowIndex) throws TableDataException {
        // True only for 0 <= rowIndex < size. For example, with 3 records, rows 0 to 2 are
        // accepted, and -1 or 3 are rejected.
        return visitRecordList.size() > rowIndex && rowIndex >= 0;
    }

    public int getRowCount() throws TableDataException {
        return visitRecordList.size();
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        try {
            JSONObject rowData = (JSONObject)visitRecordList.get(row);
            if(column==0){
                return rowData.getString("name");
            }else if(column==1){
                return rowData.getString("ip");
            }else if(column==2){
                return rowData.getString("user");
            }
            // Every column other than 0 to 2, including out-of-range indexes, falls through to the
            // start time.
            return rowData.getString("startTime");
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }
        // Reached only when a key lookup throws JSONException.
        return null;
    }

    public void release() throws Exception {

    }

}

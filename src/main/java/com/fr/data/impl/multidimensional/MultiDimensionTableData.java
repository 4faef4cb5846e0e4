package com.fr.data.impl.multidimensional;

import com.fr.data.AbstractParameterTableData;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.general.ComparatorUtils;

/**
 * A data set read from a cube: a named connection, the cube, the measures (columns) and the
 * dimension levels (rows), both comma separated, and a filter tree.
 */
public abstract class MultiDimensionTableData extends AbstractParameterTableData {

    private static final long serialVersionUID = 1L;

    private String connectionName;
    private String cube;
    private String selectMeasure;
    private String selectDimension;
    private String queryMode;
    private XMLATreeNodeField filterStatement;

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getCube() {
        return cube;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public String getSelectMeasure() {
        return selectMeasure;
    }

    public void setSelectMeasure(String selectMeasure) {
        this.selectMeasure = selectMeasure;
    }

    public String getSelectDimension() {
        return selectDimension;
    }

    public void setSelectDimension(String selectDimension) {
        this.selectDimension = selectDimension;
    }

    public String getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(String queryMode) {
        this.queryMode = queryMode;
    }

    public XMLATreeNodeField getFilterStatement() {
        return filterStatement;
    }

    public void setFilterStatement(XMLATreeNodeField filterStatement) {
        this.filterStatement = filterStatement;
    }

    /**
     * Whether the cube is read through XMLA.
     */
    public abstract boolean isXMLAData();

    /**
     * Whether the cube is a FineBI cube.
     */
    public abstract boolean isFineBIData();

    public boolean equals(Object obj) {
        // The base class's fields must match as well as the ones here.
        if (!(obj instanceof MultiDimensionTableData) || !super.equals(obj)) {
            return false;
        }
        MultiDimensionTableData other = (MultiDimensionTableData) obj;
        return ComparatorUtils.equals(connectionName, other.connectionName) && ComparatorUtils.equals(cube, other.cube)
                && ComparatorUtils.equals(selectMeasure, other.selectMeasure)
                && ComparatorUtils.equals(selectDimension, other.selectDimension)
                && ComparatorUtils.equals(queryMode, other.queryMode)
                && ComparatorUtils.equals(filterStatement, other.filterStatement);
    }

    public int hashCode() {
        // Only the cube is hashed. Instances equal by equals have equal cubes, so the hashCode
        // contract holds. A null cube gives 0.
        return cube == null ? 0 : cube.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        MultiDimensionTableData cloned = (MultiDimensionTableData) super.clone();
        // The filter tree is copied so that editing a clone's filter leaves the original's alone.
        // The String fields cannot change and need no copy.
        if (filterStatement != null) {
            cloned.filterStatement = (XMLATreeNodeField) filterStatement.clone();
        }
        return cloned;
    }
}

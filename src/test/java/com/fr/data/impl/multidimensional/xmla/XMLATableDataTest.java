package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.core.Compare;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The MDX a cube data set builds from measures, row levels and a filter, built again for each query;
 * the cube models stay behind their edition check.
 */
public class XMLATableDataTest {

    /**
     * A condition with its single value at index 0.
     */
    private static XMLATreeNodeField test(String level, int op, Object value) {
        XMLATreeNodeField field = new XMLATreeNodeField(level, op);
        field.addEditValue(0, value);
        return field;
    }

    @Test
    public void filteredQueriesBuildTheirOwnMdx() throws Exception {
        EssBaseQueryXMLATableData data = new EssBaseQueryXMLATableData();
        data.setConnectionName("cube");
        data.setCube("[Sample]");
        data.setSelectMeasure("[Measures].[Sales]");
        data.setSelectDimension("[Product].[Category]");

        // getMdx returns the MDX built by the last createDataModel, so each assertion follows one.
        data.createDataModel(Calculator.createCalculator());
        assertEquals("select {[Measures].[Sales]} on columns, {[Product].[Category].members} on rows from [Sample]",
                data.getMdx());

        // a slicer on a level not on the rows, and a row level filtered into a named set
        XMLAListField filter = new XMLAListField();
        // Region is not on the rows, so it becomes the where slicer ([East]). Category is on the
        // rows, so it becomes the named set set0, with Instr(...)>=1 as a contains test.
        filter.addField(test("[Market].[Region]", Compare.EQUALS, "East"));
        filter.addField(test("[Product].[Category]", Compare.CONTAINS, "Co"));
        data.setFilterStatement(filter);
        data.createDataModel(Calculator.createCalculator());
        String first = data.getMdx();
        assertTrue(first, first.startsWith("with set set0 as 'Filter([Product].[Category].members,"
                + "Instr([Product].[Category].CurrentMember.name,\"Co\")>=1)'  select"));
        assertTrue(first, first.contains(" on rows from [Sample] where ([East])"));

        // a second query with another slicer gives its own where clause, not both
        data.setFilterStatement(test("[Market].[Region]", Compare.EQUALS, "West"));
        data.createDataModel(Calculator.createCalculator());
        String second = data.getMdx();
        assertTrue(second, second.endsWith("from [Sample] where ([West])"));
        assertFalse(second, second.contains("East") || second.contains("set0"));
    }

    @Test
    public void userMdxTakesParametersAndModelsAreGated() throws Exception {
        // as a template holds it
        String xml = "<TableData class=\"com.fr.data.impl.multidimensional.xmla.XMLATableData\">"
                + "<Parameters><Parameter><Attributes name=\"cube\"/><O>Sample</O></Parameter></Parameters>"
                + "<XMLATableDataAttr connectionName=\"cube\"/>"
                + "<UserDefinedMdx><![CDATA[select {[Measures].[Sales]} on columns from [${cube}]]]></UserDefinedMdx>"
                + "</TableData>";
        // The parameter cube defaults to Sample, and that default replaces ${cube} in the user's
        // MDX when the model is created.
        XMLATableData data = (XMLATableData) DataCoreXmlUtils.readXMLTableData(XMLableReader.create(new StringReader(xml)));
        DataModel model = data.createDataModel(Calculator.createCalculator());
        assertEquals("select {[Measures].[Sales]} on columns from [Sample]",
                ((XMLADataModel) model).getMdxStatement());
        try {
            // Building the model and its MDX goes through; reading rows is where
            // RegistEditionException is thrown.
            model.getRowCount();
            fail("the Analysis Services model is gated");
        } catch (RegistEditionException e) {
            // refused: the edition has no such function
        }
    }
}

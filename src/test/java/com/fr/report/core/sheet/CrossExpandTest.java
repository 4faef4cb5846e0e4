package com.fr.report.core.sheet;

import com.fr.base.Formula;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.A.BoxSheetExecuter;
import com.fr.report.core.A.RowJob;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Expansion across, a cross table (a cell with a left and an up parent), formulas per copy, and
 * the engine's row job.
 */
public class CrossExpandTest {

    /**
     * Table ds has five rows: East Q1 10, East Q2 20, West Q1 5, and West Q2 twice, 7 and 1. A sum
     * over West Q2 is therefore 8.
     */
    private static WorkBook book(WorkSheet ws) {
        EmbeddedTableData td = new EmbeddedTableData();
        List rows = new ArrayList();
        rows.add(new ArrayList(Arrays.asList("East", "Q1", Integer.valueOf(10))));
        rows.add(new ArrayList(Arrays.asList("East", "Q2", Integer.valueOf(20))));
        rows.add(new ArrayList(Arrays.asList("West", "Q1", Integer.valueOf(5))));
        rows.add(new ArrayList(Arrays.asList("West", "Q2", Integer.valueOf(7))));
        rows.add(new ArrayList(Arrays.asList("West", "Q2", Integer.valueOf(1))));
        td.addColumnNameAndData(new String[]{"REGION", "QUARTER", "AMOUNT"}, rows, "ds");
        WorkBook wb = new WorkBook();
        wb.putTableData("ds", td);
        wb.addReport("cross", ws);
        return wb;
    }

    private static DSColumn ds(String column) {
        DSColumn d = new DSColumn();
        d.setDSName("ds");
        d.setColumnName(column);
        d.setOrder(1);
        return d;
    }

    /**
     * Returns the value of the result cell at column c, row row, as a double. A missing or
     * non-numeric cell throws.
     */
    private static double num(ResultECReport r, int c, int row) {
        return ((Number) r.getCellElement(c, row).getValue()).doubleValue();
    }

    @Test
    public void crossTable() {
        // A2: regions down; B1: quarters across; B2: sum of amounts under both; C2 = SUM(B2) * 2 per region
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, "Region"));
        DefaultTemplateCellElement quarter = new DefaultTemplateCellElement(1, 0, ds("QUARTER"));
        CellExpandAttr across = new CellExpandAttr();
        across.setDirection(CellExpandAttr.LEFT_TO_RIGHT);
        quarter.setCellExpandAttr(across);
        ws.addCellElement(quarter);
        ws.addCellElement(new DefaultTemplateCellElement(0, 1, ds("REGION")));
        DSColumn sum = ds("AMOUNT");
        sum.setGrouper(new SummaryGrouper());
        ws.addCellElement(new DefaultTemplateCellElement(1, 1, sum));
        ws.addCellElement(new DefaultTemplateCellElement(2, 1, new Formula("=SUM(B2) * 2")));

        // Run with no parameters; result report 0 is the one sheet.
        ResultECReport r = (ResultECReport) book(ws).execute(new HashMap(), null).getResultReport(0);
        assertEquals("Q1", r.getCellElement(1, 0).getValue());
        assertEquals("Q2", r.getCellElement(2, 0).getValue());
        assertEquals("East", r.getCellElement(0, 1).getValue());
        assertEquals("West", r.getCellElement(0, 2).getValue());
        // Sums per region and quarter: East 10 and 20, West 5 and 7 + 1 = 8.
        assertEquals(10, num(r, 1, 1), 1e-9);
        assertEquals(20, num(r, 2, 1), 1e-9);
        assertEquals(5, num(r, 1, 2), 1e-9);
        assertEquals(8, num(r, 2, 2), 1e-9);
        // C2 moved right by the quarters' extra column; one copy per region, B2's copies summed per region
        assertEquals(60, num(r, 3, 1), 1e-9);
        assertEquals(26, num(r, 3, 2), 1e-9);
        // Row 0 holds only the header and the two quarters, so column 3 stays empty there.
        assertNull(r.getCellElement(3, 0));
    }

    @Test
    public void masterDetailRowsRepeatPerGroup() {
        // A2 regions; B3 quarter and C3 amount for each region (B3's left parent set to A2);
        // C4 the region's subtotal (left parent A2): rows 2..4 repeat for each region
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, "Region"));
        ws.addCellElement(new DefaultTemplateCellElement(0, 1, ds("REGION")));
        DSColumn quarter = ds("QUARTER");
        // List mode with order 0 keeps every data row in data order, so West shows Q2 twice.
        quarter.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        quarter.setOrder(0);
        DefaultTemplateCellElement b3 = new DefaultTemplateCellElement(1, 2, quarter);
        CellExpandAttr underRegion = new CellExpandAttr();
        underRegion.setLeftParentColumnRow(com.fr.stable.ColumnRow.valueOf("A2"));
        b3.setCellExpandAttr(underRegion);
        ws.addCellElement(b3);
        DSColumn amount = ds("AMOUNT");
        amount.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        amount.setOrder(0);
        ws.addCellElement(new DefaultTemplateCellElement(2, 2, amount));
        DefaultTemplateCellElement c4 = new DefaultTemplateCellElement(2, 3, new Formula("=SUM(C3)"));
        CellExpandAttr subtotal = new CellExpandAttr();
        subtotal.setLeftParentColumnRow(com.fr.stable.ColumnRow.valueOf("A2"));
        c4.setCellExpandAttr(subtotal);
        ws.addCellElement(c4);

        ResultECReport r = (ResultECReport) book(ws).execute(new HashMap(), null).getResultReport(0);
        assertEquals("Region", r.getCellElement(0, 0).getValue());
        assertEquals("East", r.getCellElement(0, 1).getValue());
        // A2's copy does not stretch over its detail rows.
        assertEquals(1, r.getCellElement(0, 1).getRowSpan());
        assertEquals("Q1", r.getCellElement(1, 2).getValue());
        assertEquals(10, num(r, 2, 2), 1e-9);
        assertEquals("Q2", r.getCellElement(1, 3).getValue());
        // The East subtotal, 10 + 20 = 30, is in row 4; West's block starts at row 5.
        assertEquals(30, num(r, 2, 4), 1e-9);
        assertEquals("West", r.getCellElement(0, 5).getValue());
        assertEquals(5, num(r, 2, 6), 1e-9);
        assertEquals(7, num(r, 2, 7), 1e-9);
        assertEquals(1, num(r, 2, 8), 1e-9);
        // The West subtotal is 5 + 7 + 1 = 13. Rows: the header, then 1 + 2 + 1 for East and 1 + 3
        // + 1 for West, ten in all.
        assertEquals(13, num(r, 2, 9), 1e-9);
        assertEquals(10, r.getRowCount());
        // Gives the template row of each result row, counted from zero: result row 5 comes from
        // row 1 (A2), 6 from row 2 (B3, C3), and 9 from row 3 (C4).
        int[] map = r.getRowMappingArray();
        assertEquals(1, map[5]);
        assertEquals(2, map[6]);
        assertEquals(3, map[9]);
    }

    @Test
    public void filterNamesTheParentCell() throws Exception {
        // A2 regions; B2 amounts of the data set filtered by REGION = A2 and reselected (so not
        // narrowed by A2's group): the filter's cell name means A2's copy on the same row
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, ds("REGION")));
        DSColumn amount = ds("AMOUNT");
        amount.setGrouper(new SummaryGrouper());
        amount.setReselect(true);
        com.fr.data.condition.FormulaCondition fc = new com.fr.data.condition.FormulaCondition();
        // A1 here is the region cell at column 0, row 0. Each copy of B1 sums the rows of its own
        // region.
        com.fr.stable.xml.XMLableReader.create(new java.io.ByteArrayInputStream(
                "<Condition><Formula>REGION = A1</Formula></Condition>".getBytes("UTF-8"))).readXMLObject(fc);
        amount.setCondition(fc);
        ws.addCellElement(new DefaultTemplateCellElement(1, 0, amount));
        ResultECReport r = (ResultECReport) book(ws).execute(new HashMap(), null).getResultReport(0);
        assertEquals("East", r.getCellElement(0, 0).getValue());
        // East gives 10 + 20 = 30; West gives 5 + 7 + 1 = 13.
        assertEquals(30, num(r, 1, 0), 1e-9);
        assertEquals("West", r.getCellElement(0, 1).getValue());
        assertEquals(13, num(r, 1, 1), 1e-9);
    }

    @Test
    public void sortedDescendingAndTopTwo() {
        WorkSheet ws = new WorkSheet();
        DSColumn amount = ds("AMOUNT");
        amount.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        // Order 2 sorts descending here, and the top-2 count keeps 20 and 10 out of 10, 20, 5, 7,
        // 1.
        amount.setOrder(2);
        com.fr.report.cell.cellattr.core.group.SelectCount top = new com.fr.report.cell.cellattr.core.group.SelectCount();
        top.setType(com.fr.report.cell.cellattr.core.group.SelectCount.TOP);
        top.setFormulaCount("2");
        amount.setSelectCount(top);
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, amount));
        ws.addCellElement(new DefaultTemplateCellElement(0, 1, new Formula("=COUNT(A1)")));
        ResultECReport r = (ResultECReport) book(ws).execute(new HashMap(), null).getResultReport(0);
        assertEquals(20, num(r, 0, 0), 1e-9);
        assertEquals(10, num(r, 0, 1), 1e-9);
        // COUNT(A1) sees the two kept copies. Its cell moves down to row 2, giving three rows.
        assertEquals(2, num(r, 0, 2), 1e-9);
        assertEquals(3, r.getRowCount());
    }

    @Test
    public void rowJobGetsEachResultRow() throws Exception {
        WorkSheet ws = new WorkSheet();
        DSColumn region = ds("REGION");
        region.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        region.setOrder(0);
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, region));
        DSColumn amount = ds("AMOUNT");
        amount.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        amount.setOrder(0);
        ws.addCellElement(new DefaultTemplateCellElement(1, 0, amount));
        // The return value is unused; the call puts the sheet in a workbook holding table ds,
        // which the columns name.
        book(ws);
        final List<Object[]> got = new ArrayList<Object[]>();
        // doJob is called once per result row, with that row's cell values.
        new BoxSheetExecuter(ws, new HashMap()).runRowJob(null, new RowJob() {
            public void doJob(Object[] result) {
                got.add(result);
            }
        });
        // List mode keeps all five data rows. The last is West, 1, and each row has two values,
        // for columns A and B.
        assertEquals(5, got.size());
        assertEquals("West", got.get(4)[0]);
        assertEquals(Integer.valueOf(1), got.get(4)[1]);
        assertTrue(got.get(0).length == 2);
    }
}

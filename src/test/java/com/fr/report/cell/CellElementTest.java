package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.condition.FormulaCondition;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.highlight.BackgroundHighlightAction;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The cell model: copies, spans, XML of a cell with all its parts, and highlights.
 */
public class CellElementTest {

    static final Class[] NAMED_IN_XML = {FormulaCondition.class, DefaultHighlight.class, BackgroundHighlightAction.class,
            FunctionGrouper.class, Formula.class};

    private static HighlightGroup redWhen(String formula) throws Exception {
        FormulaCondition fc = new FormulaCondition();
        // the condition reads its formula from XML, as templates give it
        XMLableReader r = XMLableReader.create(new ByteArrayInputStream(
                ("<Condition><Formula>" + formula.replace("<", "&lt;").replace(">", "&gt;") + "</Formula></Condition>").getBytes("UTF-8")));
        r.readXMLObject(fc);
        DefaultHighlight h = new DefaultHighlight();
        h.setName("red");
        h.setCondition(fc);
        h.addHighlightAction(new BackgroundHighlightAction(ColorBackground.getInstance(Color.RED), 0));
        return new HighlightGroup(new Highlight[]{h});
    }

    private static DefaultTemplateCellElement fullCell() throws Exception {
        DSColumn ds = new DSColumn();
        ds.setDSName("ds1");
        ds.setColumnName("AMOUNT");
        ds.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        ds.setOrder(2);
        DefaultTemplateCellElement c = new DefaultTemplateCellElement(2, 3, 2, 1, ds);
        c.setStyle(Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.YELLOW)));
        CellExpandAttr ea = new CellExpandAttr();
        ea.setDirection(CellExpandAttr.LEFT_TO_RIGHT);
        ea.setLeftParentColumnRow(ColumnRow.valueOf("A4"));
        c.setCellExpandAttr(ea);
        CellGUIAttr gui = new CellGUIAttr();
        gui.setShowAsHTML(true);
        c.setCellGUIAttr(gui);
        c.setHighlightGroup(redWhen("$$$ > 10"));
        return c;
    }

    @Test
    public void cloneCopiesAllParts() throws Exception {
        DefaultTemplateCellElement c = fullCell();
        DefaultTemplateCellElement copy = (DefaultTemplateCellElement) c.clone();
        assertEquals(c, copy);
        assertNotSame(c.getValue(), copy.getValue());
        assertNotSame(c.getCellExpandAttr(), copy.getCellExpandAttr());
        // changing the copy leaves the original as it was
        copy.getCellExpandAttr().setDirection(CellExpandAttr.NONE);
        ((DSColumn) copy.getValue()).setColumnName("NAME");
        assertEquals(CellExpandAttr.LEFT_TO_RIGHT, c.getCellExpandAttr().getDirection());
        assertEquals("AMOUNT", ((DSColumn) c.getValue()).getColumnName());
        copy.setCellGUIAttr(null);
        assertTrue(c.getCellGUIAttr().isShowAsHTML());
    }

    @Test
    public void cloneAtPlaceMovesAndKeepsOrSetsSpan() throws Exception {
        DefaultTemplateCellElement c = fullCell();
        CellElement moved = c.clone(5, 7);
        assertEquals(5, moved.getColumn());
        assertEquals(7, moved.getRow());
        assertEquals(2, moved.getColumnSpan());
        assertEquals(1, moved.getRowSpan());
        assertEquals(2, c.getColumn());
        assertEquals(3, c.getRow());
        CellElement spanned = c.clone(0, 0, 3, 4);
        assertEquals(3, spanned.getColumnSpan());
        assertEquals(4, spanned.getRowSpan());
        // a span below one is one
        spanned.setRowSpan(0);
        assertEquals(1, spanned.getRowSpan());
    }

    @Test
    public void spansInTheGrid() {
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, "a"));
        ws.addCellElement(new DefaultTemplateCellElement(1, 0, "b"));
        ws.addCellElement(new DefaultTemplateCellElement(0, 1, "c"));
        ws.merge(0, 0, 2, 2);
        assertEquals(2, ws.getCellElement(0, 0).getColumnSpan());
        assertEquals(2, ws.getCellElement(0, 0).getRowSpan());
        assertNull(ws.getCellElement(1, 0));
        assertNull(ws.getCellElement(0, 1));
        assertEquals(2, ws.getColumnCount());
        assertEquals(2, ws.getRowCount());
        ws.addCellElement(new DefaultTemplateCellElement(3, 1, "d"));
        Iterator it = ws.intersect(1, 1, 1, 1);
        assertSame(ws.getCellElement(0, 0), it.next());
        assertFalse(it.hasNext());
        ws.insertRow(0);
        assertEquals("a", ws.getCellValue(0, 1));
        assertEquals("d", ws.getCellValue(3, 2));
    }

    @Test
    public void aCopiedResultSheetHidesItsRowsAlone() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        sheet.addRowPrivilegeControl(0, "guest");
        PageRWorkSheet copy = (PageRWorkSheet) sheet.clone();
        copy.addRowPrivilegeControl(0, "clerk");
        copy.removeRowPrivilegeControl(0, "guest");
        assertTrue(sheet.getRowPrivilegeControl(0).checkInvisible("guest"));
        assertFalse(sheet.getRowPrivilegeControl(0).checkInvisible("clerk"));
    }

    @Test
    public void xmlRoundTrip() throws Exception {
        DefaultTemplateCellElement c = fullCell();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter w = XMLPrintWriter.create(out);
        c.writeXML(w);
        w.flush();
        DefaultTemplateCellElement back = new DefaultTemplateCellElement();
        XMLableReader.create(new ByteArrayInputStream(out.toByteArray())).readXMLObject(back);
        assertEquals(c, back);
        assertEquals(c.getHighlightGroup(), back.getHighlightGroup());
        assertEquals(ColumnRow.valueOf(0, 3), back.getCellExpandAttr().getLeftParentColumnRow());
        assertEquals(2, ((DSColumn) back.getValue()).getOrder());

        DefaultTemplateCellElement f = new DefaultTemplateCellElement(0, 0, new Formula("=A1+1"));
        out = new ByteArrayOutputStream();
        w = XMLPrintWriter.create(out);
        f.writeXML(w);
        w.flush();
        back = new DefaultTemplateCellElement();
        XMLableReader.create(new ByteArrayInputStream(out.toByteArray())).readXMLObject(back);
        assertEquals(new Formula("=A1+1"), back.getValue());
    }

    @Test
    public void customGroupsSurviveXML() throws Exception {
        CustomGrouper grouper = new CustomGrouper();
        grouper.addConditionGroup("big", ((DefaultHighlight) redWhen("$$$ > 10").getHighlight(0)).getCondition());
        grouper.setOtherMode(CustomGrouper.OTHER_TOGETHER);
        grouper.setOtherName("rest");
        DSColumn ds = new DSColumn();
        ds.setGrouper(grouper);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter w = XMLPrintWriter.create(out);
        new DefaultTemplateCellElement(0, 0, ds).writeXML(w);
        w.flush();
        DefaultTemplateCellElement back = new DefaultTemplateCellElement();
        XMLableReader.create(new ByteArrayInputStream(out.toByteArray())).readXMLObject(back);
        CustomGrouper read = (CustomGrouper) ((DSColumn) back.getValue()).getGrouper();
        assertEquals(1, read.getConditionGroupCount());
        assertEquals("big", read.getConditionGroup(0).getName());
        assertTrue(read.getConditionGroup(0).getCondition() instanceof FormulaCondition);
        assertEquals(CustomGrouper.OTHER_TOGETHER, read.getOtherMode());
        assertEquals("rest", read.getOtherName());
    }

    @Test
    public void highlightChangesStyleOnlyWhenItsConditionHolds() throws Exception {
        HighlightGroup hg = redWhen("$$$ > 10");
        DefaultPageCellElement big = new DefaultPageCellElement(0, 0, Integer.valueOf(12));
        DefaultPageCellElement small = new DefaultPageCellElement(0, 1, Integer.valueOf(3));
        Calculator c = Calculator.createCalculator();
        hg.execute(big, c);
        hg.execute(small, c);
        assertEquals(ColorBackground.getInstance(Color.RED), big.getStyle().getBackground());
        assertNull(small.getStyle().getBackground());
        assertEquals(Style.DEFAULT_STYLE, small.getStyle());
    }
}

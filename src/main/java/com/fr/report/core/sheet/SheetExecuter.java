package com.fr.report.core.sheet;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.report.core.ReportHF;
import com.fr.report.core.ReportUtils;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLable;

import com.fr.general.ComparatorUtils;
import com.fr.report.core.A.BoxCellElement;
import com.fr.report.core.A.ParentElement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Calculates one grid sheet of a template into a result sheet.
 * <p>
 * Each template cell has a left parent (for the cells expanding down) and an up parent (for those
 * expanding across): the ones its CellExpandAttr names, else the nearest cell on its left in the row
 * that expands down, and the nearest above in the column that expands across. A cell is copied once
 * for each copy of its parents; a data column cell that expands gives one copy per group of the data
 * rows its parents leave (filtered, grouped, sorted and selected as the column says). The copies of a
 * cell that expands down are stacked under each other, a parent spans the rows of its children, a
 * cell that doesn't expand spans its parent. Across the same holds for columns.
 * <p>
 * Formulas are calculated after the cells are laid out: a cell name means the copies of that cell
 * that belong to the same parents as the formula's cell (one value, or a list for SUM and the like).
 * Highlights are applied last.
 */
public class SheetExecuter {

    /**
     * Stands for "no parent on the other axis" in the child and root groups. It is a plain Object,
     * so it never equals a copy.
     */
    private static final Object ROOT_KEY = new Object();

    private final TemplateElementCase sheet;
    private final TableDataSource tableDataSource;
    private final Calculator calculator;
    private final Map parameters;
    private boolean viewMode;
    /**
     * Data models by data set name, made once per calculation and released at its end. A column
     * with parameters of its own gets a key of its own.
     */
    private final Map<String, DataModel> models = new HashMap<String, DataModel>();
    /**
     * Template place to node, used for the cell names in formulas and for named parents.
     */
    private final Map<ColumnRow, Node> nodeAt = new HashMap<ColumnRow, Node>();
    private final List<Node> nodes = new ArrayList<Node>();
    /**
     * The copy being calculated: the cell names in formulas are read against its parents. Every
     * change is undone in a finally block, so nested calculations leave it as they found it.
     */
    private Inst current;

    /** A template cell and its parents. */
    private static class Node {
        TemplateCellElement cell;
        Node left;
        Node up;
        boolean vExpand;
        boolean hExpand;
        List<Inst> insts;
        /**
         * Set while the node's copies are being made, to cut a loop of parents.
         */
        boolean computing;
    }

    /** One copy of a template cell in the result. */
    private static class Inst {
        Node node;
        Inst left;
        Inst up;
        Object value;
        /**
         * The data rows each data set keeps under the copy's parents. A data column under the copy
         * reads only these rows, unless it reselects.
         */
        Map<String, int[]> ctx;
        // children laid out under (down) or right of (across) this copy, by cell, then by their
        // parent on the other axis (copies of different columns don't stack down, nor copies of
        // different rows across)
        Map<Node, Map<Object, List<Inst>>> vChildren = new LinkedHashMap<Node, Map<Object, List<Inst>>>();
        Map<Node, Map<Object, List<Inst>>> hChildren = new LinkedHashMap<Node, Map<Object, List<Inst>>>();
        int vPos;
        /**
         * -1 until worked out; hSize caches the width the same way.
         */
        int vSize = -1;
        // the rows of the first row group of the copy's block, and (for a copy that doesn't expand
        // under a parent) the rows of the group it sits in
        int ownGroup = 1;
        /**
         * -1 when the copy takes its own height (see renderHeight).
         */
        int span = -1;
        int hPos;
        int hSize = -1;
        /**
         * evaluating cuts a formula that reaches itself, which then reads null; evaluated stops a
         * second calculation.
         */
        boolean evaluating;
        boolean evaluated;
        // a value written in write mode: it stays when the formulas are calculated again
        boolean written;
        /**
         * The place of the copy's result cell; appendRow moves resultRow down.
         */
        int resultColumn;
        int resultRow;
        CellElement result;
    }

    public SheetExecuter(TemplateElementCase sheet, TableDataSource tableDataSource, Map parameters) {
        this.sheet = sheet;
        this.tableDataSource = tableDataSource;
        this.parameters = parameters == null ? new HashMap() : parameters;
        this.calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, tableDataSource);
        // Parameters and cell names are open to every formula of the sheet. A data column's own
        // parameters are pushed only while its model is made.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters == null ? new HashMap() : parameters));
        calculator.pushNameSpace(new CellNameSpace());
    }

    public Calculator getCalculator() {
        return calculator;
    }

    /**
     * The calculated sheet.
     */
    /**
     * Makes the result sheets of the analysis (view) mode: AnalysisRWorkSheet of view cells.
     */
    public void setViewMode(boolean viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Overridable, so a subclass can give other result sheets.
     */
    protected AbstractResECWorkSheet newResultSheet() {
        return viewMode ? new AnalysisRWorkSheet() : new PageRWorkSheet();
    }

    /**
     * The result cell takes the template style and a light clone of its optional attributes, of
     * the analysis or the page kind to match the sheet. Its value is set later by
     * calculateFormulas.
     */
    protected AbstractCellElement newResultCell(TemplateCellElement cell, int column, int row, int columnSpan, int rowSpan) {
        AbstractCellElement rc = viewMode ? new DefaultViewCellElement(column, row, columnSpan, rowSpan, null)
                : new DefaultPageCellElement(column, row, columnSpan, rowSpan, null);
        rc.setStyle(cell.getStyle());
        if (cell instanceof AbstractCellElement) {
            OptionalAttribute attr = ((AbstractCellElement) cell).getCellOptionalAttribute();
            rc.setCellOptionalAttribute(viewMode ? attr.lightClone4Analy() : attr.lightClone4Page());
        }
        return rc;
    }

    /**
     * The calculated sheet of the page mode.
     */
    public PageRWorkSheet execute() {
        if (viewMode) {
            throw new IllegalStateException("a view mode sheet is no page sheet: use executeSheet");
        }
        return (PageRWorkSheet) executeSheet();
    }

    /**
     * The calculated sheet (a page sheet, or an analysis sheet in view mode).
     */
    public AbstractResECWorkSheet executeSheet() {
        try {
            // Order matters. Nodes and parents come before copies. Copies come before layout,
            // which needs every copy. Layout comes before formulas, since cell names turn into
            // result places. Highlights follow the values they read.
            buildNodes();
            for (Node n : nodes) {
                instances(n);
            }
            AbstractResECWorkSheet result = newResultSheet();
            copySettings(result);
            layout(result);
            calculateFormulas();
            applyHighlights(result);
            copyFloats(result);
            return result;
        } finally {
            // The models are released even when the calculation throws.
            releaseModels();
        }
    }

    // ---- template cells and their parents ----

    private void buildNodes() {
        Iterator it = sheet.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement cell = (TemplateCellElement) it.next();
            Node n = new Node();
            n.cell = cell;
            // a data column that sums up gives one value for its parents: it doesn't expand
            boolean ds = cell.getValue() instanceof DSColumn
                    && !(((DSColumn) cell.getValue()).getGrouper() instanceof SummaryGrouper);
            CellExpandAttr ea = cell.getCellExpandAttr();
            byte dir = ea == null ? CellExpandAttr.TOP_TO_BOTTOM : ea.getDirection();
            // A cell expands in at most one direction, and a cell that isn't a data column never
            // expands.
            n.vExpand = ds && dir == CellExpandAttr.TOP_TO_BOTTOM;
            n.hExpand = ds && dir == CellExpandAttr.LEFT_TO_RIGHT;
            nodes.add(n);
            nodeAt.put(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), n);
        }
        // Second pass: a parent can be any node, so every node must exist first. A named parent
        // that isn't a template cell gives no parent.
        for (Node n : nodes) {
            CellExpandAttr ea = n.cell.getCellExpandAttr();
            if (ea != null && !ea.isLeftParentDefault()) {
                n.left = ea.getLeftParentColumnRow() == null ? null : nodeAt.get(ea.getLeftParentColumnRow());
            } else {
                n.left = defaultParent(n, true);
            }
            if (ea != null && !ea.isUpParentDefault()) {
                n.up = ea.getUpParentColumnRow() == null ? null : nodeAt.get(ea.getUpParentColumnRow());
            } else {
                n.up = defaultParent(n, false);
            }
            if (n.left == n) {
                n.left = null;
            }
            if (n.up == n) {
                n.up = null;
            }
        }
        // parents that lead back to the cell itself are dropped
        for (Node n : nodes) {
            // Each check starts from a fresh seen set, and parents dropped earlier are already
            // gone. Example: with A's left parent B and B's up parent A, A loses its left parent;
            // B then keeps A, since A no longer leads back to B.
            if (leadsTo(n.left, n, new HashSet<Node>())) {
                n.left = null;
            }
            if (leadsTo(n.up, n, new HashSet<Node>())) {
                n.up = null;
            }
        }
    }

    private static boolean leadsTo(Node from, Node target, Set<Node> seen) {
        if (from == null || !seen.add(from)) {
            return false;
        }
        // seen stops a loop that doesn't pass through the target.
        return from == target || leadsTo(from.left, target, seen) || leadsTo(from.up, target, seen);
    }

    /**
     * The nearest cell on the left in the row expanding down (left), or above in the column expanding
     * across (up).
     */
    private Node defaultParent(Node n, boolean left) {
        Node best = null;
        for (Node o : nodes) {
            if (o == n) {
                continue;
            }
            if (left) {
                // The same rule as BoxBuilder.defaultParent: starts left of the cell, its rows
                // cover the cell's row, and the rightmost wins. On a tie the first in sheet order
                // stays.
                if (o.vExpand && o.cell.getColumn() < n.cell.getColumn() && o.cell.getRow() <= n.cell.getRow()
                        && o.cell.getRow() + o.cell.getRowSpan() > n.cell.getRow()
                        && (best == null || o.cell.getColumn() > best.cell.getColumn())) {
                    best = o;
                }
            } else {
                if (o.hExpand && o.cell.getRow() < n.cell.getRow() && o.cell.getColumn() <= n.cell.getColumn()
                        && o.cell.getColumn() + o.cell.getColumnSpan() > n.cell.getColumn()
                        && (best == null || o.cell.getRow() > best.cell.getRow())) {
                    best = o;
                }
            }
        }
        return best;
    }

    // ---- copies of the cells ----

    private List<Inst> instances(Node n) {
        if (n.insts != null) {
            return n.insts;
        }
        // A node met again while its own copies are being made gets an empty list, so the caller
        // makes no copies under it.
        if (n.computing) {
            return new ArrayList<Inst>();
        }
        n.computing = true;
        List<Inst> lefts = n.left == null ? null : instances(n.left);
        List<Inst> ups = n.up == null ? null : instances(n.up);
        List<Inst> result = new ArrayList<Inst>();
        // No parent counts as one null parent copy, so a cell without parents gets one round. With
        // both parents there is one round per pair: 3 left copies and 2 up copies give 6 rounds.
        int lc = lefts == null ? 1 : lefts.size();
        int uc = ups == null ? 1 : ups.size();
        for (int i = 0; i < lc; i++) {
            Inst l = lefts == null ? null : lefts.get(i);
            for (int j = 0; j < uc; j++) {
                Inst u = ups == null ? null : ups.get(j);
                Map<String, int[]> ctx = merge(l == null ? null : l.ctx, u == null ? null : u.ctx);
                List<Inst> made = make(n, l, u, ctx);
                for (Inst m : made) {
                    // A copy is filed under its left parent only when the parent starts at or
                    // above its row. A left parent lower down still narrows the data rows through
                    // ctx, but doesn't stack the copy.
                    if (l != null && n.left.cell.getRow() <= n.cell.getRow()) {
                        add(l.vChildren, n, u == null ? ROOT_KEY : u, m);
                    }
                    // Likewise a copy is filed across under its up parent only when both are in
                    // the same template column.
                    if (u != null && n.up.cell.getColumn() == n.cell.getColumn()) {
                        add(u.hChildren, n, l == null ? ROOT_KEY : l, m);
                    }
                }
                result.addAll(made);
            }
        }
        n.insts = result;
        n.computing = false;
        return result;
    }

    private static void add(Map<Node, Map<Object, List<Inst>>> map, Node n, Object key, Inst i) {
        Map<Object, List<Inst>> groups = map.get(n);
        if (groups == null) {
            groups = new LinkedHashMap<Object, List<Inst>>();
            map.put(n, groups);
        }
        List<Inst> list = groups.get(key);
        if (list == null) {
            list = new ArrayList<Inst>();
            groups.put(key, list);
        }
        list.add(i);
    }

    /**
     * The rows each data set keeps under both parents: where both name a data set, the rows in both.
     */
    private static Map<String, int[]> merge(Map<String, int[]> a, Map<String, int[]> b) {
        Map<String, int[]> m = new HashMap<String, int[]>();
        if (a != null) {
            m.putAll(a);
        }
        if (b != null) {
            for (Map.Entry<String, int[]> e : b.entrySet()) {
                int[] rows = m.get(e.getKey());
                // Where both parents name the data set, only rows in both stay, in the left
                // parent's order. Example: {1,2,5} and {2,5,7} give {2,5}.
                m.put(e.getKey(), rows == null ? e.getValue() : intersect(rows, e.getValue()));
            }
        }
        return m;
    }

    private static int[] intersect(int[] a, int[] b) {
        Set<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < b.length; i++) {
            set.add(Integer.valueOf(b[i]));
        }
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < a.length; i++) {
            if (set.contains(Integer.valueOf(a[i]))) {
                list.add(Integer.valueOf(a[i]));
            }
        }
        int[] r = new int[list.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = list.get(i).intValue();
        }
        return r;
    }

    private List<Inst> make(Node n, Inst l, Inst u, Map<String, int[]> ctx) {
        List<Inst> made = new ArrayList<Inst>();
        Object value = n.cell.getValue();
        if (!(value instanceof DSColumn)) {
            made.add(newInst(n, l, u, value, ctx));
            return made;
        }
        DSColumn ds = (DSColumn) value;
        DataModel dm = model(ds);
        // A copy without a value stands as current while the group conditions run, so the cell
        // names in them resolve under these parents.
        Inst context = newInst(n, l, u, null, ctx);
        Inst old = current;
        current = context;
        Group[] groups;
        try {
            int columnIndex = ds.getColumn() == null ? -1 : ds.getColumn().getColumnIndex(dm, calculator);
            // A reselecting column reads every row of its data set. So does a column whose data
            // set no parent has narrowed.
            int[] range = ds.isReselect() ? null : ctx.get(ds.getDSName());
            if (range == null) {
                range = allRows(dm);
            }
            // No data model gives no groups.
            groups = dm == null ? new Group[0] : ds.dealwith_condition_group_sort_select_result(dm, columnIndex, range, calculator);
        } finally {
            current = old;
        }
        if (n.vExpand || n.hExpand) {
            for (int i = 0; i < groups.length; i++) {
                Map<String, int[]> c = new HashMap<String, int[]>(ctx);
                c.put(ds.getDSName(), groups[i].getArray() == null ? new int[0] : groups[i].getArray());
                made.add(newInst(n, l, u, groups[i].getValue(), c));
            }
            // An expanding column with no group still gets one empty copy without data rows, so
            // the cells under it keep a place and read nothing.
            if (made.isEmpty()) {
                Map<String, int[]> c = new HashMap<String, int[]>(ctx);
                c.put(ds.getDSName(), new int[0]);
                made.add(newInst(n, l, u, null, c));
            }
        } else {
            // A column that doesn't expand gives one copy: a single group's value, a list for
            // several, null for none. Its data rows are all its groups' rows, sorted and without
            // repeats.
            Set<Integer> rows = new TreeSet<Integer>();
            List<Object> values = new ArrayList<Object>();
            for (int i = 0; i < groups.length; i++) {
                values.add(groups[i].getValue());
                for (int k = 0; groups[i].getArray() != null && k < groups[i].getArray().length; k++) {
                    rows.add(Integer.valueOf(groups[i].getArray()[k]));
                }
            }
            int[] r = new int[rows.size()];
            int k = 0;
            for (Integer row : rows) {
                r[k++] = row.intValue();
            }
            Map<String, int[]> c = new HashMap<String, int[]>(ctx);
            c.put(ds.getDSName(), r);
            made.add(newInst(n, l, u, values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values, c));
        }
        return made;
    }

    private static Inst newInst(Node n, Inst l, Inst u, Object value, Map<String, int[]> ctx) {
        Inst i = new Inst();
        i.node = n;
        i.left = l;
        i.up = u;
        i.value = value;
        i.ctx = ctx;
        return i;
    }

    private static int[] allRows(DataModel dm) {
        int count = 0;
        try {
            count = dm == null ? 0 : dm.getRowCount();
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        int[] rows = new int[Math.max(count, 0)];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        return rows;
    }

    /**
     * The data of a data column: the book's data set of that name, else the server's, else a procedure's
     * result of that name; a column with parameters of its own gets a model made with them.
     */
    private DataModel model(DSColumn ds) {
        String name = ds.getDSName();
        Parameter[] ps = ds.getParameters();
        // Models without their own parameters are shared by name, a null model for a name not
        // found included, so each name is looked up once.
        if (ps.length == 0 && models.containsKey(name)) {
            return models.get(name);
        }
        TableData td = tableDataSource == null ? null : tableDataSource.getTableData(name);
        if (td == null) {
            td = DatasourceManager.getInstance().getTableData(name);
        }
        DataModel dm = null;
        ParameterMapNameSpace own = null;
        if (ps.length > 0) {
            Map values = new HashMap();
            for (int i = 0; i < ps.length; i++) {
                Object v = ps[i].getValue();
                if (v instanceof Formula) {
                    try {
                        // A parameter formula that fails gives null for that parameter.
                        v = calculator.evalValue(((Formula) v).getContent());
                    } catch (UtilEvalError e) {
                        v = null;
                    }
                }
                values.put(ps[i].getName(), v);
            }
            own = ParameterMapNameSpace.create(values);
            // The column's own parameters are visible only while its model is made, and are
            // removed even if making it throws.
            calculator.pushNameSpace(own);
        }
        try {
            // no data set of that name: a procedure's result named procedure_result (tsp_Table)
            dm = td != null ? td.createDataModel(calculator) : DataCoreUtils.getLiveDataModel(calculator, name);
        } finally {
            if (own != null) {
                calculator.removeNameSpace(own);
            }
        }
        if (td == null && dm == null) {
            FRLogger.getLogger().error("no data set named " + name);
        }
        if (ps.length == 0) {
            models.put(name, dm);
        } else if (dm != null) {
            // The running size keeps the keys apart, so every model with parameters is kept,
            // released at the end, and never reused.
            models.put(name + "#" + System.identityHashCode(ds) + "#" + models.size(), dm);
        }
        return dm;
    }

    private void releaseModels() {
        for (DataModel dm : models.values()) {
            // A failing release is logged, and the other models are still released.
            if (dm != null) {
                try {
                    dm.release();
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
        models.clear();
    }

    // ---- layout ----

    private static int hWidth(Inst i) {
        // Cached, so a copy's width is worked out only once.
        if (i.hSize >= 0) {
            return i.hSize;
        }
        // At least one column. Child groups are not added together: the widest group wins.
        int w = 1;
        for (Map.Entry<Node, Map<Object, List<Inst>>> e : i.hChildren.entrySet()) {
            for (List<Inst> group : e.getValue().values()) {
                w = Math.max(w, span(e.getKey().hExpand, group));
            }
        }
        i.hSize = w;
        return w;
    }

    /**
     * The columns the copies of one cell take: side by side when the cell expands across, else on
     * top of each other.
     */
    private static int span(boolean expands, List<Inst> list) {
        int s = 0;
        for (Inst c : list) {
            int one = hWidth(c);
            // Example: copies 1, 2 and 1 columns wide take 4 columns when the cell expands across,
            // else 2.
            s = expands ? s + one : Math.max(s, one);
        }
        return s;
    }

    private static void placeAcross(Inst i, int pos) {
        i.hPos = pos;
        for (Map.Entry<Node, Map<Object, List<Inst>>> e : i.hChildren.entrySet()) {
            for (List<Inst> group : e.getValue().values()) {
                // Each child group starts again at the parent's column; only the copies of a cell
                // expanding across move right, each by its width.
                int p = pos;
                for (Inst c : group) {
                    placeAcross(c, p);
                    if (e.getKey().hExpand) {
                        p += hWidth(c);
                    }
                }
            }
        }
    }

    private static boolean hasVParent(Inst i) {
        // Must match the rule instances used to file the copy into its parent's vChildren.
        return i.left != null && i.node.left.cell.getRow() <= i.node.cell.getRow();
    }

    private static boolean hasHParent(Inst i) {
        // Must match the rule instances used to file the copy into its parent's hChildren.
        return i.up != null && i.node.up.cell.getColumn() == i.node.cell.getColumn();
    }

    private static int renderWidth(Inst i) {
        // A copy that doesn't expand across, under an up parent in its column, is as wide as the
        // parent.
        return i.node.hExpand || !hasHParent(i) ? hWidth(i) : renderWidth(i.up);
    }

    // ---- vertical layout: blocks of rows ----

    private Map<Node, List<Node>> childNodes;
    private final Map<Node, Integer> blockEnds = new HashMap<Node, Integer>();

    /**
     * The cells whose parent down is the node (null: the cells without one), in sheet order.
     */
    private List<Node> children(Node parent) {
        if (childNodes == null) {
            childNodes = new HashMap<Node, List<Node>>();
            for (Node n : nodes) {
                // The same rule as hasVParent: a left parent starting below the cell is not its
                // parent down.
                Node vp = n.left != null && n.left.cell.getRow() <= n.cell.getRow() ? n.left : null;
                List<Node> list = childNodes.get(vp);
                if (list == null) {
                    list = new ArrayList<Node>();
                    childNodes.put(vp, list);
                }
                list.add(n);
            }
        }
        List<Node> list = childNodes.get(parent);
        return list == null ? new ArrayList<Node>() : list;
    }

    /**
     * The last template row of a cell's block: its own rows and those of the cells below it that
     * have it as their parent (a copy of the cell repeats all these rows).
     */
    private int blockEnd(Node n) {
        Integer end = blockEnds.get(n);
        if (end != null) {
            return end.intValue();
        }
        // The cell's own row is stored first, so a loop of children stops here instead of
        // recursing for ever.
        blockEnds.put(n, Integer.valueOf(n.cell.getRow()));
        // Example: a cell in template row 3 spanning 2 rows, with a child whose block ends in row
        // 6, has block end 6.
        int e = n.cell.getRow() + n.cell.getRowSpan() - 1;
        for (Node c : children(n)) {
            e = Math.max(e, blockEnd(c));
        }
        blockEnds.put(n, Integer.valueOf(e));
        return e;
    }

    /**
     * The copies of a cell without a parent down, by their parent across.
     */
    private static Map<Object, List<Inst>> rootGroups(Node n) {
        Map<Object, List<Inst>> groups = new LinkedHashMap<Object, List<Inst>>();
        for (Inst i : n.insts) {
            if (!hasVParent(i)) {
                Object key = i.up == null ? ROOT_KEY : i.up;
                List<Inst> list = groups.get(key);
                if (list == null) {
                    list = new ArrayList<Inst>();
                    groups.put(key, list);
                }
                list.add(i);
            }
        }
        return groups;
    }

    /**
     * Lays out the rows rs..re of a copy's block (of the whole sheet for null) from result row y,
     * row group by row group: a group is the template row of the cells that start in it, with the
     * rows of their blocks. The copies of a cell that expands down are stacked, others sit side by
     * side. Gives the rows taken.
     */
    private int layoutBlock(Inst p, Node pNode, int rs, int re, int y, List<Integer> rowMap) {
        int start = y;
        int r = rs;
        boolean first = true;
        List<Node> kids = children(pNode);
        while (r <= re) {
            List<Node> items = new ArrayList<Node>();
            int groupEnd = r;
            for (Node c : kids) {
                // Cells whose copies were never made are skipped.
                if (c.cell.getRow() == r && c.insts != null) {
                    items.add(c);
                    // A child's block is cut at re, so it never reaches past the parent's block.
                    groupEnd = Math.max(groupEnd, Math.min(blockEnd(c), re));
                }
            }
            int gh = 1;
            List<Inst> spanning = new ArrayList<Inst>();
            for (Node c : items) {
                // At the top the groups come from all copies without a parent down; under a copy,
                // from that copy's own children.
                Map<Object, List<Inst>> groups = p == null ? rootGroups(c) : p.vChildren.get(c);
                if (groups == null) {
                    continue;
                }
                for (List<Inst> g : groups.values()) {
                    int yy = y;
                    int total = 0;
                    for (Inst ci : g) {
                        // Each copy's block is laid out first, and its height decides where the
                        // next copy starts.
                        int h = layoutBlock(ci, c, c.cell.getRow(), blockEnd(c), yy, rowMap);
                        ci.vPos = yy;
                        ci.vSize = h;
                        if (c.vExpand) {
                            yy += h;
                            total += h;
                        } else {
                            // Copies that don't expand share the group's rows, so the tallest
                            // decides; only those under a copy are later made to span the whole
                            // row group.
                            total = Math.max(total, h);
                            if (p != null) {
                                spanning.add(ci);
                            }
                        }
                    }
                    gh = Math.max(gh, total);
                }
            }
            // A row group is at least as tall as its template rows. Example: one template row
            // whose cell expands down into 4 one-row copies takes 4 result rows.
            gh = Math.max(gh, groupEnd - r + 1);
            for (Inst si : spanning) {
                si.span = gh;
            }
            if (first && p != null) {
                // Only the first row group of a copy's block counts: a parent with cells of its
                // own below spans that many rows.
                p.ownGroup = gh;
            }
            while (rowMap.size() < y + gh) {
                rowMap.add(null);
            }
            for (int k = y; k < y + gh; k++) {
                // Inner blocks are laid out before this loop, so the rows they mapped are kept. A
                // group of several template rows leaves its rows to them, and layout fills any
                // gaps.
                if (rowMap.get(k) == null && groupEnd == r) {
                    rowMap.set(k, Integer.valueOf(r));
                }
            }
            y += gh;
            // The next group starts after all the rows this group's blocks took.
            r = groupEnd + 1;
            first = false;
        }
        return y - start;
    }

    /**
     * The rows a copy spans: a copy that doesn't expand, under a parent, spans its row group; a
     * cell with cells of its own below spans its first row group; others their block.
     */
    private int renderHeight(Inst i) {
        if (i.span > 0) {
            return i.span;
        }
        return children(i.node).isEmpty() ? Math.max(i.vSize, 1) : i.ownGroup;
    }

    private void layout(AbstractResECWorkSheet result) {
        int rowCount = sheet.getRowCount();
        int columnCount = sheet.getColumnCount();
        // down: blocks of rows
        List<Integer> rowList = new ArrayList<Integer>();
        // The whole sheet is laid out as one block without a parent.
        int total = layoutBlock(null, null, 0, rowCount - 1, 0, rowList);
        int[] rowMap = new int[total];
        int last = 0;
        for (int k = 0; k < total; k++) {
            // An unmapped row takes the template row of the row above it (row 0 at the start), and
            // the row height follows the mapped row.
            Integer t = k < rowList.size() ? rowList.get(k) : null;
            last = t == null ? last : t.intValue();
            rowMap[k] = last;
            result.setRowHeight(k, sheet.getRowHeight(last));
        }
        // across: each template column stacks the copies of the cells without a parent in it
        int[] colBand = new int[columnCount];
        // A copy without a parent across starts at column 0 of its band. Copies of a cell
        // expanding across go side by side, each left parent copy starting its run again at 0.
        for (Node n : nodes) {
            if (n.insts == null) {
                continue;
            }
            Map<Object, Integer> q = new HashMap<Object, Integer>();
            int bandColumns = 0;
            for (Inst i : n.insts) {
                if (!hasHParent(i)) {
                    Object key = i.left == null ? ROOT_KEY : i.left;
                    int at = q.containsKey(key) ? q.get(key).intValue() : 0;
                    placeAcross(i, n.hExpand ? at : 0);
                    if (n.hExpand) {
                        q.put(key, Integer.valueOf(at + hWidth(i)));
                    }
                    bandColumns = Math.max(bandColumns, i.hPos + hWidth(i));
                }
            }
            int c = n.cell.getColumn();
            // A template column's band is as wide as its widest cell needs.
            colBand[c] = Math.max(colBand[c], bandColumns);
        }
        int[] colStart = new int[columnCount + 1];
        for (int c = 0; c < columnCount; c++) {
            // A column with no copies keeps one result column. Example: bands 1, 3 and 1 give
            // starts 0, 1, 4 and 5 result columns in all.
            colStart[c + 1] = colStart[c] + Math.max(colBand[c], 1);
        }
        // Every result column maps back to its template column and takes that column's width.
        int[] colMap = new int[colStart[columnCount]];
        for (int c = 0; c < columnCount; c++) {
            for (int k = colStart[c]; k < colStart[c + 1]; k++) {
                colMap[k] = c;
                result.setColumnWidth(k, sheet.getColumnWidth(c));
            }
        }
        result.setRowMappingArray(rowMap);
        result.setColumnMappingArray(colMap);
        for (Node n : nodes) {
            TemplateCellElement cell = n.cell;
            for (Inst i : n.insts) {
                int c = cell.getColumn();
                int rs = renderHeight(i);
                int cs = renderWidth(i);
                // A merged template cell whose copy takes one band column is widened to the end of
                // its merged template columns, less its offset in the band.
                if (cell.getColumnSpan() > 1 && cs == 1) {
                    cs = colStart[Math.min(c + cell.getColumnSpan(), columnCount)] - colStart[c] - i.hPos;
                }
                i.resultRow = i.vPos;
                i.resultColumn = colStart[c] + i.hPos;
                // Spans are kept at one or more.
                AbstractCellElement rc = newResultCell(cell, i.resultColumn, i.resultRow, Math.max(cs, 1), Math.max(rs, 1));
                i.result = rc;
                result.addCellElement(rc, false);
            }
        }
        // box cells (write mode) know the copies of their parents
        for (Node n : nodes) {
            // Done after every result cell exists, since a parent's result cell may be made after
            // its child's.
            for (Inst i : n.insts) {
                if (i.result instanceof BoxCellElement) {
                    ((BoxCellElement) i.result).setLeftPE(i.left != null && i.left.result instanceof ParentElement ? (ParentElement) i.left.result : null);
                    ((BoxCellElement) i.result).setUpPE(i.up != null && i.up.result instanceof ParentElement ? (ParentElement) i.up.result : null);
                }
            }
        }
    }

    // ---- the template cells and their parents, for the actors ----

    /** The template sheet being calculated. */
    protected TemplateElementCase getTemplate() {
        return sheet;
    }

    /** The template cells of the sheet (after the calculation started), in the order they are read. */
    protected List<TemplateCellElement> getTemplateCells() {
        List<TemplateCellElement> out = new ArrayList<TemplateCellElement>();
        for (Node n : nodes) {
            out.add(n.cell);
        }
        return out;
    }

    /** The left (isLeft) or up parent of the template cell; null when it has none. */
    protected TemplateCellElement getParent(TemplateCellElement cell, boolean isLeft) {
        // Gives the parents as buildNodes left them, looped ones dropped; before the calculation
        // every cell gives null.
        Node n = nodeAt.get(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
        Node p = n == null ? null : isLeft ? n.left : n.up;
        return p == null ? null : p.cell;
    }

    // ---- write mode ----

    /**
     * The result cells of the copies of the template cell, in the order they were made; empty when
     * the sheet has no such cell.
     */
    public List<CellElement> getResultCells(ColumnRow templateCell) {
        List<CellElement> out = new ArrayList<CellElement>();
        Node n = nodeAt.get(templateCell);
        if (n != null && n.insts != null) {
            for (Inst i : n.insts) {
                if (i.result != null) {
                    out.add(i.result);
                }
            }
        }
        return out;
    }

    /**
     * Puts a written value into the copy at the result place and calculates the formulas of the
     * sheet again with it (the other written values stay); gives the result cells whose values
     * changed, the written one first. Empty when no copy sits there.
     */
    public List<CellElement> write(int column, int row, Object value) {
        for (Node n : nodes) {
            for (Inst i : n.insts) {
                // Only a copy whose result cell starts at that place is found; a place inside a
                // merged cell finds nothing.
                if (i.resultColumn == column && i.resultRow == row && i.result != null) {
                    i.result.setValue(value);
                    List<CellElement> changed = recalculateWritten();
                    // The written cell comes first, once, whether or not the recalculation listed
                    // it.
                    changed.remove(i.result);
                    changed.add(0, i.result);
                    return changed;
                }
            }
        }
        return new ArrayList<CellElement>();
    }

    /**
     * Takes the values written into the result cells (those that differ from what the sheet gave)
     * as the cells' values and calculates the formulas again over them; a formula cell written over
     * keeps the written value. Gives the result cells whose values changed (the written ones too).
     */
    public List<CellElement> recalculateWritten() {
        List<CellElement> changed = new ArrayList<CellElement>();
        Map<Inst, Object> before = new HashMap<Inst, Object>();
        for (Node n : nodes) {
            for (Inst i : n.insts) {
                if (i.result == null) {
                    continue;
                }
                Object cur = i.result.getValue();
                // What the sheet gave: a formula's calculated result unless it was written over,
                // else the value itself.
                Object had = i.value instanceof Formula && !i.written ? ((Formula) i.value).getResult() : i.value;
                // Formulas, sub-reports and charts are never taken as written values. Neither is
                // the copy's own value object, nor a result that still equals what the sheet gave.
                if (cur != i.value && !(cur instanceof Formula) && !(i.value instanceof SubReport)
                        && !(i.value instanceof BaseChartCollection) && !ComparatorUtils.equals(cur, had)) {
                    i.value = cur;
                    i.written = true;
                    changed.add(i.result);
                } else {
                    // The values before the recalculation, to tell which results changed.
                    before.put(i, plain(cur));
                }
            }
        }
        for (Node n : nodes) {
            // Only the copies of formula cells are reset; a copy written over keeps its written
            // value.
            if (!(n.cell.getValue() instanceof Formula)) {
                continue;
            }
            for (Inst i : n.insts) {
                if (!i.written) {
                    // The template formula is put back in place of the clone valueOf made, so it
                    // is calculated anew.
                    i.value = n.cell.getValue();
                    i.evaluated = false;
                }
            }
        }
        calculateFormulas();
        for (Map.Entry<Inst, Object> e : before.entrySet()) {
            CellElement rc = e.getKey().result;
            if (!ComparatorUtils.equals(e.getValue(), plain(rc.getValue()))) {
                changed.add(rc);
            }
        }
        return changed;
    }

    /** A copy whose row was deleted in write mode: formulas leave it out. */
    private static boolean isDeleted(Inst i) {
        return i.result instanceof WriteCellElement && ((WriteCellElement) i.result).isDel();
    }

    /**
     * Appends an empty copy of the result row under it (write mode): each copy that starts on the
     * row and spans one row gets a sibling with the same parents (a copy whose parent was copied
     * goes under the parent's copy), empty or with the template formula; the rows below move down
     * and the copies spanning the row grow. Formulas are then calculated again. Gives the new
     * cells; empty when no copy starts on the row.
     */
    public List<CellElement> appendRow(AbstractResECWorkSheet result, int row) {
        List<CellElement> made = new ArrayList<CellElement>();
        List<Inst> sources = new ArrayList<Inst>();
        List<Inst> all = new ArrayList<Inst>();
        for (Node n : nodes) {
            for (Inst i : n.insts) {
                all.add(i);
                // Only copies one row high start the new row; merged copies grow instead.
                if (i.result != null && i.resultRow == row && i.result.getRowSpan() == 1) {
                    sources.add(i);
                }
            }
        }
        if (sources.isEmpty()) {
            return made;
        }
        int at = row + 1;
        Set<Inst> parents = new HashSet<Inst>();
        for (Inst s : sources) {
            Inst p = s;
            // Parents down of the sources that aren't sources themselves, so they can grow when
            // their span ends just at the new row.
            while (hasVParent(p)) {
                p = p.left;
                if (!sources.contains(p)) {
                    parents.add(p);
                }
            }
        }
        List<CellElement> growing = new ArrayList<CellElement>();
        for (Inst i : all) {
            if (i.result == null) {
                continue;
            }
            // Copies below the new row move down, and copies covering it grow by one row. Example:
            // a copy at row 2 spanning 3 rows, with a new row at 4, grows to 4 rows.
            if (i.resultRow >= at) {
                i.resultRow++;
            } else if (i.resultRow + i.result.getRowSpan() > at
                    || (i.resultRow + i.result.getRowSpan() == at && parents.contains(i))) {
                growing.add(i.result);
            }
        }
        result.insertRow(at);
        result.setRowHeight(at, result.getRowHeight(row));
        for (CellElement ce : growing) {
            // Removed and added again so the sheet holds it with its new span.
            result.removeCellElement(ce.getColumn(), ce.getRow());
            ce.setRowSpan(ce.getRowSpan() + 1);
            result.addCellElement(ce, true);
        }
        int[] map = result.getRowMappingArray();
        // The new row maps to the same template row as the row it copies. Example: [0,1,1,2] with
        // row 2 gives [0,1,1,1,2].
        if (map != null && row < map.length) {
            int[] longer = new int[map.length + 1];
            System.arraycopy(map, 0, longer, 0, at);
            longer[at] = map[row];
            System.arraycopy(map, at, longer, at + 1, map.length - at);
            result.setRowMappingArray(longer);
        }
        Map<Inst, Inst> copies = new HashMap<Inst, Inst>();
        for (Inst s : sources) {
            Inst c = new Inst();
            c.node = s.node;
            c.left = s.left;
            c.up = s.up;
            c.ctx = s.ctx;
            Object tv = s.node.cell.getValue();
            // A copy of a formula cell gets the template formula. Any other copy starts empty and
            // counts as written, so recalculation keeps it empty.
            c.value = tv instanceof Formula ? tv : null;
            c.written = !(tv instanceof Formula);
            c.resultRow = at;
            c.resultColumn = s.resultColumn;
            c.result = newResultCell(s.node.cell, c.resultColumn, at, s.result.getColumnSpan(), 1);
            c.result.setValue(c.value);
            result.addCellElement(c.result, true);
            List<Inst> insts = s.node.insts;
            // Put right after its source, so the copies of the cell stay in sheet order.
            insts.add(insts.indexOf(s) + 1, c);
            copies.put(s, c);
            made.add(c.result);
        }
        for (Inst c : copies.values()) {
            // A copy whose parent was copied too goes under the parent's copy.
            if (copies.containsKey(c.left)) {
                c.left = copies.get(c.left);
            }
            if (copies.containsKey(c.up)) {
                c.up = copies.get(c.up);
            }
            if (c.result instanceof BoxCellElement) {
                ((BoxCellElement) c.result).setLeftPE(c.left != null && c.left.result instanceof ParentElement ? (ParentElement) c.left.result : null);
                ((BoxCellElement) c.result).setUpPE(c.up != null && c.up.result instanceof ParentElement ? (ParentElement) c.up.result : null);
            }
        }
        recalculateWritten();
        return made;
    }

    private static Object plain(Object v) {
        return v instanceof Formula ? ((Formula) v).getResult() : v;
    }

    // ---- formulas ----

    private void calculateFormulas() {
        for (Node n : nodes) {
            // The present of the template cell, applied to every copy.
            Present present = n.cell instanceof DefaultTemplateCellElement ? ((DefaultTemplateCellElement) n.cell).getPresent() : null;
            for (Inst i : n.insts) {
                Object v = valueOf(i);
                if (v instanceof SubReport) {
                    // a sub-report cell holds the calculated book of its template
                    v = ((SubReport) v).execute(parameters);
                }
                if (v instanceof BaseChartCollection) {
                    // a chart cell holds a painter of its charts over the data its formulas name
                    v = chartPainter((BaseChartCollection) v, i);
                }
                if (i.value instanceof Formula && keepsFormula((Formula) i.value)) {
                    // the result keeps the formula (as the copy's cells name it) beside its value
                    ResultFormula rf = new ResultFormula((Formula) i.value);
                    Inst before = current;
                    current = i;
                    // The cell name tool is set only for this formula when none was there, and
                    // removed afterwards.
                    Object tool = calculator.getAttribute(ExTool.TAG);
                    if (tool == null) {
                        calculator.setAttribute(ExTool.TAG, new CellExTool());
                    }
                    try {
                        // The formula's cell names are rewritten to the result places of the
                        // copies that belong to this copy.
                        rf.setTransferContent(calculator.exStatement(ColumnRow.valueOf(i.resultColumn, i.resultRow),
                                ((Formula) i.value).getContent()));
                    } finally {
                        current = before;
                        if (tool == null) {
                            calculator.removeAttribute(ExTool.TAG);
                        }
                    }
                    rf.setResult(v);
                    i.result.setValue(rf);
                } else {
                    i.result.setValue(v);
                }
                if (present != null && i.result instanceof DynamicAttrElem) {
                    ((DynamicAttrElem) i.result).setPresent(present);
                }
                if (present != null && i.result instanceof DefaultPageCellElement) {
                    // The shown value is worked out with this copy as current, so names in the
                    // present resolve under its parents.
                    Inst old = current;
                    current = i;
                    try {
                        ((DefaultPageCellElement) i.result).setPresent(present);
                        ((DefaultPageCellElement) i.result).setShowValue(present.present(v, calculator));
                    } finally {
                        current = old;
                    }
                }
            }
        }
    }

    /**
     * The painter of the chart cell's copy, its formulas worked out where the copy sits, at the cell's size.
     */
    private BaseChartPainter chartPainter(BaseChartCollection cc, Inst i) {
        TemplateCellElement cell = i.node.cell;
        int w = 0;
        int h = 0;
        for (int c = 0; c < cell.getColumnSpan(); c++) {
            // The painter takes the template cell's size, summed over its spanned columns and
            // rows, not the size of the copy's span.
            w += sheet.getColumnWidth(cell.getColumn() + c).toPixI(96);
        }
        for (int r = 0; r < cell.getRowSpan(); r++) {
            h += sheet.getRowHeight(cell.getRow() + r).toPixI(96);
        }
        Inst old = current;
        current = i;
        // The copy's result place is the ColumnRow attribute while the chart's formulas are worked
        // out.
        calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(i.resultColumn, i.resultRow));
        try {
            return cc.createChartPainterJustTableDataAndDealFormual(calculator, Math.max(1, w), Math.max(1, h));
        } finally {
            current = old;
            calculator.removeAttribute(ColumnRow.class);
        }
    }

    /**
     * Whether a copy of the formula cell keeps the formula beside its value (a ResultFormula).
     */
    protected boolean keepsFormula(Formula formula) {
        return formula.isReserveInResult();
    }

    /**
     * The value of a copy: a formula calculated where the copy sits.
     */
    private Object valueOf(Inst i) {
        if (!(i.value instanceof Formula)) {
            return i.value;
        }
        if (i.evaluated) {
            // Calculated already: the stored result, or null for a copy without a result cell.
            return i.result == null ? null : ((Formula) i.value).getResult();
        }
        if (i.evaluating) {
            // A formula that reaches itself, directly or through other cells, reads null here.
            return null;
        }
        i.evaluating = true;
        Inst old = current;
        // The ColumnRow attribute is put back as it was, so a formula calculated inside another
        // leaves the outer one's place.
        Object oldCr = calculator.getAttribute(ColumnRow.class);
        current = i;
        calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(i.resultColumn, i.resultRow));
        Object v;
        try {
            v = calculator.evalValue(((Formula) i.value).getContent());
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error("error in formula " + i.value + " of "
                    + ColumnRow.valueOf(i.node.cell.getColumn(), i.node.cell.getRow()) + ": " + e.getMessage());
            // A failing formula is logged and gives null, and the other cells are still
            // calculated.
            v = null;
        } finally {
            current = old;
            if (oldCr == null) {
                calculator.removeAttribute(ColumnRow.class);
            } else {
                calculator.setAttribute(ColumnRow.class, oldCr);
            }
        }
        // each copy keeps its own formula object with its own result
        try {
            i.value = ((Formula) i.value).clone();
        } catch (CloneNotSupportedException e) {
            // the formula's result is kept in the shared object then
        }
        ((Formula) i.value).setResult(v);
        i.evaluating = false;
        i.evaluated = true;
        return v;
    }

    private static Set<Inst> ancestors(Inst i) {
        Set<Inst> set = new HashSet<Inst>();
        collect(i.left, set);
        collect(i.up, set);
        return set;
    }

    private static void collect(Inst i, Set<Inst> set) {
        if (i == null || !set.add(i)) {
            return;
        }
        collect(i.left, set);
        collect(i.up, set);
    }

    private static boolean isAncestorNode(Node a, Node of, Set<Node> seen) {
        if (of == null || !seen.add(of)) {
            return false;
        }
        // True when a is a parent of the node "of" on either axis, directly or further up.
        return of.left == a || of.up == a || isAncestorNode(a, of.left, seen) || isAncestorNode(a, of.up, seen);
    }

    /**
     * The copies of a template cell that belong to the same parents as the copy being calculated.
     */
    private List<Inst> related(Node target, Inst from) {
        List<Inst> out = new ArrayList<Inst>();
        if (target.insts == null) {
            return out;
        }
        // With no copy being calculated there are no ancestors, so every copy of the cell is
        // related.
        Set<Inst> anc = from == null ? new HashSet<Inst>() : ancestors(from);
        for (Inst a : anc) {
            // When the named cell is an ancestor of this copy, only that one copy counts: a
            // parent's name means the parent's value.
            if (a.node == target) {
                out.add(a);
                return out;
            }
        }
        List<Inst> shared = new ArrayList<Inst>();
        // The ancestors that are also template ancestors of the named cell; its related copies are
        // those under all of them.
        for (Inst a : anc) {
            if (isAncestorNode(a.node, target, new HashSet<Node>())) {
                shared.add(a);
            }
        }
        for (Inst c : target.insts) {
            // The copy itself and copies whose rows were deleted are left out.
            if (c == from || isDeleted(c)) {
                continue;
            }
            Set<Inst> ca = ancestors(c);
            if (ca.containsAll(shared)) {
                out.add(c);
            }
        }
        return out;
    }

    private Object cellValue(ColumnRow cr) {
        Node n = nodeAt.get(cr);
        if (n == null) {
            return null;
        }
        List<Inst> list = related(n, current);
        // One related copy gives its value; none or several give a list, which is empty for none.
        if (list.size() == 1) {
            return valueOf(list.get(0));
        }
        List<Object> values = new ArrayList<Object>();
        for (Inst i : list) {
            values.add(valueOf(i));
        }
        return values;
    }

    /**
     * Names a template cell of a formula by the places of its copies that belong to the copy being
     * calculated: one place ("C3"), a run down or across ("C2:C4"), or the places one by one.
     */
    private class CellExTool implements ExTool {
        private boolean createRelation;

        public void setCreateRelation(boolean b) {
            createRelation = b;
        }

        public String ex(CalculatorProvider cp, ColumnRowRange crr) {
            // Only single cell names are rewritten; a range gives null.
            if (crr.getTo() != null) {
                return null;
            }
            Node n = nodeAt.get(crr.getFrom().getTargetColumnRow());
            if (n == null) {
                return null;
            }
            List<Inst> list = related(n, current);
            if (list.isEmpty()) {
                return null;
            }
            Inst first = list.get(0);
            Inst last = list.get(list.size() - 1);
            boolean down = true;
            boolean across = true;
            for (int k = 1; k < list.size(); k++) {
                // A run down needs one column and rising rows; a run across needs one row and
                // rising columns. Example: C2, C3, C4 give C2:C4, while C2, D5 give C2,D5.
                down &= list.get(k).resultColumn == first.resultColumn && list.get(k).resultRow > list.get(k - 1).resultRow;
                across &= list.get(k).resultRow == first.resultRow && list.get(k).resultColumn > list.get(k - 1).resultColumn;
            }
            String from = ColumnRow.valueOf(first.resultColumn, first.resultRow).toString();
            if (list.size() == 1) {
                return from;
            }
            if (down || across) {
                return from + ":" + ColumnRow.valueOf(last.resultColumn, last.resultRow);
            }
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < list.size(); k++) {
                sb.append(k > 0 ? "," : "").append(ColumnRow.valueOf(list.get(k).resultColumn, list.get(k).resultRow));
            }
            return sb.toString();
        }

        public String exSIL(CalculatorProvider cp, String reportName, ColumnRowRange crr) {
            return null;
        }

        public List exBoxes(ColumnRowRange crr) {
            List out = new ArrayList();
            Node n = nodeAt.get(crr.getFrom().getTargetColumnRow());
            if (n != null) {
                for (Inst i : related(n, current)) {
                    out.add(i.result);
                }
            }
            return out;
        }
    }

    /**
     * Cell names as their values for the copy being calculated.
     */
    private class CellNameSpace implements NameSpace {
        public Object getVariable(Object var, CalculatorProvider cal) {
            if (!(var instanceof ColumnRowRange)) {
                return null;
            }
            ColumnRowRange range = (ColumnRowRange) var;
            ColumnRow from = range.getFrom().getTargetColumnRow();
            if (range.getTo() == null) {
                return cellValue(from);
            }
            ColumnRow to = range.getTo().getTargetColumnRow();
            List<Object> values = new ArrayList<Object>();
            // Every template place in the block is read against the current copy. Empty values are
            // left out, and a cell with none or several related copies adds its list as one item.
            for (int r = Math.min(from.getRow(), to.getRow()); r <= Math.max(from.getRow(), to.getRow()); r++) {
                for (int c = Math.min(from.getColumn(), to.getColumn()); c <= Math.max(from.getColumn(), to.getColumn()); c++) {
                    Object v = cellValue(ColumnRow.valueOf(c, r));
                    if (v != null) {
                        values.add(v);
                    }
                }
            }
            return values;
        }
    }

    // ---- highlights, floats, settings ----

    private void applyHighlights(AbstractResECWorkSheet result) {
        // The result sheet is visible to highlight formulas only while they run
        // (SimpleCellValueNameSpace reads these attributes).
        calculator.setAttribute(ElementCase.class, result);
        calculator.setAttribute(Report.class, result);
        for (Node n : nodes) {
            HighlightGroup hg = n.cell.getHighlightGroup();
            if (hg == null || hg.size() == 0) {
                continue;
            }
            for (Inst i : n.insts) {
                Inst old = current;
                current = i;
                try {
                    DefaultPageCellElement rc = i.result instanceof DefaultPageCellElement ? (DefaultPageCellElement) i.result : null;
                    // The present before the highlight, to tell whether the highlight changed it.
                    Present before = rc == null ? null : rc.getPresent();
                    hg.execute(i.result, calculator);
                    if (rc != null && rc.getPresent() != null && rc.getPresent() != before) {
                        // a highlight gave the cell another way to show its value
                        rc.setShowValue(rc.getPresent().present(rc.getValue(), calculator));
                    }
                } finally {
                    current = old;
                }
            }
        }
        calculator.removeAttribute(ElementCase.class);
        calculator.removeAttribute(Report.class);
    }

    private void copyFloats(AbstractResECWorkSheet result) {
        Iterator it = sheet.floatIterator();
        while (it.hasNext()) {
            try {
                // A float's formula is calculated once over the whole sheet; one that fails gets a
                // null result.
                FloatElement fe = (FloatElement) ((FloatElement) it.next()).clone();
                if (fe.getValue() instanceof Formula) {
                    Formula f = (Formula) fe.getValue();
                    try {
                        f.setResult(calculator.evalValue(f.getContent()));
                    } catch (UtilEvalError e) {
                        f.setResult(null);
                    }
                }
                result.addFloatElement(fe);
            } catch (CloneNotSupportedException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private void copySettings(AbstractResECWorkSheet result) {
        // Only a TemplateReport carries settings, page attributes, headers and footers.
        if (!(sheet instanceof TemplateReport)) {
            return;
        }
        TemplateReport tr = (TemplateReport) sheet;
        try {
            // a template without settings of its own gives the default ones
            ReportSettingsProvider rs = ReportUtils.getReportSettings(tr);
            result.setReportSettings(rs instanceof XMLable ? (ReportSettingsProvider) ((XMLable) rs).clone() : rs);
            ReportPageAttrProvider pa = tr.getReportPageAttr();
            result.setReportPageAttr(pa instanceof XMLable ? (ReportPageAttrProvider) ((XMLable) pa).clone() : pa);
            int[] kinds = {ReportHF.DEFAULT_PAGE, ReportHF.FIRST_PAGE, ReportHF.LAST_PAGE, ReportHF.ODD_PAGE, ReportHF.EVEN_PAGE};
            for (int k = 0; k < kinds.length; k++) {
                ReportHFProvider h = tr.getHeader(kinds[k]);
                // The same rule as PolyWorkSheetExecuter: the default page's header always, other
                // kinds only when they are a different object.
                if (h instanceof ReportHF && (kinds[k] == ReportHF.DEFAULT_PAGE || h != tr.getHeader(ReportHF.DEFAULT_PAGE))) {
                    result.setHeader(kinds[k], (ReportHF) ((ReportHF) h).clone());
                }
                ReportHFProvider f = tr.getFooter(kinds[k]);
                if (f instanceof ReportHF && (kinds[k] == ReportHF.DEFAULT_PAGE || f != tr.getFooter(ReportHF.DEFAULT_PAGE))) {
                    result.setFooter(kinds[k], (ReportHF) ((ReportHF) f).clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // A failing clone is only logged; anything copied before it stays.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }
}

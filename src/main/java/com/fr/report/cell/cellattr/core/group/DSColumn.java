/*
 * Describes one data-set column bound to a report cell and turns the rows of a DataModel into an
 * array of Group objects. The batch path runs in a fixed order: rows are filtered by the condition
 * (through an index lookup when the model is an IndexDataModel and the condition allows it),
 * grouped by the RecordGrouper, sorted by group value or a sort formula, cut down by the
 * SelectCount rule, and then each group's value may be replaced by a result formula. DataIterator
 * is a lazy form that applies the selection rule, the condition on group values and the result
 * formula while walking the grouper's iterator. The same settings are read from and written to
 * XML, cloned, compared in equals and rendered as text for painting, and every formula step pushes
 * a temporary name space onto the shared Calculator and removes it again.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.AbstractPainter;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;
import com.fr.general.data.index.IndexException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class represents a single column in data set
 * <p/>
 */
public class DSColumn extends AbstractPainter {
    /**
     * Data set name; toString prints it before the dot, and readAttributes may set it from
     * "dbName" or from the part before the dot of "dsName".
     */
    private String dsName;
    private TableDataColumn column;
    /**
     * When true, toString adds "(R)" after the dot and writeXML writes reselect="true" on the
     * Complex tag.
     */
    private boolean reselect = false;
    /**
     * Filters rows in the batch path and group values in DataIterator; null means no filtering.
     */
    private Condition condition;
    /**
     * Left null until getGrouper creates a FunctionGrouper on first use, so writeXML writes no RG
     * tag for a column whose grouper was never set or asked for.
     */
    private RecordGrouper grouper;
    /**
     * May be null; getParameters returns an empty array instead, while clone, equals and writeXML
     * use the raw field.
     */
    private Parameter[] parameters;
    /**
     * 0 means no sorting; 1 keeps the comparator's result and any other nonzero value negates it,
     * giving the reverse order.
     */
    private int order = 0;
    /**
     * Formula evaluated per group to get its sort key; null means the group value itself is the
     * key.
     */
    private String sortFormula = null;
    /**
     * Optional comparator for sort keys; when null, ComparatorUtils.compare is used.
     */
    private Comparator sortComparator = null;
    /**
     * Selection rule applied after sorting; null keeps every group.
     */
    private SelectCount selectCount = null;
    /**
     * Result formula whose value replaces each group's value; null, blank or "$$$" leaves values
     * alone.
     */
    private String result = null;

    public String getDSName() {
        return dsName;
    }

    public void setDSName(String dsName) {
        this.dsName = dsName;
    }

    public Parameter[] getParameters() {
        return parameters == null ? new Parameter[0] : parameters;
    }

    public void setParameters(Parameter[] params) {
        this.parameters = params;
    }

    public String getColumnName() {
        return TableDataColumn.getColumnName(column);
    }

    public void setColumnName(String columnName) {
        column = TableDataColumn.createColumn(columnName);
    }

    public TableDataColumn getColumn() {
        return column;
    }

    public void setColumn(TableDataColumn column) {
        this.column = column;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public RecordGrouper getGrouper() {
        if (grouper == null) {
            grouper = new FunctionGrouper();
        }

        return grouper;
    }

    public void setGrouper(RecordGrouper grouper) {
        this.grouper = grouper;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSortFormula() {
        return this.sortFormula;
    }

    public void setSortFormula(String formula) {
        this.sortFormula = formula;
    }

    public boolean isReselect() {
        return this.reselect;
    }


    public void setReselect(boolean reselect) {
        this.reselect = reselect;
    }

    /**
     * 获得选择项的个数
     *
     * @return 选择项
     */
    public SelectCount getSelectCount() {
        return this.selectCount;
    }

    /**
     * 设置选择项个数
     *
     * @param count 选择项个数
     */
    public void setSelectCount(SelectCount count) {
        this.selectCount = count;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Iterator dataIterator(DataModel dm, int row, int[] range,
                                 Calculator calculator) {
        // Wraps the grouper's lazy group iterator; no row filtering by condition or sorting is
        // done on this path.
        return new DataIterator(getGrouper().groupIterator(dm, row, range,
                calculator), dm, calculator);
    }

    /**
     * 筛选数据，分组等
     *
     * @param dm         数据表
     * @param row        基准列
     * @param range      行参数
     * @param calculator 计算器
     * @return 处理得到最终的数据（是一个过滤后的，可能排过序分了组的数据）
     */
    public Group[] dealwith_condition_group_sort_select_result(DataModel dm, int row, int[] range,
                                                               Calculator calculator) {
        // Order matters: rows are filtered before grouping so groups only hold matching rows, and
        // selection runs after sorting so "first N" picks the first N of the sorted order.
        range = getFilterRows(dm, row, range, calculator);
        Group[] gs = getGrouper().group(dm, row, range, calculator);

        gs = dealwith_sort(gs, dm, calculator);
        gs = dealwith_select(gs, calculator);
        gs = dealwith_result(gs, dm, calculator);

        return gs;
    }

    /**
     * 根据条件行过滤，如果有索引，就要先利用索引，获得一批有用行。
     */
    private int[] getFilterRows(DataModel dm, int row, int[] range, Calculator calculator) {
        // Set only when the index path returns without an IllegalArgumentException; otherwise the
        // plain condition scan runs.
        boolean success_by_index = false;
        // 索引过滤数字
        if (dm instanceof IndexDataModel) {
            try {
                range = getFilterRowsByIndex((IndexDataModel) dm, row, range, calculator);
                success_by_index = true;
            } catch (IllegalArgumentException ex) {
                success_by_index = false;
            }
        }
        
        if (!success_by_index) {
            // Without a condition the range is passed through unchanged.
            range = getCondition() == null ? range : getCondition().evalTableData(dm, range, row, calculator);
        }

        return range;
    }
    
    private int[] getFilterRowsByIndex(IndexDataModel indexDataModel, int row, int[] range,
            Calculator calculator) {
        //如果条件为空, 就不用利用 索引了。
        if (getCondition() == null) {
            // No condition means nothing to look up, so the caller's range is kept as is.
            return range;
        }

        // 尝试根据筛选表达式的左右边表达式类型，利用索引获取范围行。
        int[] simpeRow = null;
        try {
            simpeRow = getRowsByIndex(indexDataModel, range, calculator);
        } catch (TableDataException e) {
            FRLogger.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // A null or empty index result does not mean "no rows match"; it falls back to the linear
        // condition scan, so an index miss and a genuine empty match both end in a full
        // evaluation.
        if (simpeRow == null || simpeRow.length <= 0) {
            /**
             * 使用Condition的默认方式筛选行。弊端是不能利用索引，是一种线性的扫描算法。
             * filter表达式解析的值如果不是一个值, 而是一个结构.
             * 在这里就会有问题.
             */
            return getCondition().evalTableData(indexDataModel, range, row, calculator);
        } else {
            return simpeRow;
        }
    }

    // 对现有的筛选行范围，尝试进行一次简单的索引计算，如果成功（走完所有的中间过程）则返回一个新的范围。
    // 如果遇到任何问题，无法忍受，则报错，那么就放弃这次利用索引优化的尝试。
    private int[] getRowsByIndex(IndexDataModel indexDataModel, int[] range, Calculator calculator) throws TableDataException {
        int[] simpeRow = null;
        // The index is only tried when the current range covers every row of the model, since the
        // index lookup returns rows from the whole model and would ignore a narrower range.
        if (getCondition() instanceof CommonCondition && range.length == indexDataModel.getRowCount()) {
            // Only a CommonCondition whose compare op code is 0 is resolved through the index; any
            // other op returns null and falls back to the scan.
            if (((CommonCondition) getCondition()).getCompare().getOp() == 0) {
                // The right-hand side is evaluated once with the calculator and used as the lookup
                // key.
                Object x = ((CommonCondition) getCondition()).resolveRightValueOfCompare(calculator).getValue();
                int columnIdxByCondition = ((CommonCondition) getCondition()).findColumIndexInDataModel(indexDataModel);
                // A negative index means the condition's column was not found in this model, so no
                // lookup is done.
                if (columnIdxByCondition >= 0) {
                    try {
                        simpeRow = indexDataModel.getAllRowByKey(x, columnIdxByCondition);
                    } catch (IndexException e) {
                        // 无视，继续走下去
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }

        // Null when any precondition fails or the index lookup threw; the caller treats null as
        // "use the scan".
        return simpeRow;
    }
    
    /*
     * 下面四个函数完成处理条件、分组、排序、选择、数据组合及返回值。
     */

    private Group[] dealwith_sort(Group[] groups, DataModel dm, Calculator calculator) {
        // The groups array is reordered in place and returned; with order 0 it is returned
        // untouched.
        if (order == 0) {
            // 不排序
            return groups;
        }
        GroupComparable[] gcs = new GroupComparable[groups.length];
        for (int i = 0; i < gcs.length; i++) {
            Group group = groups[i];
            Object comparable = null;
            if (this.sortFormula == null) {
                comparable = group.getValue();
            } else {
                // 让排序公式可以访问分组内的行
                RowsDataModel rows = new RowsDataModel(dm, group.getArray());
                calculator.setAttribute(RowsDataModel.class, rows);
                
                SingleRowNameSpace s = new SingleRowNameSpace(dm, group.getArray() == null || group.getArray().length <= 0 ? -1 : group.getArray()[0], group.getValue());
                calculator.pushNameSpace(s);

                // The leading '=' is stripped from the field itself, so after the first sort the
                // stored formula no longer starts with '=' and writeXML writes the stripped form.
                if (this.sortFormula.length() > 0 && this.sortFormula.charAt(0) == '=') {
                    this.sortFormula = this.sortFormula.substring(1);
                }

                try {
                    // On an evaluation error the key stays null and the group is still sorted, by
                    // whatever the comparator does with null.
                    comparable = calculator.evalValue(this.sortFormula);
                } catch (UtilEvalError exc) {
                    String log = "error happens at DSColumn.sort\n"
                            + "formula expression is " + this.sortFormula
                            + "\nerror message is " + exc.getMessage();
                    FRContext.getLogger().error(log, exc);
                }

                // Removed in reverse order of setup so the calculator is left as it was for the
                // next group and for later steps.
                calculator.removeNameSpace(s);
                //清理一下现场
                calculator.removeAttribute(RowsDataModel.class);
            }

            gcs[i] = new GroupComparable(group, comparable);
        }

        // Example: keys 3, 1, 2 with order 1 come out in the order given by the comparator; with
        // order 2 each comparison is negated, so the same keys come out in the opposite order.
        Arrays.sort(gcs, new GroupComparableComparator(this.sortComparator, this.order));
        for (int i = 0; i < gcs.length; i++) {
            // Copies the sorted groups back into the caller's array, which is why the same array
            // is returned.
            groups[i] = gcs[i].group;
        }

        return groups;
    }


    private Group[] dealwith_select(Group[] groups, Calculator calculator) {
        if (this.selectCount == null) {
            return groups;
        }

        Group[] newgroups;
        // Stays -1 when there is no count formula or it fails to evaluate, and types 1 and 2 then
        // keep every group.
        int count = -1; // 应该选择的行的数量,-1表示未设置

        String formulaCount = selectCount.getFormulaCount();  // 选出的数量
        if (StringUtils.isNotBlank(formulaCount)) {
            try {
                count = Integer.parseInt(calculator.evalValue(formulaCount).toString());
            } catch (UtilEvalError exc) {
                String log = "error happens at calculating DSColumn, SelectCount's formula\n"
                        + "formula expression is " + formulaCount
                        + "\nerror message is " + exc.getMessage();
                FRContext.getLogger().error(log, exc);
            }
        }
        switch (this.selectCount.getType()) {
            case 1:
                // Type 1 keeps the first count groups, clamped to the array length; e.g. 5 groups
                // and count 2 keep groups 0 and 1.
                count = (count < 0) ? groups.length : Math.min(count, groups.length);
                newgroups = new Group[count];
                System.arraycopy(groups, 0, newgroups, 0, count);
                break;
            case 2:
                // 根据selectcount前端设置的参数进行筛选处理
                count = (count < 0) ? groups.length : Math.min(count, groups.length);
                newgroups = new Group[count];
                System.arraycopy(groups, groups.length - count, newgroups, 0, count);
                break;
            case 3:
                // Type 3 keeps even indexes; 5 groups give 5/2 + 5%2 = 3 entries, taken from
                // indexes 0, 2 and 4.
                count = groups.length / 2 + groups.length % 2;
                newgroups = new Group[count];
                for (int ii = 0; ii < count; ii++) {
                    newgroups[ii] = groups[ii * 2];
                }
                break;
            case 4:
                // Type 4 keeps odd indexes; 5 groups give 5/2 = 2 entries, from indexes 1 and 3.
                count = groups.length / 2;
                newgroups = new Group[count];
                for (int ii = 0; ii < count; ii++) {
                    newgroups[ii] = groups[ii * 2 + 1];
                }
                break;
            default:
                // Any other type selects by the comma-separated 1-based serial list.
                newgroups = dealWithSelectType_Default(this.selectCount.getSerial(), groups, calculator);
        }


        return newgroups;


    }

    /**
     * 根据序列过滤groups
     *
     * @param serials    序列字符串
     * @param groups     分组结果
     * @param calculator 计算器
     * @return 过滤后的分组
     */
    private Group[] dealWithSelectType_Default(String serials, Group[] groups, Calculator calculator) {
        // 获取序列字符串
        int start = serials.length() > 0 && serials.charAt(0) == '=' ? 1 : 0;
        // A serial starting with '=' is a formula; it is evaluated with __count__ bound to the
        // number of groups, and its string value becomes the list.
        if (StringUtils.isNotBlank(serials) && start != 0) {
            try {
                Map m = new HashMap();
                m.put("__count__", new Integer(groups.length)); // 应选择的数量
                ParameterMapNameSpace pms = ParameterMapNameSpace.create(m);
                calculator.pushNameSpace(pms);
                serials = calculator.evalValue(serials.substring(1)).toString();
                calculator.removeNameSpace(pms);
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        // Numbers are 1-based positions; e.g. "2,5,9" over 6 groups keeps groups at indexes 1 and
        // 4 and drops 9 as out of range, and duplicates keep a group twice.
        int[] selectindexes = IntList.toIntArrayDecimal(serials, ',');
        Group[] newgroups;
        if (selectindexes != null && selectindexes.length > 0) {
            List list = new ArrayList();
            for (int ii = 0; ii < selectindexes.length; ii++) {
                int index = selectindexes[ii] - 1;
                if (index < groups.length && index >= 0) {
                    list.add(groups[index]);
                }
            }
            newgroups = new Group[list.size()];
            list.toArray(newgroups);
        } else {
            // When the list parses to nothing, every group is kept rather than none.
            newgroups = groups;
        }

        return newgroups;
    }

    /**
     * 对分组结果只保留一列设置的结果列进行处理
     *
     * @param groups             分组结果
     * @param currentDataModel   数据源
     * @param currentCalculator  计算器
     * @return  分组结果
     */
    private Group[] dealwith_result(Group[] groups, DataModel currentDataModel, Calculator currentCalculator) {
        // 单列分组的结果选择
        if (this.shouldCCGroupByResult()) {
            for (int ii = 0; ii < groups.length; ii++) {
                ccGroupByResult(groups[ii], currentDataModel, currentCalculator);
            }
        }

        return groups;
    }

    /**
     * @return  应该是分组结果的时候为 true
     */
    private boolean shouldCCGroupByResult() {
        if (this.result == null) {
            return false; // 如果为空的话，其实也就不该执行了。
        }

        // Only the check strips a leading '='; ccGroupByResult evaluates the result text as
        // stored.
        String formula = (this.result.length() > 0 && this.result.charAt(0) == '=') ?
                (this.result.substring(1)) : (this.result);

        // "$$$" and blank formulas mean "keep the group value" and skip evaluation.
        return (!ComparatorUtils.equals("$$$", formula) && !StringUtils.isBlank(formula));
    }

    /**
     * @param group        分组
     * @param models        数据源
     * @param calculator  计算器
     */
    private void ccGroupByResult(Group group, DataModel models, Calculator calculator) {
        SingleRowNameSpace sns = null;
        // A name space for the group's first row is pushed only when the group has rows and a
        // model is given; otherwise the formula runs against whatever the calculator already
        // holds.
        if (group.getArray() != null && group.getArray().length > 0 && models != null) {
            sns = new SingleRowNameSpace(models, group.getArray()[0], group.getValue());
            calculator.pushNameSpace(sns);
        }

        try {
            // On an evaluation error the group keeps its previous value and the error is logged.
            group.setValue(calculator.evalValue(this.result));
        } catch (UtilEvalError exc) {
            String log = "error happens at calculate formula\n"
                    + "formula expression is " + this.result
                    + "\nerror message is " + exc.getMessage();
            FRContext.getLogger().error(log, exc);
        }

        // Removes only a name space this method pushed, leaving the calculator as it found it.
        if (sns != null) {
            calculator.removeNameSpace(sns);
        }
    }

    /**
     * 单元格页面显示
     *
     * @param g     画笔
     * @param x     x轴 单位是像素
     * @param y     y轴 单位是像素
     * @param width 宽度 单位是pixel
     * @param style 样式
     */
    public void paint(Graphics g, int x, int y, int width, Style style) {
        // Paints the text from toString, so the cell shows the column's expression form.
        Style.paintCellStyleString((Graphics2D) g, x, y, this.toString(), style, width);
    }

    /**
     * Builds the display text: data set name, a dot, "(R)" when reselect is set, then the column
     * wrapped by a marker for the grouper type; e.g. a FunctionGrouper in divide mode 1 gives
     * ds1.S(...), and an IndexGrouper gives the bare column.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        //there must be no parentheses after DS which is used to explain 'dsname'
        buffer.append(dsName).append('.');
        if (reselect) {
            buffer.append("(R)");
        }
        //Function s(column) => single
        // EL: ds1.sf(column) => 按 CurrenRow 横向分组并汇总 column (相同的值),但是不聚合, 就是具体数值本身 使用;
        if (this.grouper instanceof FunctionGrouper
                && ((FunctionGrouper) this.grouper).getDivideMode() == 1) {
            buffer.append("S(");
            buffer.append(column);
            buffer.append(')');
            //MonoGrouper (a new Grouper) =>
            //EL: ds1.s(column) => 横向分组列, 即把此列的值 作为列头 来使用;
        } else if (this.grouper instanceof MonoGrouper) {
            buffer.append("S(");
            buffer.append(column);
            buffer.append(')');
            //SummaryGrouper (sum, avg, row(), col(), ....) =>
            //EL: ds1.SUM(column) => 即把column列, 聚合后值做交叉点的值
            //或是 ds1.ROW(column) 即把column列, 最终行值 作为 数据展现
        } else if (this.grouper instanceof SummaryGrouper) {
            buffer.append(DataCoreUtils.getFunctionDisplayName(((SummaryGrouper) this.grouper).getFunction())).append('(');
            buffer.append(column);
            buffer.append(')');

        } else if (this.grouper instanceof IndexGrouper) {
            buffer.append(column);
        } else {
            //EL: ds1.G(column) => 不分组, order by column;
            buffer.append('G').append('(');
            buffer.append(column);
            buffer.append(')');
        }

        return buffer.toString();
    }

    /**
     * Column, condition, grouper, select count and each parameter are cloned, so changing them on
     * the copy does not touch this object; the sort comparator is not cloned here.
     */
    public Object clone() throws CloneNotSupportedException {
        DSColumn ds = (DSColumn) super.clone();
        if (this.column != null) {
            ds.column = (TableDataColumn) this.column.clone();
        }
        if (this.condition != null) {
            ds.condition = (Condition) this.condition.clone();
        }
        if (this.grouper != null) {
            ds.grouper = (RecordGrouper) this.grouper.clone();
        }
        if (this.selectCount != null) {
            ds.selectCount = (SelectCount) this.selectCount.clone();
        }
        if (this.parameters != null) {
            ds.parameters = new Parameter[this.parameters.length];
            for (int i = 0; i < this.parameters.length; i++) {
                ds.parameters[i] = (Parameter) this.parameters[i].clone();
            }
        }

        return ds;
    }

    /**
     * Read the XMLable Entity.
     *
     * @param reader the XMLableReader used to read the XMLable.
     * @see com.fr.stable.xml.XMLable
     * @see com.fr.stable.xml.XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // Each child tag sets one part; tags that are absent leave the field at its current value.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                this.readAttributes(reader);
            } else if ("Condition".equals(tagName)) {
                this.condition = DataCoreXmlUtils.readXMLCondition(reader);
            } else if (tagName.equals("Complex")) {
                // Absent attributes read as order 0 and reselect false, matching writeXML, which
                // omits them at those values.
                this.setOrder(reader.getAttrAsInt("order", 0));
                this.setReselect(reader.getAttrAsBoolean("reselect", false));
            } else if ("Result".equals(tagName)) {
                this.result = reader.getElementValue();
            } else if ("SortFormula".equals(tagName)) {
                this.readSortFormula(reader);
            } else if ("Comparator".equals(tagName)) {
                this.sortComparator = DataCoreXmlUtils.readXMLComparator(reader);
            } else if ("SelectCount".equals(tagName)) {
                this.selectCount = new SelectCount();
                reader.readXMLObject(selectCount);
            } else if ("RG".equals(tagName)) {
                // "RG" and "GC" are both read as the grouper; writeXML writes only "RG".
                this.grouper = ReportXMLUtils.readXMLRecordGrouper(reader);
            } else if ("Parameters".equals(tagName)) {
                final List tmpParameterList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("Parameter".equals(reader.getTagName())) {
                            tmpParameterList.add(BaseXMLUtils.readParameter(reader));
                        }
                    }
                });
                // An empty Parameters tag leaves the parameters field unchanged rather than
                // setting an empty array.
                if (tmpParameterList != null && !tmpParameterList.isEmpty()) {
                    this.parameters = new Parameter[tmpParameterList.size()];
                    tmpParameterList.toArray(this.parameters);
                }
            } else if ("Object".equals(tagName) || "O".equals(tagName)) {
                // A bare Object or O child is taken as a Formula holding the result text.
                this.result = ((Formula) GeneralXMLTools.readObject(reader)).getContent();
            } else if ("GC".equals(tagName)) {
                this.setGrouper(ReportXMLUtils.readXMLRecordGrouper(reader));
            }  
        }
    }

    private void readAttributes(XMLableReader reader) {
        String ds;
        // "dbName" is read first, so a "dsName" attribute, when present, overrides it.
        if ((ds = reader.getAttrAsString("dbName", null)) != null) {
            this.setDSName(ds);
        }

        String dsName;
        if ((dsName = reader.getAttrAsString("dsName", null)) != null) {
            // An attribute such as "ds1.col" is split on the dot. In that case the part before the
            // dot is stored as the name, and with no columnName the part after it is used as the column.
            String[] dsColumn = dsName.split("\\."); // ds1.生师比 这种格式
            // With no dot, or more than one, the whole attribute is the name; with exactly two
            // parts and a columnName present, the column is still read normally below.
            if (dsColumn.length == 2) {
                this.setDSName(dsColumn[0]);
                //columnName 空就是 A2之类的
                if (StringUtils.isEmpty(reader.getAttrAsString("columnName", null))) {
                    // 老的生师比公式，是ds1.生师比,这里。
                    this.column = TableDataColumn.createColumn(dsColumn[1]);
                    // Returns early so TableDataColumn.readXML does not overwrite the column taken
                    // from the dotted name.
                    return;
                }
            } else {
                this.setDSName(dsName);
            }
        }

        this.column = TableDataColumn.readXML(reader);
    }

    private void readSortFormula(XMLableReader reader) {
        this.sortFormula = reader.getElementValue();
        // Text content takes priority; only a tag with no text is read for a nested Object or O
        // child.
        if (this.sortFormula == null) {
            //此时sortFormula为空，说明sf存放的是Formula。
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        String tagName = reader.getTagName();
                        if ("Object".equals(tagName) || "O".equals(tagName)) {
                            Object object = GeneralXMLTools.readObject(reader);
                            if (object instanceof Formula) {
                                DSColumn.this.sortFormula = ((Formula) object).getContent();
                            } else {
                                // Non-formula objects are stored by their string form.
                                DSColumn.this.sortFormula = object + "";
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Write the XMLable Entity.
     *
     * @param writer The XMLPrintWriter used to print out xml content.
     * @see com.fr.stable.xml.XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // Only "dsName" is written, so a name read from "dbName" comes back under "dsName".
        writer.startTAG("Attributes").attr("dsName", this.getDSName());
        //columnName 空就省掉
        TableDataColumn.writeXML(writer, this.column);
        writer.end();

        DataCoreXmlUtils.writeXMLCondition(writer, this.condition);

        writer.startTAG("Complex");
        // Defaults are omitted so readXML's defaults restore them.
        if (this.getOrder() != 0) {
            writer.attr("order", this.getOrder());
        }
        if (this.isReselect()) {
            writer.attr("reselect", "true");
        }
        writer.end();

        // Uses the field, not getGrouper, so no default grouper is created just for writing.
        if (this.grouper != null) {
            GeneralXMLTools.writeXMLable(writer, this.grouper, "RG");
        }

        // An empty sort formula is not written, so it reads back as null.
        if (this.sortFormula != null && this.sortFormula.length() > 0) {
            writer.startTAG("SortFormula").textNode(this.sortFormula).end();
        }
        // Comparators that are not XMLable are not written and read back as null.
        if (this.sortComparator instanceof XMLable) {
            DataCoreXmlUtils.writeXMLComparator(writer, this.sortComparator);
        }

        if (this.selectCount != null) {
            this.selectCount.writeXML(writer);
        }
        if (this.result != null) {
            writer.startTAG("Result").textNode(this.result).end();
        }

        StableXMLUtils.writeParameters(writer, this.parameters);

    }

    public boolean isAttrNotEmpty() {
        // True when any option beyond name, column and grouper is set; a condition printing as
        // "()" and a result of "$$$" count as unset, while an empty parameters array still counts
        // as set.
        return this.reselect || (this.condition != null && !"()".equals(this.condition.toString()))
                || this.parameters != null
                || this.order != 0
                || this.sortFormula != null
                || this.sortComparator != null
                || this.selectCount != null
                || (this.result != null && !"$$$".equals(this.result));
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DSColumn) {
            // Compares every field including sortComparator, so two columns differing only in
            // comparator are not equal.
            return ComparatorUtils.equals(this.dsName, ((DSColumn) obj).dsName)
                    && ComparatorUtils.equals(this.column, ((DSColumn) obj).column)
                    && this.reselect == ((DSColumn) obj).reselect
                    && ComparatorUtils.equals(this.condition, ((DSColumn) obj).condition)
                    && ComparatorUtils.equals(this.grouper, ((DSColumn) obj).grouper)
                    && ComparatorUtils.equals(this.parameters, ((DSColumn) obj).parameters)
                    && this.order == ((DSColumn) obj).order
                    && ComparatorUtils.equals(this.sortFormula, ((DSColumn) obj).sortFormula)
                    && ComparatorUtils.equals(this.sortComparator, ((DSColumn) obj).sortComparator)
                    && ComparatorUtils.equals(this.selectCount, ((DSColumn) obj).selectCount)
                    && ComparatorUtils.equals(this.result, ((DSColumn) obj).result);
        }

        return false;
    }


    /**
     * Implement of <code>Iterator</code> used to iterate all Group in DSColumn Object.
     * <p/>
     * <p/>
     * Note: Choosing and Filtering are also making in this Object.
     */
    private class DataIterator implements Iterator {
        /**
         * Source of groups; each hasNext call pulls from it until a group passes the selection and
         * condition checks.
         */
        private Iterator groupIterator;
        private Calculator calculator;
        private DataModel resultSet;
        /**
         * The group found by the last hasNext; next returns it, so hasNext must be called before
         * each next, and calling hasNext twice skips a group.
         */
        private Group curGroup = null;
        /**
         * 1-based position of the last group pulled, counted before any filtering, so selection
         * positions refer to the grouper's order.
         */
        private int next_count = 0;
        /**
         * -1 means no count, and type 1 then keeps every group.
         */
        private int select_count = -1;
        /**
         * Stays null when there is no SelectCount, which disables the serial check in the default
         * branch.
         */
        private IntList selectList;

        /**
         * Constructor.
         */
        DataIterator(Iterator groupIterator, DataModel models, Calculator calculator) {
            this.groupIterator = groupIterator;
            this.resultSet = models;
            this.calculator = calculator;

            // Without a SelectCount nothing else needs preparing; hasNext then checks only the
            // condition.
            if (DSColumn.this.selectCount == null) {
                return;
            }
            String formulaCount = DSColumn.this.selectCount.getFormulaCount();  // 选出的个数
            if (StringUtils.isNotBlank(formulaCount)) {
                try {
                    select_count = Integer.parseInt(calculator.evalValue(formulaCount).toString());
                } catch (UtilEvalError exc) {
                    String log = "error happens at calculating DSColumn, SelectCount's formula\n"
                            + "formula expression is " + formulaCount
                            + "\nerror message is " + exc.getMessage();
                    FRContext.getLogger().error(log, exc);
                }
            }
            String serial = DSColumn.this.selectCount.getSerial();
            // 获取序列字符串
            int start = serial.length() > 0 && serial.charAt(0) == '=' ? 1 : 0;
            // As in the batch path, a serial starting with '=' is evaluated and its string value
            // used as the list.
            if (StringUtils.isNotBlank(serial) && start != 0) {
                try {
                    serial = calculator.evalValue(serial.substring(1)).toString();
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }

            int[] indexes = IntList.toIntArrayDecimal(serial, ',');
            // Holds the 1-based positions from the serial; an empty serial gives an empty list,
            // which in the default branch rejects every group.
            selectList = new IntList();
            for (int k = 0; k < indexes.length; k++) {
                selectList.add(indexes[k]);
            }
        }

        /**
         * A element is returned when calling hasNext() ?
         * <p/>
         * Returns true if the iteration has more elements.
         *
         * @return true if the iterator has more elements.
         */
        public boolean hasNext() {
            while (this.groupIterator.hasNext()) {
                next_count++;
                this.curGroup = (Group) this.groupIterator.next();
                if (DSColumn.this.selectCount != null) {
                    switch (DSColumn.this.selectCount.getType()) {
                        case 1:
                            // 未设置数量(-1)时全部保留
                            if (select_count >= 0 && next_count > select_count) {
                                this.curGroup = null;
                                continue;
                            }
                        case 2:
                            // Type 2 keeps every group on this path, since the last N cannot be
                            // known without reading all groups.
                            break;
                        case 3:
                            // Type 3 keeps odd positions 1, 3, 5, the same groups as batch indexes
                            // 0, 2, 4.
                            if (next_count % 2 != 1) {
                                this.curGroup = null;
                                continue;
                            }
                            break;
                        case 4:
                            // Type 4 keeps even positions 2, 4, matching batch indexes 1, 3.
                            if (next_count % 2 != 0) {
                                this.curGroup = null;
                                continue;
                            }
                            break;
                        default:
                            if (selectList != null && !selectList.contain(next_count)) {
                                this.curGroup = null;
                                continue;
                            }
                    }
                }
                // Unlike the batch path, the condition is tested on the group's value, not on its
                // rows.
                if (DSColumn.this.condition == null
                        || DSColumn.this.condition.eval(
                        this.curGroup.getValue(), this.calculator)) {
                    return true;
                }
                this.curGroup = null;
            }

            return false;
        }

        /**
         * Returns the next element in the iteration.
         *
         * @return the next element in the iteration.
         */
        public Object next() {
            // The result formula is applied when the group is handed out, and it replaces the
            // group's value in place.
            if (DSColumn.this.shouldCCGroupByResult()) {
                DSColumn.this.ccGroupByResult(curGroup, resultSet, calculator);
            }

            return this.curGroup;
        }

        /**
         * Removes from the underlying collection the last element returned by the
         * iterator.
         *
         * @exception UnsupportedOperationException if the <code>remove</code>
         *          operation is not supported by this Iterator.
         */
        public void remove() {
            // Groups come from the grouper's iterator and cannot be removed through this wrapper.
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Comparator used to compare two GroupComparable Object.
     * <p/>
     */
    private final static class GroupComparableComparator implements
            Comparator {
        /**
         * Null means ComparatorUtils.compare is used on the sort keys.
         */
        private Comparator comparator = null;
        /**
         * Set from DSColumn.order; only 1 keeps the natural direction.
         */
        private int order = 1;

        public GroupComparableComparator(Comparator comparator, int order) {
            this.comparator = comparator;
            this.order = order;
        }

        public int compare(Object obj1, Object obj2) {
            // Anything other than two GroupComparable values compares as equal.
            if (!(obj1 instanceof GroupComparable) || !(obj2 instanceof GroupComparable)) {
                return 0;
            }

            GroupComparable gc1 = (GroupComparable) obj1;
            GroupComparable gc2 = (GroupComparable) obj2;
            int result;
            if (this.comparator == null) {
                result = ComparatorUtils.compare(gc1.comparable, gc2.comparable);
            } else {
                result = this.comparator.compare(gc1.comparable, gc2.comparable);
            }

            // Negating the result reverses the order; e.g. a result of -1 becomes 1 for any order
            // other than 1.
            return (order == 1) ? result : (0 - result);
        }
    }


    /**
     * Pairs a group with its sort key so the key is computed once per group before sorting, not on
     * every comparison.
     */
    private static final class GroupComparable {
        private Group group;
        private Object comparable;

        public GroupComparable(Group group, Object comparable) {
            this.group = group;
            this.comparable = comparable;
        }
    }

}

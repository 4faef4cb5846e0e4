/*
 * Holds one filter condition, an integer operator code plus an operand, and tests data values
 * against it in eval. The operand can start out as a formula, parameter, cell reference or
 * data-set column. fm2Value resolves these through a Calculator into plain values or an FArray
 * before evaluation, and analyzeCorrelative records the relations they create. The condition is
 * read and written as XML and as JSON, and operator2String together with getValue2String renders
 * it as display text. Static getters return fixed subsets of the operator codes.
 */
package com.fr.data.core;

import com.fr.data.SimpleDSColumn;
import com.fr.data.impl.NameTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Operator codes are plain ints from 0 to 15. setOp does not check the range, and eval returns
 * true for any code outside it.
 */
public class Compare implements XMLable, Serializable, Cloneable, JSONTransform {
    public static final String XML_TAG = "Compare";
    /**
     * 等于===0
     */
    public static final int EQUALS = 0;
    /**
     * 不等于===1
     */
    public static final int NOT_EQUAL = 1;
    /**
     * > 大于===2
     */
    public static final int GREATER_THAN = 2;
    /**
     * >= 大于等于===3
     */
    public static final int GREATER_THAN_OR_EQUAL = 3;
    /**
     * < 小于===4
     */
    public static final int LESS_THAN = 4;
    /**
     * <= 小于等于===5
     */
    public static final int LESS_THAN_OR_EQUAL = 5;
    /**
     * 开头是===6
     */
    public static final int BEGINS_WITH = 6;
    /**
     * 开头不是===7
     */
    public static final int NOT_BEGIN_WITH = 7;
    /**
     * 结尾是===8
     */
    public static final int ENDS_WITH = 8;
    /**
     * 结尾不是===9
     */
    public static final int NOT_END_WITH = 9;
    /**
     * 包含===10
     */
    public static final int CONTAINS = 10;
    /**
     * 不包含===11
     */
    public static final int NOT_CONTAIN = 11;
    /**
     * 在...之内===12
     */
    public static final int IN = 12;
    /**
     * 不在...之内===13
     */
    public static final int NOT_IN = 13;
    /**
     * 为空===14
     */
    public static final int NULL = 14;
    /**
     * 不为空 ===15
     */
    public static final int NOT_NULL = 15;
    /**
     * 操作符
     */
    private int op;
    /**
     * Once set through setValue this is never null: null becomes Primitive.NULL, and any value
     * whose text equals nofilter, ignoring case, becomes Primitive.NOFILTER.
     */
    private Object value;

    /**
     * Leaves op at 0, which is EQUALS, and value null until setValue is called; eval still treats
     * that null as Primitive.NULL.
     */
    public Compare() {

    }
    /**
     * Goes through setValue so that null and nofilter operands are normalized the same way as
     * later assignments.
     */
    public Compare(int o, Object v) {
        setOp(o);
        setValue(v);
    }
    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public Object getValue() {

        return this.value;
    }

    /**
     * 依赖于哪些参数
     *
     * @return 依赖于哪些参数
     */
    public String[] getDependence() {
        // Only a parameter operand counts, so callers get zero or one name; formulas and cell
        // references yield an empty array.
        if (value instanceof ParameterProvider) {
            return new String[]{((ParameterProvider) value).getName()};
        } else {
            return new String[0];
        }
    }

    /**
     * 将值转换成字符串
     *
     * @param valueToString 是否转换成字符串
     * @return 值信息
     */
    public String getValue2String(boolean valueToString) {
        // Most branches start with a space or quote so toString can append the result straight
        // after the operator label. Examples: 5 gives " 5", the text abc gives " 'abc'", and a
        // parameter named p with valueToString false gives "$p".
        StringBuffer buffer = new StringBuffer();
        if (value instanceof Date) {
            buffer.append(' ');
            buffer.append(DateUtils.DATEFORMAT2.format((Date) value));
        } else if (value instanceof ParameterProvider) {
            if (valueToString) {
                buffer.append(((ParameterProvider) value).valueToString());
            } else {
                buffer.append('$').append(((ParameterProvider) value).getName());
            }
        } else if (value == Primitive.NULL) {
            buffer.append(" null");
        } else if (value instanceof Number) {
            buffer.append(' ');
            buffer.append(value);
        } else {
            buffer.append(" '");
            buffer.append(value);
            buffer.append('\'');
        }
        return buffer.toString();
    }
    /**
     * 传值
     *
     * @param v 值
     */
    public void setValue(Object v) {
        // toString is called on every non-null value, so the nofilter check also applies to
        // formulas, parameters and cell references through their text form.
        if (v == null) {
            value = Primitive.NULL;
        } else if (v.toString().equalsIgnoreCase("nofilter")) {
            this.value = Primitive.NOFILTER;
        } else {
            this.value = v;
        }
    }

    /**
     * A formula is adjusted in place, while a ColumnRow is replaced by the object the provider
     * returns; other operand types are left unchanged.
     */
    public void modColumnRow(ModColumnRowProvider col_row) {
        if (value instanceof FormulaProvider) {
            ((FormulaProvider) value).modColumnRow(col_row);
        } else if (value instanceof ColumnRow) {
            value = col_row.mod_columnrow((ColumnRow) value);
        }
    }
    /**
     * 分析各种相关性.
     *
     * @param cp   参考计算器
     * @param exTool 工具
     * @param cr   单元格
     */
    public void analyzeCorrelative(CalculatorProvider cp, ExTool exTool, ColumnRow cr) {
        // Relation creation is switched on only around the exStatement call and switched off again
        // afterwards, so later statements run with this ExTool do not record relations.
        exTool.setCreateRelation(true);
        if (value instanceof FormulaProvider) {
            // 触发公式中的相关性分析
            cp.exStatement(cr, ((FormulaProvider) value).getPureContent());
        } else if (value instanceof ColumnRow) {
            // 触发单元格引用中的相关性分析
            cp.exStatement(cr, value.toString());
        }
        exTool.setCreateRelation(false);
    }
    /**
     * 公式转数值
     *
     * @param calculator 计算器
     */
    public void fm2Value(Calculator calculator) {
        // Replaces symbolic operands with concrete values, so for formulas, cell references and
        // data-set columns it has to run before eval compares them as values. A parameter stays
        // the operand, but its value is filled in and eval reads it through getValue.
        if (this.value instanceof FormulaProvider) {
            FormulaProvider f = (FormulaProvider) this.value;
            StableUtils.dealFormulaValue(f, calculator);
            // If the formula yields null, the formula object itself stays as the operand.
            if (f.getResult() != null) {
                // Goes through setValue again, so a result whose text is nofilter becomes
                // Primitive.NOFILTER.
                this.setValue(f.getResult());
            }
        } else if (this.value instanceof ParameterProvider) {
            ParameterProvider p = (ParameterProvider) this.value;

            p.setValue(calculator.resolveVariable(p.getName()));
        } else if (this.value instanceof ColumnRow) {
            // Assigned directly, so a null result is not turned into Primitive.NULL here; eval
            // maps it later.
            this.value = calculator.resolveVariable(this.value);
        } else if (this.value instanceof SimpleDSColumn) {
            // 条件属性的值指定数据列时，取出该列全部值
            Object[] values = null;
            SimpleDSColumn dscolumn = (SimpleDSColumn) this.value;
            // Builds a model for the named data set and collects every row of the chosen column
            // into one FArray, so a later EQUALS or IN test matches any value found in that
            // column.
            DataModel dataModel = new NameTableData(dscolumn.getDsName())
                    .createDataModel(calculator);
            int index = dscolumn.getColumn().getColumnIndex(dataModel,
                    calculator);
            ArrayList list = new ArrayList();
            // If reading the rows fails, the error is logged and the operand stays the
            // SimpleDSColumn.
            try {
                for (int i = 0, count = dataModel.getRowCount(); i < count; i++) {
                    list.add(dataModel.getValueAt(i, index));
                }
                this.setValue(new FArray(list.toArray()));
            } catch (TableDataException e) {
               FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }
    /**
     * Two conditions are equal when their operator codes match and ComparatorUtils.equals accepts
     * their operands.
     */
    public boolean equals(Object dn) {
        if (dn != null && dn instanceof Compare) {
            Compare compare = (Compare) dn;

            return compare.getOp() == getOp()
                    && ComparatorUtils.equals(compare.getValue(), getValue());
        }

        return false;
    }

    /**
     * 判断value 和 data 经op操作的布尔值.value为浮动参数
     * @param data 要比较的值
     * @return 比较结果，无过滤或未知操作符时为true
     */
    public boolean eval(Object data) {
        // This local shadows the field, so resolving a parameter here never changes the stored
        // operand.
        Object value = getValue();

        if (value instanceof ParameterProvider) {
            value = ((ParameterProvider) value).getValue();
        }

        // Formula data is compared by its stored result and is not recomputed here.
        if (data instanceof FormulaProvider) {
            data = ((FormulaProvider) data).getResult();
        }

        /* Convert all the nulls to Primitive.NULL */
        if (data == null) {
            data = Primitive.NULL;
        }

        if (value == null) {
            value = Primitive.NULL;
        }

        // A NOFILTER on either side makes every operator true, including NULL and NOT_NULL.
        if (value == Primitive.NOFILTER || data == Primitive.NOFILTER) {
            return true;
        }

        /* Do the op */
        switch (getOp()) {
            case EQUALS:
                return valueEQ(data, value);

            case NOT_EQUAL:
                return valueNE(data, value);

            case GREATER_THAN:
                // Data is the left side, so GREATER_THAN means data is greater than the operand.
                // For example, data 7 against operand 5 gives true.
                return ComparatorUtils.compare(data, value) > 0;

            case GREATER_THAN_OR_EQUAL:
                return ComparatorUtils.compare(data, value) >= 0;

            case LESS_THAN:
                return ComparatorUtils.compare(data, value) < 0;

            case LESS_THAN_OR_EQUAL:
                return ComparatorUtils.compare(data, value) <= 0;

            case BEGINS_WITH:
                return valueBW(data, value);

            case NOT_BEGIN_WITH:
                return valueNBW(data, value);

            case ENDS_WITH:
                return valueEW(data, value);

            case NOT_END_WITH:
                return valueNEW(data, value);

            case CONTAINS:
                return valueCT(data, value);

            case NOT_CONTAIN:
                return valueNCT(data, value);

            case IN:
                // Membership is decided by ComparatorUtils.arg1InArg2, with the data as the first
                // argument and the operand as the second.
                return ComparatorUtils.arg1InArg2(data, value);

            case NOT_IN:
                return valueNI(data, value);
            // an empty value (null, or empty text) is null
            case NULL:
                // An empty string counts as null, but a string of spaces does not.
                return data == Primitive.NULL || "".equals(data);

            case NOT_NULL:
                return data != Primitive.NULL && !"".equals(data);
            default:
                return true;
        }
    }

    /**
     * 等于
     *
     * @param data   值
     * @param filter 过滤条件
     * @return true给定的filter等于data
     */
    private boolean valueEQ(Object data, Object filter) {
        // With a non-empty FArray, a hit in its list returns true at once, and a miss falls
        // through to comparing the data with the array itself. For example, filter [1, 2] with
        // data 2 gives true.
        if (filter instanceof FArray) {
            FArray arr = (FArray) filter;

            if (arr.length() > 0) {
                if (arr.toList().contains(data)) {
                    return true;
                }
            } else {
                // An empty array means no filter, so every row matches.
                return true;
            }
        }

        return ComparatorUtils.equals(data, filter);
    }
    /**
     * 不等于
     *
     * @param data   值
     * @param filter 过滤条件
     * @return true不相等
     */
    private boolean valueNE(Object data, Object filter) {
        // A non-empty array is the negation of EQUALS: a filter of [a, b] means "equal to neither
        // a nor b". An empty array compares against null.
        if (filter instanceof FArray) {
            if (((FArray) filter).length() > 0) {
                return !valueEQ(data, filter);
            } else {
                filter = null;
            }
        }

        return !ComparatorUtils.equals(data, filter);
    }
    /**
     * 开始于
     *
     * @param data   值
     * @param filter 过滤条件
     * @return 是以给予的条件开头
     */
    private boolean valueBW(Object data, Object filter) {
        // Both sides are compared as text, so the number 123 begins with 12. When called from eval
        // neither argument is null, because eval has already replaced nulls with Primitive.NULL.
        return (data != null) && (filter != null) ? data.toString()
                .startsWith(filter.toString()) : false;
    }

    /**
     * 开始不是于
     *
     * @param data   值
     * @param filter 过滤条件
     * @return 不是以给予的条件开头
     */
    private boolean valueNBW(Object data, Object filter) {
        // On null input this returns false rather than true, so in that case it is not the
        // complement of valueBW.
        return (data != null) && (filter != null) ? !data.toString()
                .startsWith(filter.toString()) : false;
    }

    /**
     * 结尾是于
     *
     * @param data   值
     * @param filter 过滤条件
     * @return true以给定条件结尾
     */
    private boolean valueEW(Object data, Object filter) {
        // Compared as text, so data abc with filter bc gives true.
        return (data != null) && (filter != null) ? data.toString()
                .endsWith(filter.toString()) : false;
    }

    /**
     * 结尾不是于
     *
     * @param data   值
     * @param filter 过滤条件
     * @return 结尾不是于
     */
    private boolean valueNEW(Object data, Object filter) {
        return (data != null) && (filter != null) ? !data.toString()
                .endsWith(filter.toString()) : false;
    }

    /**
     * 包含于
     *
     * @param data   值
     * @param filter 过滤条件
     * @return true包含给定的条件
     */
    private boolean valueCT(Object data, Object filter) {
        // Text containment: data 12345 with filter 34 gives true.
        return (data != null) && (filter != null) ? StringUtils.contains(
                data.toString(), filter.toString()) : false;

    }

    /**
     * 不包含于
     *
     * @param data   值
     * @param filter 过滤条件
     * @return true不包含给定的条件
     */
    private boolean valueNCT(Object data, Object filter) {
        // Like valueNBW, a null argument gives false rather than the negation of valueCT.
        return (data != null) && (filter != null) ? !StringUtils.contains(
                data.toString(), filter.toString()) : false;
    }

    /**
     * 不在...值中
     *
     * @param data   值
     * @param filter 过滤条件
     * @return true不在...之中
     */
    private boolean valueNI(Object data, Object filter) {
        // With an FArray, the data must differ from every element, and an empty array gives true.
        // With two strings the roles swap and the data is searched for inside the filter text, so
        // data b with filter abc gives false. Any other pairing gives false.
        if (filter instanceof FArray) {
            FArray arr = (FArray) filter;
            int len = arr.length();

            for (int i = 0; i < len; i++) {
                if (ComparatorUtils.equals(data, arr.elementAt(i))) {
                    return false;
                }
            }

            return true;
        } else if ((data instanceof String) && (filter instanceof String)) {
            return !StringUtils.contains((String) filter, (String) data);
        } else {
            return false;
        }
    }

    public void readXML(XMLableReader reader) {
        // Runs for the Compare element and again for each child. The op attribute defaults to
        // EQUALS, and the child's tag chooses how the operand is parsed; child tags not listed
        // below leave the operand unchanged.
        if (reader.isAttr() || XML_TAG.equals(reader.getTagName())) {
            setOp(reader.getAttrAsInt("op", EQUALS));
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("ColumnRow")) {
                // Missing column or row attributes default to 0.
                setValue(ColumnRow.valueOf(reader.getAttrAsInt("column", 0),
                        reader.getAttrAsInt("row", 0)));
            } else if (tagName.equals("AnDSColumn")
                    || tagName.equals("SimpleDSColumn")) {
                // Both tag names are read into a SimpleDSColumn.
                SimpleDSColumn dscolumn = new SimpleDSColumn();
                reader.readXMLObject(dscolumn);
                this.setValue(dscolumn);
            } else if ("Parameter".equals(tagName)) {
                setValue(StableXMLUtils.readParameter(reader));
            } else if ("Object".equals(tagName) || "O".equals(tagName)) {
                setValue(GeneralXMLTools.readObject(reader));
            }

        }
    }
    /**
     * 将Object写成xml,
     * <Compare op = "操作符">
     * value的xml
     * </Compare>
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The operand is written as a child element whose tag readXML recognizes.
        writer.startTAG(XML_TAG).attr("op", getOp());

        Object v = getValue();

        if (v instanceof ColumnRow) {
            StableXMLUtils.writeColumnRow(writer, ((ColumnRow) v));
        } else if (v instanceof ParameterProvider) {
            StableXMLUtils.writeParameter(writer, (ParameterProvider) v);
        } else if (v instanceof SimpleDSColumn) {
            ((SimpleDSColumn) v).writeXML(writer);
        } else {
            // Every operand not handled above, including the Primitive markers, goes through the
            // generic object writer.
            GeneralXMLTools.writeObject(writer, getValue());
        }

        // Closes the Compare element opened by startTAG.
        writer.end();
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the operand object, and changing a
     * formula or parameter in place affects both.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject createJSON() throws Exception {

        // Only String, Integer, Double, Date and Boolean operands are written; for any other
        // operand the JSON carries op alone. An Integer is tagged number, so parseJSON reads it
        // back as a double: 1000 is written and comes back as 1000.0.
        JSONObject jo = new JSONObject();

        // op.
        jo.put("op", getOp());

        // value:{type:'number',value:1000}
        if (getValue() instanceof String) {
            jo.put("type", "string").put("value", (String) getValue());
        } else if (getValue() instanceof Integer) {
            jo.put("type", "number").put("value", ((Integer)getValue()).intValue());
        } else if (getValue() instanceof Double) {
            jo.put("type", "number").put("value", ((Double) getValue()).doubleValue());
        } else if (getValue() instanceof Date) {
            jo.put("type", "date").put("value",
                    DateUtils.DATEFORMAT2.format(getValue()));
        } else if (getValue() instanceof Boolean) {
            jo.put("type", "boolean").put("value", ((Boolean) getValue()).booleanValue());
        }

        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // A missing op keeps the current operator, a missing value keeps the current operand, and
        // an unrecognized type also leaves the operand unchanged.
        if (jo.has("op")) {
            int op = jo.getInt("op");
            setOp(op);
        }
        // value
        if (jo.has("value")) {
            if (ComparatorUtils.equals(jo.getString("type"),"string")) {
                setValue(jo.getString("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"),"int")) {
                setValue(jo.getInt("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"),"double") || ComparatorUtils.equals(jo.getString("type"),"number")) {
                setValue(jo.getDouble("value"));
            } else if (ComparatorUtils.equals(jo.getString("type"),"date")) {
                // The text is parsed with the same DATEFORMAT2 formatter that createJSON uses to
                // write dates.
                setValue(DateUtils.DATEFORMAT2.parse(jo.getString("value")));
            } else if (ComparatorUtils.equals(jo.getString("type"),"boolean")) {
                setValue(jo.getBoolean("value"));
            }
        }
    }

    /**
     * Maps each of the sixteen codes to a localized label. An unknown code gives an empty string,
     * so toString then shows only the operand.
     */
    public static String operator2String(int op) {
        switch (op) {
            case EQUALS:
                return Inter.getLocText("ConditionB-equals");
            case NOT_EQUAL:
                return Inter.getLocText("ConditionB-does_not_equal_to");
            case GREATER_THAN:
                return Inter.getLocText("ConditionB-is_greater_than");
            case GREATER_THAN_OR_EQUAL:
                return Inter.getLocText("ConditionB-is_greater_than_or_equal_to");
            case LESS_THAN:
                return Inter.getLocText("ConditionB-is_less_than");
            case LESS_THAN_OR_EQUAL:
                return Inter.getLocText("ConditionB-is_less_than_or_equal_to");
            case BEGINS_WITH:
                return Inter.getLocText("ConditionB-begins_with");
            case NOT_BEGIN_WITH:
                return Inter.getLocText("ConditionB-does_not_begin_with");
            case ENDS_WITH:
                return Inter.getLocText("ConditionB-ends_with");
            case NOT_END_WITH:
                return Inter.getLocText("ConditionB-does_not_end_with");
            case CONTAINS:
                return Inter.getLocText("ConditionB-contains");
            case NOT_CONTAIN:
                return Inter.getLocText("ConditionB-does_not_contain");
            case IN:
                return Inter.getLocText("ConditionB-in");
            case NOT_IN:
                return Inter.getLocText("ConditionB-does_not_in");
            case NULL:
                return Inter.getLocText("ConditionB-null");
            case NOT_NULL:
                return Inter.getLocText("ConditionB-not_null");
            default:
                return "";
        }
    }

    /**
     * Covers codes 0 through 13; NULL and NOT_NULL are not included.
     */
    public static int[] getAllOperators(){
        return new int[]{
                Compare.EQUALS,
                Compare.NOT_EQUAL,
                Compare.GREATER_THAN,
                Compare.GREATER_THAN_OR_EQUAL,
                Compare.LESS_THAN,
                Compare.LESS_THAN_OR_EQUAL,
                Compare.BEGINS_WITH,
                Compare.NOT_BEGIN_WITH,
                Compare.ENDS_WITH,
                Compare.NOT_END_WITH,
                Compare.CONTAINS,
                Compare.NOT_CONTAIN,
                Compare.IN,
                Compare.NOT_IN
        };
    }

    /**
     * Drops NOT_BEGIN_WITH, ENDS_WITH and NOT_END_WITH, as well as the two null tests.
     */
    public static int[] getDimensionOperators(){
        return new int[]{
                Compare.EQUALS,
                Compare.NOT_EQUAL,
                Compare.GREATER_THAN,
                Compare.GREATER_THAN_OR_EQUAL,
                Compare.LESS_THAN,
                Compare.LESS_THAN_OR_EQUAL,
                Compare.BEGINS_WITH,
                Compare.CONTAINS,
                Compare.NOT_CONTAIN,
                Compare.IN,
                Compare.NOT_IN
        };
    }

    /**
     * Only comparison and membership operators, with no text matching.
     */
    public static int[] getMeasureOperators(){
        return new int[]{
                Compare.EQUALS,
                Compare.NOT_EQUAL,
                Compare.GREATER_THAN,
                Compare.GREATER_THAN_OR_EQUAL,
                Compare.LESS_THAN,
                Compare.LESS_THAN_OR_EQUAL,
                Compare.IN,
                Compare.NOT_IN
        };
    }

    /**
     * Returns a new array on each call, with the null tests listed first.
     */
    public static int[] getFineBIStringOperators(){
        return new int[]{
                Compare.NOT_NULL,
                Compare.NULL,
                Compare.NOT_IN,
                Compare.IN,
                Compare.NOT_CONTAIN,
                Compare.CONTAINS,
                Compare.BEGINS_WITH,
                Compare.ENDS_WITH
        };
    }

    /**
     * Only the null and membership tests, in the same order as the string list.
     */
    public static int[] getFineBIOtherOperators(){
        return new int[]{
                Compare.NOT_NULL,
                Compare.NULL,
                Compare.NOT_IN,
                Compare.IN
        };
    }

    /**
     * Just the two less-than operators.
     */
    public static int[] getFineBILessOperators(){
        return new int[]{
                Compare.LESS_THAN,
                Compare.LESS_THAN_OR_EQUAL,
        };
    }

    @Override
    public String toString() {
        // The label and the operand text are joined with no separator, because getValue2String
        // supplies its own leading space or quote; EQUALS with 5 gives the equals label followed
        // by " 5".
        return operator2String(this.getOp())+this.getValue2String(false);
    }
}

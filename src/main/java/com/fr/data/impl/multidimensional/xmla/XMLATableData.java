package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.base.ParameterHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A cube data set read through XMLA (Analysis Services by default; Essbase and HANA override the MDX
 * they build). The MDX is the user's own (with ${p} parameters) or built from the chosen measures
 * (columns), dimension levels (rows) and the filter tree: a filter on a row level becomes a named
 * set in a with clause that takes the level's place on the rows; a filter on any other level
 * becomes a slicer in the where clause.
 */
public class XMLATableData extends MultiDimensionTableData {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "XMLATableDataAttr";

    private String userDefinedMdx;

    // the state of one MDX build
    private transient String withState = "";
    /**
     * These fields are filled in by dealFilterStatement at the start of each build. They are
     * transient, so they are not written with the data set.
     */
    private transient boolean changedAxisDmName = false;
    private transient String[] rowAfterFilter = new String[0];
    private transient String whereState = "";

    public String getUserDefinedMdx() {
        return userDefinedMdx;
    }

    public void setUserDefinedMdx(String userDefinedMdx) {
        this.userDefinedMdx = userDefinedMdx;
    }

    public boolean isXMLAData() {
        return true;
    }

    public boolean isFineBIData() {
        return false;
    }

    /**
     * The MDX the data set runs now, read by an Analysis Services model.
     */
    public DataModel createDataModel(Calculator calculator) {
        // The user's MDX takes precedence over the chosen measures and levels, and its parameters
        // are worked out before it is sent.
        if (StringUtils.isNotBlank(getUserDefinedMdx())) {
            return new SSASQueryXMLADataModel(getConnectionName(),
                    dealParameter(getUserDefinedMdx(), processParameters(calculator)), true);
        }
        String mdx = createMdx();
        // Missing measures or levels give an empty model, not a query.
        if (mdx == null) {
            return DataModel.EMPTY_DATAMODEL;
        }
        FRLogger.getLogger().info("MDX: " + mdx);
        return new SSASQueryXMLADataModel(getConnectionName(), mdx, false);
    }

    /**
     * select {measures} on columns, rows on rows from cube [where (...)], with the filter's sets
     * before it; null without measures or levels.
     */
    protected String createMdx() {
        String measure = getSelectMeasure();
        String dimension = getSelectDimension();
        if (StringUtils.isBlank(measure) || StringUtils.isBlank(dimension)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        XMLATreeNodeField filter = getFilterStatement();
        if (filter == null) {
            // Example: measure [Measures].[Sales] and level [Date].[Year] give "select
            // {[Measures].[Sales]} on columns, {[Date].[Year].members} on rows from" followed by
            // the cube.
            return sb.append("select ").append(createColumnMdx(measure)).append(createRowMdx(dimension))
                    .append(" on rows from ").append(getCube()).toString();
        }
        // This must run before the rows and the with clause are read, since it fills withState,
        // whereState and rowAfterFilter.
        dealFilterStatement(filter);
        String rows = isChangedAxisDmName() ? createRowMdxAfterFiltered(getRowAfterFilter()) : createRowMdx(dimension);
        sb.append(GetWithState()).append(" select ").append(createColumnMdx(measure)).append(rows)
                .append(" on rows from ").append(getCube());
        if (StringUtils.isNotBlank(whereState)) {
            sb.append(" where (").append(whereState).append(")");
        }
        // trim drops the leading space left when there is no with clause.
        return sb.toString().trim();
    }

    /**
     * The user's MDX with its ${...} worked out from the parameters.
     */
    public String dealParameter(String mdx, ParameterProvider[] parameters) {
        return ParameterHelper.analyze4Templatee(mdx, parameters);
    }

    /**
     * The columns axis: "{m1,m2} on columns, ".
     */
    protected String createColumnMdx(String measure) {
        return "{" + measure + "} on columns, ";
    }

    /**
     * The rows axis: the members of each level, levels of one hierarchy in one set, sets of
     * different hierarchies cross joined.
     */
    protected String createRowMdx(String dimensionName) {
        if (StringUtils.isBlank(dimensionName)) {
            return null;
        }
        String[] levels = getSelectRowAxisDm(dimensionName);
        String[] members = new String[levels.length];
        for (int i = 0; i < levels.length; i++) {
            members[i] = dealDimensionMember(levels[i].trim()) + ".members";
        }
        return crossJoin(levels, members);
    }

    /**
     * The rows axis after filtering: a level replaced by its named set keeps the set's name.
     */
    protected String createRowMdxAfterFiltered(String afterFiltered) {
        if (StringUtils.isBlank(afterFiltered)) {
            return null;
        }
        // Items without a dot are set names and are used as they are. Levels still come from the
        // original list, so each set is grouped under its level's hierarchy.
        String[] items = afterFiltered.split(",");
        String[] levels = getSelectRowAxisDm(getSelectDimension());
        String[] members = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            members[i] = items[i].indexOf('.') < 0 ? items[i] : dealDimensionMember(items[i].trim()) + ".members";
        }
        return crossJoin(levels, members);
    }

    private String crossJoin(String[] levels, String[] members) {
        List<String> hierarchies = new ArrayList<String>();
        List<String> sets = new ArrayList<String>();
        for (int i = 0; i < members.length; i++) {
            // Levels of one hierarchy share a set. Example: "[D].[H].[A],[D].[H].[B],[E].[F]"
            // gives CrossJoin({[D].[H].[A].members,[D].[H].[B].members},{[E].[F].members}).
            String hierarchy = getHierarchyFromLevel(i < levels.length ? levels[i].trim() : members[i]);
            int pos = hierarchies.indexOf(hierarchy);
            if (pos >= 0) {
                sets.set(pos, sets.get(pos) + "," + members[i]);
            } else {
                hierarchies.add(hierarchy);
                sets.add(members[i]);
            }
        }
        // Callers pass a non-blank list, so there is always a first set.
        String result = "{" + sets.get(0) + "}";
        for (int i = 1; i < sets.size(); i++) {
            result = "CrossJoin(" + result + ",{" + sets.get(i) + "})";
        }
        return result;
    }

    /**
     * Walks the filter tree: a test on a chosen row level goes to dealSelectRowDm, any other to
     * dealSlice. The state of an earlier build is dropped first.
     */
    protected void dealFilterStatement(XMLATreeNodeField filter) {
        // The earlier build's sets and slicers are cleared so they do not leak into this one.
        withState = "";
        whereState = "";
        changedAxisDmName = false;
        String[] selected = getSelectRowAxisDm(getSelectDimension());
        rowAfterFilter = new String[selected.length];
        for (int i = 0; i < selected.length; i++) {
            rowAfterFilter[i] = selected[i].trim();
        }
        // Tests are matched against a copy of the original trimmed levels, so a level already
        // replaced by a set is still found by its name.
        walk(filter, new ArrayList<String>(Arrays.asList(rowAfterFilter.clone())));
    }

    private void walk(XMLATreeNodeField field, List<String> selected) {
        if (field == null) {
            return;
        }
        // A list is walked into its children, and each test found is applied in turn.
        if (!field.isNode()) {
            XMLAListField list = (XMLAListField) field;
            for (int i = 0; i < list.getJoinFieldCount(); i++) {
                walk(list.getJoinField(i).getField(), selected);
            }
            return;
        }
        Object name = field.getFirstEditValue();
        if (name != null && selected.contains(name.toString().trim())) {
            dealSelectRowDm(field, selected);
        } else {
            dealSlice(field);
        }
    }

    /**
     * A test on a row level: a named set of the members that pass, used on the rows in the
     * level's place.
     */
    protected void dealSelectRowDm(XMLATreeNodeField filter, List<String> selDimensionList) {
        if (isNotValidFilterState(filter)) {
            return;
        }
        String level = filter.getFirstEditValue().toString().trim();
        int location = selDimensionList.indexOf(level);
        // The position comes from the original levels. Example: a test on the second row level
        // gives set1.
        String setName = "set" + location;
        String set = memberSet(filter, ",");
        // A second test on the same level finds that level's set name already in place. The new
        // set then intersects the earlier one and gets a longer name, e.g. set1_1 and then
        // set1_1_1.
        if (location >= 0 && location < rowAfterFilter.length && !level.equals(rowAfterFilter[location])) {
            String previous = rowAfterFilter[location];
            setName = previous + "_1";
            set = "Intersect(" + previous + "," + set + ")";
        }
        modifySelectDimension(setName, location);
        setChangedAxisDmName(true);
        // All sets go into one with clause, e.g. "with set set0 as {...}  set set1 as {...} ".
        setWithState((StringUtils.isBlank(withState) ? "with" : withState) + " set " + setName + " as " + set + " ");
    }

    /**
     * A test on a level that is not on the rows: a slicer of the where clause.
     */
    protected void dealSlice(XMLATreeNodeField filter) {
        if (isNotValidFilterState(filter)) {
            return;
        }
        String set = memberSet(filter, ",");
        // Slicers are joined with commas inside the single tuple of the where clause.
        whereState = StringUtils.isBlank(whereState) ? set : whereState + "," + set;
    }

    /**
     * The set of a level's members that pass a test (Compare codes).
     */
    private String memberSet(XMLATreeNodeField filter, String separator) {
        String level = filter.getFirstEditValue().toString().trim();
        String members = level + ".members";
        // Only the first edit value is compared.
        String value = String.valueOf(dealWithCompareValue(filter.getEditValues()[0]));
        String member = level + ".[" + value + "]";
        String name = getHierarchyFromLevel(level) + ".CurrentMember.name";
        // Codes: 0 equal, 1 not equal, 2 after, 3 at or after, 4 before, 5 at or before, 6 starts
        // with, 10 contains, 11 does not contain, 12 in, 13 not in. Any other code keeps all
        // members.
        int op = filter.getFirstCompare().intValue();
        switch (op) {
            case 0:
                return "{" + member + "}";
            case 1:
                return "{" + members + " - {" + member + "}}";
            case 2:
                return "{" + member + ".NextMember : " + member + ".LastSibling}";
            case 3:
                return "{" + member + " : " + member + ".LastSibling}";
            case 4:
                return "{" + member + ".FirstSibling : " + member + ".PrevMember}";
            case 5:
                return "{" + member + ".FirstSibling : " + member + "}";
            case 6:
                // Example: level [D].[H].[L] with "Ab" gives {Filter([D].[H].[L].members,
                // Instr([D].[H].CurrentMember.name, "Ab") = 1)}.
                return "{Filter(" + members + separator + " Instr(" + name + separator + " \"" + value + "\") = 1)}";
            case 10:
                return "{Filter(" + members + separator + " Instr(" + name + separator + " \"" + value + "\") >= 1)}";
            case 11:
                return "{Filter(" + members + separator + " Instr(" + name + separator + " \"" + value + "\") = 0)}";
            case 12:
                return "{" + dealWithDmConditionIn(value, level) + "}";
            case 13:
                return "{" + members + " - {" + dealWithDmConditionIn(value, level) + "}}";
            default:
                return "{" + members + "}";
        }
    }

    public String GetWithState() {
        return withState;
    }

    public void setWithState(String withState) {
        this.withState = withState;
    }

    public boolean isChangedAxisDmName() {
        return changedAxisDmName;
    }

    public void setChangedAxisDmName(boolean changedAxisDmName) {
        this.changedAxisDmName = changedAxisDmName;
    }

    /**
     * The row levels with the filtered ones replaced by their sets' names, comma separated.
     */
    public String getRowAfterFilter() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rowAfterFilter.length; i++) {
            sb.append(i == 0 ? "" : ",").append(rowAfterFilter[i]);
        }
        return sb.toString();
    }

    /**
     * Puts the set's name in place of the row level at that position.
     */
    public void modifySelectDimension(String setName, int location) {
        // A position of -1, from a level not found, leaves the rows unchanged.
        if (location >= 0 && location < rowAfterFilter.length) {
            rowAfterFilter[location] = setName;
        }
    }

    /**
     * A test without a level, an operator or a value is left out.
     */
    protected boolean isNotValidFilterState(XMLATreeNodeField filter) {
        if (filter == null || filter.getFirstCompare() == null || filter.getFirstEditValue() == null
                || StringUtils.isBlank(filter.getFirstEditValue().toString())) {
            return true;
        }
        Object[] values = filter.getEditValues();
        // A value that works out to blank also drops the test.
        return values.length == 0 || values[0] == null || StringUtils.isBlank(String.valueOf(dealWithCompareValue(values[0])));
    }

    /**
     * The value a test compares with: a parameter's value, a formula's result, a date as
     * yyyy-MM-dd, else the value itself.
     */
    protected Object dealWithCompareValue(Object value) {
        if (value instanceof ParameterProvider) {
            value = ((ParameterProvider) value).getValue();
        }
        if (value instanceof FormulaProvider) {
            String content = ((FormulaProvider) value).getContent();
            try {
                // A leading = is dropped before evaluating. If evaluation fails, the formula text
                // itself is compared.
                value = Calculator.createCalculator().evalValue(content.startsWith("=") ? content.substring(1) : content);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                value = content;
            }
        }
        if (value instanceof Date) {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value == null ? StringUtils.EMPTY : value;
    }

    /**
     * "(a,b)" of a level as its members: "level.[a],level.[b]".
     */
    protected String dealWithDmConditionIn(String value, String level) {
        return members(value, level, ",");
    }

    /**
     * "(a,b)" of a level as the level less those members: "level-level.[a]-level.[b]".
     */
    protected String dealWithDmConditionNotIn(String value, String level) {
        return level + "-" + members(value, level, "-");
    }

    /**
     * As dealWithDmConditionIn, joined with ';' for a slicer (turned into ',' when the where clause
     * is complete).
     */
    protected String dealWithSliceDmConditionIn(String value, String level) {
        return members(value, level, ";");
    }

    private static String members(String value, String level, String separator) {
        // Parentheses are removed wherever they appear and items are trimmed. Example: "(a, b)"
        // for level L with "," gives "L.[a],L.[b]".
        String[] items = value.replaceAll("[\\(\\)]", "").split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(level).append(".[").append(items[i].trim()).append("]");
        }
        return sb.toString();
    }

    /**
     * The hierarchy of a level: "[D].[H].[L]" gives "[D].[H]"; a level with two parts, "[D].[L]",
     * gives "[D].[D]".
     */
    protected String getHierarchyFromLevel(String level) {
        String[] parts = level.split("\\.");
        // A one-part level "[D]" also gives "[D].[D]".
        if (parts.length <= 2) {
            return parts[0] + "." + parts[0];
        }
        return parts[0] + "." + parts[1];
    }

    protected String[] getSelectRowAxisDm(String selectDimension) {
        if (StringUtils.isBlank(selectDimension)) {
            return new String[0];
        }
        return selectDimension.split(",");
    }

    /**
     * A row level as it goes into the MDX.
     */
    protected String dealDimensionMember(String member) {
        return member;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only child elements carry this class's data. Everything else is left to the base class.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (XML_TAG.equals(tag)) {
            setConnectionName(reader.getAttrAsString("connectionName", null));
            setCube(reader.getAttrAsString("cube", null));
            setSelectMeasure(reader.getAttrAsString("selectMeasure", null));
            setSelectDimension(reader.getAttrAsString("selectDimension", null));
            setQueryMode(reader.getAttrAsString("queryMode", null));
        } else if ("UserDefinedMdx".equals(tag)) {
            setUserDefinedMdx(reader.getElementValue());
        } else if ("XMLATreeNodeField".equals(tag)) {
            setFilterStatement(DataCoreXmlUtils.readXMLField(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG(XML_TAG).attr("connectionName", getConnectionName()).attr("cube", getCube())
                .attr("selectMeasure", getSelectMeasure()).attr("selectDimension", getSelectDimension())
                .attr("queryMode", getQueryMode()).end();
        // Blank MDX is not written, so it reads back as null.
        if (StringUtils.isNotBlank(userDefinedMdx)) {
            writer.startTAG("UserDefinedMdx").textNode(userDefinedMdx).end();
        }
        DataCoreXmlUtils.writeXMLField(writer, getFilterStatement());
    }

    public boolean equals(Object obj) {
        // The transient build state is not compared.
        return obj instanceof XMLATableData && super.equals(obj)
                && ComparatorUtils.equals(userDefinedMdx, ((XMLATableData) obj).userDefinedMdx);
    }

    public Object clone() throws CloneNotSupportedException {
        XMLATableData cloned = (XMLATableData) super.clone();
        // The row names are copied so a build on the clone does not write into the original's
        // array. The other build fields are Strings and a boolean and need no copy.
        cloned.rowAfterFilter = rowAfterFilter.clone();
        return cloned;
    }
}

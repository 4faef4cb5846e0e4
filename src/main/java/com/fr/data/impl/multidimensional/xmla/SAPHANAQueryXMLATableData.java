/*
 * Builds an MDX query string for a SAP HANA XMLA source and wraps it in a
 * SAPHANAQueryXMLADataModel. The query is either user-written MDX with parameters filled in, or a
 * "select … on rows from cube" statement built from the chosen measures and row levels. Filter
 * conditions on row levels become named sets in a with clause, and the sets replace those levels
 * on the row axis. Other conditions become a where tuple in whereState, and conditions on a parent
 * already in the tuple are merged into one set. sliceDm and sameDmPosition carry state between
 * dealSlice calls within one build, and createDataModel clears that state afterwards.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.condition.XMLATreeNodeField;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SAPHANAQueryXMLATableData extends XMLATableData {
    private static final long serialVersionUID = -7974463315098929480L;
    //对应于维度切片的条件
    private String whereState = "";
    //记录切片的父维度
    private List<String> sliceDm=new ArrayList<String>();
    //记录切片相同维度在切片中的位置
    private int sameDmPosition;
    //生成的MDX
    private String mdx;

    public SAPHANAQueryXMLATableData() {
    }

    /**
     * Returns null when the measure or row dimension selection is blank. sliceDm and whereState are
     * reset after each build, so the next build starts clean.
     */
    public DataModel createDataModel(Calculator calculator) {
        // The connection name is passed to the data model as its XMLA template.
        String xmlaTemplate = this.getConnectionName();
        if (StringUtils.isNotBlank(this.getUserDefinedMdx())) {
            // Custom MDX skips the builder, but the slice state is still cleared so that a later
            // built query does not inherit it.
            sliceDm=new ArrayList<String>(); whereState = "";
            ParameterProvider[] paras = this.processParameters(calculator);
            String mdx = this.dealParameter(this.getUserDefinedMdx(), paras);
            return new SAPHANAQueryXMLADataModel(xmlaTemplate, mdx, true);
        } else {
            String cube = this.getCube();
            String columnDm = this.getSelectMeasure();
            String rowDm = this.getSelectDimension();
            if (!StringUtils.isBlank(columnDm) && !StringUtils.isBlank(rowDm)) {
                StringBuilder mdxBuilder = new StringBuilder();
                String columnString = this.createColumnMdx(columnDm);
                XMLATreeNodeField state = this.getFilterStatement();
                if (state == null) {
                    this.mdx = mdxBuilder.append("select ").append(columnString).append(this.createRowMdx(rowDm)).append(" on rows from ").append(cube).toString();
                } else {
                    this.dealFilterStatement(state);
                    mdxBuilder.append(this.GetWithState()).append(" select ");
                    // dealSelectRowDm sets isChangedAxisDmName when a row-level filter turned into
                    // a named set, so the row axis must then come from getRowAfterFilter, where
                    // that level is replaced by its set name.
                    String rowString = this.isChangedAxisDmName() ? this.createRowMdxAfterFiltered(this.getRowAfterFilter()) : this.createRowMdx(this.getSelectDimension());
                    mdxBuilder.append(columnString).append(rowString).append(" on rows ");
                    if (StringUtils.isNotBlank(this.whereState)) {
                        // Slice Filter expressions and merged conditions are built with ';' so
                        // that the comma split in dealWithSliceDm cannot cut them apart; they
                        // become real MDX commas only here, once the where clause is final.
                        this.whereState = this.whereState.replaceAll(";", ",");
                    }
                    mdxBuilder.append("from ").append(cube).append(this.whereState);
                    this.mdx = mdxBuilder.toString();
                }
                // Reset after every build, otherwise the next call would append its slices to this
                // call's where clause and parent list.
                sliceDm=new ArrayList<String>(); whereState = "";
                FRLogger.getLogger().info("MDX: " + this.mdx);
                return new SAPHANAQueryXMLADataModel(xmlaTemplate, this.mdx, false);
            } else {
                return null;
            }
        }
    }

    /**
     * 所选的行维度是否都属于同一个层次结构
     * @param rowDm 逗号分隔的行维度
     * @return 都属于同一个层次结构时返回true
     */
    private boolean isJustSelectOneDm(String rowDm) {
        // A blank entry left by a trailing comma still counts toward the length. A single entry is
        // trivially one hierarchy.
        String[] dmArray = rowDm.trim().split(",");
        if (dmArray.length == 1) {
            return true;
        }
        List<String> hierarchies = new ArrayList<String>();
        // The list only ever holds the first entry's hierarchy, so the result is true exactly when
        // every level maps to the same hierarchy as the first.
        hierarchies.add(this.getHierarchyFromLevel(dmArray[0]));
        for (int i = 1; i < dmArray.length; i++) {
            if (hierarchies.indexOf(this.getHierarchyFromLevel(dmArray[i])) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 生成行轴的MDX，同一层次结构的维度放在同一个集合中
     * @param rowDm 逗号分隔的行维度
     * @return 行轴的MDX
     */
    @Override
    protected String createRowMdx(String rowDm) {
        if (StringUtils.isBlank(rowDm)) {
            return null;
        }
        String[] dmArray = rowDm.trim().split(",");
        StringBuilder rowBuilder = new StringBuilder();
        // Levels of one hierarchy go into a single set with no Non Empty, e.g. "[A].[L1],[A].[L2]"
        // gives "{[A].[L1],[A].[L2]}".
        if (this.isJustSelectOneDm(rowDm)) {
            rowBuilder.append("{");
            for (int i = 0; i < dmArray.length - 1; i++) {
                rowBuilder.append(dmArray[i]).append(",");
            }
            return rowBuilder.append(dmArray[dmArray.length - 1]).append("}").toString();
        }
        List<String> hierarchies = new ArrayList<String>();
        List<String> sets = new ArrayList<String>();
        // Levels are grouped by hierarchy in first-seen order. For example, if the first and third
        // levels share a hierarchy and the second does not, the result is "Non
        // Empty({l1,l3},{l2})", and each brace set is one hierarchy in the crossjoin.
        for (int i = 0; i < dmArray.length; i++) {
            String hierarchy = this.getHierarchyFromLevel(dmArray[i]);
            if (hierarchies.indexOf(hierarchy) != -1) {
                int position = hierarchies.indexOf(hierarchy);
                sets.set(position, sets.get(position) + "," + dmArray[i]);
            } else {
                hierarchies.add(hierarchy);
                sets.add(dmArray[i]);
            }
        }
        rowBuilder.append("Non Empty(");
        for (int i = 0; i < sets.size(); i++) {
            rowBuilder.append("{").append(sets.get(i)).append("}");
            if (i < sets.size() - 1) {
                rowBuilder.append(",");
            }
        }
        return rowBuilder.append(")").toString();
    }

    /**
     * 过滤后生成行轴的MDX
     * @param rowAfterFilter 过滤后逗号分隔的行维度
     * @return 行轴的MDX
     */
    @Override
    protected String createRowMdxAfterFiltered(String rowAfterFilter) {
        if (StringUtils.isBlank(rowAfterFilter)) {
            return null;
        }
        // Entry i of the filtered list is paired with entry i of the original selection, so both
        // lists must keep the same order and length.
        String[] dmArray = rowAfterFilter.split(",");
        StringBuilder rowBuilder = new StringBuilder();
        if (dmArray.length == 1) {
            // A single entry is returned bare, without braces or Non Empty.
            return rowAfterFilter;
        }
        String[] selectRowAxisDm = this.getSelectRowAxisDm(this.getSelectDimension());
        List<String> hierarchies = new ArrayList<String>();
        List<String> sets = new ArrayList<String>();
        for (int i = 0; i < dmArray.length; i++) {
            String[] parts = dmArray[i].split("\\.");
            String hierarchy = this.getHierarchyFromLevel(selectRowAxisDm[i]);
            // A name with no dot is a named set such as "set0" and is kept. Any other entry is
            // replaced by its selected level followed by ".members".
            String member = parts.length == 1 ? dmArray[i] : selectRowAxisDm[i] + ".members";
            if (hierarchies.indexOf(hierarchy) != -1) {
                int position = hierarchies.indexOf(hierarchy);
                sets.set(position, sets.get(position) + "," + member);
            } else {
                hierarchies.add(hierarchy);
                sets.add(member);
            }
        }
        rowBuilder.append("Non Empty(");
        for (int i = 0; i < sets.size(); i++) {
            rowBuilder.append("{").append(sets.get(i)).append("}");
            if (i < hierarchies.size() - 1) {
                rowBuilder.append(",");
            }
        }
        return rowBuilder.append(")").toString();
    }


    @Override
    protected String[] getSelectRowAxisDm(String selectDm) {
        // The entries are not trimmed, so spaces around commas stay part of the level names.
        if (StringUtils.isBlank(selectDm)) {
            return new String[0];
        }
        return selectDm.split(",");
    }

    /**
     * 处理层次结构，此处原样返回
     * @param dm 维度
     * @return 维度
     */
    @Override
    protected String dealDimensionMember(String dm){
        return dm;
    }

    /**
     * 将行维度的过滤条件生成为命名集并加入with语句
     * @param parentState 过滤条件
     * @param parentDmList 行维度列表
     */
    @Override
    protected void dealSelectRowDm(XMLATreeNodeField parentState, List<String> parentDmList) {
        // parentDmList decides the set name. The level's position in the list becomes the suffix,
        // so the first row level gets "set0". If the name is not in the list, the suffix is "-1".
        if (this.isNotValidFilterState(parentState)) {
            return;
        }
        String parentName = parentState.getFirstEditValue().toString();
        int level=parentDmList.indexOf(parentName);
        String index = String.valueOf(level);
        String setName = "set"+index;
        // modifySelectDimension swaps the level for the set name, and the changed-axis flag then
        // makes createDataModel build rows from the filtered list.
        this.modifySelectDimension(setName,level);
        this.setChangedAxisDmName(true);
        StringBuilder stateBuilder = new StringBuilder();
        stateBuilder.append(" set ").append(setName).append(" as ");
        Integer oper = parentState.getFirstCompare();
        String att = this.getHierarchyFromLevel(parentName);
        Object compareVal = this.dealWithCompareValue(parentState.getEditValues()[0]);
        // Each compare code produces a different set expression. 0 is the single member, 1 is the
        // level minus that member, 2–5 are ranges to or from the member's LastSibling or
        // FirstSibling, 10, 11 and 6 are Instr tests on the member name, and 12 and 13 are member
        // lists. An unmatched code leaves "set setN as " with no expression.
        if (ComparatorUtils.equals(oper, Integer.valueOf(0))) {
            stateBuilder.append(parentName).append(".[").append(compareVal).append("] ");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(1))) {
            stateBuilder.append(parentName).append("-").append(parentName).append(".[").append(compareVal).append("] ");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(2))) {
            stateBuilder.append(parentName).append(".[").append(compareVal).append("].NextMember : ").append(parentName).append(".[").append(compareVal).append("].LastSibling ");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(3))) {
            stateBuilder.append(parentName).append(".[").append(compareVal).append("] : ").append(parentName).append(".[").append(compareVal).append("].LastSibling ");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(4))) {
            stateBuilder.append(parentName).append(".[").append(compareVal).append("].FirstSibling : ").append(parentName).append(".[").append(compareVal).append("].PrevMember  ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(5))) {
            stateBuilder.append(parentName).append(".[").append(compareVal).append("].FirstSibling : ").append(parentName).append(".[").append(compareVal).append("] ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(10))) {
            // Inside the with clause the Filter is quoted and uses real commas, because this text
            // never passes through the where-clause split.
            stateBuilder.append("'Filter(").append(parentName).append(",Instr(").append(att).append(".CurrentMember.name,\"").append(compareVal).append("\")>=1)' ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(11))) {
            stateBuilder.append("'Filter(").append(parentName).append(",Instr(").append(att).append(".CurrentMember.name,\"").append(compareVal).append("\")=0)' ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(6))) {
            stateBuilder.append("'Filter(").append(parentName).append(",Instr(").append(att).append(".CurrentMember.name,\"").append(compareVal).append("\")=1)' ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(12))) {
            stateBuilder.append("{").append(this.dealWithDmConditionIn(compareVal.toString(), parentName)).append("} ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(13))) {
            stateBuilder.append("{").append(this.dealWithDmConditionNotIn(compareVal.toString(), parentName)).append("} ");
        }
        String with = this.GetWithState();
        // The first set starts the clause with "with", and later sets are appended after earlier
        // ones. For example, code 0 on "[T].[Y]" with value 2020 gives "with set set0 as
        // [T].[Y].[2020] ".
        this.setWithState(StringUtils.isBlank(with) ? stateBuilder.insert(0, "with").toString() : stateBuilder.insert(0, with).toString());
    }

    /**
     * 处理过滤设置
     * @param parentState 过滤条件
     */
    @Override
    protected void dealSlice(XMLATreeNodeField parentState) {
        if (this.isNotValidFilterState(parentState)) {
            return;
        }
        StringBuilder setBuilder = new StringBuilder();
        Integer oper = parentState.getFirstCompare();
        String parentName = parentState.getFirstEditValue().toString();
        String att = this.getHierarchyFromLevel(parentName);
        Object compareVal = this.dealWithCompareValue(parentState.getEditValues()[0]);
        // The branches mirror dealSelectRowDm, but ranges and lists are wrapped in braces. Filter
        // and Instr arguments are separated by ';', so the comma split of the where tuple keeps
        // them whole.
        if (ComparatorUtils.equals(oper, Integer.valueOf(0))) {
            setBuilder.append(parentName).append(".[").append(compareVal).append("]");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(1))) {
            setBuilder.append(parentName).append("-").append(parentName).append(".[").append(compareVal).append("]");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(2))) {
            setBuilder.append("{").append(parentName).append(".[").append(compareVal).append("].NextMember : ").append(parentName).append(".[").append(compareVal).append("].LastSibling} ");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(3))) {
            setBuilder.append("{").append(parentName).append(".[").append(compareVal).append("] : ").append(parentName).append(".[").append(compareVal).append("].LastSibling} ");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(4))) {
            setBuilder.append("{").append(parentName).append(".[").append(compareVal).append("].FirstSibling : ").append(parentName).append(".[").append(compareVal).append("].PrevMember}  ");
        }else if (ComparatorUtils.equals(oper, Integer.valueOf(5))) {
            setBuilder.append("{").append(parentName).append(".[").append(compareVal).append("].FirstSibling : ").append(parentName).append(".[").append(compareVal).append("]}  ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(10))) {
            setBuilder.append("{Filter(").append(parentName).append(";Instr(").append(att).append(".CurrentMember.name;\"").append(compareVal).append("\")>=1)} ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(11))) {
            setBuilder.append("{Filter(").append(parentName).append(";Instr(").append(att).append(".CurrentMember.name;\"").append(compareVal).append("\")=0)} ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(6))) {
            setBuilder.append("{Filter(").append(parentName).append(";Instr(").append(att).append(".CurrentMember.name;\"").append(compareVal).append("\")=1)} ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(12))) {
            setBuilder.append("{").append(this.dealWithSliceDmConditionIn(compareVal.toString(), parentName)).append("} ");
        } else if (ComparatorUtils.equals(oper, Integer.valueOf(13))) {
            setBuilder.append("{").append(this.dealWithDmConditionNotIn(compareVal.toString(), parentName)).append("} ");
        }
        // isHasSameDm also registers new parents in sliceDm, so this call must happen once per
        // condition and before the condition is appended, keeping sliceDm positions aligned with
        // tuple entries.
        if (isHasSameDm(parentName)){
            dealWithSliceDm(setBuilder.toString());
            return;
        }
        StringBuilder stateBuilder = new StringBuilder();
        // length is the index of the closing ')' of the current where clause. The new condition,
        // with a leading comma, is inserted before it: " where (a)" plus b gives " where (a,b)".
        int length = this.whereState.length() - 1;
        this.whereState = StringUtils.isBlank(this.whereState) ? stateBuilder.append(" where (").append(setBuilder.toString()).append(")").toString() : stateBuilder.append(this.whereState).insert(length, setBuilder.insert(0, ",").toString()).toString();
    }
    /**
     * 将同一个维度的条件聚合在一起
     * 但会改变原有切片中的顺序
     * @param condition
     */
    private void dealWithSliceDm(String condition) {
        // The tuple contents are the text between the first '(' and the last ')' of the where
        // clause, so conditions holding parentheses, such as Filter(...), stay whole.
        String[] dmArry = whereState.substring(whereState.indexOf('(') + 1, whereState.lastIndexOf(')')).split(",");
        // If the recorded position has no matching tuple entry, the condition is not added to the
        // where clause.
        if(sameDmPosition > dmArry.length-1){
            return;
        }
        String dm = dmArry[sameDmPosition].trim();
        Pattern pattern = Pattern.compile("^\\{.*\\}$");
        // Outer braces of the new condition are stripped (all braces are removed) so that it can
        // be merged into one flat set.
        if(pattern.matcher(condition).matches()){
            condition = condition.replaceAll("[\\{\\}]","");
        }
        Matcher m = pattern.matcher(dm);
        StringBuilder sb=new StringBuilder();
        // An entry that is already a braced set is unwrapped first, so repeated merges stay one
        // level deep: "{x;y}" plus z gives "{x;y;z}".
        if(m.matches()){
            dm = dm.substring(1,dm.length()-1);
            sb.append("{").append(dm).append(";").append(condition).append("}").toString();
        }else{
            sb.append("{").append(dm).append(";").append(condition).append("}").toString();
        }
        dmArry[sameDmPosition] = sb.toString();
        // The tuple is rebuilt in its existing order with the merged entry in place. For example,
        // " where ([T].[Y].[2020],[P].[C].[a])" at position 0 with "[T].[Y].[2021]" gives " where
        // ({[T].[Y].[2020];[T].[Y].[2021]},[P].[C].[a])".
        StringBuilder newFilter = new StringBuilder(" where (");
        newFilter.append(dmArry[0]);
        for(int i = 1;i<dmArry.length;i++){
            newFilter.append(",").append(dmArry[i]);
        }
        this.whereState = newFilter.append(")").toString();
    }

    /**
     * 切片的父维度是否已经出现过，出现过时记录其位置，否则记录该父维度
     * @param dm 切片的维度
     * @return 已出现过时返回true
     */
    private boolean isHasSameDm(String dm){
        if(StringUtils.isBlank(dm)){
            return false;
        }
        // A braced name is reduced to the text before its first ';', and then to the last piece
        // between parentheses, so the parent comes from the level inside a Filter(...) expression.
        Pattern pattern = Pattern.compile("^\\{.*\\}$");
        String columnName;
        if(pattern.matcher(dm).matches()){
            dm = dm.replaceAll("[\\{\\}]","");
            String[] parent = dm.split(";");
            String[] arr=parent[0].split("[\\(\\)]");
            columnName = arr[arr.length-1];
            arr = columnName.split("\\.");
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<arr.length-1;i++) {
                if(i>0){
                    sb.append(".");
                }
                sb.append(arr[i]);
            }
            columnName = sb.toString();
        }else{
            // The parent is the name minus its last dot segment: "[T].[Y]" gives "[T]". A name
            // with no dot yields an empty parent, so such names all count as the same parent.
            String[] arr=dm.split("\\.");
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<arr.length-1;i++) {
                if(i>0){
                    sb.append(".");
                }
                sb.append(arr[i]);
            }
            columnName = sb.toString();
        }
        if(sliceDm.isEmpty()){
            sliceDm.add(columnName);
            return false;
        }
        if(sliceDm.indexOf(columnName)!=-1){
            // sameDmPosition is the parent's index in sliceDm, which dealWithSliceDm then uses as
            // an index into the where tuple.
            sameDmPosition = sliceDm.indexOf(columnName);
            return true;
        }
        sliceDm.add(columnName);
        return false;
    }

    public String getMdx() {
        return mdx;
    }

    public void setMdx(String mdx) {
        this.mdx = mdx;
    }
}

/*
 * Builds an MDX query for an Essbase cube and wraps it in an EssBaseQueryXMLADataModel. A
 * non-blank user-defined MDX is used after parameter substitution. Otherwise the statement is
 * assembled from the column measures, the row dimensions grouped by hierarchy into CrossJoin sets,
 * an optional with-clause of named sets made by dealSelectRowDm, and a where clause that dealSlice
 * grows one slicer at a time. The fields whereState, sliceDm and sameDmPosition carry that where
 * clause and its dimension order through one build, and createDataModel clears whereState and
 * sliceDm afterwards so the next build starts empty.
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

public class EssBaseQueryXMLATableData extends XMLATableData {
    
    private static final long serialVersionUID = -1617086753697359650L;
    
    /**
     * Holds the dimension prefixes already present in the where clause, in slice order, so index k
     * names the dimension of the k-th slice.
     */
    private List sliceDm = new ArrayList();
    /**
     * Set by isHasSameDm to the sliceDm index of a repeated dimension; dealWithSliceDm then merges
     * into the slice at that index.
     */
    private int sameDmPosition;
    private String mdx;
    /**
     * Holds the where clause under construction, in the form " where (s0,s1,...)"; a blank value
     * means no slicer has been added yet.
     */
    private String whereState = "";
    
    
    public DataModel createDataModel(Calculator calculator) {
    	
    	String connName = getConnectionName();
    	// With user-defined MDX the slicer state is reset and nothing is generated. The model is
    	// flagged as custom, and the mdx field is left unchanged.
    	if (StringUtils.isNotBlank(getUserDefinedMdx())) {
    		sliceDm = new ArrayList(); whereState = "";
        	ParameterProvider[] pps = processParameters(calculator);
            String dealedMdx = dealParameter(getUserDefinedMdx(), pps);
            return new EssBaseQueryXMLADataModel(connName, dealedMdx, true);
        } 
    	
    	String cube = getCube();
        String measure = getSelectMeasure(); //列字段
        String dimension = getSelectDimension(); //行字段
        XMLATreeNodeField filterStatement = getFilterStatement();
        
        // Without both a measure and a dimension no query can be formed, so the caller receives
        // null instead of a model.
        if (StringUtils.isBlank(measure) || StringUtils.isBlank(dimension)) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        String columnsName = createColumnMdx(measure);
        if (filterStatement == null) {
        	 mdx = sb.append("select ")
            	    .append(columnsName)
            	    .append(createRowMdx(dimension))
            	    .append(" on rows from ")
            	    .append(cube)
            	    .toString();
        } else {
        	// The filter is processed before the with-clause and row set are read, because that
        	// processing can fill the with-clause and mark a row dimension as replaced by a named
        	// set.
        	dealFilterStatement(filterStatement);
        	sb.append(GetWithState()).append(" select ");
        	String rowMdx = isChangedAxisDmName() == false ? createRowMdx(getSelectDimension()) : createRowMdxAfterFiltered(getRowAfterFilter());
        	sb.append(columnsName)
              .append(rowMdx)
              .append(" on rows ");
        	//处理whereState的,为;的情况
        	if (StringUtils.isNotBlank(whereState)) {
        		// Slicer pieces are joined with semicolons while they are built; this turns all of
        		// them into the commas MDX expects, once the clause is complete.
        		whereState = whereState.replaceAll(";", ",");
        	}
        	
        	sb.append("from ")
              .append(cube)
              .append(whereState);
        	mdx = sb.toString(); 
        }
        // Resets the shared slicer state so the next call does not inherit this query's slices.
        sliceDm = new ArrayList(); whereState = "";
        FRLogger.getLogger().info("MDX: " + mdx);
        return new EssBaseQueryXMLADataModel(connName, mdx, false);
    }
    
    /**
     * Returns true when a single level is selected, or when every level maps to the same hierarchy
     * as the first. For example, "Time.Year,Time.Month" both map to "Time.Time" and give true.
     * Only the first hierarchy is kept in the list, so every later level is compared against it
     * alone.
     */
    private boolean isJustSelectOneDm(String dims) {
		String[] dimm = dims.trim().split(",");
		//如果只选中一个维度Level
		if (dimm.length == 1) {
			return true;
		}
		//如果选中多个维度Level是在同一个维层级里面的话,也直接取members
		List hi = new ArrayList();
		hi.add(getHierarchyFromLevel(dimm[0]));
		for (int i = 1; i < dimm.length; i++) {
			if (hi.indexOf(getHierarchyFromLevel(dimm[i])) == -1) {
				return false;
			}
		}
		return true;
	}
    
    /**
     * 处理选定维度值时候生成的MDX语句
     */
    protected String createRowMdx(String dimensionName) {
    	if (StringUtils.isBlank(dimensionName)) {
    		return null;
    	}
    	String[] dim = dimensionName.trim().split(",");
        StringBuilder sb = new StringBuilder();
        
		// When all levels share one hierarchy, they form a single set, for example
		// "{Time.Year.members, Time.Month.members}".
		if (isJustSelectOneDm(dimensionName)) {
			sb.append("{");
			for (int i = 0; i < dim.length - 1; i++) {
				sb.append(dim[i]).append(".members, ");
			}
			sb.append(dim[dim.length - 1]).append(".members}");
			return sb.toString();
		}
		
        //dimensionName 就是行字段
        List hir = new ArrayList(); //维度对应的维层级对应的集合的List
        List mem = new ArrayList(); //维度对应的维成员集合的List
      
        // Groups the levels by hierarchy in order of first appearance. For example,
        // "Time.Year,Product.Line,Time.Month" gives the groups
        // "Time.Year.members,Time.Month.members" and "Product.Line.members".
        for (int i = 0; i < dim.length; i++) {
            String temHir = getHierarchyFromLevel(dim[i]);
            if (hir.indexOf(temHir) != -1) {//遇到相同的维度,作为同一个成员处理
               int pos = hir.indexOf(temHir);
               String namePre = (String) mem.get(pos);
               mem.set(pos, namePre + "," + dim[i] + ".members");
            } else {
                hir.add(temHir);
                mem.add(dim[i] + ".members");
            }
        }
      
        // Nests the groups from the left. With groups G0, G1 and G2 the text grows as "{G0}," then
        // "CrossJoin({G0},{G1})," then "CrossJoin(CrossJoin({G0},{G1}),{G2})". The hierarchy and
        // member lists always have the same size.
        for (int j = 0; j < mem.size(); j++) {
            sb.append("{").append(mem.get(j)).append("}");
            if (j >= 1) {//重叠成为CrossJoin函数
                sb.append(")").insert(0, "CrossJoin(");
            }
            if (j < hir.size() - 1) {
                sb.append(",");
            } 
        }
        
        return sb.toString();
    }
    
    /**
     * 过滤行字段之后的情况处理
     */
    protected String createRowMdxAfterFiltered(String afterFiltered) {
    	if (StringUtils.isBlank(afterFiltered)) {
    		return null;
    	}
    	
    	// A single entry is returned as is, with no braces or members suffix.
    	String[] dim = afterFiltered.split(",");
    	StringBuilder sb = new StringBuilder();
    	//如果说过滤的那一个维度的情况,就直接返回
    	if (dim.length == 1) {
    		return afterFiltered;
    	}
    	
    	// Entries are paired by index with the originally selected dimensions, so the selection
    	// must have at least as many entries as afterFiltered.
    	String[] dimm = getSelectRowAxisDm(getSelectDimension());
    	List hir = new ArrayList();
    	List mem = new ArrayList();
    	
    	for (int i = 0; i < dim.length; i++) {
    		String[] splitPot = dim[i].split("\\.");
    		String temHir = getHierarchyFromLevel(dimm[i]);
    		String temMem = null;
    		// A dotless entry, such as a name of the form set1 built by dealSelectRowDm, is used
    		// as is. Any other entry falls back to the matching selected level's members. Either
    		// way, it is grouped under the hierarchy of the original selection.
    		if (splitPot.length == 1) {
    			temMem = dim[i];
    		} else {
    			temMem = dimm[i] + ".members";
    		}
    		
    		if (hir.indexOf(temHir) != -1) {
    			int loc = hir.indexOf(temHir);
    			String memPre = (String) mem.get(loc);
    			mem.set(loc, memPre + "," + temMem);
    		} else {
    			hir.add(temHir);
    			mem.add(temMem);
    		}
    	}
    	
    	// Applies the same left-nested CrossJoin build as createRowMdx.
    	for (int j = 0; j < mem.size(); j ++) {
    		sb.append("{").append(mem.get(j)).append("}");
    		if (j >= 1) {
    			sb.append(")").insert(0, "CrossJoin(");
    		}
    		if (j < hir.size() - 1) {
    			sb.append(",");
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Turns the filter's first comparison into one slicer and adds it to whereState. A dimension
     * that is already present is merged into that dimension's existing slice instead of being
     * added as a new one. An invalid filter leaves the state unchanged.
     */
    protected void dealSlice(XMLATreeNodeField filterStatement) {
    	
    	//增加过滤条件有效性的判断
    	if (isNotValidFilterState(filterStatement)) {
    		return;
    	}
    
        StringBuilder tmpStr = new StringBuilder();
        Integer compare = filterStatement.getFirstCompare();
        String nodeName = filterStatement.getFirstEditValue().toString();
        String nodeMem = nodeName + ".members";
        String value = dealWithCompareValue(filterStatement.getEditValues()[0]).toString();
        
        // The comparison codes work as follows. 0 is one member and 1 is all members minus it. 2
        // to 5 are sibling ranges after, from, before and up to the value. 10, 11 and 6 test the
        // position of the value in the member name, as at least 1, as 0, and as exactly 1. 12 is a
        // member list and 13 is the members minus a list. Any other code adds an empty slice.
        if (ComparatorUtils.equals(compare, Integer.valueOf(0))) {
            tmpStr.append("[").append(value).append("]");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(1))) {
            tmpStr.append(nodeMem).append("-").append("[").append(value).append("]");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(2))) {
            tmpStr.append("{").append("[").append(value).append("].NextMember:").append("[").append(value).append("].LastSibling} ");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(3))) {
            tmpStr.append("{").append("[").append(value).append("] : ").append("[").append(value).append("].LastSibling} ");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(4))) {
            tmpStr.append("{").append("[").append(value).append("].FirstSibling:").append("[").append(value).append("].PrevMember}  ");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(5))) {
            tmpStr.append("{").append("[").append(value).append("].FirstSibling : ").append("[").append(value).append("]}  ");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(10))) { //包含
            tmpStr.append("{Filter(").append(nodeMem).append(";Instr(").append(nodeName).append(".CurrentMember.name;\"").append(value).append("\")>=1)} ");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(11))) { //不包含
            tmpStr.append("{Filter(").append(nodeMem).append(";Instr(").append(nodeName).append(".CurrentMember.name;\"").append(value).append("\")=0)} ");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(6))) { //等于
            tmpStr.append("{Filter(").append(nodeMem).append(";Instr(").append(nodeName).append(".CurrentMember.name;\"").append(value).append("\")=1)} ");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(12))) { //in
        	tmpStr.append("{").append(dealConditionInWithSliceDm(value).replaceAll(";", ",")).append("} ");
        } else if (ComparatorUtils.equals(compare, Integer.valueOf(13))) { //not in
        	tmpStr.append("{").append(dealConditionNotInWithSliceDm(value, nodeName)).append("} ");
        }
        
        // isHasSameDm also records a new dimension in sliceDm, which keeps sliceDm aligned with
        // the slices appended below.
        if (isHasSameDm(nodeName)) {
        	dealWithSliceDm(tmpStr.toString());
        } else {
        	StringBuilder wherSta = new StringBuilder();
        	// The position is computed from the old clause so the new slice goes just before its
        	// closing parenthesis. For example, " where ([A])" plus "[B]" gives " where
        	// ([A],[B])".
        	int position = whereState.length() - 1;
        	whereState = StringUtils.isBlank(whereState) ? wherSta.append(" where (").append(tmpStr.toString()).append(")").toString() : wherSta.append(whereState).insert(position, tmpStr.insert(0, ",").toString()).toString();
        }
    }
    
    /**
     * Strips all parentheses and brackets each comma-separated value, joining them with
     * semicolons. For example, "(a,b,c)" gives "[a];[b];[c]".
     */
    private String dealConditionInWithSliceDm(String value) {
    	String condition = value.replaceAll("[\\(\\)]", "");
    	String[] filterVa = condition.split(",");
    	StringBuilder afterFilterVa = new StringBuilder();
    	for (int i = 0; i < filterVa.length - 1; i++) {
    		afterFilterVa.append("[").append(filterVa[i]).append("];");
    	}
    	afterFilterVa.append("[").append(filterVa[filterVa.length - 1]).append("]");
    	return afterFilterVa.toString();
    }
    
    /**
     * Subtracts each listed member from the node. For example, node N with "(a,b)" gives
     * "N-[a]-[b]".
     */
    private String dealConditionNotInWithSliceDm(String value, String nodeName) {
    	String condition = value.replaceAll("[\\(\\)]", "");
    	String[] filterVa = condition.split(",");
    	StringBuilder afterFilterVa = new StringBuilder(nodeName);
    	for (int i = 0; i < filterVa.length - 1; i++) {
    		afterFilterVa.append("-").append("[").append(filterVa[i]).append("]");
    	}
    	afterFilterVa.append("-").append("[").append(filterVa[filterVa.length - 1]).append("]");
    	return afterFilterVa.toString();
    }
    
    
    /**
     * Splits the text between the first '(' and the last ')' at commas that are outside any
     * bracket, brace, parenthesis or quotes. For example, " where ([A],{X;Y},F(a,b))" gives "[A]",
     * "{X;Y}" and "F(a,b)".
     */
    private String[] splitWhereSlices(String where) {
    	String body = where.substring(where.indexOf('(') + 1, where.lastIndexOf(')'));
    	List parts = new ArrayList();
    	int depth = 0;
    	int from = 0;
    	boolean inQuote = false;
    	for (int i = 0; i < body.length(); i++) {
    		char c = body.charAt(i);
    		if (c == '"') {
    			inQuote = !inQuote;
    		} else if (inQuote) {
    			continue;
    		} else if (c == '(' || c == '{' || c == '[') {
    			depth++;
    		} else if (c == ')' || c == '}' || c == ']') {
    			depth--;
    		} else if (c == ',' && depth == 0) {
    			parts.add(body.substring(from, i));
    			from = i + 1;
    		}
    	}
    	parts.add(body.substring(from));
    	return (String[]) parts.toArray(new String[parts.size()]);
    }
    
    /**
     * Merges value into the slice at sameDmPosition and rebuilds whereState. For example, slice
     * "[A]" and value "[B]" give "{[A];[B]}", and an existing "{x;y}" becomes "{x;y;[B]}". It is
     * reached only after dealSlice has recorded that dimension, so whereState already holds a
     * where clause.
     */
    private void dealWithSliceDm(String value) {
    	String[] dimSlice = splitWhereSlices(whereState);
    	//loc的大小是从0-----length-1,这里需要判断sameDmPosition一开始是从0开始的！这儿千万注意别漏了。
    	if (sameDmPosition > dimSlice.length - 1) {
    		return;
    	}
    	
    	String dim = dimSlice[sameDmPosition].trim();
    	//如果说是{}则把value两边的{}去除掉。
    	Pattern patte = Pattern.compile("^\\{.*\\}$");
    	if (patte.matcher(value).matches()) {
    		value = value.replaceAll("[\\{\\}]", "");
    	}
    	Matcher match = patte.matcher(dim);
    	StringBuilder tem = new StringBuilder();
    	//如果说本来就是被{}括起来的情况。
    	if (match.matches()) {
    		String mod = dim.substring(1, dim.length() - 1);
    		tem.append("{").append(mod).append(";").append(value).append("}").toString();
    	} else {
    		tem.append("{").append(dim).append(";").append(value).append("}").toString();
    	}
    	dimSlice[sameDmPosition] = tem.toString();
    	StringBuilder newWhere = new StringBuilder(" where (");
    	newWhere.append(dimSlice[0]);
    	for (int index = 1; index < dimSlice.length; index++) {
    		newWhere.append(",").append(dimSlice[index]);
    	}
    	whereState = newWhere.append(")").toString();
    }
    
    /**
     * 取层级所属的维层级名
     */
    protected String getHierarchyFromLevel(String hirStr) {
    	// A two-part level repeats its first part, so "Time.Year" gives "Time.Time". Three or more
    	// parts keep the first two, so "Time.H1.Year" gives "Time.H1".
    	String[] spl = hirStr.split("\\.");
    	if (spl.length == 2) {
    		return spl[0] + "." + spl[0];
    	}
    	return spl[0] + "." + spl[1];
    }
    
    /**
     * 判断过滤字段里面是否有重复的维度（多个条件位于同一个维度上）
     */
    private boolean isHasSameDm(String nodeNa) {
    	if (StringUtils.isBlank(nodeNa)) {
    		return false;
    	}
    	
    	String[] dim = null;
    	//nodeNa为{Filter(Measures.Measures.members,Instr([Measures].CurrentMember.name,"10")=1)}的形式
    	Pattern patte = Pattern.compile("^\\{.*\\}$");
    	if (patte.matcher(nodeNa).matches()) {
    		String[] filStr = nodeNa.replaceAll("[\\{\\}]", "").split(";");
    		String[] remo = filStr[0].split("[\\(\\)]");
    		dim = remo[remo.length - 1].split("\\.");
    	} else {
    		dim = nodeNa.split("\\.");
    	}
    	
    	StringBuilder de = new StringBuilder();
    	for (int i = 0; i < dim.length - 1; i++) {
    		if (i > 0) {
    			de.append(".");
    		}
    		de.append(dim[i]);
    	}
    	if (sliceDm.isEmpty()) {
    		sliceDm.add(de.toString());
    		return false;
    	}
    	String hir = de.toString();
    	if (sliceDm.indexOf(hir) != -1) {
    		sameDmPosition = sliceDm.indexOf(hir);
    		return true;
    	} else {
    		sliceDm.add(de.toString());
    		return false;
    	}
    }

	/**
	 * Returns the statement last built by the generated-MDX branch of createDataModel.
	 */
	public String getMdx() {
		return mdx;
	}

	public void setMdx(String mdx) {
		this.mdx = mdx;
	}
    
	/**
	 * 因为嵌套函数只能用有名称的集,所以这里对过滤字段设置一个集把满足条件的成员筛选出来
	 */
	protected void dealSelectRowDm(XMLATreeNodeField filterStatement, List<String> selDimensionList) {
		
		//增加过滤条件有效性的判断
    	if (isNotValidFilterState(filterStatement)) {
    		return;
    	}
		
		String nodeName = filterStatement.getFirstEditValue().toString();
		int location = selDimensionList.indexOf(nodeName);
		StringBuilder localSb = new StringBuilder("set").append(String.valueOf(location));
		String setCon = localSb.toString();//集合的名字
		
		//告诉行字段：集合的名字为；当前的行字段不应该是原来的行字段，改变过的行字段应该是setCon
		modifySelectDimension(setCon, location);
		//设置标识位，标志已经mdx中的行轴哪一个已经改变了
		setChangedAxisDmName(true);
		
		StringBuilder filterState = new StringBuilder();
		Integer compare = filterStatement.getFirstCompare();
		filterState.append(" set ").append(setCon).append(" as ");
		Object filterValues = dealWithCompareValue(filterStatement.getEditValues()[0]);//如果是字符串，两边会加引号的哦
        String nodeMem = nodeName + ".members";
        
        if (ComparatorUtils.equals(compare, Integer.valueOf(0))) {//等于
        	filterState.append("[").append(filterValues).append("] ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(1))) {//不等于
    	   filterState.append(nodeMem).append("-").append("[").append(filterValues).append("] ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(2))) { //大于
    	   filterState.append("[").append(filterValues).append("].NextMember :").append("[").append(filterValues).append("].LastSibling ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(3))) { //大于等于
    	   filterState.append("[").append(filterValues).append("] : ").append("[").append(filterValues).append("].LastSibling ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(4))) { //小于
    	   filterState.append("[").append(filterValues).append("].FirstSibling :").append("[").append(filterValues).append("].PrevMember  ");
       }else if (ComparatorUtils.equals(compare, Integer.valueOf(5))) { //小于等于
    	   filterState.append("[").append(filterValues).append("].FirstSibling :").append("[").append(filterValues).append("] ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(10))) { //包含
           filterState.append("'Filter(").append(nodeMem).append(",Instr(").append(nodeName).append(".CurrentMember.name,\"").append(filterValues).append("\")>=1)' ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(11))) { //不包含
           filterState.append("'Filter(").append(nodeMem).append(",Instr(").append(nodeName).append(".CurrentMember.name,\"").append(filterValues).append("\")=0)' ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(6))) { //等于
           filterState.append("'Filter(").append(nodeMem).append(",Instr(").append(nodeName).append(".CurrentMember.name,\"").append(filterValues).append("\")=1)' ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(12))) { //in
          filterState.append("{").append(dealConditionInWithSliceDm(filterValues.toString()).replaceAll(";", ",")).append("} ");
       } else if (ComparatorUtils.equals(compare, Integer.valueOf(13))) { //not in
          filterState.append("{").append(dealConditionNotInWithSliceDm(filterValues.toString(), nodeName)).append("} ");
       }
		
        String withSta = GetWithState();
        // The first set starts the clause with "with". Later sets are appended after the existing
        // clause.
        setWithState(StringUtils.isBlank(withSta) ? filterState.insert(0,"with").toString() : filterState.insert(0, withSta).toString());
	}
    
	/**
	 * 重写该方法来处理mdx字符的截取，如果选中的行字段应该是表示成costomers.年的形式而不是costomers.members的形式
	 */
	protected String dealDimensionMember(String mem) {
		return mem;
	}

	/**
	 * A blank selection gives an empty array. Otherwise the selection is split at commas without
	 * trimming.
	 */
	protected String[] getSelectRowAxisDm(String selectDimension) {
		if (StringUtils.isBlank(selectDimension)) {
			return new String[0];
		} else {
			return selectDimension.split(",");
		}
	}
}

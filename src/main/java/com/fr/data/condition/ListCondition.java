/*
 * Combines an ordered list of sub-conditions, each paired with a join flag (0 for AND, 1 for OR),
 * into one condition read strictly left to right, with no precedence between AND and OR.
 * Evaluation, table filtering, dependence collection, column-row updates, formula resolution and
 * correlation analysis all walk the list in order and hand each step to the items. The join flag
 * of the first item is never consulted, so the first item only seeds the result. The same list is
 * persisted through XML as JoinCondition children and through JSON as a "commonconditions" array.
 */
package com.fr.data.condition;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListCondition extends AbstractCondition {
    /**
     * Items must be JoinCondition objects, or the casts in the methods below fail.
     */
    private List joinConditionList; // JoinCondition, 每个条件都带有一个单独的join属性
    
    public ListCondition() {
        joinConditionList = new ArrayList();
    }
    
    public ListCondition(List joinConditionList) {
        // The given list is kept without copying, so a caller still holding it sees every add, set
        // and clear made here.
        this.joinConditionList = joinConditionList;
    }
    
    public int getJoinConditionCount() {
        return joinConditionList.size();
    }
    
    public void addCondition(Condition condition) {
        // join为0表示AND
        addJoinCondition(new JoinCondition(0, condition));
    }

    
    public void addJoinCondition(int join, Condition condition) {
        addJoinCondition(new JoinCondition(join, condition));
    }
    
    public void addJoinCondition(JoinCondition condition) {
        Condition c = condition.getCondition();
        // Null sub-conditions are dropped here, but readXML and the list constructor add items
        // without passing through this filter.
        if (c == null) return;
        // A nested ListCondition with items is kept whole as one operand, acting like a
        // parenthesised group, while one with no items adds nothing and is skipped.
        if (c instanceof ListCondition && ((ListCondition)c).getJoinConditionCount() == 0) {
            //多条件里面还是多条件，但这子多条件没有条件项，则不加入
            return;
        }
        joinConditionList.add(condition);
    }
    
    public JoinCondition getJoinCondition(int i) {
        // Any index on an empty list, or any out-of-range index, gives null instead of throwing;
        // setJoinCondition has no such check.
        if (i < 0 || i >= joinConditionList.size() ) {
            return null;
        }
        return (JoinCondition) joinConditionList.get(i);
    }
    
    public void setJoinCondition(int i, JoinCondition condition) {
         joinConditionList.set(i, condition);
     }

    /**
     * 清除所有条件项
     */
    public void clearJoinConditions() {
        joinConditionList.clear();
    }
    
    /**
     * 返回依赖列
     */
    public String[] getDependence () {
        String [] dependece = new String[0];
        String [] dependence_temp;
        for (Iterator iter = joinConditionList.iterator(); iter.hasNext();) {
            JoinCondition joinCondition = (JoinCondition) iter.next();
            // Relies on every item holding a non-null condition, which addJoinCondition ensures
            // but readXML does not.
            dependence_temp = joinCondition.getCondition().getDependence();
            
            dependece = (String[])ArrayUtils.addAll(dependece,dependence_temp);
        }
        
        // An empty list yields the zero-length array created above.
        return dependece; 
    }
    
    /**
     * 修改依赖列的索引
     * 
     * @param columnRowProvider 行列修改的提供者
     */
    public void modColumnRow(ModColumnRowProvider columnRowProvider) {
        for (Iterator iter = joinConditionList.iterator(); iter.hasNext();) {
            JoinCondition joinCondition = (JoinCondition) iter.next();
            Condition c = joinCondition.getCondition();
            // Nested ListConditions pass the provider down to their own items the same way.
            c.modColumnRow(columnRowProvider);
        }
    }
    
    public void formula2Value(Calculator cal) {
        // Every sub-condition must be an AbstractCondition, since the cast below throws
        // ClassCastException otherwise; buidExecuteSequenceList has the same requirement.
        for (Iterator iter = joinConditionList.iterator(); iter.hasNext();) {
            JoinCondition joinCondition = (JoinCondition) iter.next();
            Condition c = joinCondition.getCondition();
            ((AbstractCondition)c).formula2Value(cal);
        }
    }

    public void buidExecuteSequenceList(List yeiled, Calculator c)
    {
        // Each sub-condition appends its entries to the shared yeiled list, so entries come out
        // grouped in item order.
        for(int i = 0, size = joinConditionList.size(); i < size; i++)
        {
            JoinCondition condition = (JoinCondition)joinConditionList.get(i);
            ((AbstractCondition)condition.getCondition()).buidExecuteSequenceList(yeiled, c);
        }
    }
    /**
     * 运算该条件
     * 
     * @param l                       参与运算的对象
     * @param execProv                计算器
     * @return                        返回运算结果
     */
    public boolean eval(Object l, CalculatorProvider execProv){
        return inner_eval(l, execProv);
    }
    
    /**
     * 分析两条件项的关系
     * 由于该方法会尽可能对两条件项进行分析，所以速度可能会较慢
     * 
     * @param execProv          : 方法执行器
     * @param table             : 参与分析的关系表
     * @param conditionRowIndex
     */
    public void analyzeCorrelative (CalculatorProvider execProv, ExTool table, ColumnRow conditionRowIndex) {
        
        int threshold = this.getJoinConditionCount();
        
        for (int i = 0; i < threshold; i++) {
            JoinCondition item = this.getJoinCondition(i);
            // The item-level analyzeCorrelative is called rather than the inner condition's.
            item.analyzeCorrelative(execProv, table, conditionRowIndex);
        }
    }
    
    /**
     * 对表数据运用条件
     * 
     * @param model   
     * @param rows    如果为空，表示model中的所有记录，否则为model的记录索引
     * @param colIndex the index of the column to be compared
     * @param execProv
     * @return        满足条件的记录索引
     */
    public int[] evalTableData (DataModel model, int[] rows, int colIndex, CalculatorProvider execProv){
        // Starts empty so that a null model returns a zero-length array.
        int[] newRows = new int[0];
        
        if (model == null) {
            return newRows; // 都为空的话直接返回一个数组
        }
                
        int rowCount = 0;
        // If the row count cannot be read, the error is logged and rowCount stays 0, so with rows
        // == null filtering starts from no rows.
        try{
            rowCount = model.getRowCount(); 
        }catch(TableDataException e){
        	FRLogger.getLogger().error(e.getMessage(), e);
        }
        if(rows == null){ 
            // A null rows argument means all records of the model.
            newRows = IntList.range(rowCount);
        } else {
            newRows = rows;
        }
        
        int threshold = this.getJoinConditionCount();
        
        for (int i = 0; i < threshold; i++) {
            JoinCondition item = this.getJoinCondition(i);
            Condition condition = item.getCondition();
            
            // join: 0为AND, 1为OR
            if (i == 0 || item.getJoin() == 0){
                newRows = condition.evalTableData(model, newRows, colIndex, execProv);
            }else if(item.getJoin() == 1){
                // An OR item is tested against the caller's original rows argument, not the
                // narrowed set, and its matches are merged in; [A, OR B, AND C] therefore yields
                // (A or B) and C. A join value other than 0 or 1 after the first item leaves
                // newRows unchanged.
                newRows = IntList.unionArray(newRows, condition.evalTableData(model, rows, colIndex, execProv));
            }
        }
        
        // With no items the starting set comes back unfiltered.
        return newRows;
    }

    private boolean inner_eval(Object o, CalculatorProvider execProv){
        boolean result = false;
        int action = 0;
        int threshold = this.getJoinConditionCount();
        // An empty list accepts every value.
        if(threshold <= 0) return true;
        
        for (int i = 0; i < threshold; i++) {
            JoinCondition joinCondition = this.getJoinCondition(i);
            action = joinCondition.getJoin();
            Condition condition = joinCondition.getCondition();
            
            if (i == 0) {
                // The first item's result is taken as it is, whatever its join flag.
                result = condition.eval(o, execProv);
            } else if(action == 0) {
                // && short-circuits, so once result is false this item is not evaluated at all.
                result = result && condition.eval(o, execProv);
            } else {
                // Any nonzero join counts as OR here, and once result is true the item is skipped;
                // for example false, OR true, AND false gives (false || true) && false, which is
                // false.
                result = result || condition.eval(o, execProv);
            }
        }
        return result;
    }
    
    /**
     * 打印
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Items print inside one pair of parentheses, so A, OR B gives "(A or B)" and an empty
        // list gives "()"; nested ListConditions add their own pair.
        sb.append('(');
        for (int i = 0; i < joinConditionList.size(); i++) {
            JoinCondition jc = (JoinCondition) joinConditionList.get(i);
            if (i != 0) {
                if (jc.getJoin() == 0) {
                    sb.append(" and ");
                } else {
                    sb.append(" or ");
                }
            }       
            if (jc.getCondition() != null) {
                sb.append(jc.getCondition().toString());
            }
        }
        sb.append(')');
        return sb.toString();
    }
    
    /**
     * 判断条件是否相等
     */
    public boolean equals(Object obj) {
        
        // Equality is by item count and then pairwise by position, so the same items in another
        // order are unequal.
        if (obj == null || !(obj instanceof ListCondition)){
            return false;    
        }
        
        ListCondition dest = (ListCondition) obj;
        if (dest.getJoinConditionCount() != this.getJoinConditionCount()) {
            return false;    
        }
        for (int i = 0; i < this.getJoinConditionCount(); i++) {
            if(!ComparatorUtils.equals(dest.getJoinCondition(i), this.getJoinCondition(i))) {
                return false;
            }
        }    
        return true;
    }
    
    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // An attribute event clears the current items, so reading replaces the content instead
            // of appending to it.
            this.clearJoinConditions();
        }
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("JoinCondition")) {
                JoinCondition joinCondition = new JoinCondition();
                // The JoinCondition is appended before it is filled and bypasses addJoinCondition,
                // so null or empty sub-conditions read from XML stay in the list.
                joinConditionList.add(joinCondition);
                reader.readXMLObject(joinCondition);
            }
        }
    }
    
    /**
     * Writer Config's attributes to repository.
     * @param writer writer use to write repository. 
     */
    public void writeXML(XMLPrintWriter writer) {
        int threshold = this.getJoinConditionCount(); 
        // Items are written in list order, so reading them back keeps the join order.
        for (int i = 0; i < threshold; i++) {
            JoinCondition item = this.getJoinCondition(i);
            item.writeXML(writer);
        }
    }
    
    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        ListCondition lc = (ListCondition) super.clone();
        // super.clone() leaves the copy pointing at this object's list, so a fresh list of cloned
        // items replaces it; otherwise editing the clone's items would change this condition too.
        List list = new ArrayList();
        for (int i = 0; i < this.getJoinConditionCount(); i++) {
            list.add(this.getJoinCondition(i).clone());
        }
        lc.joinConditionList = list;
        return lc;
    }
    
    public JSONObject createJSON() throws Exception {
        JSONObject jo =  super.createJSON();
        // Each inner condition is written with its join flag as "join". After parseJSON every item
        // is a CommonCondition joined as written (AND when "join" is missing).
        if (getJoinConditionCount() > 0) {
	        // The array key is written only when there is at least one item.
	        JSONArray jsonArray = new JSONArray();
	        for (int i = 0; i < getJoinConditionCount(); i++){
	        	// Each condition writes its own JSON object, and the join flag is added to that
	        	// same object.
	        	jsonArray.put(getJoinCondition(i).getCondition().createJSON().put("join", getJoinCondition(i).getJoin()));
	        }
	        jo.put("commonconditions",jsonArray);
        }
        return jo;
    }
    
    public void parseJSON(JSONObject jo) throws Exception {
    	JSONArray jsonArray = jo.getJSONArray("commonconditions");
    	int arrayLen = jsonArray.length();
    	//commonCondition是子条件
    	for (int i = 0; i < arrayLen; i++) {
    		// Every element is parsed as a CommonCondition, whatever kind of condition wrote it,
    		// and is appended after any items already present, since nothing clears the list
    		// first.
    		CommonCondition commonCondition = new CommonCondition();
    		commonCondition.parseJSON(jsonArray.getJSONObject(i));
    		this.addJoinCondition(jsonArray.getJSONObject(i).optInt("join", 0), commonCondition);
    	}
    }
}

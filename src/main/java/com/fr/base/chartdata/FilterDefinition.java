package com.fr.base.chartdata;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * Chart data filter that is stored as XML under XML_TAG. It can list the cells its formulas use
 * and rewrite those formulas when rows or columns are inserted.
 */
public interface FilterDefinition extends XMLable{
    String XML_TAG = "FilterDefinition";
    
    /**
     * 解释公式
     * @param cal 算子
     * @return 依赖的单元格
     */
    public String[] getDependence(Calculator cal);
    
    /**
     * 解公式
     * 当模板扩行扩列时被调用，传进来的参数里包含模块扩行扩列的变化量，和扩行扩列的
     * 起始位置
     * @param mcr 扩行扩列的变化信息
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mcr);
    
}

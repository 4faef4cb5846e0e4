/*
 * Holds a template chart block: its name, bounds, layout attributes and chart collection, plus
 * listeners that are told when the bounds change. readXML and writeXML map these fields to the
 * PCBAttr, CC and PolyBlockAttr elements. clone makes a deep copy with an empty listener list, and
 * createExecuter passes such a clone to a ChartBlockExecuter rather than this template.
 * cloneWidthoutCC copies everything except the chart into a ResultChartBlock.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.block.ChartBlockExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.PropertyChangeAdapter;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PolyChartBlock implements TemplateBlock {

    /**
     * 块名称
     */
    private String blockName;

    private UnitRectangle bounds;

    private Report report;

    private BaseChartCollection cc;

    private PolyBlockAttr blockAttr;

    /**
     * Listeners notified by firePropertyChange. Each clone gets its own empty list, so copies
     * never share listeners.
     */
    private List createListeners = new ArrayList();

    public PolyChartBlock() {

    }

    public PolyChartBlock(BaseChartCollection cc) {
        this.cc = cc;
    }

    public BaseChartCollection getChartCollection() {
        return cc;
    }

    public void setChartCollection(BaseChartCollection cc) {
        this.cc = cc;
    }

    /**
     * 获取块名称
     *
     * @return 块名称
     */
    public String getBlockName() {
        return blockName;
    }

    /**
     * 设置块名称
     *
     * @param blockName 块名称
     */
    @Override
    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * 返回块的类型
     *
     * @return true:单元格块;false:图表块
     */
    @Override
    public boolean isCells() {
        return false;
    }

    @Override
    public PolyBlockAttr getBlockAttr() {
        // Created lazily, so callers always get a non-null object; a default PolyBlockAttr is
        // stored on first access.
        if (blockAttr == null) {
            blockAttr = new PolyBlockAttr();
        }
        return blockAttr;
    }

    @Override
    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    /**
     * 返回块的高宽.
     *
     * @return 返回快的高宽
     */
    @Override
    public UnitRectangle getBounds() {
        // Returns a copy, so changing the result does not move the block; returns null when bounds
        // were never set.
        return this.bounds == null ? null : new UnitRectangle(this.bounds);
    }

    /**
     * 设置块的高宽.
     *
     * @param rectangle 快的高宽.
     */
    @Override
    public void setBounds(UnitRectangle rectangle) {
        // rectangle must be non-null. A negative x or y is clamped to zero on the passed rectangle
        // itself, which is then stored without copying, so later changes by the caller also affect
        // this block. Listeners are notified after the store.
        if (rectangle.x.less_than_zero()) {
            rectangle.x = UNIT.ZERO;
        }
        if (rectangle.y.less_than_zero()) {
            rectangle.y = UNIT.ZERO;
        }

        this.bounds = rectangle;
        firePropertyChange();
    }

    /**
     * 产生执行器，完成块的执行功能
     *
     * @param tr     模板
     * @param fm     数据流
     * @param cursor 块索引
     */

    @Override
    public SheetExecuter createExecuter(TemplateReport tr, Map fm, BlockSequenceExecuter cursor) {
        PolyChartBlock block;
        try {
            // The executer receives a clone, so it works apart from the template's bounds, chart
            // and attributes; a CloneNotSupportedException is rethrown unchecked.
            block = (PolyChartBlock) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // A null parameter map is replaced by an empty immutable map before it reaches the
        // executer.
        if (fm == null) {
            fm = Collections.EMPTY_MAP;
        }
        return new ChartBlockExecuter(tr, block, fm, cursor);
    }

    public void cloneWidthoutCC(ResultChartBlock block) throws CloneNotSupportedException {
        if (block == null) {
            return;
        }
        // Copies the name, cloned bounds and cloned attributes into the result block and leaves
        // its chart untouched; this block's bounds must be set.
        block.blockName = this.blockName;
        block.bounds = (UnitRectangle) this.bounds.clone();
        if (this.blockAttr != null) {
            block.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
        }
    }

    public void firePropertyChange() {
        // Walks the list from the end, so the most recently added listener is notified first; each
        // entry is cast to PropertyChangeAdapter.
        for (int i = createListeners.size() - 1; i >= 0; i--) {
            ((PropertyChangeAdapter) createListeners.get(i)).propertyChange();
        }
    }

    public void addPropertyListener(PropertyChangeListener listener) {
        // indexOf compares with equals, so adding an equal listener replaces the existing entry in
        // place instead of adding a duplicate.
        int index = createListeners.indexOf(listener);
        if (index == -1) {
            createListeners.add(listener);
        } else {
            createListeners.set(index, listener);
        }
    }

    /**
     * 读取XML文件，完成块的初始化.
     *
     * @param reader XMLReader
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // PCBAttr supplies the name and the bounds in FU. Missing attributes default to an
            // empty name and zero coordinates, and passing through setBounds clamps negative
            // values and notifies listeners.
            if ("PCBAttr".equals(tagName)) {
                // 这个属性一定要有.否则不知道画在什么地方.
                this.setBlockName(reader.getAttrAsString("blockName", StringUtils.EMPTY));
                this.setBounds(new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)), FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0))));
            } else if (ComparatorUtils.equals(tagName, "CC")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // The chart object is created by StableFactory under the CC key and filled
                        // from the nested XML.
                        XMLable reportChartBox = StableFactory.createXmlObject("CC");
                        setChartCollection((BaseChartCollection) reader.readXMLObject(reportChartBox));
                    }
                });
            } else if ("PolyBlockAttr".equals(tagName)) {
                this.setBlockAttr(ReportXMLUtils.readXMLPolyBlockAttr(reader));
            }
        }
    }

    /**
     * 输出为XML文件.
     *
     * @param writer XMLPrintWriter
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Mirrors readXML. An empty name is omitted and reads back as empty, and null bounds are
        // omitted, which reads back as a zero rectangle at the origin.
        writer.startTAG("PCBAttr");
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (this.bounds != null) {
            writer.attr("x", this.bounds.x.toFU())
                    .attr("y", this.bounds.y.toFU())
                    .attr("width", this.bounds.width.toFU())
                    .attr("height", this.bounds.height.toFU());
        }
        writer.end();
        if (cc != null) {
            writer.startTAG("CC");
            cc.writeXML(writer);
            writer.end();
        }
        // The attributes are written last, by the same utility class that readXML uses to read the
        // PolyBlockAttr element.
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, this.blockAttr);
    }

    /**
     * 深度拷贝克隆.
     *
     * @return 图表块的拷贝对象.
     * @throws CloneNotSupportedException 克隆不被支持异常.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy, so the report reference stays shared. The listener
        // list is replaced, and the bounds, chart collection and attributes are cloned when
        // present.
        PolyChartBlock blank = (PolyChartBlock) super.clone();
        blank.createListeners = new ArrayList();
        if (this.bounds != null) {
            blank.bounds = (UnitRectangle) this.bounds.clone();
        }
        if (StringUtils.isNotEmpty(blockName)) {
            blank.blockName = blockName;
        }
        if (cc != null) {
            blank.cc = (BaseChartCollection) this.cc.clone();
        }
        if (this.blockAttr != null) {
            blank.blockAttr = (PolyBlockAttr) this.blockAttr.clone();
        }
        return blank;
    }

}

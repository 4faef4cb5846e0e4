/*
 * Renders the HTML table cells of a write-mode report. It extends the editable cell writer:
 * deleted cells are hidden and tagged "del", preview content can replace the raw value, and each
 * cell widget is turned into JSON and put on the cell tag as an "editor" or "widget" attribute.
 * Flags in that JSON add "has..." marker attributes, and every cell gets a "position" attribute
 * from its HTML IDs. All hooks write into the shared resTag of the parent.
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.TableDataSource;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.chwriter.EditableCellWriter;
import com.fr.web.core.chwriter.HtmlWriteCellBox;

public class WriteCellWriter extends EditableCellWriter {
    public WriteCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        super(repo, reportIndex, report);
    }

    /**
     * 返回HTMLTdID
     * 格式为：{position1}-{reportIndex}-{position2}-{reportIndex}....
     */
    private static String generateTdPositionAttr(ColumnRow[] positions, int reportIndex) {
        // Each position is joined to the report index, and pairs are separated by '-': positions
        // p1 and p2 with report index 3 give "p1-3-p2-3"; an empty array gives an empty string.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < positions.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(positions[i] + "-" + reportIndex);
        }

        return sb.toString();
    }

    /**
     * 是否可见
     */
    protected boolean isVisible(HtmlWriteCellBox line) {
        // Deleted cells are tagged and hidden before the parent's own visibility rules are
        // consulted.
        if (((WriteCellElement) line.getCell()).isDel()) { // 已删除的单元格不可见
            resTag.cls("del");
            return false;
        }

        return super.isVisible(line);
    }

    /**
     * 是否画背景
     */
    protected boolean shouldDrawBackground(HtmlWriteCellBox line) {
        // Background follows visibility, so a deleted cell gets no background and isVisible tags
        // it "del" again here.
        return isVisible(line);
    }

    /**
     * 获取单元格要显示的值
     */
    protected Object getDisplayValue(CellElement ce, Object o) {
        // The shown value replaces the raw value only when preview content is on and the cell has
        // a present set; otherwise the parent decides.
        if (cellGUIAttr.isPreviewContent()) {
            if (((WriteCellElement) ce).getPresent() != null) {
                return ((WriteCellElement) ce).getShowValue();
            }
        }

        return super.getDisplayValue(ce, o);
    }

    protected Widget getWidgetOfCell(CellElement cell) {
        return ((WriteCellElement) cell).getWidget();
    }

    protected void processWidget(CellElement ce, Widget widget, final Object o, ColumnRow cr, Calculator cal)
    {
        // On a mobile browser a widget without mobile support leaves the cell with no widget
        // attributes at all.
        if (repo.getBrowser().isMobile() && !widget.supportMobile()) {
        	return;
        }
        resTag.attr("widgetWidth", cellWidth+"");
        resTag.attr("widgetHeight", cellHeight+"");
        resTag.css("padding-left", "0").css("padding-right", "0");

        // the template's data sets, so a dictionary over one of them tells the widgets it depends on
        cal.setAttribute(TableDataSource.class, RepositoryHelper.getSessionIDInfor(repo).getTableDataSource());
        try {
            // The JSON is built from the widget as placed in the cell; only afterwards is a
            // NameWidget swapped for its configured widget, which then only decides between the
            // "editor" and "widget" attribute.
            JSONObject jo = widget2ConfigWithJSONStyle(widget, o, cr, (WriteCellElement) ce, reportIndex, null, cal);
            String jsonString = jo.toString();
            if (widget instanceof NameWidget) {
            	widget = WidgetManager.getInstance().getWidgetConfig(((NameWidget)widget).getName()).toWidget();
            }
            if (widget.isEditor()) {
                resTag.attr("editor", jsonString);
            } else {
                resTag.attr("widget", jsonString);
            }
            addHasAttr(jo);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private void addHasAttr(JSONObject jo) {
        if (jo.has("dependenceMap") || jo.has("dependence")) {
            // The attribute name is spelled "hasDependece"; client code reading it must use the
            // same spelling.
            resTag.attr("hasDependece", "true");
        }
        if (jo.has("watermark")) {
            resTag.attr("hasWatermark", "true");
        }
        if (jo.has("attachment")) {
            resTag.attr("hasAttachment", "true");
        }
    }

    /**
     * 处理其他属性
     */
    protected void processOtherAttributes(HtmlWriteCellBox line) {
        super.processOtherAttributes(line);

        WriteCellElement ce = (WriteCellElement) line.getCell();

        // 0。 位置
        ColumnRow[] positions = line.getHtmlID();
        if (positions != null) {
            resTag.attr("position", generateTdPositionAttr(positions, reportIndex));
        }

        // 1。 展示内容
        if (ce.getPresent() != null) {
            resTag.cls("presentable");
        }
    }

    public boolean skipValueWrapper(CellElement cell) {
        // Widgets that are not editors, such as buttons, skip the value wrapper; cells without a
        // widget keep it.
        return getWidgetOfCell(cell) != null && !getWidgetOfCell(cell).isEditor();
    }

    
    public int getHeightOfValueWrapper(HtmlWriteCellBox box){
    	// Half the sum of top and bottom border widths is taken off the cell height, with the +1
    	// rounding odd sums up: borders 1 and 2 give (1+2+1)/2 = 2, so the wrapper is cellHeight -
    	// 2.
    	return cellHeight - (BaseUtils.getBorderWidth(box.getCell().getStyle().getBorderTop()) + BaseUtils.getBorderWidth(box.getCell().getStyle().getBorderBottom()) + 1)/2;
    }

}

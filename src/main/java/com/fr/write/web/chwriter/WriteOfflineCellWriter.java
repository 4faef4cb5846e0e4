/*
 * Variant of the write cell writer for offline pages. It builds widget JSON itself, without a
 * widget URL. The JSON carries the date value as text, option items loaded in advance, session,
 * location and dependency data. Painter values are drawn into images sized from the report's
 * column widths and row heights, which the constructor reads once. Append and delete row buttons
 * also get their fix-cell data as tag attributes.
 */
package com.fr.write.web.chwriter;

import com.fr.base.DynamicUnitList;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.DependProvider;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WriteOfflineCellWriter extends WriteCellWriter {
	/**
	 * Read once from the report in the constructor; unwrapLobs uses these to find the pixel size
	 * of a cell span.
	 */
	private DynamicUnitList columnWidthList;
	private DynamicUnitList rowHeightList;

	public WriteOfflineCellWriter(Repository repo, int reportIndex,
			CalculatableReport report) {
		super(repo, reportIndex, report);
		// The report passed in must be an ECReport, or the constructor throws ClassCastException.
		columnWidthList = ReportHelper.getColumnWidthList((ECReport) report);
		rowHeightList = ReportHelper.getRowHeightList((ECReport) report);
	}

	/**
	 * 处理控件的显示
	 */
	protected void processWidget(CellElement ce, Widget widget, final Object o,
			ColumnRow cr, Calculator cal) {
		super.processWidget(ce, widget, o, cr, cal);
		// These attributes are added after the parent call, so even when the parent returned early
		// for an unsupported mobile widget.
		if (widget instanceof AppendRowButton) {
			resTag.attr("fixCell", ((AppendRowButton) widget).getFixCell()
					+ "");
			resTag.attr("fixCount", ((AppendRowButton) widget).getCount()
					+ "");
		} else if (widget instanceof DeleteRowButton) {
			resTag.attr("fixCell", ((DeleteRowButton) widget).getFixCell()
					+ "");
		}
	}

	/**
	 * 创建控件配置
	 */
	protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object value,
			ColumnRow cr, CellElement ce, int reportIndex, String extra,
			Calculator cal) throws JSONException {
		//为日期控件做特殊处理
		if(widget instanceof DateEditor && value != null && !(value instanceof Timestamp)) {
			// A Timestamp is passed through as is; another Date is formatted with DATEFORMAT1; a
			// blank value becomes its string; other non-blank values are left unchanged, and a
			// formatting failure falls back to the string form.
			String temp = value.toString();
            if(StringUtils.isNotBlank(temp)) {
            	try {
            		if (value instanceof Date) {
            			value = DateUtils.DATEFORMAT1.format((Date) value);
            		}
            	} catch (Throwable t) {
            		value = temp;
            	}
            } else {
            	value = temp;
            }
		}
		JSONObject object = widget.createJSONConfig(repo, cal);

		// 赋值
		object.put("value", widget.value2Config(value, repo.getCalculator()));

		createItems(widget, object, cal);
        object.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
        // A new ColumnRow is built from the column and row of cr.
        object.put("location", ColumnRow.valueOf(cr.getColumn(), cr.getRow()));
        object.put("reportIndex", reportIndex);

		if (widget instanceof DependProvider) {
			Map depenceMap = ((DependProvider) widget).getDependenceMap();
			if (depenceMap != null) {
				// Putting dependenceMap here makes the parent's addHasAttr set the dependency flag
				// on the cell tag.
				object.put("dependenceMap", depenceMap);
			}
		}
		if (widget instanceof MultiFileEditor && (value instanceof FArray
				|| value instanceof Attachment || value instanceof Image)) {
			// The attachment flag is set only when a multi-file editor already holds a file array,
			// attachment or image.
			object.put("attachment", true);
		}
		object.put("fontSize", ce.getStyle().getFRFont().getSize());
		object.put("widgetUrl", "");
		return object;
	}

	private void createItems(Widget widget, JSONObject jo, Calculator cal) {
		SessionIDInfor sessionID = RepositoryHelper.getSessionIDInfor(repo);
		HttpServletRequest request = repo.getHttpServletReques();
		
		cal.setAttribute(TableDataSource.class, sessionID.getTableDataSource());
		// Only field editors get items; tree editors load their tree data directly. If loading
		// throws, the JSON gets no "items" key.
		if (widget instanceof FieldEditor) {
			try {
				JSONArray items;
				if (widget instanceof TreeEditor) {
					items = ((TreeEditor) widget).loadDirectTreeData(sessionID, cal, request);
				} else {
					items = ((FieldEditor) widget).createJSONData(sessionID, cal, request);
				}
				jo.put("items", items);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 对某些Lob对象进行解包
	 */
	protected Object unwrapLobs(CellElement cell, Object val) {
		Style cellStyle = cell.getStyle();
		Object v = super.unwrapLobs(cell, val);
		if (v instanceof Painter) {
			Painter painter = (Painter) v;
			// Width is the sum of the spanned columns at 96 DPI: a cell at column 2 with span 3
			// covers columns 2 to 5.
			int width = columnWidthList.getRangeValue(cell.getColumn(),
					cell.getColumn() + cell.getColumnSpan()).toPixI(96);
			int height = rowHeightList.getRangeValue(cell.getRow(),
					cell.getRow() + cell.getRowSpan()).toPixI(96);

			BufferedImage bufImag = CoreGraphHelper.createBufferedImage(width,
					height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bufImag.createGraphics();
			// The painter draws into a transparent ARGB image of the cell size, and the image then
			// replaces the painter as the cell value.
			painter.paint(g2d, width, height, 96, cellStyle);
			g2d.dispose();
			v = bufImag;
		}
		return v;
	}

}

/*
 * A checkbox-group widget that adds settings for the delimiter, the start and end symbols,
 * array-or-string return and a select-all box. These settings are written to JSON and XML only
 * when they differ from their defaults. toImage renders the group for Excel comments: it resolves
 * the value, lays out each dictionary entry as a checked or unchecked box image followed by
 * wrapped text, row by row, and copies that scratch image onto the result.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

/**
 * FRGUI的CheckBox分组.
 */
public class CheckBoxGroup extends ButtonGroup {

	/**
	 * Used as the left margin of each row and as the space after each label.
	 */
	private static final int CHECKBOX_GAP = 10;
	/**
	 * Used between the box image and its text, as extra space between rows, and as a downward
	 * offset for the text baseline.
	 */
	private static final int STRING_GAP = 2;

	private String delimiter = "," ; //分隔符
	private String startSymbol = "";
	private String endSymbol = "";
	/**
	 * Holds the inverse of the public "return string" property; the default true means array
	 * return.
	 */
	private boolean returnArray = true;
	/** 是否在checkbox组中添加全选框**/
	private boolean chooseAll = false;


	public String getXType() {
		return "checkboxgroup";
	}

    /**
     * 将是否全选的boolean值返回.
     * @return 是否全选的boolean值.
     */
    public boolean isChooseAll() {
        return chooseAll;
    }

    /**
     * 将checkboxgroup中是否全选设为hasAllChoice.
     * @param hasAllChoice 是否全选设置参数.
     */
    public void setChooseAll(boolean hasAllChoice) {
        this.chooseAll = hasAllChoice;
    }


	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * 设置分隔符.
	 * @param delimiter 分隔符.
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getStartSymbol() {
		return startSymbol;
	}

	/**
	 * 设置开始符号.
	 * @param startSymbol 开始符号.
	 */
	public void setStartSymbol(String startSymbol) {
		this.startSymbol = startSymbol;
	}

	public String getEndSymbol() {
		return endSymbol;
	}

	/**
	 * 设置结束符.
	 * @param endSymbol 结束符.
	 */
	public void setEndSymbol(String endSymbol) {
		this.endSymbol = endSymbol;
	}

	public boolean isReturnString() {
		return !returnArray;
	}

	/**
	 * 设置是否返回字符串.
	 * @param rs 是否返回字符串.
	 */
	public void setReturnString(boolean rs) {//是否返回字符
		this.returnArray = !rs;
	}

	/**
	 * 生成json配置信息.
	 * @param repository 仓库
	 * @param calculator 收集器
	 * @return JSONObject
	 * @throws JSONException 异常
	 */
	public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
		JSONObject jo = super.createJSONConfig(repository , calculator);
		// Each key is added only when its value is not the default: chooseAll when true,
		// returnArray when true, delimiter when not ",", symbols when non-empty, dependence when
		// non-empty.
		if (isChooseAll()) {
    	    jo.put("chooseAll", true);
   		}
		if (returnArray) {
			jo.put("returnArray", true);
		}
		if(!ComparatorUtils.equals(delimiter, ",")) {
			jo.put("delimiter", delimiter);
		}
		if(!StringUtils.isEmpty(startSymbol)) {
			jo.put("startSymbol", startSymbol);
		}
		if(!StringUtils.isEmpty(endSymbol)){
			jo.put("endSymbol", endSymbol);
		}
		if (!ArrayUtils.isEmpty(dependence(calculator))) {
			jo.put("dependence", dependence(calculator));
		}
		return jo;
	}

	/**
	 * 读取返回字符串属性和全选设置
	 * @param reader xml流读取器
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Only the current child tag is handled. Seeing RAAttr at all switches to string return,
		// whatever its isArray attribute says, because writeXML only writes it in string mode.
		// Missing attributes keep the current values.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("RAAttr")) {
				this.returnArray = false;
				if(reader.getAttrAsString("delimiter", null) != null) {
					this.delimiter = reader.getAttrAsString("delimiter", null);
				}
				if(reader.getAttrAsString("start", null) != null) {//没有的话用默认值
					this.startSymbol = reader.getAttrAsString("start", null);
				}
				if(reader.getAttrAsString("end", null) != null) {
					this.endSymbol = reader.getAttrAsString("end", null);
				}
			} else if (tagName.equals("ChooseAll")) {
				this.setChooseAll(true);
			}
        }
	}

	/**
	 *  将返回字符串属性和chooseAll的boolean值写入xml
	 * @param writer xml输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (!returnArray) {
			// isArray is always written as false here. Default-valued attributes are left out, and
			// readXML falls back to the current values for them.
			writer.startTAG("RAAttr").attr("isArray", returnArray);
			if(!",".equals(delimiter)) {
				writer.attr("delimiter", delimiter);
			}
			if(!StringUtils.isEmpty(startSymbol)) {
				writer.attr("start", startSymbol);
			}
			if(!StringUtils.isEmpty(endSymbol)) {
				writer.attr("end", endSymbol);
			}
			writer.end();
		}
		if (isChooseAll()) {
            writer.startTAG("ChooseAll").end();
        }
	}

	/**
	 * 对象相等条件
	 * @param obj  比较对象
	 * @return 方法比较的boolean值
	 */
	public boolean equals(Object obj) {
		// Beyond the parent's checks, only delimiter and returnArray are compared; the symbols and
		// chooseAll are not.
		return (obj instanceof CheckBoxGroup) &&
			   super.equals(obj) &&
			   ComparatorUtils.equals(delimiter, ((CheckBoxGroup)obj).delimiter) &&
			   returnArray == ((CheckBoxGroup)obj).returnArray &&
			   super.equals(obj);
	}

	public int hashCode() {
		// Starts at 7 and folds in each field as 13 * result + fieldHash, with 0 for a null field,
		// then adds the parent's hash.
		int result = 7;
		result = 13 * result + (delimiter != null ? delimiter.hashCode() : 0);
		result = 13 * result + (startSymbol != null ? startSymbol.hashCode() : 0);
		result = 13 * result + (endSymbol != null ? endSymbol.hashCode() : 0);
		result = 13 * result + (returnArray ? 1 : 0);
		result = result + super.hashCode();
		return result;
	}


	/**
  	 * 转换成图形,生成excel批注时使用.
  	 * @param value 控件值.
  	 * @param w	批注图片宽度.
  	 * @param h 批注图片高度.
  	 * @param style 格式单元格样式.
  	 * @return 图形.
  	 */
  	public BufferedImage toImage(Object value, int w, int h, Style style){
  		
	    BufferedImage image = CoreGraphHelper.createBufferedImage(w, h);
	    Graphics g = image.getGraphics();
	    Rectangle rect = new Rectangle(0, 0, w, h);

	    Dictionary mvList = getDictionary();
	    // With no dictionary there is nothing to lay out, and the caller gets null instead of an
	    // image.
	    if(mvList == null)
	    	return null;

		// A formula value is replaced by its computed result so that matching compares plain
		// values.
		if(value instanceof ResultFormula) {
			value = ((ResultFormula)value).getResult();
		}

	    // Entries are listed with a newly created calculator, since toImage receives none.
	    Iterator iter = mvList.entrys(Calculator.createCalculator());
	    BufferedImage tempImage = CoreGraphHelper.createBufferedImage(rect.width, rect.height);
	    Graphics2D temG2D = tempImage.createGraphics();
	    // Text is measured and drawn with the style's font scaled to 96 resolution.
	    Font font = style.getFRFont().applyResolutionNP(96);
	    paintImageMoved(GraphHelper.getFontMetrics(font), temG2D, iter, value, tempImage, font, style, rect.width);
        // The scratch image is painted onto the result image.
        GraphHelper.paintImageMoved(g, rect.width, rect.height, tempImage, 1);
	    return image;
	}

	/**
	 * 在图片上移动.
	 * @param fm 字体
	 * @param g2 2d图形
	 * @param iter 遍历
	 * @param value 属性
	 * @param tempImage 临时图片
	 * @param font 字体
	 * @param style 格式化
	 * @param maxWidth 最大宽度
	 */
	private void paintImageMoved(FontMetrics fm, Graphics2D g2, Iterator iter, Object value, BufferedImage tempImage, Font font, Style style, double maxWidth){
        // Layout example with columnsInRow 2 and entries A, B, C. A's box is at X=10, and its text
        // starts at 10+IMAGE_WIDTH+2. After the text, X moves past the text width plus 10, and B
        // follows on the same row. Before C, columnIndex is 2, so X resets to 10 and Y drops by
        // font height + 2. A columnsInRow of 0 or less never forces a new row.
        int startX = CHECKBOX_GAP;//起点
        int columnsInRow = getColumnsInRow();
        int startY = fm.getHeight()/2;//每一行开始位置
        int columnIndex = 0;
        while(iter.hasNext()){
        	Dictionary.MV mv = (Dictionary.MV)iter.next();
			if (columnsInRow > 0 && columnIndex >= columnsInRow) {
				//一行的列数已满，换行
				startX = CHECKBOX_GAP;
				startY += fm.getHeight();
				startY += STRING_GAP;
				columnIndex = 0;
			}
        	Image im = getCheckBoxImage(value, mv);
        	g2.drawImage(im, startX, startY, null);
        	startX += IMAGE_WIDTH;//这段数字计算虽然不精确，但是留个空白
        	startX += STRING_GAP;
  			Object showValue = mv.getView();
        	// The label is split into lines that fit the width left, maxWidth - startX. Each line
        	// after the first moves startY down by one font height, and that lower Y carries over
        	// to later entries and rows.
        	List tempList = BaseUtils.getLineTextList(String.valueOf(showValue), style, font, maxWidth - startX);
			int size = tempList.size();

			for (int i = 0; i < size; i++) {

				String sv = (String) tempList.get(i);
				if(i != 0) {

					startY += fm.getHeight();

				}
				paintShowValue(sv, g2, font, fm, startX, startY);
			}
			// X advances by the width of the whole unsplit label, not its widest wrapped line.
			startX += fm.stringWidth(String.valueOf(showValue));
        	startX += CHECKBOX_GAP;
        	columnIndex++;
        }

		tempImage.flush();
	}

	/**
	 * 获取checkbox图片
	 * @param value 控件值
	 * @param mv 字典类表
	 * @return 图片
	 */
	private Image getCheckBoxImage(Object value, Dictionary.MV mv){
		// An FArray value checks each element against the entry's model. A String is split by the
		// delimiter, which String.split treats as a regular expression, so "a,b" checks "a" and
		// "b". The final comparison also matches the whole value against the model.
		if (value instanceof FArray) {
            int arraySize = ((FArray)value).length();
            for (int i = 0; i < arraySize; i++) {
            	if (ComparatorUtils.equals(((FArray)value).elementAt(i), mv.getModel())) {
                    return CheckBox.CHECK_ON;
                }
            }
        } else if (value instanceof String) {
            String[] valuesAS = ((String)value).split(delimiter);
            for (String valueS : valuesAS) {
                if (ComparatorUtils.equals(valueS, mv.getModel())) {
                    return CheckBox.CHECK_ON;
                }
            }
        }
        return ComparatorUtils.equals(value, mv.getModel()) ? CheckBox.CHECK_ON : CheckBox.CHECK_OFF;
	}

	/**
	 * 显示值.
	 * @param sv 显示值
	 * @param g2 2d图形
	 * @param font 字体
	 * @param fm 字体
	 * @param startX 起点，X坐标值
	 * @param startY 起点，y坐标值
	 */
	private void paintShowValue(String sv, Graphics g2, Font font, FontMetrics fm, int startX, int startY){
		// Color and font are saved and restored so the shared Graphics2D is unchanged for the next
		// box image. Text is drawn in black with its baseline at startY + height/2 + STRING_GAP.
		Color preColor = g2.getColor();
		Font preFont = g2.getFont();
		g2.setFont(font);
		g2.setColor(Color.BLACK);
		g2.drawString(sv, startX, startY + fm.getHeight() / 2 + STRING_GAP);
		g2.setColor(preColor);
		g2.setFont(preFont);
	}


}

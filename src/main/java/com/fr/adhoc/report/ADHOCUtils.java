package com.fr.adhoc.report;

import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.background.ColorBackground;
import com.fr.data.condition.AbstractCondition;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.BackgroundHighlightAction;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.FRFontHighlightAction;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.StringUtils;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

public class ADHOCUtils
{
  /**
   * Applies only the keys present to the given font and returns the derived font. Weight and
   * italic are summed into one style value, so weight 1 plus italic 2 gives 3; with neither key
   * the style resets to 0.
   */
  private static FRFont parseFont(JSONObject jo, FRFont fontElement)
    throws JSONException
  {
    if (jo.has("fontFamily")) {
      fontElement = fontElement.applyName(jo.getString("fontFamily"));
    }
    if (jo.has("fontSize")) {
      fontElement = fontElement.applySize((float)jo.getDouble("fontSize"));
    }
    if (jo.has("fontColor")) {
      // Colours use Color.decode syntax such as "#FF0000"; bad input throws NumberFormatException.
      fontElement = fontElement.applyForeground(Color.decode(jo.getString("fontColor")));
    }
    int s = 0;
    if (jo.has("fontWeight")) {
      s += jo.getInt("fontWeight");
    }
    if (jo.has("fontItalic")) {
      s += jo.getInt("fontItalic");
    }
    fontElement = fontElement.applyStyle(s);
    if (jo.has("underline")) {
      fontElement = fontElement.applyUnderline(jo.getInt("underline"));
    }
    if (jo.has("deleteline")) {
      fontElement = fontElement.applyStrikethrough(jo.getBoolean("deleteline"));
    }
    return fontElement;
  }
  
  private static Style getFontStyleFromJSON(JSONObject jo, Style oldStyle)
    throws JSONException
  {
    FRFont fontElement = oldStyle.getFRFont();
    fontElement = parseFont(jo, fontElement);
    return oldStyle.deriveFRFont(fontElement);
  }
  
  private static Style getBackgroundStyleFromJSON(JSONObject jo, Style oldStyle)
    throws JSONException
  {
    if (jo.has("background")) {
      oldStyle = oldStyle.deriveBackground(ColorBackground.getInstance(Color.decode(jo.getString("background"))));
    }
    return oldStyle;
  }
  
  private static Style getBorderStyleFromJSON(JSONObject jo, Style oldStyle)
    throws JSONException
  {
    if (jo.has("border"))
    {
      // Matched by substring, so "top,left" sets those two sides; missing sides are cleared to 0
      // while existing colours are kept.
      String borderStyle = jo.getString("border");
      
      // 1 = thin line on the named side, 0 = no line
      int top = borderStyle.indexOf("top") > -1 ? 1 : 0;
      int bottom = borderStyle.indexOf("bottom") > -1 ? 1 : 0;
      int left = borderStyle.indexOf("left") > -1 ? 1 : 0;
      int right = borderStyle.indexOf("right") > -1 ? 1 : 0;
      
      oldStyle = oldStyle.deriveBorder(top, oldStyle.getBorderTopColor(), bottom, oldStyle.getBorderBottomColor(), left, oldStyle.getBorderLeftColor(), right, oldStyle.getBorderRightColor());
    }
    return oldStyle;
  }
  
  private static Style getAlignStyleFromJSON(JSONObject jo, Style oldStyle)
    throws JSONException
  {
    if (jo.has("align"))
    {
      String align = jo.getString("align");
      // Any value other than left, right or center leaves -1 and is still applied.
      int horizontalAlignment = -1;
      if (align.equals("left")) {
        horizontalAlignment = 2;
      } else if (align.equals("right")) {
        horizontalAlignment = 4;
      } else if (align.equals("center")) {
        horizontalAlignment = 0;
      }
      oldStyle = oldStyle.deriveHorizontalAlignment(horizontalAlignment);
    }
    return oldStyle;
  }
  
  private static Style getVerticalAlignStyleFromJSON(JSONObject jo, Style oldStyle)
    throws JSONException
  {
    if (jo.has("vertical-align"))
    {
      String align = jo.getString("vertical-align");
      // An unknown value leaves -1 and is still applied.
      int verticalAlignment = -1;
      if (align.equals("top")) {
        verticalAlignment = 1;
      } else if (align.equals("middle")) {
        verticalAlignment = 0;
      } else if (align.equals("bottom")) {
        verticalAlignment = 3;
      }
      oldStyle = oldStyle.deriveVerticalAlignment(verticalAlignment);
    }
    return oldStyle;
  }
  
  /**
   * Types 1-4 use DecimalFormat, 5-6 SimpleDateFormat and 7 TextFormat; the pattern in "value" is
   * applied to the first two only. Other types, or a missing "format" or "type", return null.
   */
  public static Format parseFormat(JSONObject formatJSON)
    throws JSONException
  {
    if (formatJSON.has("format"))
    {
      JSONObject jo = formatJSON.getJSONObject("format");
      if (jo.has("type"))
      {
        int type = jo.getInt("type");
        if ((type > 0) && (type < 8))
        {
          Format format = null;
          if (type < 5) {
            format = new DecimalFormat();
          } else if (type < 7) {
            format = new SimpleDateFormat();
          } else {
            format = TextFormat.getInstance();
          }
          if (format != null)
          {
            String value = jo.getString("value");
            if (value != null) {
              if ((format instanceof DecimalFormat)) {
                ((DecimalFormat)format).applyPattern(value);
              } else if ((format instanceof SimpleDateFormat)) {
                ((SimpleDateFormat)format).applyPattern(value);
              }
            }
          }
          return format;
        }
      }
    }
    return null;
  }
  
  private static Style getFormatStyleFromJSON(JSONObject jo, Style oldStyle)
    throws JSONException
  {
    // Always applied, so without a valid format key the cell format becomes null.
    return oldStyle.deriveFormat(parseFormat(jo));
  }
  
  /**
   * Applies each aspect in turn to the cell's current style and writes it back once at the end.
   */
  public static void setStyleFromJSON(JSONObject jo, ADHOCCellElement cellElement)
    throws Exception
  {
    Style s = cellElement.getStyle();
    


    s = getFontStyleFromJSON(jo, s);
    


    s = getBackgroundStyleFromJSON(jo, s);
    


    s = getBorderStyleFromJSON(jo, s);
    


    s = getAlignStyleFromJSON(jo, s);
    


    s = getVerticalAlignStyleFromJSON(jo, s);
    


    s = getFormatStyleFromJSON(jo, s);
    


    cellElement.setStyle(s);
  }
  
  public static void setHighlightGroupFromJSON(JSONObject jo, ADHOCCellElement cellElement)
    throws JSONException
  {
    if (jo.has("condition"))
    {
      JSONArray ja = jo.getJSONArray("condition");
      // One highlight per entry; an entry without "style" gets no actions and no condition.
      Highlight[] hls = new Highlight[ja.length()];
      for (int i = 0; i < ja.length(); i++)
      {
        JSONObject condition = ja.getJSONObject(i);
        DefaultHighlight defaultHighlight = new DefaultHighlight();
        if (condition.has("style"))
        {
          JSONObject styleJo = condition.getJSONObject("style");
          
          // Starts from a default font, so only the keys present in the highlight style are set.
          FRFont font = parseFont(styleJo, FRFont.getInstance());
          defaultHighlight.addHighlightAction(new FRFontHighlightAction(font, 0));
          if (styleJo.has("background")) {
            defaultHighlight.addHighlightAction(new BackgroundHighlightAction(ColorBackground.getInstance(Color.decode(styleJo.getString("background"))), 0));
          }
          // "op" and "value" are read only when "style" is present.
          Compare con = new Compare(condition.getInt("op"), condition.get("value"));
          
          defaultHighlight.setCondition(new ObjectCondition(con));
        }
        hls[i] = defaultHighlight;
      }
      cellElement.setHighlightGroup(new HighlightGroup(hls));
    }
  }
  
  public static void setSortAttrFromJSON(JSONObject json, ADHOCCellElement cellElement)
    throws JSONException
  {
    if (json.has("sort"))
    {
      JSONObject jo = json.getJSONObject("sort");
      CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();
      // Cells without an expand attribute keep their sort unchanged.
      if (cellExpandAttr != null)
      {
        int sortType = jo.getInt("sortType");
        
        // Stored as sortType + 1, so a client value of 0 becomes order 1.
        cellExpandAttr.setOrder(sortType + 1);
        cellExpandAttr.setSortFormula(jo.getString("formula"));
      }
    }
  }
  
  public static void setFilterAttrFromJSON(JSONObject json, ADHOCCellElement cellElement)
    throws Exception
  {
    if (json.has("filter"))
    {
      Object value = cellElement.getValue();
      JSONObject jo = json.getJSONObject("filter");
      // Applies only to data-column cells that have both "islist" and "info".
      if (((value instanceof DSColumn)) && 
      
        (jo.has("islist")) && 
        (jo.has("info")))
      {
        boolean isList = jo.getBoolean("islist");
        String info = jo.getString("info");
        String columnName = ((DSColumn)value).getColumnName();
        
        AbstractCondition condition = null;
        if (isList)
        {
          // In list mode, info is a JSON array and each item becomes a condition with compare op 1
          // on the column.
          JSONArray infoArr = new JSONArray(info);
          condition = new ListCondition();
          for (int i = 0; i < infoArr.length(); i++)
          {
            CommonCondition cc = new CommonCondition(columnName, 1, infoArr.get(i));
            
            ((ListCondition)condition).addCondition(cc);
          }
        }
        else
        {
          Compare compare = null;
          if (StringUtils.isNotBlank(info))
          {
            JSONObject infoJo = new JSONObject(info);
            if (infoJo.has("compare"))
            {
              compare = new Compare();
              compare.parseJSON(infoJo.getJSONObject("compare"));
            }
          }
          // Blank info or a missing compare leaves condition null, and null is still set on the
          // column.
          if (compare != null) {
            condition = new CommonCondition(columnName, compare);
          }
        }
        ((DSColumn)value).setCondition(condition);
      }
    }
  }
}

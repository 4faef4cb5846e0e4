package com.fr.adhoc.report;

import com.fr.json.JSONObject;

import java.awt.Color;

public class CrossedADHOCStyle
  extends AbstractADHOCStyle
{
  public CrossedADHOCStyle()
  {
    // Defaults must be set before parseJSON applies overrides.
    initStyles();
  }
  
  /**
   * Serialises no attributes, always an empty object.
   */
  public JSONObject createJSON()
    throws Exception
  {
    JSONObject jo = new JSONObject();
    
    return jo;
  }
  
  /**
   * Each key is optional and holds a Color.decode string; a value that is not a string throws
   * ClassCastException.
   */
  public void parseJSON(JSONObject jo)
    throws Exception
  {
    if (jo.has("border")) {
      setContentBorderColor(Color.decode((String)jo.get("border")));
    }
    if (jo.has("title")) {
      setHeaderBackgroud(Color.decode((String)jo.get("title")));
    }
    if (jo.has("titleBorder")) {
      setHeaderBorder(Color.decode((String)jo.get("titleBorder")));
    }
    if (jo.has("background")) {
      setContentBackground(Color.decode((String)jo.get("background")));
    }
  }
}

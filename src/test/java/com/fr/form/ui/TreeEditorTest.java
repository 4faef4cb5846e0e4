package com.fr.form.ui;

import com.fr.data.impl.CustomDictionary;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringReader;

import static org.junit.Assert.assertEquals;

/**
 * A drop-down tree from one dictionary: models with "/" sit under the node of their first parts,
 * parts that are no item of their own still make a node.
 */
public class TreeEditorTest {

    @Test
    public void pathsBecomeNestedNodes() throws Exception {
        CustomDictionary dict = new CustomDictionary();
        // Four items: East is an item of its own, West only appears as the first part of
        // West/Carl.
        XMLableReader.create(new StringReader("<Dictionary><CustomDictAttr>"
                + "<Dict key=\"East\" value=\"East side\"/><Dict key=\"East/Anna\" value=\"Anna\"/>"
                + "<Dict key=\"East/Bob\" value=\"Bob\"/><Dict key=\"West/Carl\" value=\"Carl\"/>"
                + "</CustomDictAttr></Dictionary>")).readXMLObject(dict);
        TreeEditor tree = new TreeEditor();
        tree.setDictionary(dict);

        // Roots come in the order their first parts appear: East, then West.
        JSONArray roots = tree.loadDirectTreeData(null, Calculator.createCalculator(), null);
        assertEquals(2, roots.length());
        JSONObject east = roots.getJSONObject(0);
        assertEquals("East side", east.getString("text"));
        // A node with children is no leaf, even if it is also an item.
        assertEquals(false, east.getBoolean("leaf"));
        JSONArray eastChildren = east.getJSONArray("ChildNodes");
        assertEquals(2, eastChildren.length());
        // The id keeps the full key while the text is the item's value; Bob is second because it
        // follows Anna in the dictionary.
        assertEquals("East/Bob", eastChildren.getJSONObject(1).getString("id"));
        assertEquals("Bob", eastChildren.getJSONObject(1).getString("text"));
        assertEquals(true, eastChildren.getJSONObject(1).getBoolean("leaf"));
        // "West" is no item: its node shows the part itself
        JSONObject west = roots.getJSONObject(1);
        assertEquals("West", west.getString("text"));
        // The value is the full key, not the last part.
        assertEquals("West/Carl", west.getJSONArray("ChildNodes").getJSONObject(0).getString("value"));
    }
}

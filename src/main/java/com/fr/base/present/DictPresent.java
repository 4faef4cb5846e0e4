package com.fr.base.present;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * Shows a value as its dictionary's text: the view of the pair whose model is the value (compared
 * as text when the types differ); a value the dictionary lacks is shown as it is.
 * XML: &lt;Present class="com.fr.base.present.DictPresent"&gt;&lt;Dictionary class="..."&gt;...&lt;/Dictionary&gt;&lt;/Present&gt;
 */
public class DictPresent implements Present {

    private Dictionary dictionary;

    public DictPresent() {
    }

    public DictPresent(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Object present(Object value, Calculator calculator) {
        if (dictionary == null || value == null) {
            return value;
        }
        // A null iterator is treated as an empty dictionary, so the value is returned unchanged.
        for (Iterator it = dictionary.entrys(calculator); it != null && it.hasNext(); ) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            Object model = mv.getModel();
            // Typed equality comes first, then text. Integer 1 matches model "1", but Double 1.0
            // does not, since "1.0" differs. The first matching pair wins.
            if (ComparatorUtils.equals(model, value) || model != null && model.toString().equals(value.toString())) {
                return mv.getView();
            }
        }
        return value;
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool tool, ColumnRow cr) {
        if (dictionary != null) {
            dictionary.analyzeCorrelative(calculator, tool, cr);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only a Dictionary child is read. Without one the dictionary stays null and present
        // returns values as they are.
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        DataCoreXmlUtils.writeXMLDictionary(writer, dictionary);
    }

    public Object clone() throws CloneNotSupportedException {
        DictPresent cloned = (DictPresent) super.clone();
        // The dictionary is cloned, so changing the clone's dictionary leaves the original
        // untouched.
        if (dictionary != null) {
            cloned.dictionary = (Dictionary) dictionary.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof DictPresent && ComparatorUtils.equals(dictionary, ((DictPresent) obj).dictionary);
    }

    /**
     * Agrees with equals: equal or both-null dictionaries give the same hash.
     */
    public int hashCode() {
        return dictionary == null ? 0 : dictionary.hashCode();
    }
}

package com.fr.form.ui;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A widget written to XML and read back keeps its state and the roles it is hidden from or
 * disabled for.
 */
public class WidgetXMLTest {

    @Test
    public void rolesSurviveWritingAndReading() throws Exception {
        ComboBox box = new ComboBox();
        box.setWidgetName("area");
        box.setEnabled(false);
        box.getWidgetPrivilegeControl().addInvisibleRole("guest");
        box.getWidgetPrivilegeControl().addUnusableRole("clerk");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // Written with its class under the widget tag, so reading it back yields a ComboBox again.
        GeneralXMLTools.writeXMLable(writer, box, Widget.XML_TAG);
        writer.flush();
        String xml = out.toString("UTF-8");

        Widget read = (Widget) GeneralXMLTools.readXMLable(XMLableReader.create(new StringReader(xml)));
        assertTrue(xml, read instanceof ComboBox);
        assertFalse(xml, read.isEnabled());
        assertTrue(xml, read.isDoneVisibleAuthority("guest"));
        // The disabled and hidden roles are kept in separate lists: clerk is only disabled, and
        // guest only hidden.
        assertTrue(xml, read.isDoneUsableAuthority("clerk"));
        assertFalse(xml, read.isDoneVisibleAuthority("clerk"));
    }
}

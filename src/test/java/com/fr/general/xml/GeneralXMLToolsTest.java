package com.fr.general.xml;

import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Values kept in settings and templates as &lt;O t="type"&gt; elements read back as the same values.
 */
public class GeneralXMLToolsTest {

    /** The tokenizer GeneralXMLTools makes by name, named here so that a build of this test alone has it. */
    static final Class[] MADE_BY_NAME = {com.fr.base.BaseObjectTokenizer.class};

    @Test
    public void valuesOfEachTypeReadBackAsWritten() throws Exception {
        // Rounded down to whole seconds; for example, 1700000000123 would become 1700000000000.
        Date date = new Date(1700000000000L / 1000 * 1000);
        FArray array = new FArray(new Object[]{"a", Integer.valueOf(1)});
        // The values cover XML special characters, the empty string, edge spaces with CRLF,
        // extremes and Primitive.NULL. BigDecimal equality includes scale, so "1.10" must come
        // back as "1.10", not "1.1".
        Object[] values = {"a & <b> \"c\"", "", " two\r\nlines ", Integer.valueOf(-7), Long.valueOf(Long.MAX_VALUE), Double.valueOf(2.5),
                Float.valueOf(1.25f), Boolean.TRUE, new BigInteger("123456789012345678901234567890"),
                new BigDecimal("1.10"), date, Primitive.NULL, array};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter w = XMLPrintWriter.create(out);
        w.startTAG("Values");
        for (Object v : values) {
            GeneralXMLTools.writeObject(w, v);
        }
        // A null adds no O element: the count below is values plus three, and the next formula is
        // read at index values.length.
        GeneralXMLTools.writeObject(w, null);
        GeneralXMLTools.writeObject(w, new Formula("=SUM(A1:A3) & \"<x>\""));
        GeneralXMLTools.writeXMLable(w, new Formula("=$p"), "F");
        w.startTAG("Bytes");
        GeneralXMLTools.writeByteArray(w, new byte[]{0, 1, (byte) 255});
        w.end();
        w.end();
        w.close();

        final List<Object> read = new ArrayList<Object>();
        // Children are visited in document order; only O, F and Bytes are collected.
        XMLableReader.create(new ByteArrayInputStream(out.toByteArray())).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if ("O".equals(reader.getTagName())) {
                    read.add(GeneralXMLTools.readObject(reader));
                } else if ("F".equals(reader.getTagName())) {
                    read.add(GeneralXMLTools.readXMLable(reader));
                } else if ("Bytes".equals(reader.getTagName())) {
                    read.add(GeneralXMLTools.readByteArray(reader));
                }
            }
        });
        // The extra three are the two formulas and the byte array.
        assertEquals(values.length + 3, read.size());
        for (int i = 0; i < values.length; i++) {
            // The class name tells which type failed.
            assertEquals(values[i].getClass().getName(), values[i], read.get(i));
        }
        assertEquals("=SUM(A1:A3) & \"<x>\"", ((Formula) read.get(values.length)).getContent());
        assertEquals("=$p", ((Formula) read.get(values.length + 1)).getContent());
        assertArrayEquals(new byte[]{0, 1, (byte) 255}, (byte[]) read.get(values.length + 2));
        // a class that isn't XMLable is never made
        assertNull(GeneralXMLTools.readStringAsXMLable("<F class=\"java.util.ArrayList\"/>"));
        // A class that is XMLable, named in the class attribute, is made and filled.
        assertEquals("=1", ((Formula) GeneralXMLTools.readStringAsXMLable(
                "<F class=\"com.fr.base.Formula\"><Attributes>=1</Attributes></F>")).getContent());
    }
}

package com.fr.stable.xml;

import com.fr.base.io.XMLReadHelper;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reading settings and templates: nested tags, typed attributes with their defaults, text with entities; writing
 * them back escaped, so that what is read again is what was written.
 */
public class XMLReadWriteTest {

    private static XMLableReader reader(String xml) throws Exception {
        return XMLableReader.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void nestedTagsReachEachReadableInOrder() throws Exception {
        final List<String> seen = new ArrayList<String>();
        XMLableReader r = reader("<Root a=\"1\"><A><B x=\"b1\"/><B x=\"b2\"><C/></B></A><D/></Root>");
        r.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                seen.add((reader.isAttr() ? "attr:" : "child:") + reader.getTagName());
                if (reader.isChildNode() && "A".equals(reader.getTagName())) {
                    // a nested readable sees A first, then A's own children, not the grandchildren
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            seen.add("  " + (reader.isAttr() ? "attr:" : "child:") + reader.getTagName()
                                    + reader.getAttrAsString("x", ""));
                        }
                    });
                    // back on A, still as a child of Root
                    seen.add("back:" + reader.getTagName() + reader.isChildNode());
                }
            }
        });
        assertEquals("[attr:Root, child:A,   attr:A,   child:Bb1,   child:Bb2, back:Atrue, child:D]", seen.toString());
        // after the walk the reader is on the root again
        assertEquals("Root", r.getTagName());
        assertTrue(r.isAttr());
    }

    @Test
    public void typedAttributesAndTheirDefaults() throws Exception {
        XMLableReader r = reader("<A s=\"text\" e=\"\" b=\"TRUE\" nb=\"yes\" i=\" 42 \" fi=\"2.7\" bad=\"x\""
                + " l=\"9223372036854775807\" f=\"20.1\" d=\"34.742\" c=\"-16776961\"/>");
        assertEquals("text", r.getAttrAsString("s", "dflt"));
        assertEquals("", r.getAttrAsString("e", "dflt"));
        assertEquals("dflt", r.getAttrAsString("none", "dflt"));
        assertTrue(r.getAttrAsBoolean("b", false));
        assertFalse(r.getAttrAsBoolean("nb", true));
        assertTrue(r.getAttrAsBoolean("none", true));
        assertEquals(42, r.getAttrAsInt("i", -1));
        assertEquals(2, r.getAttrAsInt("fi", -1));
        assertEquals(-1, r.getAttrAsInt("bad", -1));
        assertEquals(-1, r.getAttrAsInt("e", -1));
        assertEquals(-1, r.getAttrAsInt("none", -1));
        assertEquals(Long.MAX_VALUE, r.getAttrAsLong("l", 0));
        assertEquals(7L, r.getAttrAsLong("none", 7));
        assertEquals(20.1f, r.getAttrAsFloat("f", 0), 0);
        assertEquals(1.5f, r.getAttrAsFloat("bad", 1.5f), 0);
        assertEquals(34.742, r.getAttrAsDouble("d", 0), 0);
        assertEquals(0.5, r.getAttrAsDouble("none", 0.5), 0);
        assertEquals(Color.BLUE, r.getAttrAsColor("c", null));
        assertEquals(Color.RED, r.getAttrAsColor("none", Color.RED));
    }

    @Test
    public void textWithEntitiesAndItsAbsence() throws Exception {
        XMLableReader r = reader("<A><T>a &amp; b &lt;c&gt; &quot;&apos; &#20013;&#x6587;</T><CD><![CDATA[x<y && ]]>z</CD>"
                + "<E></E><W>\n  <X/>\n</W><M>one<X/>two</M></A>");
        final List<String> values = new ArrayList<String>();
        r.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    values.add(reader.getTagName() + "=" + reader.getElementValue());
                }
            }
        });
        assertEquals("[T=a & b <c> \"' 中文, CD=x<y && z, E=null, W=null, M=onetwo]", values.toString());
        // the indenting blanks of a parent are no value of it
        assertNull(r.getElementValue());
    }

    @Test
    public void versionOfTheFileAndOfTheReader() throws Exception {
        assertFalse(reader("<A/>").getXMLVersion().isAfterCPT_XML_Version());
        assertFalse(reader(write("A", null, null)).getXMLVersion().needVersionUpdate());
        assertTrue(reader("<A xmlVersion=\"20091127\"/>").getXMLVersion().isAfterCPT_XML_Version());
        assertFalse(reader("<A xmlVersion=\"20091127\"/>").getXMLVersion().isAfterEM_CODE_XML_VERSION());
        // a byte order mark before the declaration, in the charset the caller names
        byte[] bom = ("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?><A v=\"中\"/>").getBytes(StandardCharsets.UTF_8);
        assertEquals("中", XMLReadHelper.createXMLableReader(new ByteArrayInputStream(bom), "UTF-8").getAttrAsString("v", null));
        assertNull(XMLReadHelper.createXMLableReader(new ByteArrayInputStream(new byte[0]), "UTF-8"));
    }

    /** The document of one element with that attribute and text, as the writer writes it. */
    private static String write(String tag, String attr, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter w = XMLPrintWriter.create(out);
        w.startTAG(tag).attr("a", attr).textNode(text).end();
        w.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void writerEscapesSoTheReaderGetsTheSameBack() throws Exception {
        String nasty = "a<b>&c \"q\" 'x' ]]> line1\nline2\r\tend 中 \uD83D\uDE00";
        String xml = write("A", nasty, nasty);
        assertTrue(xml, xml.contains("a=\"a&lt;b&gt;&amp;c &quot;q&quot; 'x' ]]&gt; line1&#10;line2&#13;&#9;end 中 \uD83D\uDE00\""));
        XMLableReader r = reader(xml);
        assertEquals(nasty, r.getAttrAsString("a", null));
        assertEquals(nasty, r.getElementValue());
        // characters XML can't hold are left out; null writes neither attribute nor text
        assertEquals("ab", reader(write("A", "a\u0001b", null)).getAttrAsString("a", null));
        assertTrue(write("A", null, null).endsWith("<A xmlVersion=\"" + XMLVersion.CURRENT_VERSION + "\"/>\n"));
    }

    @Test
    public void nestedWritingEndsEachTagOnceAndKeepsTheFirstOfARepeatedAttribute() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter w = XMLPrintWriter.create(out);
        w.startTAG("R").attr("n", 1).attr("n", 2);
        w.startTAG("P").attr("b", true).attr("f", 20.1f).attr("d", 34.742).attr("l", Long.MIN_VALUE);
        w.startTAG("Q").textNode("t").end();
        w.end();
        w.startTAG("E").end();
        w.end();
        w.close();
        String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<R xmlVersion=\"" + XMLVersion.CURRENT_VERSION + "\" n=\"1\">\n"
                + "  <P b=\"true\" f=\"20.1\" d=\"34.742\" l=\"" + Long.MIN_VALUE + "\">\n    <Q>t</Q>\n  </P>\n  <E/>\n</R>\n", xml);
        final StringBuilder sb = new StringBuilder();
        reader(xml).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if ("P".equals(reader.getTagName())) {
                    sb.append(reader.getAttrAsBoolean("b", false)).append(' ').append(reader.getAttrAsFloat("f", 0))
                            .append(' ').append(reader.getAttrAsDouble("d", 0)).append(' ').append(reader.getAttrAsLong("l", 0));
                }
            }
        });
        assertEquals("true 20.1 34.742 " + Long.MIN_VALUE, sb.toString());
    }
}

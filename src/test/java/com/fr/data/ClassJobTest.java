package com.fr.data;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * User classes named in a template run on submit and on verify, with the properties converted to
 * their fields' types.
 */
public class ClassJobTest {

    /**
     * The job creates SaveJob from its class name, so the test cannot reach that instance. The
     * instance reports through this static list, which each test clears first.
     */
    static final List<Object[]> SUBMITTED = new ArrayList<Object[]>();

    /**
     * The user's submit class.
     */
    public static class SaveJob extends DefinedSubmitJob {
        private String name;
        private Integer age;
        private Date born;

        public void doJob(Calculator calculator) throws Exception {
            // "note" has no field, so it is read from the property values instead.
            SUBMITTED.add(new Object[]{name, age, born, getPropertyValues(calculator).get("note")});
        }
    }

    /**
     * The user's verify class: refuses an age under 18.
     */
    public static class AgeCheck extends DefinedVerifyJob {
        private Integer age;

        public void doJob(Calculator calculator) throws Exception {
            // If the age property were absent, age would be null and this would throw
            // NullPointerException.
            if (age.intValue() < 18) {
                setType(1);
                setMessage("too young: " + age);
            }
        }
    }

    @Test
    public void submitJobGetsTypedProperties() throws Exception {
        // The list is static, so entries from other tests would otherwise remain.
        SUBMITTED.clear();
        // as the custom event sends it
        String xml = "<ClassSubmitJob class=\"com.fr.data.ClassSubmitJob\">"
                + "<ClassAttr className=\"" + SaveJob.class.getName() + "\"/>"
                + "<Property name=\"name\"><O t=\"S\">Tom</O></Property>"
                + "<Property name=\"age\"><O t=\"S\">42</O></Property>"
                + "<Property name=\"born\"><O t=\"S\">2001-02-03</O></Property>"
                + "<Property name=\"note\"><O t=\"S\">hello</O></Property>"
                + "</ClassSubmitJob>";
        ClassSubmitJob job = (ClassSubmitJob) GeneralXMLTools.readStringAsXMLable(xml);
        job.doJob(Calculator.createCalculator());
        assertEquals(1, SUBMITTED.size());
        Object[] row = SUBMITTED.get(0);
        assertEquals("Tom", row[0]);
        assertEquals(Integer.valueOf(42), row[1]);
        assertTrue(row[2] instanceof Date);
        // a property without a field arrives as a job value
        assertEquals("hello", ((com.fr.data.impl.SubmitJobValue) row[3]).getValue());
    }

    @Test
    public void emptyCellGivesTheFieldNull() throws Exception {
        SUBMITTED.clear();
        ClassSubmitJob job = new ClassSubmitJob(SaveJob.class.getName());
        ListMap properties = new ListMap();
        properties.put("name", "Tom");
        // the age cell is left empty
        properties.put("age", ColumnRow.valueOf("C3"));
        job.setPropertyMap(properties);
        job.doJob(Calculator.createCalculator());
        assertEquals(1, SUBMITTED.size());
        assertEquals("Tom", SUBMITTED.get(0)[0]);
        assertNull(SUBMITTED.get(0)[1]);
    }

    @Test
    public void verifyJobRefusesWithItsMessage() throws Exception {
        ClassVerifyJob job = new ClassVerifyJob(AgeCheck.class.getName());
        ListMap properties = new ListMap();
        properties.put("age", "12");
        job.setPropertyMap(properties);
        Calculator c = Calculator.createCalculator();
        List verifiers = new ArrayList();
        // The job adds its Verifier to this list. Without the attribute, the verifier has nowhere
        // to go.
        c.setAttribute(Verifier.class, verifiers);
        // The verifier reports against these cells: here, B2.
        c.setAttribute("columnRowNames", new String[]{"B2"});
        job.doJob(c);
        assertEquals(1, verifiers.size());
        Verifier v = (Verifier) verifiers.get(0);
        assertEquals(1, v.getType());
        assertEquals("too young: 12", v.getMessage());
        assertEquals("B2", v.getColumnRows()[0]);

        // The same job and calculator are reused, with only the age changed.
        properties.put("age", "30");
        verifiers.clear();
        job.doJob(c);
        // A passing check still adds a verifier, with type 0. The list was cleared, so it is at
        // index 0.
        assertEquals(0, ((Verifier) verifiers.get(0)).getType());
    }
}

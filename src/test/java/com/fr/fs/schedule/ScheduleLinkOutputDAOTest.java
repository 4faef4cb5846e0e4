package com.fr.fs.schedule;

import com.fr.fs.dao.properties.ScheduleDAOProperties;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The links between a scheduled output and its result files, kept on the platform database:
 * the newest result of an output is found from any of its files, and links go with their output.
 */
public class ScheduleLinkOutputDAOTest {

    /**
     * Registered once before any save, so the DAO session can map ScheduleLinkOutput rows.
     */
    @BeforeClass
    public static void register() {
        // as SchedulePlate.mappers4Register does
        ScheduleDAOProperties.getInstance().addTableMapper(ScheduleLinkOutput.OBJECT_MAPPER);
    }

    @Test
    public void linksFoundByFileAndOutputThenDeleted() throws Exception {
        long output = 9001;
        ScheduleContext.createDAOSession().save(new ScheduleLinkOutput(output, 11));
        ScheduleContext.createDAOSession().save(new ScheduleLinkOutput(output, 12));
        // Output 9002 has one link of its own that must survive deleting output 9001's links.
        ScheduleContext.createDAOSession().save(new ScheduleLinkOutput(9002, 13));
        ScheduleLinkOutputDAO dao = ScheduleLinkOutputDAO.getInstance();

        assertEquals(output, dao.findByFileEntryId(12).getOutputId());
        // File 11 shares output 9001 with file 12, so the list holds both links of that output.
        List sameOutput = dao.findListByFileEntryId(11);
        assertEquals(2, sameOutput.size());
        assertTrue(dao.findListByFileEntryId(999).isEmpty());

        assertTrue(dao.deleteByFileEntryId(11));
        assertNull(dao.findByFileEntryId(11));
        // Only file 12's link is left for output 9001 by now.
        assertTrue(dao.deleteByOutputIdId(output));
        assertEquals(0, dao.findByOutputId(output).size());
        assertEquals(1, dao.findByOutputId(9002).size());
    }
}

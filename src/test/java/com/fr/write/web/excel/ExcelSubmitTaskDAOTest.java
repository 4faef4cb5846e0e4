package com.fr.write.web.excel;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Batch Excel submit tasks behind the licence gate: a task for the write sample is kept in the
 * platform database, renamed, marked as submitted, listed as JSON and deleted.
 */
public class ExcelSubmitTaskDAOTest {

    @Test
    public void taskIsCreatedRenamedSubmittedAndDeleted() throws Exception {
        ExcelSubmitTaskDAO dao = ExcelSubmitTaskDAO.getInstance();
        long id = dao.save(new ExcelSubmitTask("monthly", "doc/write.cpt", "sales of the month", "anna"));
        assertTrue(id >= 0);

        ExcelSubmitTask task = dao.findByID(id);
        assertEquals("doc/write.cpt", task.getReportPath());
        // A new task has no submit time until updateSubmitTime sets one.
        assertNull(task.getSubmitTime());

        assertTrue(dao.updateName(id, "monthly sales"));
        // A fixed instant, compared through getTime, so only the instant has to survive storage,
        // not the Date class.
        Date submitted = new Date(1700000000000L);
        assertTrue(dao.updateSubmitTime(id, submitted));
        task = dao.findByID(id);
        assertEquals("monthly sales", task.getName());
        assertEquals(submitted.getTime(), task.getSubmitTime().getTime());

        // Only this id is checked, as findAll gives every stored task.
        boolean listed = false;
        for (ExcelSubmitTask t : dao.findAll()) {
            if (t.getId() == id) {
                listed = true;
                assertEquals("monthly sales", t.createJSONObject().getString("name"));
                assertNotNull(t.createJSONObject().getString("createTime"));
            }
        }
        assertTrue(listed);

        assertTrue(dao.deleteByID(id));
        assertNull(dao.findByID(id));
        // Renaming a deleted id answers false rather than throwing.
        assertFalse(dao.updateName(id, "gone"));
    }
}

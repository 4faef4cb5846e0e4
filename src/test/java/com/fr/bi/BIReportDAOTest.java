package com.fr.bi;

import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.control.dao.hsqldb.HSQLBIReportDAO;
import com.fr.bi.fs.control.dao.hsqldb.HSQLBISharedReportDAO;
import com.fr.fs.FSHelper;
import com.fr.fs.PlateFactory;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.FSServlet;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The BI plate is dropped without the FS_BI licence; behind that gate its tables and DAOs keep the
 * users' BI reports and whom they are shared with, on the platform database.
 */
public class BIReportDAOTest extends ServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // The mappers are registered by hand below because the plate is unsupported without the
        // licence.
        start(FSServlet.class);
        // what FSConfig does for a supported plate
        FSHelper.registerNecessaryMappers(new BIPlate().mappers4Register());
    }

    @Test
    public void thePlateIsNotThereWithoutTheLicence() {
        assertFalse(new BIPlate().isSupport());
        assertFalse(PlateFactory.containsPlate(FSConstants.PLATE.BIS));
    }

    @Test
    public void savesFindsAndDeletesReports() throws Exception {
        HSQLBIReportDAO dao = HSQLBIReportDAO.getInstance();
        BIReportNode sales = new BIReportNode(7, "Sales cube", "2026_1.bi");
        BIReportNode stock = new BIReportNode(7, "Stock", "2026_2.bi");
        dao.saveOrUpdate(sales);
        dao.saveOrUpdate(stock);
        dao.saveOrUpdate(new BIReportNode(8, "Costs", "2026_3.bi"));
        // saveOrUpdate sets the id on the node passed in.
        assertTrue(sales.getId() >= 0);

        List mine = dao.findByUserID(7);
        // Only user 7's two reports count; Costs belongs to user 8.
        assertEquals(2, mine.size());
        assertEquals("2026_2.bi", dao.findByName("Stock").getPath());
        assertEquals("2026_1.bi", dao.findByID(sales.getId()).getPath());
        assertNull(dao.findByName("none"));

        assertTrue(dao.deleteByID(stock.getId()));
        assertEquals(1, dao.findByUserID(7).size());
        // A user id with no reports gives null, not an empty list.
        assertNull(dao.findByUserID(-3));
    }

    @Test
    public void sharingFollowsTheLastList() throws Exception {
        HSQLBISharedReportDAO dao = HSQLBISharedReportDAO.getInstance();
        // Each reset replaces the report's whole share list. After the second call, user 1 has
        // lost report 41, user 2 keeps it and user 3 has gained it.
        dao.resetSharedByReportIdAndUsers(41, new long[]{1, 2});
        dao.resetSharedByReportIdAndUsers(41, new long[]{2, 3});
        // No shared reports gives an empty array, unlike findByUserID, which gives null.
        assertArrayEquals(new long[0], dao.findTemplateIdsByUserId(1));
        assertArrayEquals(new long[]{41}, dao.findTemplateIdsByUserId(2));
        assertArrayEquals(new long[]{41}, dao.findTemplateIdsByUserId(3));
    }
}

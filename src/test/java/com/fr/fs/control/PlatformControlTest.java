package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.ModuleCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.ModuleDAO;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;
import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.data.dao.DAOSession;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The platform's users, roles, departments and privileges through the controls, on the embedded
 * HSQLDB database of a fresh Env.
 */
public class PlatformControlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshEnv() throws Exception {
        FRContext.setCurrentEnv(new LocalEnv(folder.newFolder("env").getAbsolutePath()));
        FSDAOManager.reset();
        UserCache.removeAllCache();
        CompanyRoleCache.clearCache();
        CustomRoleCache.clearCache();
        DepartmentCache.clearCache();
        CompanyRoleControl.getInstance().reset();
        // as the platform's start does (FSContext.initData)
        CustomRoleCache.initCache();
        CompanyRoleCache.initCache();
        DepartmentCache.initCacheTree();
        EntryCache.reInit();
    }

    @Test
    public void emptyEnvGetsTablesAndDefaultRows() throws Exception {
        List modules = ModuleDAO.getInstance().findAll();
        Set ids = new HashSet();
        for (int i = 0; i < modules.size(); i++) {
            ids.add(Long.valueOf(((Module) modules.get(i)).getId()));
        }
        for (long id : new long[]{1, 2, 3, 5, 8, 9, 14, 18}) {
            assertTrue("module " + id, ids.contains(Long.valueOf(id)));
        }
        long allDepartments = CompanyRoleControl.getInstance().getDepartmentAllID();
        long allPosts = CompanyRoleControl.getInstance().getPostAllID();
        assertTrue(allDepartments >= 0 && allPosts >= 0);
        assertEquals(FSConstants.COMPANYROLE.POST_ALL_NAME, PostControl.getInstance().getPostName(allPosts));
        assertEquals(1, CompanyRoleControl.getInstance().getJRole(allDepartments, allPosts).size());
    }

    @Test
    public void userWithRoleAndDepartment() throws Exception {
        Department sales = new Department("Sales", "", -1);
        assertTrue(DepartmentControl.getInstance().addDepartment(sales));
        Post clerk = new Post("Clerk", "");
        assertTrue(PostControl.getInstance().addPost(clerk));
        CustomRole readers = new CustomRole("readers", "");
        assertTrue(CustomRoleControl.getInstance().addCustomRole(readers));

        UserControl users = UserControl.getInstance();
        User alice = new User("alice", "pw1", "Alice");
        assertTrue(users.addUser(alice));
        // the code refuses a second user of the same name
        assertFalse(users.addUser(new User("alice", "other", "Other Alice")));
        assertTrue(users.addDepartmentAndPost2User(alice.getId(), sales.getId(), clerk.getId()) >= 0);
        assertTrue(users.addSRole(alice.getId(), readers.getId()));

        User found = users.getByUserName("alice");
        assertEquals(alice.getId(), found.getId());
        assertEquals("Alice", found.getRealname());
        assertEquals(alice.getId(), users.getUser("alice"));
        assertTrue(users.getAllSRoleNames(alice.getId()).toList().contains("readers"));
        assertEquals(1, users.getJobs(alice.getId()).size());
        assertEquals("Sales", users.getCacheDepart(alice.getId()));
        assertTrue(users.getDepartPostUsers(sales.getId(), clerk.getId()).contains(Long.valueOf(alice.getId())));

        // the password is checked by the control's validator
        assertNotNull(users.getUser("alice", "pw1"));
        assertNull(users.getUser("alice", "wrong"));
        assertFalse(users.updatePassword(alice.getId(), "wrong", "pw2"));
        assertTrue(users.updatePassword(alice.getId(), "pw1", "pw2"));
        assertNull(users.getUser("alice", "pw1"));
        assertNotNull(users.getUser("alice", "pw2"));

        assertTrue(users.deleteUser(alice.getId()));
        assertNull(users.getByUserName("alice"));
        assertTrue(users.getDepartPostUsers(sales.getId(), clerk.getId()).isEmpty());
        assertEquals(-1, users.getUser("alice"));
    }

    @Test
    public void rolePrivilegeReachesItsUsers() throws Exception {
        // a folder with two reports
        FolderEntry folder = new FolderEntry("Sales reports", "");
        folder.setParentId(EntryCache.ROOT_FOLDER_ID);
        assertTrue(EntryControl.getInstance().saveOrUpdateEntry(folder));
        ReportletEntry allowed = new ReportletEntry("sales/allowed.cpt");
        allowed.setDisplayName("Allowed report");
        allowed.setParentId(folder.getId());
        ReportletEntry hidden = new ReportletEntry("sales/hidden.cpt");
        hidden.setDisplayName("Hidden report");
        hidden.setParentId(folder.getId());
        assertTrue(EntryControl.getInstance().saveOrUpdateEntry(allowed));
        assertTrue(EntryControl.getInstance().saveOrUpdateEntry(hidden));
        int type = allowed.getEntryType();

        UserControl users = UserControl.getInstance();
        User bob = new User("bob", "pw", "Bob");
        users.addUser(bob);
        CustomRole auditors = new CustomRole("auditors", "");
        CustomRoleControl.getInstance().addCustomRole(auditors);
        users.addSRole(bob.getId(), auditors.getId());
        assertFalse(users.hasModulePrivilege(bob.getId(), 5));
        assertFalse(users.hasEntryPrivilege(bob.getId(), type, allowed.getId()));

        Set modules = new HashSet(Collections.singleton(new RoleModulePrivilege(5, 1, 0)));
        CustomRoleControl.getInstance().updateModulePrivileges(auditors.getId(), modules, null);
        Set entries = new HashSet(Collections.singleton(EntryTypeAndID.getInstance(type, allowed.getId(), 1, 0, 0)));
        CustomRoleControl.getInstance().updateEntryPrivileges(auditors.getId(), entries, null);
        UserCache.removeCache(bob.getId());

        assertTrue(users.hasModulePrivilege(bob.getId(), 5));
        assertFalse(users.hasModulePrivilege(bob.getId(), 8));
        assertTrue(users.hasEntryPrivilege(bob.getId(), type, allowed.getId()));
        assertFalse(users.hasEntryPrivilege(bob.getId(), type, hidden.getId()));
        String tree = EntryControl.getInstance().getRootNode().createAllEntryJSONArray(bob.getId(), false).toString();
        assertTrue(tree, tree.contains("Allowed report"));
        assertFalse(tree, tree.contains("Hidden report"));
        // a user outside the role sees neither
        User carol = new User("carol", "pw", "Carol");
        users.addUser(carol);
        assertFalse(users.hasEntryPrivilege(carol.getId(), type, allowed.getId()));
        assertFalse(EntryControl.getInstance().getRootNode().createAllEntryJSONArray(carol.getId(), false).toString()
                .contains("Allowed report"));

        // the role's privilege moved to the other report (as sorting entries moves it) keeps its view
        CustomRoleCache.refreshEntryPrivileges(auditors.getId(), type, allowed.getId(), hidden.getId());
        UserCache.removeCache(bob.getId());
        assertFalse(users.hasEntryPrivilege(bob.getId(), type, allowed.getId()));
        assertTrue(users.hasEntryPrivilege(bob.getId(), type, hidden.getId()));
    }

    @Test
    public void sortingEntriesRotatesTheirRolePrivileges() throws Exception {
        CustomRole role = new CustomRole("sorters", "");
        CustomRoleControl.getInstance().addCustomRole(role);
        // the role holds entries 5, 7 and 9, each with its own edit value
        Set held = new HashSet(Arrays.asList(new Object[]{EntryTypeAndID.getInstance(2, 5, 1, 1, 5),
                EntryTypeAndID.getInstance(2, 7, 1, 1, 7), EntryTypeAndID.getInstance(2, 9, 1, 1, 9)}));
        CustomRoleControl.getInstance().updateEntryPrivileges(role.getId(), held, null);
        DAOSession session = FSDAOManager.createSession();
        session.beginTransaction();
        HSQLCustomRoleDAO.getInstance().sortByEntryID(2, new long[]{5, 7, 9}, session);
        session.commit();
        // 5 goes to 7, 7 to 9 and 9 to 5, in the store and in the cache
        Set stored = new HashSet();
        for (Object o : HSQLCustomRoleDAO.getInstance().getEntryPrivileges(role.getId())) {
            stored.add(((RoleEntryPrivilege) o).getEntryid() + "<-" + ((RoleEntryPrivilege) o).getEdit());
        }
        assertEquals(new HashSet(Arrays.asList("7<-5", "9<-7", "5<-9")), stored);
        Set cached = new HashSet();
        for (Object o : CustomRoleCache.getAllEntryPrivileges(role.getId(), true)) {
            cached.add(((EntryTypeAndID) o).getId() + "<-" + ((EntryTypeAndID) o).getEdit());
        }
        assertEquals(stored, cached);
    }

    @Test
    public void aDeletedModuleLeavesTheMenu() throws Exception {
        ModuleCache.reInit();
        ModuleCache.cache(new Module("Extra module", "", 900, -1));
        assertTrue(ModuleCache.getRootNodeInfo().toString().contains("Extra module"));
        ModuleCache.removeCache(900);
        assertFalse(ModuleCache.getRootNodeInfo().toString().contains("Extra module"));
    }

    @Test
    public void departmentUsersFollowItWhenItMoves() throws Exception {
        DepartmentControl departments = DepartmentControl.getInstance();
        Department north = new Department("North", "", -1);
        Department south = new Department("South", "", -1);
        departments.addDepartment(north);
        departments.addDepartment(south);
        Department shop = new Department("Shop", "", north.getId());
        departments.addDepartment(shop);
        Post clerk = new Post("Clerk", "");
        PostControl.getInstance().addPost(clerk);

        // company roles of the post in the two upper departments, each with its own module
        CompanyRole northClerk = new CompanyRole(clerk.getId(), north.getId(), "");
        CompanyRole southClerk = new CompanyRole(clerk.getId(), south.getId(), "");
        CompanyRoleControl.getInstance().addCompanyRole(northClerk);
        CompanyRoleControl.getInstance().addCompanyRole(southClerk);
        CompanyRoleControl.getInstance().updateModulePrivileges(northClerk.getId(),
                new HashSet(Arrays.asList(new Object[]{new RoleModulePrivilege(5, 1, 0)})), null);
        CompanyRoleControl.getInstance().updateModulePrivileges(southClerk.getId(),
                new HashSet(Arrays.asList(new Object[]{new RoleModulePrivilege(8, 1, 0)})), null);

        UserControl users = UserControl.getInstance();
        User dave = new User("dave", "pw", "Dave");
        users.addUser(dave);
        users.addDepartmentAndPost2User(dave.getId(), shop.getId(), clerk.getId());
        assertEquals("North,Shop", departments.getDepartmentShowName(shop.getId(), ","));
        assertTrue(users.hasModulePrivilege(dave.getId(), 5));
        assertFalse(users.hasModulePrivilege(dave.getId(), 8));

        assertTrue(departments.moveDepartment(shop.getId(), south.getId()));
        assertEquals("South,Shop", departments.getDepartmentShowName(shop.getId(), ","));
        assertTrue(users.getDepartPostUsers(shop.getId(), clerk.getId()).contains(Long.valueOf(dave.getId())));
        assertFalse(users.hasModulePrivilege(dave.getId(), 5));
        assertTrue(users.hasModulePrivilege(dave.getId(), 8));
        // a department can't move under itself
        assertFalse(departments.moveDepartment(south.getId(), shop.getId()));
    }

    @Test
    public void loginChecksNameAndPassword() throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        pm.setRootManagerName("admin");
        pm.setRootManagerPassword("secret");
        UserControl.getInstance().addUser(new User("erin", "pw", "Erin"));
        UserNamePassWordFSAuthenticationProvider provider = new UserNamePassWordFSAuthenticationProvider(true);

        UsernamePasswordAuthentication root = new UsernamePasswordAuthentication("admin", "secret");
        assertTrue(provider.authenticate(root));
        assertTrue(root.isRoot());
        assertEquals(UserControl.getInstance().getSuperManagerID(), UserControl.getInstance().getByUserName("admin").getId());

        UsernamePasswordAuthentication erin = new UsernamePasswordAuthentication("erin", "pw");
        assertTrue(provider.authenticate(erin));
        assertFalse(erin.isRoot());

        assertFalse(provider.authenticate(new UsernamePasswordAuthentication("admin", "wrong")));
        assertFalse(provider.authenticate(new UsernamePasswordAuthentication("erin", "wrong")));
        assertFalse(provider.authenticate(new UsernamePasswordAuthentication("", "pw")));
        assertFalse(provider.authenticate(new UsernamePasswordAuthentication("nobody", "pw")));
        // the root's name can't be taken by a platform user
        assertFalse(UserControl.getInstance().addUser(new User("admin", "x", "X")));
    }

    @Test
    public void digestValidatorSurvivesTheSettingsAndChecksPasswords() throws Exception {
        HSQLDBDAOControl control = HSQLDBDAOControl.getInstance();
        try {
            control.parseJSON(new JSONObject("{\"encrypt\":2}"));
            // written and read back as fsconfig.xml keeps it
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            writer.startTAG("hsqlControl");
            control.writeXML(writer);
            writer.end();
            writer.flush();
            control.setPv(null);
            XMLableReader reader = XMLableReader.create(new java.io.ByteArrayInputStream(out.toByteArray()));
            reader.readXMLObject(control);
            assertTrue(control.getPv() instanceof MessageDigestPasswordValidator);
            assertEquals(2, control.createJSON().getInt("encrypt"));

            UserControl users = UserControl.getInstance();
            // the stored password is the digest; the user logs in with the plain one
            users.addUser(new User("frank", users.encodePassword("pw", "frank"), "Frank"));
            assertNotNull(users.getUser("frank", "pw"));
            assertNull(users.getUser("frank", users.encodePassword("pw", "frank")));
            User frank = users.getByUserName("frank");
            assertTrue(users.updatePassword(frank.getId(), "pw", "new"));
            assertEquals(users.encodePassword("new", "frank"), users.getByUserName("frank").getPassword());
            assertNotNull(users.getUser("frank", "new"));
        } finally {
            control.setPv(null);
        }
    }
}

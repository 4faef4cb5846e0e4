package com.fr.fs.web.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.ServerTestBase;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The platform's management commands through FSServlet, logged in as the admin (the super manager):
 * users, departments and posts, the login page title.
 */
public class FSManageServiceTest extends ServerTestBase {

    // the other privilege lists the role page sends with a role, empty
    private static final String NOTHING_ELSE = "&reports_remove=%5B%5D&modules_add=%5B%5D&modules_remove=%5B%5D"
            + "&depandcroles_add=%5B%5D&depandcroles_remove=%5B%5D&process_add=%5B%5D&process_remove=%5B%5D";

    @BeforeClass
    public static void startServer() throws Exception {
        Answer login = startPlatformAsRoot();
        assertTrue(login.body, login.body.contains("\"url\""));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static JSONObject addUser(String name, String password) throws Exception {
        String user = new JSONObject().put("username", name).put("password", password).put("realname", name + " R").toString();
        return new JSONObject(get("op=fs_set&cmd=auth_adduser&user=" + enc(user)).body);
    }

    private static boolean listed(String name) throws Exception {
        JSONArray users = new JSONArray(get("op=fs_set&cmd=auth_getalluser").body);
        for (int i = 0; i < users.length(); i++) {
            if (name.equals(users.getJSONObject(i).optString("username"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addsListsAndDeletesUsers() throws Exception {
        JSONObject first = addUser("anna", "pw-a");
        JSONObject second = addUser("bert", "pw-b");
        assertTrue(first.toString(), first.getBoolean("success"));
        assertTrue(second.toString(), second.getBoolean("success"));
        assertTrue(listed("anna"));
        assertTrue(listed("bert"));
        // the same name twice and an empty name are refused
        assertFalse(addUser("anna", "other").getBoolean("success"));
        assertFalse(addUser("", "pw").getBoolean("success"));

        get("op=fs_set&cmd=auth_removeuser&id=" + second.getLong("id"));
        assertFalse(listed("bert"));
        assertTrue(listed("anna"));
    }

    @Test
    public void putsAUserInADepartmentAndPost() throws Exception {
        long user = addUser("carl", "pw-c").getLong("id");
        String depart = new JSONObject().put("id", -1).put("text", "Sales").put("pid", -1).toString();
        JSONObject d = new JSONObject(get("op=fs_set&cmd=auth_adddepart&depart=" + enc(depart)).body);
        assertTrue(d.toString(), d.getBoolean("success"));
        long departId = d.getLong("id");
        String departs = get("op=fs_set&cmd=auth_getalldepart").body;
        assertTrue(departs, departs.contains("Sales"));
        String post = new JSONObject().put("text", "Clerk").toString();
        long postId = Long.parseLong(get("op=fs_set&cmd=auth_addpost&post=" + enc(post)).body.trim());
        assertTrue(postId >= 0);

        assertTrue(get("op=fs_set&cmd=auth_addjrole_post&departid=" + departId + "&postid=" + postId).body.contains("true"));
        JSONArray posts = new JSONArray(get("op=fs_set&cmd=auth_getjrole_post&departid=" + departId).body);
        assertEquals(1, posts.length());
        assertEquals("Clerk", posts.getJSONObject(0).optString("text"));

        String employee = new JSONObject().put("departid", departId).put("postid", postId).put("userid", String.valueOf(user)).toString();
        assertEquals("true", get("op=fs_set&cmd=auth_addemployee&employee=" + enc(employee)).body.trim());
        JSONArray staff = new JSONArray(get("op=fs_set&cmd=auth_getallemployee&departid=" + departId + "&postid=" + postId).body);
        assertEquals(1, staff.length());
        assertEquals("carl", staff.getJSONObject(0).optString("username"));

        // the company role (department x post) and its users, with its privileges and its ES reports
        long jrole = posts.getJSONObject(0).getLong("jroleid");
        JSONObject auth = new JSONObject(get("op=fs_set&cmd=auth_getjroleauth&id=" + jrole).body);
        assertEquals("carl", auth.getJSONArray("users").getJSONObject(0).getString("text"));
        assertTrue(auth.has("reports") && auth.has("modules") && auth.has("templates") && auth.has("dataconnections"));
        JSONObject es = new JSONObject(get("op=fs_set&cmd=auth_getjes&id=" + jrole).body);
        assertEquals(user, es.getJSONArray("users").getJSONObject(0).getLong("userid"));
    }

    /**
     * A custom role given a folder and its report: its user sees them in the entry tree, another user
     * doesn't. Users other than the admin may log in only with the FS licence, so the tree is asked
     * behind that gate (module_getroots' own answer for the user).
     */
    @Test
    public void aRoleGivesItsUsersTheEntries() throws Exception {
        long viewer = addUser("vera", "pw-v").getLong("id");
        long other = addUser("otto", "pw-o").getLong("id");
        String folder = new JSONObject().put("text", "Sales").put("description", "").put("parentId", -1).toString();
        JSONObject f = new JSONObject(get("op=fs_entry&cmd=addfolder&folderJason=" + enc(folder)).body);
        long folderId = Long.parseLong(f.getString("id").substring(1));
        String report = new JSONObject().put("text", "Monthly").put("description", "").put("parentId", folderId)
                .put("path", "monthly.cpt").put("showType", 1).toString();
        JSONObject r = new JSONObject(get("op=fs_entry&cmd=addreport&reportJason=" + enc(report)).body);
        long reportId = Long.parseLong(r.getString("id").substring(1));

        String role = new JSONObject().put("id", -1).put("rolename", "viewers").put("description", "").toString();
        String entries = new JSONArray().put(new JSONObject().put("type", 0).put("id", folderId))
                .put(new JSONObject().put("type", 2).put("id", reportId)).toString();
        long roleId = Long.parseLong(get("op=fs_set&cmd=auth_addsrole&role=" + enc(role) + "&users=" + enc("[" + viewer + "]")
                + "&reports_add=" + enc(entries) + NOTHING_ELSE).body.trim());
        assertTrue(roleId >= 0);

        String seen = FSMainModuleGetRootsAction.getCatalogInfo(viewer).getJSONArray("reports").toString();
        assertTrue(seen, seen.contains("Sales"));
        String notSeen = FSMainModuleGetRootsAction.getCatalogInfo(other).getJSONArray("reports").toString();
        assertFalse(notSeen, notSeen.contains("Sales"));
        // the licence keeps other users out of the platform itself
        assertTrue(get("op=fs_load&cmd=login&fsusername=vera&fspassword=pw-v").body.contains("fail"));
    }

    /**
     * A custom role with two members lists them and its rights, and a top-level folder added
     * afterwards (which asks every role for its users) is answered.
     */
    @Test
    public void aRoleListsItsMembersAndRights() throws Exception {
        long first = addUser("gina", "pw-g").getLong("id");
        long second = addUser("hugo", "pw-h").getLong("id");
        String role = new JSONObject().put("id", -1).put("rolename", "auditors").put("description", "").toString();
        long roleId = Long.parseLong(get("op=fs_set&cmd=auth_addsrole&role=" + enc(role) + "&users="
                + enc("[" + first + "," + second + "]") + "&reports_add=%5B%5D" + NOTHING_ELSE).body.trim());

        String members = get("op=fs_set&cmd=auth_getsroleusers&id=" + roleId).body;
        assertTrue(members, members.contains("gina") && members.contains("hugo"));
        JSONObject auth = new JSONObject(get("op=fs_set&cmd=auth_getsroleauth&id=" + roleId).body);
        assertEquals(2, auth.getJSONArray("users").length());
        assertTrue(auth.has("reports") && auth.has("modules") && auth.has("templates"));

        String folder = new JSONObject().put("text", "Audit").put("description", "").put("parentId", -1).toString();
        JSONObject f = new JSONObject(get("op=fs_entry&cmd=addfolder&folderJason=" + enc(folder)).body);
        assertTrue(f.toString(), f.getString("id").length() > 1);
    }

    /**
     * importUser copies the users of a server data set into the platform; a second import finds them
     * all duplicated.
     */
    @Test
    public void importsUsersFromADataSet() throws Exception {
        com.fr.file.DatasourceManager.getInstance().putTableData("staff", new com.fr.data.impl.ArrayTableData(
                new String[]{"login", "pass", "fullname"},
                new Object[][]{{"dora", "pw-d", "Dora D"}, {"emil", "pw-e", "Emil E"}}));
        int encrypt = com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl.getInstance().getPv().toJSONObject().getInt("encrypt");
        String res = new JSONObject().put("dsName", "staff").put("userName", 0).put("password", 1).put("name", 2)
                .put("encrypt", encrypt).toString();
        JSONObject first = new JSONObject(get("op=fs_manager&cmd=importUser&res=" + enc(res)).body);
        assertFalse(first.toString(), first.getBoolean("hasDuplicated"));
        assertTrue(listed("dora"));
        assertTrue(listed("emil"));
        JSONObject again = new JSONObject(get("op=fs_manager&cmd=importUser&res=" + enc(res)).body);
        assertTrue(again.toString(), again.getBoolean("hasDuplicated"));
        assertTrue(get("op=fs_manager&cmd=importUser&res=" + enc(new JSONObject().put("dsName", "none").toString())).body.contains("error"));
    }

    /**
     * Three imported users over two roles, one of which is there already: all three come in with
     * their roles.
     */
    @Test
    public void importsUsersIntoRolesOldAndNew() throws Exception {
        String old = new JSONObject().put("id", -1).put("rolename", "clerks").put("description", "").toString();
        long clerks = Long.parseLong(get("op=fs_set&cmd=auth_addsrole&role=" + enc(old) + "&users=%5B%5D"
                + "&reports_add=%5B%5D" + NOTHING_ELSE).body.trim());
        com.fr.file.DatasourceManager.getInstance().putTableData("staffroles", new com.fr.data.impl.ArrayTableData(
                new String[]{"login", "pass", "role"},
                new Object[][]{{"ida", "pw-i", "clerks"}, {"jan", "pw-j", "clerks"}, {"kai", "pw-k", "buyers"}}));
        int encrypt = com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl.getInstance().getPv().toJSONObject().getInt("encrypt");
        String res = new JSONObject().put("dsName", "staffroles").put("userName", 0).put("password", 1).put("role", 2)
                .put("encrypt", encrypt).toString();
        JSONObject answer = new JSONObject(get("op=fs_manager&cmd=importUser&res=" + enc(res)).body);
        assertFalse(answer.toString(), answer.getBoolean("hasDuplicated"));

        String members = get("op=fs_set&cmd=auth_getsroleusers&id=" + clerks).body;
        assertTrue(members, members.contains("ida") && members.contains("jan"));
        long buyers = com.fr.fs.control.CustomRoleControl.getInstance().findByCustomRoleName("buyers").getId();
        assertTrue(get("op=fs_set&cmd=auth_getsroleusers&id=" + buyers).body.contains("kai"));
    }

    @Test
    public void changesTheLoginPageTitle() throws Exception {
        assertEquals("success", get("op=fs_load&cmd=setLoginTitle&loginTitle=" + enc("Reports of ACME")).body);
        assertEquals("Reports of ACME", get("op=fs_load&cmd=getLoginTitle").body);
    }

    /**
     * The monitor, visitor, template privilege, login picture and system check commands answer a
     * signed-in user only with their module (the monitor's once a role gives it); the admin gets them all.
     */
    @Test
    public void theManagersDataNeedsItsModule() throws Exception {
        long user = addUser("lena", "pw-l").getLong("id");
        String rType = new JSONObject(get("op=fs_set&cmd=auth_getTemplatePrivilege").body).get("rType").toString();
        String[] refused = {"op=fs_set&cmd=sc_get_monitorinfo", "op=fs_manager&cmd=getVisitorInfo",
                "op=fs_set&cmd=auth_saveTemplatePrivilege&rType=0", "op=fs_manager&cmd=storeLoginImage&loginHtmlStr=x",
                "op=fs_sysexam&cmd=configfile"};
        CookieHandler admin = CookieHandler.getDefault();
        CookieManager lena = new CookieManager();
        CookieHandler.setDefault(lena);
        try {
            assertTrue(get("op=fs_load&cmd=login&isTemplate=true&fsusername=lena&fspassword=pw-l").body.contains("url"));
            // refused by NoPrivilegeException, or where the module table has no row for the module (the
            // access info's, the system check's) by its check's failure, as their pages are
            for (int i = 0; i < refused.length; i++) {
                String body = get(refused[i]).body;
                assertTrue(refused[i] + ": " + body, body.contains("Exception"));
            }
        } finally {
            CookieHandler.setDefault(admin);
        }
        assertEquals(rType, new JSONObject(get("op=fs_set&cmd=auth_getTemplatePrivilege").body).get("rType").toString());
        assertTrue(get("op=fs_set&cmd=sc_get_monitorinfo").body.contains("visitinfo"));
        assertTrue(get("op=fs_manager&cmd=getVisitorInfo").body.contains("statisticsInfos"));
        assertEquals("success", get("op=fs_set&cmd=auth_saveTemplatePrivilege&rType=" + rType).body);
        assertTrue(get("op=fs_sysexam&cmd=configfile").body.contains("resource_path"));

        String role = new JSONObject().put("id", -1).put("rolename", "watchers").put("description", "").toString();
        String monitor = new JSONArray().put(new JSONObject().put("id", 9).put("view", 1).put("design", 0)).toString();
        get("op=fs_set&cmd=auth_addsrole&role=" + enc(role) + "&users=" + enc("[" + user + "]")
                + "&modules_add=" + enc(monitor) + "&reports_add=%5B%5D" + NOTHING_ELSE);
        CookieHandler.setDefault(lena);
        try {
            assertTrue(get("op=fs_set&cmd=sc_get_monitorinfo").body.contains("visitinfo"));
        } finally {
            CookieHandler.setDefault(admin);
        }
    }

    @Test
    public void theAdminsNameChangesOnlyWithHisPassword() throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        assertFalse(new JSONObject(get("op=fs_main&cmd=user_changepw&username=chief&oldp=wrong&np=pw2").body).getBoolean("success"));
        assertEquals("boss", pm.getRootManagerName());
        assertTrue(new JSONObject(get("op=fs_main&cmd=user_changepw&username=chief&oldp=secret1&np=pw2").body).getBoolean("success"));
        assertEquals("chief", pm.getRootManagerName());
        assertEquals("pw2", pm.getRootManagerPassword());
        assertTrue(new JSONObject(get("op=fs_main&cmd=user_changepw&username=boss&oldp=pw2&np=secret1").body).getBoolean("success"));
    }

    @Test
    public void theAdminIsToldHeIsTheAdmin() throws Exception {
        JSONObject jo = new JSONObject(get("op=fs_main&cmd=check_admin").body);
        assertTrue(jo.getBoolean("isAdmin"));
        assertFalse(jo.getBoolean("isDefaultUser"));
    }
}

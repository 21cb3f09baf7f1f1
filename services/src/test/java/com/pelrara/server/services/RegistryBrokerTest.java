/*
 * Starts the real server through NCServer.main on a free port, with registry files under a new
 * temporary folder, and looks up the broker in its RMI registry. Each broker call is then
 * exercised from the client side. Sessions come from NCServer.getServer().logon in the same JVM.
 * Registry files are written and read directly through DesktopJNDIRegistry, both to set up each
 * case and to check the broker's results. A user boss is made an administrator before any test
 * runs. All tests share the folder, so names used by one test must not clash with another's.
 */
package com.pelrara.server.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrara.server.NCServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Vector;

import javax.naming.NamingException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the broker, called over RMI through RegistryBrokerImpl_Stub
 * and RegistryBrokerImpl_Skel on a server started by NCServer.main.
 */
public class RegistryBrokerTest
{
    private static File home;
    private static RegistryBroker broker;
    private static NCServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Set before NCServer.main, because the broker keeps its users, groups and system
        // registries below this folder.
        home = Files.createTempDirectory("registries").toFile();
        System.setProperty("user.registry.home", home.getPath());
        // Exported remote objects carry this host name in their stubs, so clients reach them
        // through localhost.
        System.setProperty("java.rmi.server.hostname", "localhost");
        int port;
        // Binding port 0 asks the system for a free port; the socket is closed again so the RMI
        // registry can take that port.
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        System.setProperty("ncserver.port", String.valueOf(port));
        NCServer.main(new String[0]);
        broker = (RegistryBroker) LocateRegistry.getRegistry("localhost", port).lookup("RegistryBroker");
        server = NCServer.getServer();
        // The value TRUE in userdef/administrator is what lets boss make the admin calls in later
        // tests.
        put("users", "boss", "userdef", "administrator", "TRUE");
    }

    private static File file(String dir, String name)
    {
        // Registry files are named name.registry inside a users, groups, system or other folder
        // under home.
        return new File(new File(home, dir), name + ".registry");
    }

    private static void put(String dir, String name, String context, String attr, Object value) throws Exception
    {
        // restoreContext makes an empty registry when the file is missing, so put both creates and
        // updates a file.
        DesktopJNDIRegistry reg = DesktopJNDIRegistry.restoreContext(new File(home, dir), name + ".registry");
        reg.setAttribute(context, attr, value);
        reg.save();
    }

    private static Object read(String dir, String name, String context, String attr) throws Exception
    {
        return DesktopJNDIRegistry.restoreContext(new File(home, dir), name + ".registry").getAttribute(context, attr);
    }

    @Test
    public void brokerIsServedThroughItsStub() throws Exception
    {
        // The object looked up is the RegistryBrokerImpl_Stub class, so every call goes through
        // the stub and skeleton.
        assertEquals(RegistryBrokerImpl_Stub.class, broker.getClass());
    }

    @Test
    public void userRegistryLayersGroupsWithTheFirstListedWinning() throws Exception
    {
        // The logon name Ann Lee maps to the file ann!%&%!lee: lower case, with the space replaced
        // by !%&%!, as dev team and New User confirm below.
        put("users", "ann!%&%!lee", "userdef", "groups", new Vector(Arrays.asList("staff", "all")));
        put("users", "ann!%&%!lee", "desktop", "font", "mono");
        put("groups", "staff", "desktop", "color", "blue");
        put("groups", "all", "desktop", "color", "red");
        put("groups", "all", "desktop", "font", "serif");
        put("groups", "all", "desktop", "size", "12");
        // Lookup order is the user's own file, then the groups in listed order: font comes from
        // the user (mono over serif), color from staff, the first group (blue over red), and size
        // only from all.
        Registry reg = broker.getUserRegistry(server.logon("Ann Lee"));
        assertEquals("mono", reg.getAttribute("desktop", "font"));
        assertEquals("blue", reg.getAttribute("desktop", "color"));
        assertEquals("12", reg.getAttribute("desktop", "size"));
        assertNull(reg.getAttribute("desktop", "missing"));
        // Writes go only to the user's own file; the group file staff keeps blue.
        reg.setAttribute("desktop", "color", "green");
        assertEquals("green", read("users", "ann!%&%!lee", "desktop", "color"));
        assertEquals("blue", read("groups", "staff", "desktop", "color"));
    }

    @Test
    public void softwareRegistryLayersTheGroupsSoftwareRegistries() throws Exception
    {
        put("users", "sam", "userdef", "groups", new Vector(Arrays.asList("dev team")));
        // Software registries add sw to the mapped name: group dev team becomes dev!%&%!teamsw and
        // user sam becomes samsw.
        put("groups", "dev!%&%!teamsw", "apps", "editor", "vi");
        put("users", "samsw", "apps", "shell", "sh");
        Registry reg = broker.getUserSoftwareRegistry(server.logon("sam"));
        assertEquals("vi", reg.getAttribute("apps", "editor"));
        assertEquals("sh", reg.getAttribute("apps", "shell"));
        // The software registry layers only the sw files, so the groups list kept in the user's
        // plain file is not visible through it.
        assertNull(reg.getAttribute("userdef", "groups"));
    }

    @Test
    public void taskRegistryIsTheSystemTaskFile() throws Exception
    {
        // The task registry is system/task.registry, readable by a plain logged-on user such as
        // tom.
        put("system", "task", "tasks", "backup", "nightly");
        assertEquals("nightly", broker.getTaskRegistry(server.logon("tom")).getAttribute("tasks", "backup"));
    }

    @Test
    public void administratorWritesUserGroupAndSystemRegistries() throws Exception
    {
        String boss = server.logon("Boss");
        // Types 1, 2 and 3 write to users, groups and system; the user name Kim is stored as kim,
        // which the later logon as kim reads.
        broker.getAdminRegistry(boss, 1, "Kim").setAttribute("userdef", "groups", new Vector(Arrays.asList("ops")));
        broker.getAdminRegistry(boss, 2, "ops").setAttribute("desktop", "color", "amber");
        broker.getAdminRegistry(boss, 3, "Desktop").setAttribute("desktop", "lock", "on");
        Registry kim = broker.getUserRegistry(server.logon("kim"));
        assertEquals("amber", kim.getAttribute("desktop", "color"));
        assertEquals("on", read("system", "Desktop", "desktop", "lock"));
        // getAdminUserRegistry finds kim from KIM and layers kim's groups as getUserRegistry does.
        assertEquals("amber", broker.getAdminUserRegistry(boss, "KIM").getAttribute("desktop", "color"));
        // The group's software file opssw is written directly, then seen through kim's software
        // registry.
        put("groups", "opssw", "apps", "mail", "pine");
        assertEquals("pine", broker.getAdminUserSoftwareRegistry(boss, "kim").getAttribute("apps", "mail"));
    }

    @Test
    public void adminCallsRefuseOthersAndNamesOutsideTheirFolder() throws Exception
    {
        // eve is marked yes instead of TRUE, and both kinds of admin call below are refused for
        // her.
        put("users", "eve", "userdef", "administrator", "yes");
        String eve = server.logon("eve");
        try
        {
            broker.getAdminRegistry(eve, 2, "ops");
            fail("not an administrator");
        }
        catch (SecurityException expected)
        {
        }
        try
        {
            broker.adminDeleteUser(eve, "boss");
            fail("not an administrator");
        }
        catch (SecurityException expected)
        {
        }
        // The refused delete must leave boss's file in place.
        assertTrue(file("users", "boss").exists());
        try
        {
            // A name containing ../ would leave the groups folder; the broker must throw an
            // IOException saying Invalid registry name instead of opening users/boss.
            broker.getAdminRegistry(server.logon("boss"), 2, "../users/boss");
            fail("name leaves its folder");
        }
        catch (IOException expected)
        {
            assertTrue(expected.getMessage().contains("Invalid registry name"));
        }
    }

    @Test
    public void unknownCookieIsRefused() throws Exception
    {
        try
        {
            // A cookie that NCServer never issued makes getUser throw SecurityException, and RMI
            // passes it back to this caller.
            broker.getUserRegistry("no such cookie");
            fail("unknown cookie");
        }
        catch (SecurityException expected)
        {
        }
    }

    @Test
    public void adminDeletesBothRegistriesOfUserAndGroup() throws Exception
    {
        put("users", "old", "a", "b", "c");
        put("users", "oldsw", "a", "b", "c");
        put("groups", "gone", "a", "b", "c");
        put("groups", "gonesw", "a", "b", "c");
        put("users", "pat", "a", "b", "c");
        put("users", "patsw", "a", "b", "c");
        String boss = server.logon("boss");
        // adminDeleteUser removes both the plain and the sw file, and Pat matches the lower-case
        // files.
        broker.adminDeleteUser(boss, "old");
        broker.adminDeleteUser(boss, "Pat");
        broker.adminDeleteGroup(boss, "gone");
        assertFalse(file("users", "old").exists());
        assertFalse(file("users", "oldsw").exists());
        assertFalse(file("users", "pat").exists());
        assertFalse(file("users", "patsw").exists());
        assertFalse(file("groups", "gone").exists());
        assertFalse(file("groups", "gonesw").exists());
    }

    @Test
    public void newUsersGroupsAndTheDesktopRegistryAreMade() throws Exception
    {
        // A second broker instance called directly; it writes into the same home folder, so the
        // served broker sees its files.
        RegistryBrokerImpl impl = new RegistryBrokerImpl();
        Registry user = impl.makeBothUserRegistries("New User");
        // makeBothUserRegistries writes both files, shown here by the sw one under the mapped
        // name.
        assertTrue(file("users", "new!%&%!usersw").exists());
        user.setAttribute("userdef", "groups", new Vector(Arrays.asList("fresh")));
        impl.makeGroupRegistry("fresh").setAttribute("desktop", "color", "teal");
        // NEW USER maps to the same file as New User, so the group set through the returned
        // registry applies.
        assertEquals("teal", broker.getUserRegistry(server.logon("NEW USER")).getAttribute("desktop", "color"));
        put("system", "Desktop", "prefs", "clock", "24h");
        // getDesktopRegistry serves system/Desktop.registry, including values written to the file
        // before the call.
        assertEquals("24h", impl.getDesktopRegistry().getAttribute("prefs", "clock"));
    }

    @Test
    public void signOffEndsTheSessionAndDisposesItsRegistries() throws Exception
    {
        String cookie = server.logon("lee");
        Registry reg = broker.getTaskRegistry(cookie);
        assertEquals("lee", server.getUser(cookie).getUserName());
        // logoff disposes the registries handed out in the session, which unexports them, so a
        // later remote call on this stub fails with NoSuchObjectException.
        server.logoff(cookie);
        try
        {
            reg.getAttribute("tasks", "backup");
            fail("registry disposed");
        }
        catch (NoSuchObjectException expected)
        {
        }
        try
        {
            // The cookie has been removed from the session table, so it no longer resolves to a
            // user.
            server.getUser(cookie);
            fail("session ended");
        }
        catch (SecurityException expected)
        {
        }
    }

    @Test
    public void registryFileHoldingSomethingElseIsRefused() throws Exception
    {
        File dir = new File(home, "other");
        dir.mkdir();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "x.registry"))))
        {
            // A serialized String is a valid stream but not a registry, so restoreContext must
            // refuse it with NamingException.
            out.writeObject("not a registry");
        }
        try
        {
            DesktopJNDIRegistry.restoreContext(dir, "x.registry");
            fail("not a registry");
        }
        catch (NamingException expected)
        {
        }
    }
}

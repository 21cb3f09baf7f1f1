/*
 * Checks the applet policy end to end. Probe is loaded through AppletClassLoader after
 * AllSecurityManager is installed, so each operation it performs is handed to the shared
 * AppletSecurity. Setup sets the read and write access lists, installs the factory, starts the
 * server, obtains the shared AppletSecurity and installs the manager, then loads Probe. After each
 * test the browser settings are cleared and security.reset() is called, so no setting carries into
 * the next test.
 */
package netscape.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.IBM.NetworkStation.DesktopLauncher.AllSecurityManager;

import java.io.File;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.function.Function;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import sun.security.provider.SystemIdentity;
import sun.security.provider.SystemSigner;

/**
 * The applet security policy, as AllSecurityManager hands the checks of an
 * applet class loaded by AppletClassLoader to the shared AppletSecurity.
 */
public class AppletSecurityTest {
    static URL base;
    static File readable;
    static File writable;
    static File elsewhere;
    static AppletSecurity security;
    static Function<String, Object> applet;

    @BeforeClass
    public static void startApplet() throws Exception {
	readable = Files.createTempDirectory("readable").toFile();
	writable = Files.createTempDirectory("writable").toFile();
	elsewhere = Files.createTempDirectory("elsewhere").toFile();
	System.setProperty("netscape.acl.read", readable.getPath());
	System.setProperty("netscape.acl.write", writable.getPath());
	URL.setURLStreamHandlerFactory(new NavURLStreamHandlerFactory());
	base = AppletServer.start();
	security = (AppletSecurity) new AppletClassLoader().getSecurityManager();
	System.setSecurityManager(new AllSecurityManager());
	applet = (Function<String, Object>) new AppletClassLoader(base).loadCode("Probe")
	    .getDeclaredConstructor().newInstance();
    }

    @After
    public void clearSettings() {
	for (String key : new String[] {"ncNavSec.Exit", "ncNavSec.Exec", "ncNavSec.All", "ncNavSec.Package",
					"appletviewer.security.mode"})
	    System.clearProperty(key);
	security.reset();
    }

    /**
     * Passes only when op throws SecurityException whose message starts with key; any other
     * exception propagates and fails the test.
     */
    static void refused(String op, String key) {
	try {
	    applet.apply(op);
	    fail(op + " allowed");
	} catch (SecurityException expected) {
	    assertTrue(expected.getMessage(), expected.getMessage().startsWith(key));
	}
    }

    @Test
    public void exitAndExecAreRefusedUnlessTheBrowserAllowsThem() {
	refused("exit", "checkexit");
	refused("exec", "checkexec");
	// ncNavSec.Exit allows exit alone; exec stays refused until ncNavSec.All, given here in upper
	// case.
	System.setProperty("ncNavSec.Exit", "true");
	assertEquals("allowed", applet.apply("exit"));
	refused("exec", "checkexec");
	System.setProperty("ncNavSec.All", "TRUE");
	assertEquals("allowed", applet.apply("exec"));
	// The test's own frames come from no delegating loader, so the system manager lets this pass;
	// checkExit only checks and exits nothing.
	System.getSecurityManager().checkExit(0);
    }

    @Test
    public void filesAreReadAndWrittenByTheAccessLists() throws Exception {
	File in = new File(readable, "in.txt");
	File out = new File(elsewhere, "out.txt");
	in.createNewFile();
	out.createNewFile();
	// in lies under the read list and is allowed. out lies in a directory on neither list and is
	// refused, and writing to the read-only in is refused.
	assertEquals("allowed", applet.apply("read " + in));
	refused("read " + out, "checkread");
	assertEquals("allowed", applet.apply("write " + new File(writable, "w.txt")));
	refused("write " + in, "checkwrite");
    }

    @Test
    public void connectionsFollowTheNetworkMode() {
	// A connection back to the code base's host and port is allowed by default.
	String self = "connect localhost " + base.getPort();
	assertEquals("allowed", applet.apply(self));
	refused("connect elsewhere.invalid 80", "checkconnect.networkhost2");
	// Each mode change is followed by security.reset() before the check it is meant to affect.
	System.setProperty("appletviewer.security.mode", "none");
	security.reset();
	refused(self, "checkconnect.networknone");
	System.setProperty("appletviewer.security.mode", "unrestricted");
	security.reset();
	// In unrestricted mode the check passes, and the attempt fails only on name lookup, wrapped by
	// Probe.
	try {
	    applet.apply("connect elsewhere.invalid 80");
	    fail("no such host");
	} catch (RuntimeException e) {
	    assertTrue(e.getCause() instanceof UnknownHostException);
	}
    }

    @Test
    public void restrictedPackagesAreRefused() {
	// Marks packages under "secret" as restricted. The desktop package is refused with a message
	// starting "package access" until ncNavSec.Package is TRUE.
	System.setProperty("package.restrict.access.secret", "true");
	refused("class secret.inner.Thing", "checkpackageaccess");
	String desktop = "class COM.IBM.NetworkStation.DesktopLauncher.AllSecurityManager";
	refused(desktop, "package access");
	System.setProperty("ncNavSec.Package", "TRUE");
	assertEquals(AllSecurityManager.class, applet.apply(desktop));
    }

    @Test
    public void systemCodeAnswersForItsPrivilegedBlocks() {
	// The lookup succeeds, and the class comes from the system loader.
	Class hidden = (Class) applet.apply("class netscape.applet.HashValues");
	assertEquals(ClassLoader.getSystemClassLoader(), hidden.getClassLoader());
    }

    @Test
    public void trustIsGivenByATrustedIdentityOrSigner() {
	// Per these cases, trust is given when any entry is a trusted identity or signer; other
	// objects in the array are ignored.
	SystemIdentity untrusted = new SystemIdentity("stranger", false);
	assertFalse(security.assessTrust(new Object[] {untrusted, "not an identity"}));
	assertTrue(security.assessTrust(new Object[] {untrusted, new SystemIdentity("friend", true)}));
	assertTrue(security.assessTrust(new Object[] {new SystemSigner("signer", true)}));
	assertFalse(security.assessTrust(new Object[] {new SystemSigner("forger", false)}));
    }
}

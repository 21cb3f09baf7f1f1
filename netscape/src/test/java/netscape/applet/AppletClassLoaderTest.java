/*
 * Tests AppletClassLoader against the local code base from AppletServer. It covers class lookup by
 * name, file and path, classes defined from raw bytes, system classes taking precedence, missing
 * classes, URLs to another host or port, and resource lookup order. The handler factory is
 * installed before the server starts, and URL accepts only one factory per JVM.
 */
package netscape.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Applet classes and resources loaded from a code base served over http,
 * with the browser's handler registered.
 */
public class AppletClassLoaderTest {
    static URL base;

    @BeforeClass
    public static void serve() throws Exception {
	URL.setURLStreamHandlerFactory(new NavURLStreamHandlerFactory());
	base = AppletServer.start();
    }

    @Test
    public void loadsAppletClassesByNameFileAndPath() throws Exception {
	// Confirms that the factory routes http URLs to this package's connection class.
	assertTrue(new URL(base, "Foo.class").openConnection() instanceof netscape.net.HttpURLConnection);
	AppletClassLoader loader = new AppletClassLoader(base);
	Class foo = loader.loadCode("Foo");
	assertEquals("Foo", foo.getName());
	assertSame(loader, foo.getClassLoader());
	// The name Foo.class resolves to the very same Class object as Foo.
	assertSame(foo, loader.loadCode("Foo.class"));
	Class pkgFoo = loader.loadCode("pkg/Foo.class");
	assertEquals("pkg.Foo", pkgFoo.getName());
	assertSame(loader, pkgFoo.getClassLoader());
    }

    @Test
    public void definesClassesFromRawBytes() throws Exception {
	// This code base holds no classes, so Foo can only come from the bytes defined below.
	AppletClassLoader loader = new AppletClassLoader(new URL(base, "nothing/"));
	byte[] bytes = Files.readAllBytes(new File(AppletServer.dir, "Foo.class").toPath());
	loader.defineClassFromBytes("Foo", bytes, 0, bytes.length);
	Class foo = loader.loadClass("Foo");
	assertEquals("Foo", foo.getName());
	assertSame(loader, foo.getClassLoader());
    }

    @Test
    public void systemClassesWin() throws Exception {
	// The bootstrap String wins over anything the code base could supply.
	assertSame(String.class, new AppletClassLoader(base).loadCode("java.lang.String"));
    }

    @Test
    public void missingClassIsNotFound() throws Exception {
	try {
	    new AppletClassLoader(base).loadClass("Missing");
	    fail("no such class");
	} catch (ClassNotFoundException expected) {
	}
	try {
	    new AppletClassLoader(base).loadCode("Missing");
	    fail("no such code");
	} catch (ClassNotFoundException expected) {
	}
    }

    @Test
    public void relativeUrlToAnotherHostOrPortIsRefused() throws Exception {
	assertEquals(new URL(base, "pkg/Foo.class"), AppletClassLoader.makeRelativeURLWithSecurity(base, "pkg/Foo.class"));
	// Two refused cases: another host, and the same host on another port (1).
	for (String other : new String[] {"http://elsewhere.invalid/Foo.class", "http://localhost:1/Foo.class"}) {
	    try {
		AppletClassLoader.makeRelativeURLWithSecurity(base, other);
		fail(other);
	    } catch (SecurityException expected) {
	    }
	}
    }

    @Test
    public void resourcesComeFromTheSystemFirstThenTheCodeBase() throws Exception {
	AppletClassLoader loader = new AppletClassLoader(base);
	// A name present on the class path resolves to the system resource, not one on the code base.
	assertEquals(ClassLoader.getSystemResource("netscape/applet/AppletMessages.properties"),
		     loader.getResource("netscape/applet/AppletMessages.properties"));
	assertEquals(new URL(base, "data.txt"), loader.getResource("data.txt"));
	assertEquals("data", AppletServer.read(loader.getResourceAsStream("data.txt")));
	// A missing resource yields null from both methods rather than an exception.
	assertNull(loader.getResource("missing.txt"));
	assertNull(loader.getResourceAsStream("missing.txt"));
    }
}

/*
 * Starts a local applet server, opens an EmbeddedAppletFrame on its page with code Hello, and
 * waits for the applet to become active. Separate tests then check that the applet was loaded
 * through an AppletClassLoader under the all-permissions security manager, and that a flushed
 * image reference gives a fresh image. Others check that a local text file gives no image, that a
 * missing class is reported through showStatus, and that the applet's exit attempt was refused.
 * The frame, applet and base URL are set once in openApplet and shared by the tests, so they rely
 * on it having finished first.
 */
package netscape.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.applet.AppletSecurityException;

/**
 * The frame the browser opens runs an applet loaded from a code base on
 * localhost (needs a display).
 */
public class EmbeddedAppletFrameTest {
    static EmbeddedAppletFrame frame;
    static Applet applet;
    static URL base;
    static volatile String status;

    @BeforeClass
    public static void openApplet() throws Exception {
	base = AppletServer.start();
	Hashtable atts = new Hashtable();
	atts.put("code", "Hello");
	atts.put("name", "hello");
	atts.put("exit", "true");
	frame = new EmbeddedAppletFrame(200, 100, new URL(base, "page.html"), atts);
	// Polls up to 100 times at 100 ms, about ten seconds in all; if the applet has not started by
	// then, the test that asserts isActive fails.
	for (int i = 0; i < 100 && !frame.isActive(); i++)
	    Thread.sleep(100);
	applet = frame.getApplet("hello");
    }

    @Test
    public void appletIsLoadedThroughTheCodeBaseLoaderAndStarted() {
	assertTrue(frame.isActive());
	assertTrue(applet.getClass().getClassLoader() instanceof AppletClassLoader);
	assertTrue(System.getSecurityManager() instanceof COM.IBM.NetworkStation.DesktopLauncher.AllSecurityManager);
	assertEquals("true", applet.getParameter("exit"));
	assertTrue(applet.isShowing());
    }

    @Test
    public void imageComesBackAfterAFlush() throws Exception {
	URL dot = new URL(applet.getCodeBase(), "dot.png");
	Image first = loaded(applet.getImage(dot));
	((AppletImageRef) frame.imageRefs.get(dot.toExternalForm())).flush();
	Image again = loaded(applet.getImage(dot));
	assertNotSame(first, again);
	assertEquals(3, again.getHeight(null));
    }

    @Test
    public void localImagesAreReadFromThisMachine() throws Exception {
	loaded(frame.getImage(new File(AppletServer.dir, "dot.png").toURI().toURL()));
	assertNull(frame.getImage(new File(AppletServer.dir, "data.txt").toURI().toURL()));
    }

    static Image loaded(Image image) throws InterruptedException {
	MediaTracker tracker = new MediaTracker(frame);
	tracker.addImage(image, 0);
	// Waits at most 10 s for the image; a width of 2 then shows it was decoded rather than timed
	// out.
	tracker.waitForID(0, 10000);
	assertEquals(2, image.getWidth(null));
	return image;
    }

    @Test
    public void missingCodeIsReportedAsNotFound() throws Exception {
	Hashtable atts = new Hashtable();
	atts.put("code", "Missing");
	Frame missing = new EmbeddedAppletFrame(100, 50, new URL(base, "page.html"), atts) {
	    public void showStatus(String s) {
		status = s;
	    }
	};
	// status is a static volatile field written by the subclass's showStatus on whatever thread
	// reports the failure; volatile lets this polling loop see that write.
	for (int i = 0; i < 100 && status == null; i++)
	    Thread.sleep(100);
	missing.dispose();
	assertEquals("applet not started: java.lang.ClassNotFoundException: Missing", status);
    }

    @Test
    public void exitIsRefusedAndTheJvmLivesOn() throws Exception {
	// Reads the applet's public field refused by reflection; it must hold the exception raised
	// when the applet, started with exit set to true, tried to exit.
	Object refused = applet.getClass().getField("refused").get(applet);
	assertTrue(String.valueOf(refused), refused instanceof AppletSecurityException);
	assertTrue(((Exception) refused).getMessage().startsWith("checkexit"));
    }
}

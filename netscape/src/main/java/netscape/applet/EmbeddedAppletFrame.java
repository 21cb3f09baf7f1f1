package netscape.applet;

import COM.IBM.NetworkStation.DesktopLauncher.AllSecurityManager;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The frame the browser opens for an applet: it loads the applet from its
 * code base and is the applet's stub and context. The browser hands over
 * its proxy and authorization settings as the system properties
 * nav.proxy.host, nav.proxy.port and nav.auth.&lt;url&gt;.
 */
public class EmbeddedAppletFrame extends Frame
implements AppletStub, AppletContext, Runnable {
    private static boolean debug = false;
    private static boolean started = false;

    URL docBase;
    URL codeBase;
    Hashtable atts;
    AppletClassLoader loader;
    Applet applet;
    boolean active = false;
    // one AppletImageRef per image URL
    Hashtable imageRefs = new Hashtable();
    Hashtable streams = new Hashtable();

    public EmbeddedAppletFrame(int width, int height, URL docBase, Hashtable atts) {
	super((String) atts.get("code"));
	startEnvironment();
	this.docBase = docBase;
	this.atts = atts;
	String cb = (String) atts.get("codebase");
	if (cb == null)
	    cb = ".";
	if (!cb.endsWith("/"))
	    cb = cb + "/";
	try {
	    // through the http handler registered by startEnvironment
	    codeBase = new URL(new URL(docBase.toExternalForm()), cb);
	} catch (Exception e) {
	    throw new IllegalArgumentException("bad codebase " + cb);
	}
	setSize(width, height);
	setVisible(true);
	loader = new AppletClassLoader(codeBase);
	new Thread(loader.getThreadGroup(), this, "applet-" + atts.get("code")).start();
    }

    /**
     * The first frame registers the http handler, creates the shared
     * AppletSecurity and installs the system security manager.
     */
    private static synchronized void startEnvironment() {
	if (started)
	    return;
	started = true;
	URL.setURLStreamHandlerFactory(new NavURLStreamHandlerFactory());
	new AppletClassLoader();
	if (System.getSecurityManager() == null)
	    System.setSecurityManager(new AllSecurityManager());
    }

    /**
     * Loads, creates, initializes and starts the applet.
     */
    public void run() {
	try {
	    String code = (String) atts.get("code");
	    Class cl = loader.loadCode(code);
	    if (cl == null)
		throw new ClassNotFoundException(code);
	    applet = (Applet) cl.newInstance();
	    applet.setStub(this);
	    add("Center", applet);
	    validate();
	    applet.init();
	    active = true;
	    applet.start();
	    validate();
	} catch (Throwable t) {
	    showStatus("applet not started: " + t);
	}
    }

    // AppletStub

    public boolean isActive() {
	return active;
    }

    public URL getDocumentBase() {
	return docBase;
    }

    public URL getCodeBase() {
	return codeBase;
    }

    public String getParameter(String name) {
	return (String) atts.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
	return this;
    }

    public void appletResize(int width, int height) {
	setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
	return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
	String key = url.toExternalForm();
	AppletImageRef ref;
	synchronized (imageRefs) {
	    ref = (AppletImageRef) imageRefs.get(key);
	    if (ref == null) {
		ref = new AppletImageRef(url);
		imageRefs.put(key, ref);
	    }
	}
	return (Image) ref.get();
    }

    public Applet getApplet(String name) {
	return (applet != null && name.equals(atts.get("name"))) ? applet : null;
    }

    public Enumeration getApplets() {
	Vector applets = new Vector();
	if (applet != null)
	    applets.addElement(applet);
	return applets.elements();
    }

    public void showDocument(URL url) {
	showStatus("showDocument " + url);
    }

    public void showDocument(URL url, String target) {
	showStatus("showDocument " + url + " in " + target);
    }

    public void showStatus(String status) {
	System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
	streams.put(key, stream);
    }

    public InputStream getStream(String key) {
	return (InputStream) streams.get(key);
    }

    public Iterator getStreamKeys() {
	return streams.keySet().iterator();
    }

    // The browser's settings, as the system properties it sets.

    public static boolean NavUsingProxy() {
	return System.getProperty("nav.proxy.host") != null;
    }

    public static String NavGetProxyHost() {
	return System.getProperty("nav.proxy.host");
    }

    public static int NavGetProxyPort() {
	return Integer.getInteger("nav.proxy.port", 80).intValue();
    }

    /**
     * The "Authorization: Basic ..." line the browser holds for the URL,
     * or null.
     */
    public static String NavGetAuths(String url) {
	return System.getProperty("nav.auth." + url);
    }

    public static void debug(String s) {
	if (debug)
	    System.err.println("EmbeddedAppletFrame: " + s);
    }
}

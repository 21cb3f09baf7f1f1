package netscape.applet;

import COM.IBM.NetworkStation.DesktopLauncher.ClassLoaderWithSecurityManagerInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import netscape.net.HttpURLConnection;

import sun.applet.AppletIOException;
import sun.applet.AppletThreadGroup;

/**
 * Class loader for applet code. Classes are looked up first through the
 * system class loader, then in the raw class data handed to
 * {@link #defineClassFromBytes}, and finally loaded from URLs relative to
 * the code base. Relative URLs must stay on the code base's protocol,
 * host and port.
 *
 * @see java.applet.Applet
 */
public final class AppletClassLoader extends ClassLoader implements ClassLoaderWithSecurityManagerInterface {
    public SecurityManager getSecurityManager() {
        return securityManager;
    }
    Vector archives = new Vector();

    // print class loading messages to standard output
    protected boolean verboseClassLoading = true;
    private static boolean debug = false;
    URL base;
    AppletResourceLoader resources;
    AppletThreadGroup threadGroup;
    private final Object threadGroupSynchronizer = new Object();

    /**
     * Raw class data handed to defineClassFromBytes that has not been
     * defined yet, keyed by class name.
     */
    protected Hashtable rawClasses = new Hashtable();

    /*
        Creates the shared AppletSecurity manager the first time a loader
        is made this way; if that fails, no security manager is kept.
    */

    public AppletClassLoader() {
        if (securityManager == null) {
            try {
                securityManager = new AppletSecurity();
            } catch (Exception e) {
                // ignored; getSecurityManager() then returns null
            }
        }
    }
    private static SecurityManager securityManager = null;


    protected AppletClassLoader( URL codeBase )
    {
	this.base = codeBase;
	this.resources = new AppletResourceLoader( this );
    }

    protected AppletClassLoader( URL codeBase, AppletResourceLoader l )
    {
	this.base = codeBase;
	this.resources = l;
    }


    /**
     * Return the codebase URL associated with this classloader.
     * @return the url this classloader is loading from.
     */
    protected URL getCodeBase()
    {
	return base;
    }

    private Class loadClass (String name, URL url) throws IOException {
	InputStream in = null;
	Class theClass;
	try {
	    URLConnection connection;
	    connection = url.openConnection();
	    connection.setAllowUserInteraction(false);

	    // Check for possible redirect
	    in = HttpURLConnection.openConnectionCheckRedirects (connection);

	    int len = connection.getContentLength();
	    // With no Content-Length (-1) the buffer starts at 4096 bytes and doubles whenever it
	    // fills, e.g. 4096, 8192, 16384.
	    byte[] data = new byte[(len == -1 ? 4096 : len)];
	    int total = 0;
	    Thread thread = Thread.currentThread();
	    int n;

	    // Reading also stops when the thread is interrupted, so a stopped applet does not keep
	    // downloading.
	    while ((n = in.read(data, total, data.length - total)) >= 0
		   && !thread.isInterrupted()) {
		total += n;
		if (total == data.length) {
		    // A known length that has been fully read ends the loop without waiting for end of
		    // stream.
		    if (len >= 0)
			break;
		    byte newdata[] = new byte[total * 2];
		    System.arraycopy(data, 0, newdata, 0, total);
		    data = newdata;
		}
	    }

	    if (thread.isInterrupted()) {
		throw new AppletIOException ("loadclass.throw.interrupted",
					     url);
	    }

	    // Only the first total bytes are defined; the rest of a doubled buffer is unused.
	    theClass = defineClass (name, data, 0, total);
	} catch (IOException e) {
	    // I/O failures pass through unchanged so callers can tell them apart from bad class data.
	    throw e;
	} catch (Throwable t) {
	    // any other failure is reported as a class that could not be loaded
	    throw new AppletIOException ("loadclass.throw.notloaded",
					 url);
	}
	// Otherwise clean up
	finally {
	    if (in != null) {
		in.close();
	    }
	}
	return theClass;
    }

    /**
     * Resolves cname against base and throws SecurityException unless protocol, host and port all
     * match the base.
     */
    static URL makeRelativeURLWithSecurity (URL base, String cname)
	    throws MalformedURLException
    {
	// Use original logic to make sure we have a valid URL
	URL relURL = new URL (base, cname);

	// Get hosts for the two URLs
	String baseHost = base.getHost();
	String relHost = relURL.getHost();

	// Determine if the URLs actually share same addressing components
	if (!base.getProtocol().equals (relURL.getProtocol())
		|| !(baseHost == null && relHost == null
			|| baseHost != null && baseHost.equals (relHost))
		|| base.getPort() != relURL.getPort())
	{
	    throw new SecurityException ("illegal relative URL");
	}

	return relURL;
    }

    public Class loadClass(String name)
	    throws ClassNotFoundException
    {
	return loadClass(name, true);
    }

    protected Class loadClass(String name, boolean resolve)
	    throws ClassNotFoundException
    {
	// First check if we've already loaded it
	Class cl = findLoadedClass(name);

	if (cl == null) {
	    /*
	     * If it has not been loaded, we make sure that they are not
	     * trying to access a protected package. If they are trying to
	     * access a protected package, the security manager throws.
	     */
	    SecurityManager security = System.getSecurityManager();
	    if (security != null) {
		int i = name.lastIndexOf('.');
		if (i >= 0) {
		    security.checkPackageAccess(name.substring(0, i));
		}
	    }

	    // Now check the system class loader.
	    try {
		// System classes win, so applet code cannot replace a class the system loader can supply.
		return findSystemClass(name);
	    } catch (ClassNotFoundException ignore) {
	    }

	    /*
	     * Look in the raw class data, then load it relative to
	     * the code base.
	     */
	    cl = findClassInternal(name);
	}

	// if the class still has not been found, throw an error.
	if (cl == null) {
	    throw new ClassNotFoundException(name);
	}
	if (resolve) {
	    resolveClass(cl);
	}
	return cl;
    }


    //
    //  Loads className from raw class data, the system class loader or
    //  the URL eltPath + eltSuffix relative to the code base.
    //
    private synchronized
    Class
    loadCode(String 	eltPath,
	     String 	eltSuffix,
	     String 	className)
	 throws 	ClassNotFoundException,
	 		IOException
    {
	Class 	ourClass = null;

	/*
	 * Have we already loaded it from some previous relative
	 * name?
	 */
	ourClass = findLoadedClass (className);
	if (ourClass != null)
	    return ourClass;

	AppletClassEntry ent;
	ent = (AppletClassEntry) rawClasses.get(className);

	if (ent != null) {
	    try {
		// A null name makes defineClass take the name from the class bytes.
		ourClass = super.defineClass (null,
					      ent.classBuf,
					      ent.start,
					      ent.len);

		if (ent.ids != null)
		    setSigners (ourClass, ent.ids);
	    } finally {
		// The raw entry is removed whether or not defining succeeded, so a bad entry is tried only
		// once.
		rawClasses.remove (className);
		rawClasses.remove (ent);
	    }

	} else {
	    SecurityManager security = System.getSecurityManager();
	    if (security != null) {
		int	lastDot = className.lastIndexOf ('.');
		if (lastDot >= 0) {
		    String packageName = className.substring (0, lastDot);
		    security.checkPackageAccess(packageName);
		}
	    }

	    try {
		return findSystemClass(className);
	    } catch (ClassNotFoundException ignore) {
		// from eltPath + eltSuffix
		try {
		    // The URL must share the code base's protocol, host and port, or a SecurityException
		    // leaves this method.
		    URL url = makeRelativeURLWithSecurity (base, eltPath + eltSuffix);

		    verbose (appMessages.getMessage ("loadcode.verbose", url.toString(),
						     className));

		    // A missing file is printed and leaves as ClassNotFoundException, so the caller can try
		    // its next name; other errors are printed and leave ourClass null, and IOException and
		    // ThreadDeath leave this method.
		    ourClass = loadClass (className, url);
		} catch (FileNotFoundException e) {
		    errorMsg ("filenotfound", className);
		    throw new ClassNotFoundException (className);
		} catch (ClassFormatError e) {
		    errorMsg ("fileformat", className);
		} catch (IOException ee) {
		    throw ee;
		} catch (Exception e) {
		    errorMsg ("fileexception", e.toString(), className);
		} catch (ThreadDeath death) {
		    errorMsg ("filedeath", className);
		    throw death;
		} catch (Error err) {
		    errorMsg ("fileerror", err.toString(), className);
		}

		if (ourClass != null) {
		    resolveClass(ourClass);
		}
	    }
	}

	return ourClass;
    }

    Class loadCode (String filename) throws ClassNotFoundException {
	debug ("AppletClassLoader(" + base.toString() +
	       ").loadCode(" + filename + ")");

	String	defSuffix	= ".class";
	String	otherSuffix	= ".java";

	String	eltPath		= null;
	String	eltSuffix	= null;
	String 	className	= null;

	int lastDot = filename.lastIndexOf ('.');
	String probSuffix = "";
	if (lastDot != -1)
	    probSuffix = filename.substring(lastDot);

	/*
	 * If it looks like a file with a suffix
	 */
	if (lastDot != -1 && (filename.indexOf('/') != -1)) {
	    eltPath = filename.substring (0, lastDot);
	    eltSuffix = probSuffix;
	    className = eltPath.replace ('/', '.');

	    try {
		return loadCode (eltPath, eltSuffix, className);
	    } catch (IOException e) {
		throw new ClassNotFoundException (className);
	    }
	}
	else
	/*
	 * If it looks like a java or class file
	 */
	if (probSuffix.equals(otherSuffix) || probSuffix.equals(defSuffix)) {
	    // For a name like Foo.java, the suffix is dropped and .class is loaded instead.
	    eltPath = filename.substring(0, lastDot);
	    eltPath = eltPath.replace('.', '/');

	    eltSuffix = defSuffix;
	    className = eltPath.replace ('/', '.');

	    try {
		return loadCode (eltPath, eltSuffix, className);
	    } catch (IOException e) {
		throw new ClassNotFoundException (className);
	    }
	} else {
	    /*
	     * Try in turn:
	     *
	     * 1. foo.bar.baz --> foo/bar/baz.class
	     * 2. foo/bar/baz.<suffix>
	     * 3. foo/bar/baz.<suffix> with the whole name as class name
	     */

	    eltPath = filename.replace('.', '/');
	    eltSuffix = defSuffix;
	    className = eltPath.replace ('/', '.');

	    try {
		return loadCode (eltPath, eltSuffix, className);
	    } catch (IOException | ClassNotFoundException e) {
		// 2. foo/bar/baz.<suffix> non class
		if (lastDot < 0)
		    lastDot = filename.length();
		eltPath = filename.substring(0, lastDot);
		eltPath = eltPath.replace('.', '/');
		eltSuffix = filename.substring(lastDot);
		className = eltPath.replace ('/', '.');
		try {
		    return loadCode (eltPath, eltSuffix, className);
		} catch (IOException | ClassNotFoundException ee) {
		    // 3. foo/bar/baz non class file
		    eltPath = filename.substring(0, lastDot);
		    eltPath = eltPath.replace('.', '/');
		    eltSuffix = filename.substring(lastDot);
		    // this is the only one different from #2.
		    className = filename.replace('/', '.');
		    try {
			return loadCode (eltPath, eltSuffix, className);
		    } catch (IOException eee) {
			// 4. give up.
			throw new ClassNotFoundException (className);
		    }
		}
	    }
	}
    }

    public AppletClassEntry defineClassFromBytes (String name, byte classbuf[],
						 int start, int len) {
	/*
	 * If the applet may not define classes in the package
	 * of this class, the security manager throws here.
	 */
	SecurityManager security = System.getSecurityManager();
	String pkg = "";

	int i = name.lastIndexOf('.');
	if (i >= 0) {
	    pkg = name.substring(0, i);
	}

	if (security != null) {
	    // An empty package name is passed through for classes without a package.
	    security.checkPackageDefinition(pkg);
	}

	/*
	 * If we have gotten here, then we're legal to cache the class
	 * data; it is defined when the class is first asked for.
	 */
	AppletClassEntry ent;

	ent = (AppletClassEntry) rawClasses.get(name);

	// The first data given for a name is kept; later calls for the same name return the existing
	// entry.
	if (ent == null) {
	    ent = new AppletClassEntry(classbuf, start, len, name, null);

	    // The entry is stored both under itself and under its name; lookups by name find it
	    // through the name key.
	    rawClasses.put(ent, ent);
	    rawClasses.put(name, ent);
	}

	return ent;
    }

    void errorMsg(String key, String str1) {
	System.err.println(appMessages.getMessage(key, str1));
    }


    void errorMsg(String key, String str1, String str2) {
	System.err.println(appMessages.getMessage(key, str1, str2));
    }


    private synchronized Class findClassInternal(String name)
    {
	Class cl = null;

	cl = findLoadedClass(name);
	if (cl != null) return cl;

	AppletClassEntry ent;
	ent = (AppletClassEntry) rawClasses.get(name);

	if (ent != null) {
	    try {
		cl = super.defineClass(null, ent.classBuf, ent.start, ent.len);

		if (ent.ids != null)
		    setSigners(cl, ent.ids);

	    } finally {
		// the raw data is dropped even if defining it failed
		rawClasses.remove(name);
		rawClasses.remove(ent);
	    }
	} else {
	    verbose(appMessages.getMessage("findclass.verbose.findclass",
					   Thread.currentThread().getName(), name));

	    // We shouldn't be allowed to define a class in a
	    // package that we do not have access to.
	    SecurityManager security = System.getSecurityManager();
	    if (security != null) {
		int i = name.lastIndexOf('.');
		if (i >= 0) {
		    // Loading from a URL defines a new class, so package definition rights are checked,
		    // not only access.
		    security.checkPackageDefinition(name.substring(0, i));
		}
	    }

	    // loading from a url
	    String cname = name.replace('.', '/') + ".class";
	    try {
		URL url = makeRelativeURLWithSecurity (base, cname);

		verbose(appMessages.getMessage("findclass.verbose.openstream",
					       url.toString(), name));

		cl = loadClass(name, url);
	    } catch (Exception e) {
		// will catch url constructor, open stream, etc.
	    } catch (ThreadDeath death) {
		// ThreadDeath is passed on so a stopped thread still ends; other errors are dropped.
		throw death;
	    } catch (Error err) {
	    }
	}
	return cl;
    }

    public AppletResourceLoader getResourceLoader() {
	return resources;
    }

    // tries connection to a url for a conservative determination of existance.
    private boolean resourceExists( URL url )
    {
	boolean ok = true;

	try
	{
	    URLConnection conn = url.openConnection();

	    if (conn instanceof java.net.HttpURLConnection)
	    {
		java.net.HttpURLConnection hconn =
			(java.net.HttpURLConnection) conn;

		// For HTTP, 200 means found and 400 or above means missing; other codes such as redirects
		// count as found.
		int code = hconn.getResponseCode();
		hconn.disconnect();

		if (code == java.net.HttpURLConnection.HTTP_OK)
		    return true;
		else if (code >= java.net.HttpURLConnection.HTTP_BAD_REQUEST)
		    return false;
	    }
	    else
	    {
		// Non-HTTP URLs count as existing only if a stream can be opened.
		InputStream is = url.openStream();
		is.close();
	    }
	}
	catch( Exception e )
	{
	    // connection errors -- file not found, ...
	    ok = false;
	}

	return ok;
    }

    /**
     * Returns the URL of the named resource. The system resources are
     * tried first; otherwise the resource loader builds the name, which is
     * returned only if it is a valid URL that seems to exist.
     * Returns null if nothing was found.
     */
    public URL getResource( String name )
    {
	verbose(appMessages.getMessage("getresource.verbose.forname", name));

	// System resources take precedence over anything from the code base.
	URL back = ClassLoader.getSystemResource( name );

	if (back != null)
	{
	    verbose(appMessages.getMessage("getresource.verbose.found", name));

	    return back;
	}

	String urlName = resources.getResourceAsName( name );

	try
	{
	    // check if connection is legit
	    back = new URL( urlName );

	    if (!resourceExists( back ))
		back = null;
	}
	catch( Exception e)
	{
	    // its not really "an" url
	    back = null;
	}

	return back;
    }

    /**
     * Returns an input stream for the named resource, taken from the
     * system resources first and otherwise from the resource loader.
     */
    public InputStream getResourceAsStream( String name )
    {
	verbose("AppletClassLoader.getResourceAsStream for name: " + name);

	InputStream back = ClassLoader.getSystemResourceAsStream(name);

	if (back != null)
	{
	    verbose(appMessages.getMessage("getresourceasstream.verbose", name));

	    return back;
	}

	return resources.getResourceAsStream( name );
    }


    /**
     * Returns the daemon thread group for this loader, creating a new one
     * if there is none yet or the old one has been destroyed.
     */
    protected ThreadGroup getThreadGroup()
    {
	// The lock makes sure racing threads create only one group at a time.
	synchronized (threadGroupSynchronizer)
	{
	    // A destroyed group cannot take new threads, so a fresh one replaces it.
	    if (threadGroup == null || threadGroup.isDestroyed())
	    {
		// the code base in the name helps debugging
		threadGroup = new AppletThreadGroup(base + "-threadGroup");
		threadGroup.setDaemon(true);
	    }
	}

	return threadGroup;
    }


    /**
     * Prints a debugging message to standard error if debugging is on.
     */
    private void debug (String s) {
	if (debug)
	    System.err.println(s);
    }


    /**
     * Prints a class loading message to standard output if verbose
     * class loading is on.
     */
    private void verbose(String s) {
	if (verboseClassLoading)
	    System.out.println(s);
    }

    private static AppletMessageHandler appMessages =
	new AppletMessageHandler("appletclassloader");
}

package netscape.applet;

import COM.IBM.NetworkStation.DesktopLauncher.AllSecurityManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Member;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.IdentityScope;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.applet.AppletSecurityException;
import sun.security.provider.IdentityDatabase;
import sun.security.provider.SystemIdentity;
import sun.security.provider.SystemSigner;

/*
 * This is the applet security manager.
 */

public class AppletSecurity extends SecurityManager {
    private static boolean debug = false;

    private static String ncNavSecStr = "ncNavSec";

    final static int NETWORK_NONE = 1;

    final static int NETWORK_HOST = 2;

    final static int NETWORK_UNRESTRICTED = 3;

	private static final int PRIVELEGED_PORT = 1024;

	static private boolean HasAccess(String SecurityCommand) {
	// Looks for the properties ncNavSec.ThePermission and ncNavSec.All,
	// and grants access if either is true.
		String Permission = System.getProperty 
				(ncNavSecStr + "." + SecurityCommand, "FALSE");
		String Override = System.getProperty 
				(ncNavSecStr + "." + "All", "FALSE");

		Permission = Permission.toUpperCase();
		Override = Override.toUpperCase();
		
		if((Permission.equals("TRUE")) || (Override.equals("TRUE")))
		{
				return true;
		} else
		{
			return false;
		}

	}

    /**
     * Construct an applet security manager.
     */
    public
    AppletSecurity() {
        reset();
    }


    /**
     * Read the network mode and the signer scope for the security manager.
     */
    public void
    reset() 
    { 
        String networkMode = System.getProperty("appletviewer.security.mode");

        if (networkMode == null)
            networkMode = "host";

        if (networkMode.equals("unrestricted"))
            this.networkMode = NETWORK_UNRESTRICTED;
        else if(networkMode.equals("none"))
		    this.networkMode = NETWORK_NONE;
		else
            this.networkMode = NETWORK_HOST; // setting networkMode to HOST

	// Get the system identity scope
        IdentityScope scope = IdentityScope.getSystemScope();
        
        if (scope instanceof IdentityDatabase) {
            this.scope = (IdentityDatabase) scope;
            debug
                ("installing " +
                 scope + " as the scope for signers.");
        } else {
            debug
                ("no signer scope found.");
        }

        loadedClasses = new Hashtable();
    }

    /**
     * True when the class loader depth is 2.
     */
    boolean
    fromApplet()  {
        return classLoaderDepth() == 2;
    }

	protected boolean
	assessTrust(Object[] trusted)
	{
		for (int i =0; i < trusted.length; i++)
		{
			if(trusted[i] instanceof SystemIdentity)
			{
				SystemIdentity systemid = (SystemIdentity)trusted[i];
				if(systemid.isTrusted())
					return true;
			}
			else if(trusted[i] instanceof SystemSigner)
			{
				SystemSigner systemid = (SystemSigner)trusted[i];
				if(systemid.isTrusted())
					return true;
			}
			else
			{
				continue;	
			}
		}
		return false;
	}

    /**
     * True if a class loaded by a class loader is on the stack.
     */
    boolean
    inApplet() {
        return inClassLoader();
    }

    /**
     * Returns an Object that encapsulates the applet security context,
     * which is the base URL of the applet.
     */
    public Object
    getSecurityContext() {
        ClassLoader cl = currentClassLoader();
        if (cl == null)
            return null;
         if (cl instanceof AppletClassLoader) {
            AppletClassLoader app = (AppletClassLoader) cl;
            return (app.base);
        }
        else {
            throw new AppletSecurityException("getsecuritycontext.unknown");
        }
    }
    
    public synchronized boolean getInCheck()
    {
	return inCheck;
    }

    public synchronized void setInCheck(boolean flag)
    {
	inCheck = flag;

      if (asm == null)
      {
	System.out.println ("AppletSecurity: Getting AllSecurityManager");
        asm = (AllSecurityManager) System.getSecurityManager();
    	System.out.println ("AppletSecurity: Got AllSecurityManager " + asm);
      }
      if (asm != null)
      {
        asm.setInCheck(flag);
      }
    }

    /**
     * Ensure that an applet cannot create a ClassLoader.
     */
    public synchronized void
    checkCreateClassLoader() {
        if (classLoaderDepth() == 3) {
            throw new AppletSecurityException("checkcreateclassloader");
        }
    }

	protected boolean
	inThreadGroup(ThreadGroup g)
	{
		ClassLoader cl = currentClassLoader();
		if (cl instanceof AppletClassLoader)
		{
			AppletClassLoader app = (AppletClassLoader)cl;
			ThreadGroup appthrGrp = app.getThreadGroup();

			return (appthrGrp.parentOf(g));
		}
		return (false);
	}

	protected boolean inThreadGroup(Thread t)
	{
		return inThreadGroup(t.getThreadGroup());
	}

    /**
     * Ensure that an applet cannot manipulate threads outside
     * its thread group.
     * @param t the thread
     */
    public synchronized void
    checkAccess(Thread t) {
        if ((classLoaderDepth() == 4) && (!inThreadGroup(t)))
                if (HasAccess("Access"))
                      return;
                else
                      throw new AppletSecurityException
                          ("checkaccess.thread");
    }

    /**
     * Ensure that an applet cannot manipulate thread groups
     * outside its own thread group.
     * @param g the thread group
     */
    public synchronized void
    checkAccess(ThreadGroup g)  {
        if ((classLoaderDepth() == 5) && (!inThreadGroup(g)))
                if (HasAccess("Access"))
                      return;
                else
                      throw new AppletSecurityException
                          ("checkaccess.threadgroup", g.toString());
    }

    /**
     * Ensure that an applet cannot exit the Runtime.
     * @param status the exit status
     */
    public synchronized void
    checkExit(int status)  {
        if (inApplet())
                if (HasAccess("Exit"))
                      return;
                else
                      throw new AppletSecurityException("checkexit",
                          String.valueOf(status));
    }

    /**
     * Ensure that an applet cannot execute a command
     * @param cmd     the command
     */
    public synchronized void
    checkExec(String cmd)  {
        if (inApplet())
                if (HasAccess("Exec"))
                      return;
                else
                      throw new AppletSecurityException("checkexec", cmd);
    }

    /**
     * Ensure that an applet cannot link in a native library
     * @param lib     the library name
     */
    public synchronized void
    checkLink(String lib)  {
        switch (classLoaderDepth()) {
          case 3: // from an applet
          case 4:
              throw new AppletSecurityException("checklink", lib);
        }
    }

    /**
     * Ensure that an applet cannot read the system properties.
     */
    public synchronized void checkPropertiesAccess() 
    { 
	if (getInCheck())
            {
	        return;
            }
        if (classLoaderDepth() == 2)
            {
             if (HasAccess("Properties"))
                      return;
                 else
                      throw new AppletSecurityException("checkpropsaccess");
             }
    }


    /**
     * Ensure that an applet cannot read a particular system
     * property.
     * @param key     the key of the system property
     */

    public synchronized void checkPropertyAccess(String key) {
	if (getInCheck())
	{
            return;
	}
	setInCheck(true);	

	  if (classLoaderDepth() == 3) {
        String val = System.getProperty(key + ".applet");
        boolean tf = new Boolean(val).booleanValue();
        if (tf) 
        {
	    setInCheck(false);
	    return;
        }
        if(HasAccess("Property"))
        {
            setInCheck(false);
            return;
        }
	    else
	    {
		setInCheck(false);
                throw new AppletSecurityException("checkpropsaccess.key", val);
	    }
	}
	setInCheck(false);
    }

    void
    parseACL(Vector acl, String path, String exPath) {
        String pathSep = System.getProperty("path.separator");
        StringTokenizer tok= new StringTokenizer(path,pathSep);
        while (tok.hasMoreTokens()) {
            String dir = tok.nextToken();
            if (dir.startsWith("~"))
                acl.addElement(System.getProperty("user.home")+dir.substring(1));
            else if (dir.equals("+")) {
                if (exPath != null)
                    parseACL(acl, exPath, null);
            } else
                acl.addElement(dir);
        }
    }

    String[] parseACL(String acl,String exPath) {
	if (acl == null)
	    return new String[0];
	else if (acl.equals("*"))
	    return null;
	else {
	    Vector acVec = new Vector();
	    parseACL(acVec, acl, exPath);
	    String[] aclarray = new String[acVec.size()];
	    acVec.copyInto(aclarray);
	    return aclarray;
	}
    }

    private static boolean isUnder(String path, String dir) {
        if (!path.startsWith(dir))
            return false;
        if (dir.length() == 0 || path.length() == dir.length()
            || dir.endsWith(File.separator))
            return true;
        return path.charAt(dir.length()) == File.separatorChar;
    }

    boolean initACL = false;

    String[] readACL;

    String[] writeACL;

    void
    initializeACLs() {
        readACL = parseACL(System.getProperty("netscape.acl.read"),
			   System.getProperty("netscape.acl.read.default"));
        writeACL = parseACL(System.getProperty("netscape.acl.write"),
			    System.getProperty("netscape.acl.write.default"));
        initACL = true;
    }

    /**
     * Perform ACL Read checks against path of the file.
     * @param file is the absolute filename
     */
    public synchronized void
    checkRead(String file) {
        ClassLoader cl = currentClassLoader();

        if (cl == null) {
            return;            // Trusted Code
        }

        if (cl instanceof AppletClassLoader) {
            // Untrusted Applet Code
            AppletClassLoader app = (AppletClassLoader) cl;
            checkRead(file, app.base);
        } else {
            throw new AppletSecurityException
                ("checkread.unknown",
                 file);
        }
    }

    /**
     * Perform ACL Read checks.
     * @param file is the absolute filename
     * @param base is the base URL
     */
    public synchronized void
    checkRead(String file, URL base) {
        if (base == null) {
            return;
        }

        if (initACL == false)
            initializeACLs();

	    if (readACL == null)
	        return;

        String realPath = null;
        try {
            realPath = new File(file).getCanonicalPath();
        } catch (IOException e) {
            throw new AppletSecurityException
                ("checkread.exception1",
                 e.getMessage(),
                 file);
        }

        for (int i = readACL.length; i-- > 0; ) {
            if (isUnder(realPath, readACL[i]))
                return;
        }

        if (base.getProtocol().equals("file")) {
            String baseFile = null;
            try {
                baseFile = new File(base.getFile()).getCanonicalPath();
            } catch (IOException e) {
                throw new AppletSecurityException
                    ("checkread.exception2",
                     e.toString());
            }
            if (isUnder(realPath, baseFile))
                return;
        }
        throw new AppletSecurityException
            ("checkread",
             file,
             realPath);
    }

    /**
     * @param file is the absolute filename
     * @param context is the base URL
     */
    public void
    checkRead(String file, Object context) {
        checkRead(file);
        if (context != null)
            checkRead(file, (URL) context);
    }

    /**
     * Perform ACL Write checks.
     * @param file is the absolute filename
     */
    public synchronized void
    checkWrite(String file) {
        if (inApplet()) {   // Applet Code

            if (initACL == false)
                    initializeACLs();

            if (writeACL == null)
                    return;

            String realPath = null;
            try {
                realPath = new File(file).getCanonicalPath();
            } catch (IOException e) {
                throw new AppletSecurityException
                    ("checkwrite.exception",
                     e.getMessage(),
                     file);
            }

            for (int i = writeACL.length; i-- > 0; ) {
                if (isUnder(realPath, writeACL[i]))
                    return;
            }

            throw new AppletSecurityException
            ("checkwrite",
             file,
             realPath);
        }
    }

    /**
     * Ensure that an applet cannot read an arbitrary file
     * descriptor unless it was inherited from the Runtime.
     * @param        fd the descriptor
     */
    public synchronized void checkRead(FileDescriptor fd) {
        if ((inApplet() && !inClass("java.net.SocketInputStream"))
            || !fd.valid()) 
        {
               if (HasAccess("Read"))
                      return;
                 else
                      throw new AppletSecurityException("checkread.fd");
        }
    }

    /**
     * Ensure that an applet cannot write an arbitrary file
     * descriptor unless it was inherited from the Runtime.
     * @param        fd the descriptor
     */
    public synchronized void checkWrite(FileDescriptor fd) {
        if ( (inApplet()
              && !inClass("java.net.SocketOutputStream"))
             || !fd.valid()) 
        {
                if (HasAccess("Write"))
                      return;
                else
                       throw new AppletSecurityException("checkwrite.fd");
        }
    }

    /**
     * Ensure that an applet cannot listen to a port.
     * @param port the port
     */
    public synchronized void
    checkListen(int port) {
        if (inApplet()
            && port > 0 && port < PRIVELEGED_PORT)
                if (HasAccess("Listen"))
                      return;
		else
                     throw new AppletSecurityException("checklisten", 
                          String.valueOf(port));
    }

    /**
     * @param host the host
     * @param port the port
     */
    public synchronized void
    checkAccept(String host, int port)  {
        if (inApplet()
            && port < PRIVELEGED_PORT)
        {
                if (HasAccess("Accept"))
                       return;
                else
                      throw new AppletSecurityException("checkaccept", host, 
                          String.valueOf(port));
        }

        checkConnect(host, port);
    }

    /**
     * @param host the host
     * @param port the port
     */
    public synchronized void
    checkConnect(String host, int port) {
        ClassLoader cl = currentClassLoader();

        if (cl == null) { // Trusted Code
            return;
        }

        if (cl instanceof AppletClassLoader) {
            // Untrusted Applet Code
            AppletClassLoader app = (AppletClassLoader) cl;
            checkConnect(app.base.getHost(),host);
        } else {
            if(HasAccess("Connect"))
                return;
            else
                throw new AppletSecurityException
                    ("checkconnect.unknown");
        }
    }

    /**
     * @param host the host
     * @param port the port
     * @param context     is the URL base
     */
    public void
    checkConnect(String host, int port,
                 Object context) {
        checkConnect(host, port);
        if (context != null)
            checkConnect(((URL) context).getHost(),
                         host);
    }
    /**
     * Checks a connection from userHost to addressHost according
     * to the network mode.
     */
    public synchronized void
    checkConnect(String userHost, String addressHost,
             boolean proxyAllowed) {
        if (userHost == null) {
                return;
        }
                
        switch (networkMode) {
          case NETWORK_NONE:
              throw new AppletSecurityException
                   ("checkconnect.networknone",
                   userHost,
                   addressHost);
		  case NETWORK_HOST:
			{
				try {
					asm.setInCheck(true);
				
					if (!userHost.equals(addressHost)) {
						try {
							InetAddress hostAddr =
								InetAddress.getByName(addressHost); 
                                               // to determine if addressHost is a legal host.
                                                // exception thown if not.
							InetAddress userAddr =
								InetAddress.getByName(userHost);
                                               // to determine if userHost is a legal host.
                                                // exception thown if not.

							if (userAddr.equals(hostAddr))
								break;

							throw new AppletSecurityException
								("checkconnect.networkhost1",
								addressHost,
								userHost);
						} catch (UnknownHostException u) {
							// an unresolvable host is rejected below
						}
						throw new AppletSecurityException
							("checkconnect.networkhost2",
							addressHost,
							userHost);
					}

					try {
							InetAddress.getByName(userHost);
                                              // to determine if userHost is a legal host.
                                                // exception thown if not.
					} catch (UnknownHostException u) {
						if (!proxyAllowed) {
							throw new AppletSecurityException
								("checkconnect.networkhost3",
								addressHost);
						}
                                                   break;
					}
				} finally {
					setInCheck(false);
				}
                                break;
			}

          case NETWORK_UNRESTRICTED:
              break;

          default:
                throw new AppletSecurityException
                ("checkconnect",
                 userHost,
                 addressHost);
        }
    }

    /**
     * Ensure that an applet cannot open a connection to a
     * different host than the host that the applet was
     * loaded from.
     * @param fromHost the host the applet was loaded from
     * @param toHost the host to connect to
     */
    public synchronized void
    checkConnect(String fromHost,
                 String toHost)  {
        checkConnect(fromHost,
                     toHost,
                     Boolean.getBoolean ("trustProxy"));
    }
    
    /**
     * Determines if a top-level window can be shown without a warning
     */
	public synchronized boolean
	checkTopLevelWindow(Object window)  {

		if (inClassLoader()) {
			return(false);
		}
		return(true);
	}

    /**
     * Ensure that an applet cannot access a restricted package.
     * @param pkg the package name
     */
    public synchronized void
    checkPackageAccess(String pkg) {

	if(pkg.equals("COM.IBM.NetworkStation.DesktopLauncher"))
	{
		if (!HasAccess("Package"))
			throw new SecurityException("package access");
	}        
	if (getInCheck())
	{
            return;
	}
	setInCheck(true);
        if (!inClassLoader()) {
	    setInCheck(false);
            return;
        }
	
        int i = 0;
        for (i = pkg.indexOf('.'); i > 0; i = pkg.indexOf('.', i+1)) 
        {
            String subpkg = pkg.substring(0, i);
            if (Boolean.getBoolean("package.restrict.access." + subpkg)) 
            {
                setInCheck(false);
		throw new AppletSecurityException("checkpackageaccess", pkg);
            }
        }
	setInCheck(false);
    }

    /**
     * Ensure that an applet cannot define classes in a restricted package.
     * @param pkg the package name
     */

    public synchronized void
    checkPackageDefinition(String pkg) {

	if(pkg.equals("COM.IBM.NetworkStation.DesktopLauncher"))
	{
		if (!HasAccess("Package"))
			throw new SecurityException("package access");
	}        
	if (getInCheck())
		return;
	setInCheck(true);

        if (!inClassLoader()) {
	    setInCheck(false);
            return;
        }
	
        int i = 0;
        for (i = pkg.indexOf('.'); i > 0; i = pkg.indexOf('.', i+1)) {
            String subpkg = pkg.substring(0, i);
            if (Boolean.getBoolean("package.restrict.definition." + subpkg)) {
                setInCheck(false);
		throw new AppletSecurityException("checkpackagedefinition", pkg);
            }
        }
	setInCheck(false);
    }

    /**
     * Ensure that no socket or stream handler factory can be set.
     */
    public synchronized void
    checkSetFactory() {
        throw new AppletSecurityException("cannotsetfactory");
    }

    /**
     * Ensure we have access to protected or private members of another class
     * @param clazz the other class
     * @param which indicates type of access.
     */
    public void
    checkMemberAccess(Class clazz, int which) {

	/* If the caller is requesting only PUBLIC access to the methods,
	 * then return since this is never an error.
	 */
	if (which == Member.PUBLIC)
	    return;

	ClassLoader cl = currentClassLoader();
	if (cl == null) {
	    // the caller is privileged - go ahead an do it.
	    return;
	}
	if (classLoaderDepth() > 4) {
	    // the caller didn't enter via the classloader - go ahead and do it.
	    return;
	}
        // make sure we're not trying to access a class that was loaded
        // from a different classloader.
	
	if(cl == clazz.getClassLoader()){
	    return; // we've got our own classloader - go ahead and do it.
	}
        if (HasAccess("Member"))
                      return;
          else
        throw new AppletSecurityException("checkmemberaccess");
    }

    public void
    checkPrintJobAccess() {
        if (inApplet())
                if (HasAccess("PrintJobAccess"))
                      return;
                 else
             throw new AppletSecurityException("checkgetprintjob");
    }

    public void
    checkSystemClipboardAccess() {
        if (inApplet())
                if (HasAccess("SystemClipboard"))
                      return;
                 else
                throw new AppletSecurityException("checksystemclipboardaccess");
    }

    public void
    checkAwtEventQueueAccess() {
        throw new AppletSecurityException("checkawteventqueueaccess");
    }

    public void
    checkSecurityAccess(String target) {
        if (inApplet())
                if (HasAccess("SecurityAccess"))
                      return;
                 else
                throw new AppletSecurityException("checksecurityaccess", target);
    }

    public ThreadGroup
    getThreadGroup() {
        ClassLoader cl = currentClassLoader();
	if (cl != null && cl instanceof AppletClassLoader) {
	    // Untrusted Applet Code
	    AppletClassLoader app = (AppletClassLoader) cl;
	    return app.getThreadGroup();
	}
	return super.getThreadGroup();
    }

public 	void
    debug(String msg) {
        if (debug)
            System.err.println(msg);
    }

    Hashtable loadedClasses;
    IdentityScope scope;
    int networkMode;
    static AllSecurityManager asm;
    private boolean inCheck;

    /**
     * True for a loader that is neither the system class loader nor one of
     * its ancestors.
     */
    private static boolean isNonSystem(ClassLoader cl) {
        for (ClassLoader s = ClassLoader.getSystemClassLoader(); s != null; s = s.getParent())
            if (s == cl)
                return false;
        return cl != null;
    }

    /**
     * The stack depth of the most recent method of a class defined by a
     * non-system class loader, counted from the caller (-1 if none).
     */
    protected int classLoaderDepth() {
        Class[] context = getClassContext();
        for (int i = 1; i < context.length; i++)
            if (isNonSystem(context[i].getClassLoader()))
                return i - 1;
        return -1;
    }

    /**
     * The loader of the most recent class on the stack that was defined by
     * a non-system class loader, or null.
     */
    protected ClassLoader currentClassLoader() {
        Class[] context = getClassContext();
        for (int i = 0; i < context.length; i++)
            if (isNonSystem(context[i].getClassLoader()))
                return context[i].getClassLoader();
        return null;
    }

    protected boolean inClassLoader() {
        return currentClassLoader() != null;
    }

    /**
     * True if a method of the named class is on the stack.
     */
    protected boolean inClass(String name) {
        Class[] context = getClassContext();
        for (int i = 0; i < context.length; i++)
            if (context[i].getName().equals(name))
                return true;
        return false;
    }
}

/*
 * Installed as the system security manager, it allows every check unless code loaded by a
 * ClassLoaderWithSecurityManagerInterface loader that supplies a security manager is on the stack.
 * In that case each classic check method is forwarded to that manager. loaderSecurityManager walks
 * the class context from the newest frame and stops just past the first doPrivileged caller. It
 * returns null while inCheck is set, so checks made during a delegate's work are not delegated
 * again.
 */
package COM.IBM.NetworkStation.DesktopLauncher;

import java.io.FileDescriptor;
import java.security.AccessController;
import java.security.Permission;

/**
 * The desktop's system security manager. Trusted code may do everything.
 * A check made while code defined by a class loader with a security
 * manager of its own is on the stack is handed to that security manager,
 * unless a check is already in progress. Code that calls
 * AccessController.doPrivileged answers for the frames below it.
 */
public class AllSecurityManager extends SecurityManager {
    /**
     * One flag for the whole instance, not per thread: while true, every overridden check below
     * returns without delegating, whichever thread asks.
     */
    private boolean inCheck = false;

    public synchronized void setInCheck(boolean flag) {
        inCheck = flag;
    }

    /**
     * The security manager of the most recent class on the stack whose
     * loader has one, up to the caller of the first privileged block, or
     * null.
     */
    private SecurityManager loaderSecurityManager() {
        if (inCheck)
            return null;
        // The array is ordered newest frame first; entry 0 is this class itself, whose loader is
        // not a delegating one.
        Class[] context = getClassContext();
        boolean privileged = false;
        for (int i = 0; i < context.length; i++) {
            // An AccessController frame marks a privileged block. The walk looks at one more
            // frame, the doPrivileged caller, and then stops. Example: [AllSecurityManager,
            // AccessController, SystemClass, AppletClass] ends at SystemClass with null, so
            // AppletClass is never consulted.
            if (context[i] == AccessController.class) {
                privileged = true;
                continue;
            }
            ClassLoader cl = context[i].getClassLoader();
            // Classes from the bootstrap loader have a null loader, which fails instanceof and is
            // skipped.
            if (cl instanceof ClassLoaderWithSecurityManagerInterface) {
                SecurityManager sm = ((ClassLoaderWithSecurityManagerInterface) cl).getSecurityManager();
                // A delegating loader that returns null is treated like any other loader and the
                // walk continues.
                if (sm != null)
                    return sm;
            }
            if (privileged)
                return null;
        }
        // Null means no delegate was found, so the caller lets the operation proceed.
        return null;
    }

    /**
     * Empty bodies: a Permission check made directly, not through the classic methods below,
     * passes whatever code is on the stack.
     */
    public void checkPermission(Permission perm) {
    }

    public void checkPermission(Permission perm, Object context) {
    }

    /**
     * Every classic check below follows the same pattern: if a delegate is found it may throw,
     * otherwise returning normally allows the operation.
     */
    public void checkCreateClassLoader() {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkCreateClassLoader();
    }

    public void checkAccess(Thread t) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkAccess(t);
    }

    public void checkAccess(ThreadGroup g) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkAccess(g);
    }

    public void checkExit(int status) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkExit(status);
    }

    public void checkExec(String cmd) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkExec(cmd);
    }

    public void checkLink(String lib) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkLink(lib);
    }

    public void checkPropertiesAccess() {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkPropertiesAccess();
    }

    public void checkPropertyAccess(String key) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkPropertyAccess(key);
    }

    public void checkRead(String file) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkRead(file);
    }

    /**
     * The context argument is passed on unchanged, but the delegate is still chosen from the
     * current thread's stack.
     */
    public void checkRead(String file, Object context) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkRead(file, context);
    }

    public void checkRead(FileDescriptor fd) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkRead(fd);
    }

    public void checkWrite(String file) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkWrite(file);
    }

    public void checkWrite(FileDescriptor fd) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkWrite(fd);
    }

    public void checkListen(int port) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkListen(port);
    }

    public void checkAccept(String host, int port) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkAccept(host, port);
    }

    public void checkConnect(String host, int port) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkConnect(host, port);
    }

    public void checkConnect(String host, int port, Object context) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkConnect(host, port, context);
    }

    public void checkPackageAccess(String pkg) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkPackageAccess(pkg);
    }

    public void checkPackageDefinition(String pkg) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkPackageDefinition(pkg);
    }

    public void checkSetFactory() {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkSetFactory();
    }

    public void checkPrintJobAccess() {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkPrintJobAccess();
    }

    public void checkSecurityAccess(String target) {
        SecurityManager sm = loaderSecurityManager();
        if (sm != null) sm.checkSecurityAccess(target);
    }
}

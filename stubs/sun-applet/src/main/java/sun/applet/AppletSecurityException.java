/*
 * Stand-in for the old Java runtime's applet security exception, which
 * Java 17 no longer has: a SecurityException whose message is its key and
 * arguments.
 */
package sun.applet;

public class AppletSecurityException extends SecurityException {
    public AppletSecurityException(String key) {
        this(key, new Object[0]);
    }

    public AppletSecurityException(String key, String arg) {
        this(key, new Object[] {arg});
    }

    public AppletSecurityException(String key, String arg1, String arg2) {
        this(key, new Object[] {arg1, arg2});
    }

    private AppletSecurityException(String key, Object[] args) {
        super(AppletIOException.message(key, args));
    }
}

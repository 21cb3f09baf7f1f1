/*
 * Stand-in for the old Java runtime's applet I/O exception, which Java 17
 * no longer has: an IOException whose message is its key and argument.
 */
package sun.applet;

import java.io.IOException;

public class AppletIOException extends IOException {
    public AppletIOException(String key, Object arg) {
        super(message(key, new Object[] {arg}));
    }

    static String message(String key, Object[] args) {
        StringBuffer sb = new StringBuffer(key);
        for (int i = 0; i < args.length; i++)
            sb.append(i == 0 ? ": " : ", ").append(args[i]);
        return sb.toString();
    }
}

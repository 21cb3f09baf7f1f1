/*
 * Runs the operation named by the first word of a space-separated command, so that this class's
 * frame is on the stack when the check happens. It returns "allowed" or the loaded class. A
 * SecurityException is rethrown unchanged; other failures are wrapped in RuntimeException.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.function.Function;

/** Applet code that does what the test asks, so that the security manager sees it on the stack. */
public class Probe implements Function<String, Object> {
    public Object apply(String op) {
        String[] a = op.split(" ");
        try {
            switch (a[0]) {
            // Calls the check directly, so nothing exits when the check passes.
            case "exit": System.getSecurityManager().checkExit(3); break;
            case "exec": Runtime.getRuntime().exec(new String[] {"true"}).waitFor(); break;
            case "read": new FileInputStream(a[1]).close(); break;
            case "write": new FileOutputStream(a[1]).close(); break;
            case "connect": new Socket(a[1], Integer.parseInt(a[2])).close(); break;
            // Resolves through Probe's own class loader.
            case "class": return Class.forName(a[1]);
            }
            return "allowed";
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

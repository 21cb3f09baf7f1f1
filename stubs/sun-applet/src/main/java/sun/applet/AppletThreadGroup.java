/*
 * Stand-in for the old Java runtime's applet thread group, which Java 17
 * no longer has: the thread group an applet's threads run in.
 */
package sun.applet;

public class AppletThreadGroup extends ThreadGroup {
    public AppletThreadGroup(String name) {
        super(name);
    }
}

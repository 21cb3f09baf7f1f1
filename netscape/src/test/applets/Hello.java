import java.applet.Applet;
import java.awt.Label;

/** An applet that shows a label and, given exit=true, tries to end the JVM. */
public class Hello extends Applet {
    public Object refused;

    public void init() {
        add(new Label("hello " + getParameter("name")));
        if ("true".equals(getParameter("exit"))) {
            try {
                System.exit(3);
            } catch (SecurityException e) {
                refused = e;
            }
        }
    }
}

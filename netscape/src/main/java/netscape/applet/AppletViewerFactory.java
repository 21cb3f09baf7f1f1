/*
 * Contract for creating sized embedded applet frames and reporting a base menu bar and standalone
 * mode.
 */
package netscape.applet;

import java.awt.MenuBar;
import java.net.URL;
import java.util.Hashtable;

public interface AppletViewerFactory {
    public EmbeddedAppletFrame
    createAppletViewer(int width, int height, URL docBase,
		       Hashtable atts);
    public MenuBar getBaseMenuBar();
    public boolean isStandalone();
}

/*
 * Stand-in for the browser, which is not rebuilt: it opens one applet in
 * an EmbeddedAppletFrame, as the browser does for an applet tag. Its proxy
 * and authorization settings are the system properties nav.proxy.host,
 * nav.proxy.port and nav.auth.<url> that the frame reads.
 */
package com.pelrara.browser;

import java.awt.MenuBar;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

import netscape.applet.AppletViewerFactory;
import netscape.applet.EmbeddedAppletFrame;

public class Browser implements AppletViewerFactory {
    public EmbeddedAppletFrame createAppletViewer(int width, int height, URL docBase, Hashtable atts) {
	return new EmbeddedAppletFrame(width, height, docBase, atts);
    }

    public MenuBar getBaseMenuBar() {
	return null;
    }

    public boolean isStandalone() {
	return true;
    }

    public static void main(String[] args) throws Exception {
	if (args.length < 4) {
	    System.err.println("usage: Browser documentURL code [codebase] width height [name=value ...]");
	    System.exit(2);
	}
	Hashtable atts = new Hashtable();
	atts.put("code", args[1]);
	int i = 2;
	if (!args[i].matches("[0-9]+"))
	    atts.put("codebase", args[i++]);
	int width = Integer.parseInt(args[i++]);
	int height = Integer.parseInt(args[i++]);
	for (; i < args.length; i++) {
	    int eq = args[i].indexOf('=');
	    atts.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
	}
	EmbeddedAppletFrame frame = new Browser().createAppletViewer(width, height, new URL(args[0]), atts);
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});
    }
}

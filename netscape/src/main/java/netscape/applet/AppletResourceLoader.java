package netscape.applet;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Finds the resources of an applet relative to its class loader's code
 * base.
 */
public class AppletResourceLoader {
    private AppletClassLoader loader;

    public AppletResourceLoader(AppletClassLoader loader) {
	this.loader = loader;
    }

    /**
     * The URL of the named resource relative to the code base, or null.
     */
    public String getResourceAsName(String name) {
	try {
	    return new URL(loader.getCodeBase(), name).toString();
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * A stream of the named resource, or null when it is missing.
     */
    public InputStream getResourceAsStream(String name) {
	try {
	    return new URL(getResourceAsName(name)).openStream();
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * The content of a resource held on this machine (an ImageProducer for
     * an image), or null when the URL names none.
     */
    public static Object getLocalResource(URL url) {
	try {
	    if (url.getProtocol().equals("file") && new File(url.getFile()).exists())
		return url.getContent();
	} catch (Exception e) {
	}
	return null;
    }
}

package netscape.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The http protocol handler: connections go direct, or through the proxy
 * it was made with.
 */
public class Handler extends URLStreamHandler {
    private String proxy;
    private int proxyPort;

    public Handler() {
	this(null, -1);
    }

    public Handler(String proxy, int proxyPort) {
	this.proxy = proxy;
	this.proxyPort = proxyPort;
    }

    protected int getDefaultPort() {
	return 80;
    }

    protected URLConnection openConnection(URL u) throws IOException {
	return new HttpURLConnection(u, proxy, proxyPort);
    }
}

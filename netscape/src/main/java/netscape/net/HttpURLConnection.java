/*
 * A minimal HTTP/1.0 GET client. request opens a socket to the proxy or the host, writes the
 * request, and parses the status line and headers into the parallel keys/values vectors. It leaves
 * the buffered stream positioned at the body. connect issues one request and, on a 401 whose
 * scheme the shared authenticator supports, closes it and asks once more with credentials. Header
 * getters connect lazily; openConnectionCheckRedirects drives any URLConnection through
 * same-protocol redirects.
 */
package netscape.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import sun.net.www.protocol.http.HttpAuthenticator;

/**
 * An HTTP/1.0 GET over a socket, direct or through a proxy. A 401 reply is
 * answered once with the credentials the authenticator gives.
 */
public class HttpURLConnection extends java.net.HttpURLConnection {
    /**
     * Up to five redirects are followed; the sixth throws ProtocolException.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Static, so every connection of this class shares one authenticator.
     */
    static HttpAuthenticator authenticator = new HttpAuth();

    private String proxy;
    private int proxyPort;
    private Socket socket;
    private InputStream in;
    // reply header names and values; entry 0 is the status line, without name
    private Vector keys = new Vector();
    private Vector values = new Vector();

    public HttpURLConnection(URL u, String proxy, int proxyPort) {
	super(u);
	this.proxy = proxy;
	this.proxyPort = proxyPort;
    }

    public void connect() throws IOException {
	// connected is set only once request has parsed all headers, and disconnect clears it.
	if (connected)
	    return;
	request(null);
	String challenge = getHeaderField("WWW-Authenticate");
	if (responseCode == HTTP_UNAUTHORIZED && challenge != null) {
	    // Example: for Basic realm="test", scheme is "Basic", and the text after realm= with
	    // quotes removed gives realm "test".
	    String scheme = challenge.trim().split("[ \t]", 2)[0];
	    int r = challenge.indexOf("realm=");
	    String realm = (r < 0) ? null : challenge.substring(r + 6).replace("\"", "").trim();
	    if (authenticator.schemeSupported(scheme)) {
		String auth = authenticator.authString(url, scheme, realm);
		// A null or empty credential string leaves the 401 reply as the result.
		if (auth != null && auth.length() > 0) {
		    // Closes the first socket; the retry then replaces socket, in and the header vectors.
		    disconnect();
		    request(auth);
		}
	    }
	}
    }

    private void request(String auth) throws IOException {
	int port = (url.getPort() == -1) ? 80 : url.getPort();
	String target = url.getFile().length() == 0 ? "/" : url.getFile();
	if (proxy != null) {
	    socket = new Socket(proxy, proxyPort);
	    target = url.getProtocol() + "://" + url.getHost() + ":" + port + target;
	} else {
	    socket = new Socket(url.getHost(), port);
	}
	StringBuffer req = new StringBuffer("GET " + target + " HTTP/1.0\r\n");
	req.append("Host: " + url.getHost() + ":" + port + "\r\n");
	if (auth != null)
	    req.append("Authorization: Basic " + auth + "\r\n");
	req.append("\r\n");
	OutputStream out = socket.getOutputStream();
	out.write(req.toString().getBytes("ISO-8859-1"));
	out.flush();

	in = new BufferedInputStream(socket.getInputStream());
	// Cleared so that a retried request does not keep the 401 reply's headers.
	keys.removeAllElements();
	values.removeAllElements();
	String line = readLine();
	// Splitting into at most three parts keeps a reason with spaces whole: "HTTP/1.0 404 Not
	// Found" gives ["HTTP/1.0", "404", "Not Found"].
	String[] status = (line == null) ? new String[0] : line.split(" ", 3);
	if (status.length < 2 || !status[0].startsWith("HTTP/"))
	    throw new ProtocolException("Bad status line from " + url + ": " + line);
	responseCode = Integer.parseInt(status[1]);
	responseMessage = (status.length > 2) ? status[2] : "";
	keys.addElement(null);
	values.addElement(line);
	// Headers end at a blank line or end of stream. A line with no colon, or with a colon in the
	// first position, is dropped.
	while ((line = readLine()) != null && line.length() > 0) {
	    int colon = line.indexOf(':');
	    if (colon > 0) {
		keys.addElement(line.substring(0, colon).trim());
		values.addElement(line.substring(colon + 1).trim());
	    }
	}
	connected = true;
    }

    private String readLine() throws IOException {
	ByteArrayOutputStream line = new ByteArrayOutputStream();
	int c;
	// Reads one byte at a time so the buffered stream stops exactly at the body. A CR anywhere is
	// dropped and LF ends the line.
	while ((c = in.read()) >= 0 && c != '\n') {
	    if (c != '\r')
		line.write(c);
	}
	// Null only at end of stream with nothing read; a last line without LF is still returned.
	return (c < 0 && line.size() == 0) ? null : line.toString("ISO-8859-1");
    }

    public InputStream getInputStream() throws IOException {
	connect();
	// 404 and 410 become FileNotFoundException; any other code of 400 or above becomes
	// IOException.
	if (responseCode == HTTP_NOT_FOUND || responseCode == HTTP_GONE)
	    throw new FileNotFoundException(url.toString());
	if (responseCode >= HTTP_BAD_REQUEST)
	    throw new IOException("Server returned HTTP response code: "
				  + responseCode + " for URL: " + url);
	// With no Content-Length header getContentLength is -1, so the body stream is returned; an
	// explicit 0 gives an empty stream.
	if (getContentLength() == 0 || responseCode == HTTP_NO_CONTENT
	    || responseCode == HTTP_NOT_MODIFIED)
	    return new EmptyInputStream();
	return in;
    }

    public String getHeaderField(String name) {
	if (!open())
	    return null;
	String value = null;
	// The loop runs to the end, so the last of repeated headers wins. Entry 0's null key never
	// matches.
	for (int i = 0; i < keys.size(); i++) {
	    if (name.equalsIgnoreCase((String) keys.elementAt(i)))
		value = (String) values.elementAt(i);
	}
	return value;
    }

    public String getHeaderFieldKey(int n) {
	return (open() && n < keys.size()) ? (String) keys.elementAt(n) : null;
    }

    public String getHeaderField(int n) {
	return (open() && n < values.size()) ? (String) values.elementAt(n) : null;
    }

    // connects if not yet connected; false when that fails
    private boolean open() {
	// Connection failures are swallowed here, so header getters answer null instead of throwing.
	try {
	    connect();
	    return true;
	} catch (IOException e) {
	    return false;
	}
    }

    public void disconnect() {
	try {
	    if (socket != null)
		socket.close();
	} catch (IOException e) {
	}
	// Clearing the flag makes the next connect send a fresh request.
	connected = false;
    }

    public boolean usingProxy() {
	return proxy != null;
    }

    /**
     * Opens the connection and follows its redirects to the same protocol,
     * a bounded number of times; returns the stream of the final reply.
     * A connection of this class is re-pointed and asked again, so that it
     * then describes the final reply.
     */
    public static InputStream openConnectionCheckRedirects(URLConnection c)
	throws IOException
    {
	InputStream in;
	boolean redirected;
	int redirects = 0;
	do {
	    redirected = false;
	    // Automatic following is turned off on each round so every redirect passes the protocol
	    // check below.
	    if (c instanceof java.net.HttpURLConnection)
		((java.net.HttpURLConnection) c).setInstanceFollowRedirects(false);
	    in = c.getInputStream();
	    if (c instanceof java.net.HttpURLConnection) {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) c;
		int stat = http.getResponseCode();
		String loc = http.getHeaderField("Location");
		// Follows 300–307 except 304 and 306, and only when a Location header is present.
		if (stat >= 300 && stat <= 307 && stat != 304 && stat != 306 && loc != null) {
		    URL base = http.getURL();
		    // Location is resolved against the current URL, so a relative /data.txt works.
		    URL target = new URL(base, loc);
		    http.disconnect();
		    if (!base.getProtocol().equals(target.getProtocol()))
			throw new SecurityException("illegal URL redirect");
		    if (++redirects > MAX_REDIRECTS)
			throw new ProtocolException("Server redirected too many times");
		    redirected = true;
		    // This class's own connection is re-pointed; disconnect cleared connected, so the next
		    // getInputStream requests the target. Other connection types are replaced by a new
		    // one.
		    if (c instanceof HttpURLConnection)
			((HttpURLConnection) c).url = target;
		    else
			c = target.openConnection();
		}
	    }
	} while (redirected);
	return in;
    }
}

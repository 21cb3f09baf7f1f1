/*
 * Installs NavURLStreamHandlerFactory as the process-wide URL handler factory and starts the local
 * applet server once. The tests then check http access through these handlers: the proxy named by
 * the nav.proxy.host and nav.proxy.port properties, response codes and lengths, redirects followed
 * by netscape.net.HttpURLConnection, and a 401 answered from a nav.auth property.
 * URL.setURLStreamHandlerFactory can be called only once per JVM, so the factory stays for all
 * tests. The proxy test builds its handlers from new factory instances instead.
 */
package netscape.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLStreamHandler;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * http through the handler the browser's settings choose: its proxy,
 * redirects and the credentials it holds.
 */
public class HttpTest {
    static URL base;

    @BeforeClass
    public static void serve() throws Exception {
	URL.setURLStreamHandlerFactory(new NavURLStreamHandlerFactory());
	base = AppletServer.start();
    }

    @Test
    public void goesThroughTheBrowsersProxyWhenItNamesOne() throws Exception {
	System.setProperty("nav.proxy.host", "localhost");
	System.setProperty("nav.proxy.port", String.valueOf(AppletServer.startProxy()));
	URLStreamHandler proxied = new NavURLStreamHandlerFactory().createURLStreamHandler("http");
	// The host is cleared right after the proxied handler is made, so that handler must keep its
	// proxy, while the next handler, made without a host, connects directly.
	System.clearProperty("nav.proxy.host");
	// The .invalid host never resolves, so the reply can only come from the proxy, which answers
	// with the full URL including the default port 80.
	URL far = new URL(null, "http://applets.invalid/x.txt", proxied);
	assertTrue(((HttpURLConnection) far.openConnection()).usingProxy());
	assertEquals("via proxy http://applets.invalid:80/x.txt", AppletServer.read(far.openStream()));

	URLStreamHandler direct = new NavURLStreamHandlerFactory().createURLStreamHandler("http");
	URL near = new URL(null, base + "data.txt", direct);
	assertFalse(((HttpURLConnection) near.openConnection()).usingProxy());
	assertEquals("data", AppletServer.read(near.openStream()));
    }

    @Test
    public void repliesReportStatusHeadersAndMissingFiles() throws Exception {
	HttpURLConnection found = (HttpURLConnection) new URL(base, "data.txt").openConnection();
	assertEquals(200, found.getResponseCode());
	// data.txt holds the four characters "data", which the other reads of it expect.
	assertEquals(4, found.getContentLength());
	HttpURLConnection missing = (HttpURLConnection) new URL(base, "missing.txt").openConnection();
	assertEquals(404, missing.getResponseCode());
	// The test requires a 404 to show in getResponseCode but to raise FileNotFoundException when
	// the body is asked for.
	try {
	    missing.getInputStream();
	    fail("missing");
	} catch (FileNotFoundException expected) {
	}
    }

    @Test
    public void redirectsAreFollowedToTheSameProtocolABoundedNumberOfTimes() throws Exception {
	assertEquals("data", AppletServer.read(netscape.net.HttpURLConnection.openConnectionCheckRedirects(
	    new URL(base, "moved/data.txt").openConnection())));
	// Loading Foo from the moved/ code base shows class loading follows the same redirects.
	assertEquals("Foo", new AppletClassLoader(new URL(base, "moved/")).loadCode("Foo").getName());
	try {
	    // The test expects the loop path to redirect without end, so following must stop after a
	    // bounded number of hops with a ProtocolException.
	    netscape.net.HttpURLConnection.openConnectionCheckRedirects(new URL(base, "loop").openConnection());
	    fail("endless redirects");
	} catch (ProtocolException expected) {
	}
	try {
	    netscape.net.HttpURLConnection.openConnectionCheckRedirects(new URL(base, "ftp").openConnection());
	    fail("redirect to another protocol");
	} catch (SecurityException expected) {
	}
    }

    @Test
    public void unauthorizedIsAnsweredWithTheBrowsersCredentials() throws Exception {
	URL secret = new URL(base, "secret/page");
	assertEquals(401, ((HttpURLConnection) secret.openConnection()).getResponseCode());
	// The credential property is keyed by the URL's full text; once set, the same URL answers 200
	// where it gave 401 before.
	System.setProperty("nav.auth." + secret, "Authorization: Basic " + AppletServer.CREDENTIALS);
	HttpURLConnection answered = (HttpURLConnection) secret.openConnection();
	assertEquals(200, answered.getResponseCode());
	assertEquals("secret", AppletServer.read(answered.getInputStream()));
    }
}

/*
 * Supplies a stream handler only for http, built with the proxy host and port from
 * EmbeddedAppletFrame when a proxy is in use.
 */
package netscape.applet;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import netscape.net.Handler;

/**
 * Factory to supply http protocol implementation
 */

class NavURLStreamHandlerFactory implements URLStreamHandlerFactory {
	/**
	 * The match is case-sensitive; returning null for any other protocol lets URL fall back to its
	 * default handler.
	 */
	public URLStreamHandler createURLStreamHandler(String protocol)	{
		// only support http
		if (protocol.equals("http")) 	{
			if (EmbeddedAppletFrame.NavUsingProxy()) {
                EmbeddedAppletFrame.debug("Handler using proxy");
				return new Handler(EmbeddedAppletFrame.NavGetProxyHost(),
					EmbeddedAppletFrame.NavGetProxyPort());
			} else
				return new Handler();
		} else
			return null;
	}
}

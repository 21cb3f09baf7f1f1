/*
 * Answers HTTP authentication requests by asking the embedding applet frame for the credentials
 * stored for a URL, accepting any scheme and reducing a Basic header to its credentials; debug
 * messages go to standard error while the flag is set.
 */
package netscape.net;

import java.net.URL;

import netscape.applet.EmbeddedAppletFrame;

import sun.net.www.protocol.http.HttpAuthenticator;

public class HttpAuth implements HttpAuthenticator
{
    static boolean debug = true;

    public HttpAuth() {
	debug("Created");
    }

    public boolean schemeSupported(String scheme) {
	debug( "Scheme: " + scheme);
	return true;
    }
    public String authString(URL u,String scheme, String realm) {
	debug("Retrieving AUTHS");
	String auth = EmbeddedAppletFrame.NavGetAuths(u.toString());
	// No stored credentials yields an empty string, not null.
	if (auth == null) { 
	    auth = ""; debug("No authorization");
	} else {
	    debug("Authorization found");
	    // strip the "Authorization: Basic " header prefix, keeping
	    // only the credentials.
	    if (auth.startsWith("Authorization: Basic ")) {
		// 21 is the length of the prefix tested above.
		auth = auth.substring(21);
	    }
	}
	return auth;
    }
    static void debug(String mesg) {
	if (debug) {
	    System.err.println("NCI HttpAuth:::" + mesg);
	}
    }
    static void debug(String mesg, Throwable t) {
	if(debug) {
	    t.printStackTrace();
	    debug(mesg);
	}
    }
}

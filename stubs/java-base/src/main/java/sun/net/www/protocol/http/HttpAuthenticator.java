/*
 * Stand-in for the old Java runtime's http authenticator interface, which
 * Java 17 no longer has: it answers an http server's request for
 * credentials. Patched into java.base.
 */
package sun.net.www.protocol.http;

import java.net.URL;

public interface HttpAuthenticator {
    /** Whether credentials can be given for this authentication scheme. */
    boolean schemeSupported(String scheme);

    /** The credentials for the URL, scheme and realm. */
    String authString(URL u, String scheme, String realm);
}

/*
 * Stand-in for the old Java runtime's identity database, which Java 17 no
 * longer has. The applet security manager only asks whether the system
 * identity scope is one; it is patched into java.base.
 */
package sun.security.provider;

import java.security.IdentityScope;

public abstract class IdentityDatabase extends IdentityScope {
    protected IdentityDatabase(String name) {
        super(name);
    }
}

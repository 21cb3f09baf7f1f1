/*
 * Stand-in for the old Java runtime's system identity, which Java 17 no
 * longer has: an identity that is trusted or not. Patched into java.base.
 */
package sun.security.provider;

import java.security.Identity;

public class SystemIdentity extends Identity {
    private boolean trusted;

    public SystemIdentity(String name, boolean trusted) {
        super(name);
        this.trusted = trusted;
    }

    public boolean isTrusted() {
        return trusted;
    }
}

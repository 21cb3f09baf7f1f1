/*
 * Stand-in for the old Java runtime's system signer, which Java 17 no
 * longer has: a signer that is trusted or not. Patched into java.base.
 */
package sun.security.provider;

import java.security.Signer;

public class SystemSigner extends Signer {
    private boolean trusted;

    public SystemSigner(String name, boolean trusted) {
        super(name);
        this.trusted = trusted;
    }

    public boolean isTrusted() {
        return trusted;
    }
}

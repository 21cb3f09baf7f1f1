/*
 * Stand-in for the old Java runtime's sun.misc.Ref, which Java 17 no longer
 * has: a reference to an object that is made again on demand. Patched into
 * jdk.unsupported.
 */
package sun.misc;

import java.lang.ref.SoftReference;

public abstract class Ref {
    private SoftReference thing;

    /**
     * Returns the held object, calling reconstitute to make it again when
     * it was never made, was flushed or was collected.
     */
    public synchronized Object get() {
        Object t = (thing == null) ? null : thing.get();
        if (t == null) {
            t = reconstitute();
            thing = new SoftReference(t);
        }
        return t;
    }

    /** Makes the object again. */
    public abstract Object reconstitute();

    /** Drops the held object. */
    public synchronized void flush() {
        thing = null;
    }
}

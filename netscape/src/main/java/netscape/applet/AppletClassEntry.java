package netscape.applet;

import java.security.Identity;

//
// Raw class data waiting to be defined by the applet class loader
//
class AppletClassEntry
{
    /**
     * The class bytes are read from classBuf[start] to classBuf[start + len - 1]; the array is
     * kept as given.
     */
    byte[] classBuf;	// buffer containing the class data
    int start;		// start location in buf
    int len;		// number of bytes
    String name;	// class name
    Identity[] ids;	// identities that signed classBuf (could be null)

    AppletClassEntry(byte[] classBuf, int start, int len,
			    String name, Identity[] ids)
    {
	this.classBuf = classBuf;
	this.start = start;
	this.len = len;
	this.name = name;
	this.ids = ids;
    }

    /**
     * Hashes by name alone, so entries with the same class name share a hash bucket.
     */
    public int hashCode()
    {
	return name.hashCode();
    }

    public String toString()
    {
	return "className=" + name;
    }
}

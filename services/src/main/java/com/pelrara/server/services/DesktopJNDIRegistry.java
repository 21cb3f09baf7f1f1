/*
 * Keeps a two-level map from context name to attribute name to value, and persists the whole
 * object with Java serialization to one file. restoreContext reads that file, or makes an empty
 * registry, and binds the registry to the file. save writes it back, so save needs a registry
 * obtained from restoreContext; a freshly constructed one has no file set. Reads and writes are
 * synchronized on the instance.
 */
package com.pelrara.server.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * A registry kept in one file: contexts, each holding named attribute
 * values, saved by Java serialization.
 */
public class DesktopJNDIRegistry implements Serializable
{
    private static final long serialVersionUID = 1L;

    // context name -> Hashtable of attribute name -> value
    private Hashtable contexts = new Hashtable();
    /**
     * Transient, so the path is not stored in the file; restoreContext sets it after reading.
     */
    private transient File file;

    public static DesktopJNDIRegistry restoreContext(String dir, String fileName)
    throws IOException, ClassNotFoundException, NamingException
    {
        return restoreContext(new File(dir), fileName);
    }

    /**
     * Reads the registry saved in dir/fileName, or makes a new empty one
     * bound to that file when there is none.
     */
    public static DesktopJNDIRegistry restoreContext(File dir, String fileName)
    throws IOException, ClassNotFoundException, NamingException
    {
        File file = new File(dir, fileName);
        DesktopJNDIRegistry reg = new DesktopJNDIRegistry();
        if (file.exists())
        {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try
            {
                Object saved = in.readObject();
                // A file holding any other serialized object is refused with NamingException
                // rather than failing later with a ClassCastException.
                if (!(saved instanceof DesktopJNDIRegistry))
                    throw new NamingException("Not a registry: " + file);
                reg = (DesktopJNDIRegistry) saved;
            }
            finally
            {
                in.close();
            }
        }
        // Set after reading because a deserialized registry's transient file is null.
        reg.file = file;
        return reg;
    }

    /**
     * Writes the registry back to its file.
     */
    public synchronized void save() throws IOException
    {
        // Creates missing parent folders, so a registry restored from a folder that does not exist
        // yet can still be saved.
        file.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try
        {
            out.writeObject(this);
        }
        finally
        {
            out.close();
        }
    }

    public synchronized Object getAttribute(String context, String name)
    {
        Hashtable attributes = (Hashtable) contexts.get(context);
        return attributes == null ? null : attributes.get(name);
    }

    public synchronized void setAttribute(String context, String name, Object value)
    {
        Hashtable attributes = (Hashtable) contexts.get(context);
        if (attributes == null)
        {
            attributes = new Hashtable();
            contexts.put(context, attributes);
        }
        // A null value removes the name, so getAttribute then gives null as for a name never set;
        // the emptied context map stays in place.
        if (value == null)
            attributes.remove(name);
        else
            attributes.put(name, value);
    }
}

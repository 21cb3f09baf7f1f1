package com.pelrara.server.services;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * The exported registry: one DesktopJNDIRegistry of its own, layered over
 * the contexts added to it.
 */
public class RegistryImpl extends UnicastRemoteObject
implements Registry
{
    protected DesktopJNDIRegistry registry;
    protected Vector contexts = new Vector();

    public RegistryImpl(DesktopJNDIRegistry registry) throws RemoteException
    {
        this.registry = registry;
    }

    /**
     * Layers another registry under this one; the one added last is asked
     * first.
     */
    public void addContext(DesktopJNDIRegistry context)
    {
        contexts.addElement(context);
    }

    public Object getAttribute(String context, String name)
    throws RemoteException
    {
        Object value = registry.getAttribute(context, name);
        for (int i = contexts.size()-1; value == null && i >= 0; --i)
        {
            value = ((DesktopJNDIRegistry) contexts.elementAt(i)).getAttribute(context, name);
        }
        return value;
    }

    public void setAttribute(String context, String name, Object value)
    throws RemoteException, IOException
    {
        registry.setAttribute(context, name, value);
        registry.save();
    }

    public void dispose() throws RemoteException
    {
        unexportObject(this, true);
    }
}

package com.pelrara.server.services;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A registry handed out by the broker: named attribute values grouped by
 * context.
 */
public interface Registry extends Remote
{
    public Object getAttribute(String context, String name)
    throws RemoteException;

    public void setAttribute(String context, String name, Object value)
    throws RemoteException, IOException;

    public void dispose()
    throws RemoteException;
}

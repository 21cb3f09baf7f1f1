package com.pelrara.server.services;

import java.rmi.RemoteException;

/**
 * A registry handed to an administrator.
 */
public class AdministratorRegistryImpl extends RegistryImpl
{
    public AdministratorRegistryImpl(DesktopJNDIRegistry registry) throws RemoteException
    {
        super(registry);
    }
}

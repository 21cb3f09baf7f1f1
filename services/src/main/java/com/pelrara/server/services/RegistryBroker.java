/*
 * Declares the remote calls of the registry broker, each taking the caller's session cookie as its
 * first argument. The admin calls act on a user, group or registry named by the caller. The others
 * act on the caller's own user, software or task registry. The delete calls return nothing and the
 * rest return a remote Registry.
 */
package com.pelrara.server.services;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * The remote operations of the registry broker, in the order of the
 * operations table of RegistryBrokerImpl_Stub and RegistryBrokerImpl_Skel.
 */
public interface RegistryBroker extends Remote
{
    public void adminDeleteGroup(String cookie, String groupid)
    throws RemoteException, NamingException, IOException, SecurityException, ClassNotFoundException;

    public void adminDeleteUser(String cookie, String userid)
    throws RemoteException, NamingException, IOException, SecurityException, ClassNotFoundException;

    /**
     * type picks the folder, as the tests and the client's usage text show: 1 users, 2 groups,
     * anything else system.
     */
    public Registry getAdminRegistry(String cookie, int type, String regName)
    throws RemoteException, NamingException, IOException, SecurityException, ClassNotFoundException;

    public Registry getAdminUserRegistry(String cookie, String userid)
    throws RemoteException, NamingException, IOException, SecurityException, ClassNotFoundException;

    public Registry getAdminUserSoftwareRegistry(String cookie, String userid)
    throws RemoteException, NamingException, IOException, SecurityException, ClassNotFoundException;

    public Registry getTaskRegistry(String cookie)
    throws RemoteException, NamingException, IOException, SecurityException, ClassNotFoundException;

    public Registry getUserRegistry(String cookie)
    throws RemoteException, NamingException, IOException, SecurityException, ClassNotFoundException;

    public Registry getUserSoftwareRegistry(String cookie)
    throws RemoteException, NamingException, IOException, SecurityException, ClassNotFoundException;
}

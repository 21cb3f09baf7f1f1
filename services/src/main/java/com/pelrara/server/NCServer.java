package com.pelrara.server;

import com.pelrara.server.misc.UserLogonObject;
import com.pelrara.server.services.RegistryBrokerImpl;

import java.math.BigInteger;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * The server: keeps the sessions of logged-on users by cookie and starts
 * the registry broker.
 */
public class NCServer
{
    private static NCServer server = new NCServer();
    private static Registry rmiRegistry;
    private static RegistryBrokerImpl broker;

    private Hashtable sessions = new Hashtable();
    private SecureRandom random = new SecureRandom();

    public static NCServer getServer()
    {
        return server;
    }

    /**
     * Returns the user whose session the cookie names.
     */
    public UserLogonObject getUser(String cookie) throws SecurityException
    {
        UserLogonObject user = (cookie == null) ? null : (UserLogonObject) sessions.get(cookie);
        if (user == null)
            throw new SecurityException("Unknown session");
        return user;
    }

    /**
     * Opens a session for the user and returns its new cookie.
     */
    public String logon(String userName)
    {
        String cookie = new BigInteger(130, random).toString(32);
        sessions.put(cookie, new UserLogonObject(userName));
        return cookie;
    }

    /**
     * Ends the session and disposes the registries attached to it.
     */
    public void logoff(String cookie)
    {
        UserLogonObject user = (UserLogonObject) sessions.remove(cookie);
        if (user != null)
            user.dispose();
    }

    /**
     * Creates the RMI registry on the port named by ncserver.port (default
     * 1099) and binds the started registry broker in it.
     */
    public static void main(String[] args) throws Exception
    {
        rmiRegistry = LocateRegistry.createRegistry(Integer.getInteger("ncserver.port", 1099).intValue());
        broker = new RegistryBrokerImpl();
        broker.startService();
        rmiRegistry.rebind(broker.getServiceName(), broker);
        System.out.println("[ " + broker.getServiceName() + " started ]");
    }
}

/*
 * Stand-in for the sign-on service, which is not rebuilt: it checks no
 * password. It starts NCServer.main in this JVM and binds a "SignOn"
 * object beside the registry broker that opens and ends sessions.
 */
package com.pelrara.signon;

import com.pelrara.server.NCServer;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

public class SignOnServer extends UnicastRemoteObject implements SignOn
{
    private static SignOnServer signOn;

    public SignOnServer() throws RemoteException
    {
    }

    public String logon(String userName)
    {
        return NCServer.getServer().logon(userName);
    }

    public void logoff(String cookie)
    {
        NCServer.getServer().logoff(cookie);
    }

    public static void main(String[] args) throws Exception
    {
        NCServer.main(args);
        signOn = new SignOnServer();
        LocateRegistry.getRegistry("localhost", Integer.getInteger("ncserver.port", 1099).intValue())
            .rebind("SignOn", signOn);
        System.out.println("[ SignOn started ]");
    }
}

/*
 * Stand-in for the sign-on service, which is not rebuilt (the real one
 * checks passwords): the remote interface of the "SignOn" object.
 */
package com.pelrara.signon;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SignOn extends Remote
{
    /** Opens a session for the user and returns its cookie. */
    public String logon(String userName) throws RemoteException;

    /** Ends the session of the cookie. */
    public void logoff(String cookie) throws RemoteException;
}

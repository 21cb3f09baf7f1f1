/*
 * Stand-in for the desktop client, which is not rebuilt: it signs on as a
 * user, calls one registry broker operation, reads or sets an attribute on
 * the registry it returns, prints the outcome and signs off.
 */
package com.pelrara.signon;

import com.pelrara.server.services.Registry;
import com.pelrara.server.services.RegistryBroker;

import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Vector;

public class DesktopClient
{
    private static final String USAGE =
        "usage: DesktopClient host port user operation [arguments] [context name [value]]\n"
        + "  getUserRegistry | getUserSoftwareRegistry | getTaskRegistry\n"
        + "  getAdminRegistry type name      (type 1 users, 2 groups, other system)\n"
        + "  getAdminUserRegistry userid | getAdminUserSoftwareRegistry userid\n"
        + "  adminDeleteUser userid | adminDeleteGroup groupid\n"
        + "  a value [a,b] is written as a Vector of the names a and b";

    public static void main(String[] args) throws Exception
    {
        if (args.length < 4)
        {
            System.err.println(USAGE);
            System.exit(2);
        }
        java.rmi.registry.Registry rmi = LocateRegistry.getRegistry(args[0], Integer.parseInt(args[1]));
        SignOn signOn = (SignOn) rmi.lookup("SignOn");
        RegistryBroker broker = (RegistryBroker) rmi.lookup("RegistryBroker");
        String cookie = signOn.logon(args[2]);
        String op = args[3];
        int next = 4;
        try
        {
            Registry reg;
            if (op.equals("getUserRegistry"))
                reg = broker.getUserRegistry(cookie);
            else if (op.equals("getUserSoftwareRegistry"))
                reg = broker.getUserSoftwareRegistry(cookie);
            else if (op.equals("getTaskRegistry"))
                reg = broker.getTaskRegistry(cookie);
            else if (op.equals("getAdminRegistry"))
            {
                reg = broker.getAdminRegistry(cookie, Integer.parseInt(args[4]), args[5]);
                next = 6;
            }
            else
            {
                next = 5;
                if (op.equals("getAdminUserRegistry"))
                    reg = broker.getAdminUserRegistry(cookie, args[4]);
                else if (op.equals("getAdminUserSoftwareRegistry"))
                    reg = broker.getAdminUserSoftwareRegistry(cookie, args[4]);
                else if (op.equals("adminDeleteUser"))
                {
                    broker.adminDeleteUser(cookie, args[4]);
                    reg = null;
                }
                else if (op.equals("adminDeleteGroup"))
                {
                    broker.adminDeleteGroup(cookie, args[4]);
                    reg = null;
                }
                else
                    throw new IllegalArgumentException(USAGE);
            }
            System.out.println(args[2] + ": " + op + " done");
            if (reg != null && args.length > next + 1)
            {
                String context = args[next];
                String name = args[next + 1];
                if (args.length > next + 2)
                    reg.setAttribute(context, name, value(args[next + 2]));
                System.out.println(context + "/" + name + " = " + reg.getAttribute(context, name));
            }
        }
        catch (SecurityException e)
        {
            System.out.println(args[2] + ": " + op + " refused: " + e);
        }
        finally
        {
            signOn.logoff(cookie);
        }
    }

    private static Object value(String text)
    {
        if (text.startsWith("[") && text.endsWith("]"))
            return new Vector(Arrays.asList(text.substring(1, text.length() - 1).split(",")));
        return text;
    }
}

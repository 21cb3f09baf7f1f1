package com.pelrara.server.misc;

import com.pelrara.server.services.Registry;

import java.util.Vector;

/**
 * A logged-on user and the registries handed out during its session.
 */
public class UserLogonObject
{
    private String userName;
    private Vector registries = new Vector();

    public UserLogonObject(String userName)
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
    }

    public synchronized void addRegistry(Registry reg)
    {
        registries.addElement(reg);
    }

    /**
     * Disposes every registry attached to the session.
     */
    public synchronized void dispose()
    {
        for (int i = 0; i < registries.size(); i++)
        {
            try
            {
                ((Registry) registries.elementAt(i)).dispose();
            }
            catch (Exception e)
            {
                // already disposed by its holder
            }
        }
        registries.removeAllElements();
    }
}

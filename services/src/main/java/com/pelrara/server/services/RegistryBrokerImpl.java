/*
 * Serves registry requests from remote callers by opening file-backed registries in the users,
 * groups and system subdirectories of the directory named by the user.registry.home property. Each
 * request resolves a session cookie to a logged-on user through the server object and turns the
 * name into a file name by replacing spaces. It then opens a DesktopJNDIRegistry from
 * "<name>.registry" and wraps it in a RegistryImpl or AdministratorRegistryImpl. User and software
 * registries are layered with the registry of every group listed in the user's "userdef"/"groups"
 * attribute. Returned registries are attached to the requesting user so they can be disposed with
 * the session, and admin entry points first confirm the caller's "administrator" attribute.
 */
package com.pelrara.server.services;

import com.pelrara.server.NCServer;
import com.pelrara.server.misc.UserLogonObject;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * This broker class resolves user/administrator Registry requests.
 * This implementation provides the data retrieval mechanisms for the
 * Workplace registry functions.  This implementation currently uses the
 * file system to store and provide access to the registries.
 */

public class RegistryBrokerImpl extends UnicastRemoteObject
implements RegistryBroker, Service
{
    /**
     * Used to resolve cookies to logged-on users. It is assigned in the constructor and again by
     * most request methods, while validateAdminCookie reads it as last assigned.
     */
    private NCServer Server;
    /**
     * Only isStarted reads this flag, so the registry methods below serve requests whether or not
     * the service has been started.
     */
    private boolean serviceStarted = false;

    // Deployment parameters
    protected File   baseDir              =new  File(System.getProperty("user.registry.home"));
    protected final static String userRegDir   = "users";
    protected final static String groupRegDir  = "groups";
    /**
     * taskRegDir and systemRegDir are both "system", so the task registry (system/task.registry)
     * and the desktop registry (system/Desktop.registry) share one directory and differ only by
     * file name.
     */
    protected final static String taskRegDir   = "system";
    protected final static String taskRegName  = "task";
    protected final static String systemRegDir = "system";
    protected final static String systemRegName= "Desktop";
    /**
     * Appended to a user or group name to name its software registry, e.g. user "ann" has
     * users/ann.registry and users/annsw.registry side by side.
     */
    protected final static String sw           = "sw";
    protected final static String registryType = ".registry";

    // special characters used to represent blanks in userids and passwords.
    // This is so that userids and passwords with embedded blanks can be
    // accessed through the registry
    private final static char   REPLACE_SPACE_CHAR   = (char)8;
    /**
     * transformName writes this sequence in place of each space, so names with blanks map to file
     * names without them.
     */
    private final static String REPLACE_SPACE_STRING = "!%&%!";

    /**
     * mkdir creates only the final directory, does not create missing parents and returns false
     * without throwing when the directory already exists.
     */
    public RegistryBrokerImpl () throws RemoteException
    {
        baseDir.mkdir();
        Server = NCServer.getServer();

    }

    public void startService()
    {
        serviceStarted = true;
    }

    public void stopService()
    {
        serviceStarted = false;
    }

    public boolean isStarted()
    {
        return serviceStarted;
    }

    public String getServiceName ()
    {
        return "RegistryBroker";
    }

    /**
     * Opens the caller's users/<name>.registry, using the lowercased and space-transformed name,
     * and adds each group registry listed in its "userdef"/"groups" attribute. For example, user
     * "Ann Lee" opens users/ann!%&%!lee.registry.
     */
    public Registry getUserRegistry (String cookie)
    throws  RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        Server = NCServer.getServer();
        UserLogonObject user = Server.getUser(cookie);
        String userName = user.getUserName ().toLowerCase ();
        System.out.println("[...Getting user registry for user " + userName + " ]");

        String userNameNonBlank = transformName(userName);

        File regDir = new File (baseDir, userRegDir);
        System.out.println("[ UserRegistry directory = " + regDir + " ]");
        // Makes sure users/ exists before restoreContext looks for the file there.
        regDir.mkdir();

        RegistryImpl ReturnReg = null;

        try
        {
            DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir, userNameNonBlank+registryType);
            ReturnReg = new RegistryImpl(baseReg);

            // Now we must find out what groups the user is a member of.  Look
            // up the "Groups" in the user registry.  It is stored as a vector.
            Vector Groups = (Vector) ReturnReg.getAttribute("userdef", "groups");
            if (Groups != null)
            {
                File groupDir = new File (baseDir, groupRegDir);
                groupDir.mkdir();
					// For each group in the list, get the group registry
                for (int i = Groups.size()-1; i >= 0; --i)
                {
                    // Groups are visited from the last element to the first, so contexts are added
                    // in reverse of their stored order; group names are space-transformed but not
                    // lowercased.
                    String groupName = (String)Groups.elementAt(i);
                    DesktopJNDIRegistry Reg = DesktopJNDIRegistry.restoreContext(groupDir, transformName(groupName)+registryType);
                    // Now add the group registry to the user registry
								ReturnReg.addContext(Reg);
                }

            }

        }
        catch (NamingException ne)
        {
            // These catch blocks dispose of a registry already made and rethrow, so any failure,
            // including one on a later group file, leaves before the registry is attached to the user.
            if (ReturnReg != null) ReturnReg.dispose();
            throw ne;
        }
        catch (IOException ie)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw ie;
        }
        catch (SecurityException se)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw se;
        }
        catch (ClassNotFoundException ce)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw ce;
        }
        // Add the registry to the list for the user so that the
        // registry can be disposed when the
        // user disconnects.
        user.addRegistry(ReturnReg);
        return ReturnReg;
    }

    /**
     * Returns users/<name>sw.registry layered with each group's <group>sw.registry. The plain user
     * registry is opened as well, but only to read the group list.
     */
    public Registry getUserSoftwareRegistry(String cookie)
    throws RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        // Starts as null so the finally block disposes it only if it was actually created.
        RegistryImpl tempUserReg = null;
        Server = NCServer.getServer();
        UserLogonObject user = Server.getUser (cookie);
        String userName = user.getUserName ().toLowerCase ();
        System.out.println("[...Getting user software registry for user " + userName + " ]");
        String userNameNonBlank = transformName(userName);
        // "sw" is added after transformation; it contains no spaces, so the order does not change
        // the file name.
        String softwareRegName = userNameNonBlank + sw;
        File regDir = new File(baseDir, userRegDir);
        RegistryImpl ReturnReg = null;
        System.out.println("[ UserSoftwareRegistry directory = " + regDir + " ]");
        regDir.mkdir();
        try
        {
            DesktopJNDIRegistry userReg = DesktopJNDIRegistry.restoreContext(regDir, userNameNonBlank+registryType);
            DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir, softwareRegName+registryType);
            tempUserReg = new RegistryImpl(userReg);
            ReturnReg = new RegistryImpl(baseReg);

            // Now we must find out what groups the user is a member of.  Look
            // up the "Groups" in the user registry.  It is stored as a vector.
            Vector Groups = (Vector) tempUserReg.getAttribute ("userdef", "groups");
            if (Groups != null)
            {
                File groupDir = new File (baseDir,    groupRegDir);
					 groupDir.mkdir();
					 // For each group in the list, get the group software registry
                for (int i = Groups.size()-1; i >= 0; --i)
                {
                    // Here "sw" is added before transformName, which gives the same name as
                    // transforming first, e.g. group "dev team" opens
                    // groups/dev!%&%!teamsw.registry.
                    String regFileName = (String)Groups.elementAt(i) + sw;
                    String regFileNameNonBlank = transformName(regFileName);
                    DesktopJNDIRegistry Reg = DesktopJNDIRegistry.restoreContext(groupDir, regFileNameNonBlank+registryType);
                    // Now add the group registry to the user registry
								ReturnReg.addContext (Reg);
                }
            }
        }
        catch (NamingException ne)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw ne;
        }
        catch (IOException ie)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw ie;
        }
        catch (SecurityException se)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw se;
        }
        catch (ClassNotFoundException ce)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw ce;
        }
        finally
        {
        	// Runs on success and on failure, and before addRegistry, so the temporary user
        	// registry is never attached to the session; only ReturnReg is.
        	if (tempUserReg != null) tempUserReg.dispose();
        }
        // Add the registry to the list for the user so that the
        // registry can be disposed when the
        // user disconnects.	
        user.addRegistry(ReturnReg);
        return ReturnReg;
    }


    /**
     * This method returns the system registry (JNDI Context) used by the task service
     *
     * @param cookie The cookie used to authenticate the user's session in
     *        the system.
     * @return Registry The system registry (JNDI Context) for the task service
     */

    public Registry getTaskRegistry (String cookie)
    throws RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        // Every caller gets the same file, system/task.registry. The cookie only selects whose
        // session the result is attached to, and the user name is used just for logging.
        File regDir = new File(baseDir, taskRegDir);
        System.out.println("[ TaskRegistry directory = " + regDir + " ]");
        regDir.mkdir();
        Server = NCServer.getServer();
        UserLogonObject user = Server.getUser (cookie);

        String userName = user.getUserName ().toLowerCase ();
        System.out.println("[...Getting task registry for user " + userName + " ]");

        RegistryImpl ReturnReg;

        try
        {
            DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir, taskRegName+registryType);
            ReturnReg = new RegistryImpl (baseReg);
        }
        catch (NamingException ne)
        {
            throw ne;
        }
        catch (IOException ie)
        {
            throw ie;
        }
        catch (SecurityException se)
        {
            throw se;
        }
        catch (ClassNotFoundException ce)
        {
            throw ce;
        }
        // Add the registry to the list for the user so that the
        // registry can be disposed when the
        // user disconnects.
        user.addRegistry(ReturnReg);

        return ReturnReg;
    }

    /**
     * This method returns a registry (JNDI Context) for administrative tasks.
     * Note that it is the caller's responsibility to catch exceptions.
     *
     * @param cookie The cookie of the user who is logged in to the system.
     *        This is needed to determine if the user
     *        should be allowed to access the given registry.
     * @param type The type of the registry. 1 = user file, 2 = group file,
     *        anything else = system file.
     * @param regName The user ID or group name of the entity whose registry
     *        is to be returned before adjustment for space characters in
     *        the name.
     *
     * @return Registry the administrator registry for the given entity.
     */
    public Registry getAdminRegistry (String cookie, int type, String regName)
    throws RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        UserLogonObject user;
        AdministratorRegistryImpl Reg;
        try
        {
            // The admin check comes first, so a non-administrator gets a SecurityException before
            // any directory is created or file opened.
            user = validateAdminCookie(cookie);
            // A user file is named by the lowercased user ID, as the user's own registry is.
            String regNameNonBlank = type == 1 ? transformName(regName).toLowerCase() : transformName(regName);

            // Get the proper base directory
            String dir;
            // Any type other than 1 or 2 selects system/, e.g. type 0 or 3 opens
            // system/<regName>.registry.
            if (type == 1) dir = userRegDir;
            	else if (type == 2) dir = groupRegDir;
            		else dir = systemRegDir;
            File regDir = new File(baseDir, dir);
            regDir.mkdir();
            // Rejects names that resolve outside the chosen directory before anything is opened,
            // e.g. type 2 with "../users/ann" canonicalizes to users/ann.registry and fails the
            // prefix test.
            checkRegistryName(regDir, regNameNonBlank+registryType);
            // open the file
            DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir, regNameNonBlank+registryType);
            // Wrapped as AdministratorRegistryImpl rather than the RegistryImpl handed to ordinary
            // users.
            Reg = new AdministratorRegistryImpl(baseReg);
        }
        catch (NamingException ne)
        {
            throw ne;
        }
        catch (IOException ie)
        {
            throw ie;
        }
        catch (SecurityException se)
        {
            throw se;
        }
        catch (ClassNotFoundException ce)
        {
            throw ce;
        }
        // Add the registry to the list for the user so that the
        // registry can be disposed when the
        // user disconnects.
        user.addRegistry(Reg);
        return Reg;
    }


    /**
     * This method gets the user registry for an administrator
     *
     * @param cookie The cookie used to authenticate the user in the system
     * @param userid The user ID whose registry is to be obtained
     *
     * @return A reference to the user registry of the specified user
     */
    public Registry getAdminUserRegistry(String cookie, String userid)
    throws RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        // The registry is attached to the administrator's session, not to the target user's, so it
        // is disposed when the administrator disconnects.
        UserLogonObject user = validateAdminCookie (cookie);
        Registry reg = getAdminUserRegistry(userid);
        user.addRegistry (reg);
        return reg;
    }

    /**
     * This method get the user registry for an administrator
     *
     * @param userid The user ID whose registry is to be obtained
     *
     * @return A reference to the user registry of the specified user
     */

    protected Registry getAdminUserRegistry(String userid)
    	throws RemoteException,
      		NamingException,
      		IOException,
      		SecurityException,
      		ClassNotFoundException
   {
   	RegistryImpl ReturnReg = null;
   	try
   	{
         Server = NCServer.getServer();
         // Builds the same path as new File(baseDir, userRegDir) as a string using the platform
         // separator.
         String regDir = baseDir + System.getProperty("file.separator") + userRegDir;
         // Transforming before lowercasing gives the same result as the reverse, because the
         // inserted marker has no letters.
         String useridNonBlank = transformName(userid).toLowerCase();
         // Throws IOException for a userid that would resolve outside users/, such as one
         // containing "../".
         checkRegistryName(new File(regDir), useridNonBlank+registryType);

         DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir, useridNonBlank+registryType);
         ReturnReg = new RegistryImpl (baseReg);

         // Now we must find out what groups the user is a member of.  Look
         // up the "Groups" in the user registry.  It is stored as a vector.
         Vector Groups = (Vector) ReturnReg.getAttribute ("userdef", "groups");
         if (Groups != null)
         {
         	String groupDir = baseDir + System.getProperty ("file.separator") + groupRegDir;
            // Uses the same reverse-order group layering as getUserRegistry; nothing is attached
            // to a session here, so the caller must do that or dispose the result.
            for(int i = Groups.size()-1; i >= 0; --i)
            {
            	String groupName = (String)Groups.elementAt(i);
               DesktopJNDIRegistry Reg = DesktopJNDIRegistry.restoreContext(groupDir, transformName(groupName)+registryType);
               // Now add the group registry to the user registry
               ReturnReg.addContext (Reg);
            }
         }
         return ReturnReg;
      }
      catch (NamingException ne)
      {
      	if (ReturnReg != null) ReturnReg.dispose();
      	throw ne;
      }
      catch (IOException ie)
      {
      	if (ReturnReg != null) ReturnReg.dispose();
      	throw ie;
      }
      catch (SecurityException se)
      {
      	if (ReturnReg != null) ReturnReg.dispose();
      	throw se;
      }
      catch (ClassNotFoundException ce)
      {
      	if (ReturnReg != null) ReturnReg.dispose();
      	throw ce;
      }
   }


    /**
     * This method gets the software registry for a given user.
     *
     * @param cookie The cookie used to authenticate the user's session in
     *        the system.
     * @param userid The user ID whose software registry is to be obtained.
     *
     * @return A reference to the software registry for the given user.
     */
    public Registry getAdminUserSoftwareRegistry(String cookie, String userid)
    throws RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        RegistryImpl tempUserReg = null;
        UserLogonObject user;
        RegistryImpl ReturnReg = null;
        try
        {
            Server = NCServer.getServer();
            user = validateAdminCookie (cookie);
            String useridNonBlank = transformName(userid).toLowerCase();
            String softwareRegName = useridNonBlank + sw;
            String regDir = baseDir + System.getProperty("file.separator") + userRegDir;
            // Both names are checked before either file is opened, so a bad userid fails before
            // there is any registry to dispose.
            checkRegistryName(new File(regDir), useridNonBlank+registryType);
            checkRegistryName(new File(regDir), softwareRegName+registryType);
            DesktopJNDIRegistry userReg = DesktopJNDIRegistry.restoreContext(regDir, useridNonBlank+registryType);
            DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir, softwareRegName+registryType);
            // Only supplies the group list and is disposed in the finally block below.
            tempUserReg = new RegistryImpl (userReg);
            ReturnReg = new RegistryImpl(baseReg);

            // Now we must find out what groups the user is a member of.  Look
            // up the "Groups" in the user registry.  It is stored as a vector.
            Vector Groups = (Vector) tempUserReg.getAttribute ("userdef", "groups");
            if (Groups != null)
            {
                String groupDir = baseDir + System.getProperty ("file.separator") + groupRegDir;
					 // For each group in the list, get the group software registry
                for(int i = Groups.size()-1; i >= 0; --i)
                {
                    String regFileName = (String)Groups.elementAt(i) + sw;
                    String regFileNameNonBlank = transformName(regFileName);
                    DesktopJNDIRegistry Reg = DesktopJNDIRegistry.restoreContext(groupDir, regFileNameNonBlank+registryType);
                    // Now add the group registry to the user registry
								ReturnReg.addContext (Reg);
                }
            }
        }
        catch (NamingException ne)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw ne;
        }
        catch (IOException ie)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw ie;
        }
        catch (SecurityException se)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw se;
        }
        catch (ClassNotFoundException ce)
        {
            if (ReturnReg != null) ReturnReg.dispose();
            throw ce;
        }
        finally
        {
        	if (tempUserReg != null) tempUserReg.dispose();
        }
        // Add the registry to the list for the user so that the
        // registry can be disposed when the
        // user disconnects.
        user.addRegistry (ReturnReg);
        return ReturnReg;
    }

    /**
     * This method deletes the given user.
     *
     * @param cookie The cookie used to authenticate the administrator's
     *        session in the system.
     * @param userid The user ID to be deleted.
     */

    public void adminDeleteUser (String cookie, String userid)
    throws RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        // The returned user is discarded; the call is kept for its SecurityException, which stops
        // non-administrators before anything is deleted.
        validateAdminCookie (cookie);
        adminDeleteUser (userid);
    }

    /**
     *This method deletes the given user.
     *
     * @param userid The user ID to be deleted.
     */

    protected void adminDeleteUser (String userid)
    throws RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        Server = NCServer.getServer();
        // The userid is space-transformed and lowercased, as the user's registry files are named.
        String useridNonBlank = transformName(userid).toLowerCase();
        String softwareRegName = useridNonBlank + sw;
        // Now delete both user and user software registries for this user
        // Get the directory involved
        String regDir = baseDir + System.getProperty("file.separator") + userRegDir;
        // Both names are checked before either delete, so a userid resolving outside users/
        // deletes nothing.
        checkRegistryName(new File(regDir), useridNonBlank+registryType);
        checkRegistryName(new File(regDir), softwareRegName+registryType);
        File userRegFile = new File(regDir, useridNonBlank+registryType);
        // File.delete reports failure by returning false rather than throwing; the failure is only
        // logged and the software registry delete still runs.
        boolean deleteStatus = userRegFile.delete();
        if (deleteStatus)
        {
        	System.out.println ("Deleted user registry for "+userid);
        }
        else
        {
        	System.out.println("Failed to delete user registry for "+userid);
        }
        // Do it again for the user software registry
        File userSWRegFile = new File(regDir, softwareRegName+registryType);
			 deleteStatus = userSWRegFile.delete();
			 if (deleteStatus)
			 {
			 	System.out.println("Deleted user software registry for "+userid);
             
			 }
			 else
			 {
			 	System.out.println("Failed to delete user software registry for "+userid);
             
			 }
    }

    /**
     * This method deletes a group from the system
     *
     * @param cookie the user's cookie
     * @param groupid The group id (group name) to be deleted
     */
    public void adminDeleteGroup (String cookie, String groupid)
    throws RemoteException,
    NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        try
        {
            Server = NCServer.getServer();
            // Inside the try, but a SecurityException from here leaves through the rethrowing
            // catch unchanged.
            validateAdminCookie (cookie);
            String groupidNonBlank = transformName(groupid);
            String softwareRegName = groupidNonBlank + sw;
            // Now delete both group and group software registries for this group
				// Get the directory involved
            String regDir = baseDir + System.getProperty("file.separator") + groupRegDir;
            checkRegistryName(new File(regDir), groupidNonBlank+registryType);
            checkRegistryName(new File(regDir), softwareRegName+registryType);
            File groupRegFile = new File(regDir, groupidNonBlank+registryType);
            // As with users, a missing or locked file is only logged and the software file is
            // still attempted.
            boolean deleteStatus = groupRegFile.delete();
            if (deleteStatus)
            {
                System.out.println ("Deleted group registry for "+groupid);
            }
            else
            {
                System.out.println ("Failed to delete group registry for "+groupid);
			 }
            // Do it again for the group software registry
            File groupSWRegFile = new File(regDir, softwareRegName+registryType);
            deleteStatus = groupSWRegFile.delete();
            if (deleteStatus)
            {
                System.out.println ("Deleted group software registry for "+groupid);
			 }
            else
            {
                System.out.println("Failed to delete group software registry for "+groupid);
			 }
        }
        catch (NamingException ne)
        {
            throw ne;
        }
        catch (IOException ie)
        {
            throw ie;
        }
        catch (SecurityException se)
        {
            throw se;
        }
        catch (ClassNotFoundException ce)
        {
            throw ce;
        }
    }

    /**
     * This method makes (creates and saves) the user registry and software
     * registry for a new user objectid of a new user. This should
     * be called when a new user is added to the system in order to prepare
     * the system to accept user logins with the new user name.
     *
     * @param  in_name the user id (user name) of the user whose registries are to
     *         be made.
     * @return A user registry for the newly created user.
     */
    protected Registry makeBothUserRegistries (String in_name)
    throws NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        String regDir = baseDir + System.getProperty("file.separator") + userRegDir;
        // Lowercased, so the file matches what getUserRegistry opens for the same user at logon.
        String useridNonBlank = transformName(in_name).toLowerCase();
        checkRegistryName(new File(regDir), useridNonBlank+registryType);
        // Both paths are checked before either file is opened.
        checkRegistryName(new File(regDir), useridNonBlank+sw+registryType);
        DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir,
            useridNonBlank+registryType);
        Registry return_value = new RegistryImpl (baseReg);
        // The file for the user's software registry will not exist, but
        // it will need to when the registry objects are created.  To make
        // sure the files exists and contain a valid DesktopJNDIRegistry
        // create the registry here so the save will force creation of the
        // file.
        DesktopJNDIRegistry temp = DesktopJNDIRegistry.restoreContext(regDir,
            useridNonBlank+sw+registryType);
        // Writes users/<name>sw.registry to disk; the returned user registry is not saved in this
        // method.
        temp.save();
        return return_value;
    }

    /**
     * This method makes (creates and saves) a new group registry for a new group
     * objectid of a new group. This should be called when a new group is
     * added to the system in order to prepare the system to accept user
     * logins into the new group.
     *
     * @param  in_name The group id (group name) for the newly created group
     * @return Registry from call to restoreContext.
     */
    protected Registry makeGroupRegistry (String in_name)
    throws NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        String regDir = baseDir + System.getProperty("file.separator") + groupRegDir;
        String groupidNonBlank = transformName(in_name);
        // This method opens only the main group file and calls no save.
        checkRegistryName(new File(regDir), groupidNonBlank+registryType);
        DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir,
            groupidNonBlank+registryType);
        return new RegistryImpl (baseReg);
    }

    /**
     * This method returns the System registry for the desktop.  The
     * System registry contains preference settings for the desktop.
     *
     * @return Registry The system registry (JNDI Context) for the desktop.
     */
    protected Registry getDesktopRegistry()
    throws NamingException,
    IOException,
    SecurityException,
    ClassNotFoundException
    {
        // No cookie is involved and the result is attached to no user, so disposing it is up to
        // the caller.
        File regDir = new File(baseDir, systemRegDir);
        regDir.mkdir();

        DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir, systemRegName+registryType);
        return new RegistryImpl (baseReg);
    }

    /**
     * This method validates the admin cookie sent in via client.
     * If the cookie belongs to an administrator, the method will return the
     * logged-on user.  If not, a SecurityException will be thrown.
     *
     * @param cookie The cookie identifying the session of the user who is
     *        trying to act as an administrator.
     * @return UserLogonObject a representation of the user.
     */
    private UserLogonObject validateAdminCookie (String cookie)
    throws SecurityException,
    NamingException,
    IOException,
    ClassNotFoundException
    {
        // Uses the Server field as last assigned rather than fetching the server again.
        UserLogonObject user = Server.getUser (cookie);
        String userName = user.getUserName ().toLowerCase ();
        String regDir = baseDir + System.getProperty("file.separator") + userRegDir;
        String useridNonBlank = transformName(userName);
        DesktopJNDIRegistry baseReg = DesktopJNDIRegistry.restoreContext(regDir,
            useridNonBlank+registryType);
        RegistryImpl ri = new RegistryImpl (baseReg);
        // The cast expects a String value stored under "userdef"/"administrator" in the caller's
        // own user registry.
        String pr = (String)ri.getAttribute ("userdef", "administrator");
        // A missing attribute means the user is not an administrator
        if (pr == null || !pr.equalsIgnoreCase ("True"))
        {
            // Reached for a missing value or for anything but "true" in any letter case, e.g.
            // "TRUE" passes while "yes" throws.
            ri.dispose();
            throw new SecurityException ();
        }
        System.out.println("[...Getting admin registry for user " + useridNonBlank + " ]");

        // The lookup registry is closed before returning; only the user object goes back to the
        // caller.
        ri.dispose();
        return user;
    }

    /**
     * This method converts a name containing embedded blanks into a file
     * name without embedded blanks.  All instances of " " will
     * be converted to a nonblank string.  The returned object should be
     * used for searches in all registries.
     *
     * @param in_name The string to be adjusted for spaces
     * @return The string (or equivalent) with space characters
     *   removed.  The special sequence <B>!%&amp;%!</B> will be
     *   inserted to represent space characters in the input string.
     */
    private static String transformName (String in_name)
    {
        // A null name passes through as null instead of throwing.
        if (in_name == null) return null;   // Should never happen but just in case ...

        int strlen = in_name.length ();
        // The extra 20 characters are spare capacity; the buffer still grows when more spaces need
        // the five-character marker.
        StringBuffer sb = new StringBuffer(strlen + 20);

        for (int i=0; i<strlen; i++)
        {
            char ith_char = in_name.charAt (i);
            // Only the space character is replaced; tabs and other whitespace are copied as is. A
            // name that already contains the marker yields the same file name, e.g. "a b" and
            // "a!%&%!b" both give "a!%&%!b".
            if (ith_char == ' ')
                sb.append (REPLACE_SPACE_STRING);
            else
                sb.append (ith_char);
        }
        return new String (sb);
    }

    /**
     * Ensures that the given registry file name denotes a file located
     * inside the given registry directory.
     *
     * @param dir The registry directory
     * @param fileName The registry file name
     */
    private static void checkRegistryName (File dir, String fileName)
    throws IOException
    {
        // Canonical paths resolve ".", ".." and symbolic links, so the comparison is made on where
        // the file really lands.
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as users2/ from passing the prefix test for
        // users/.
        if (!dirPath.endsWith(File.separator)) dirPath = dirPath + File.separator;
        String filePath = new File(dir, fileName).getCanonicalPath();
        // For example, "../groups/x.registry" under users/ canonicalizes to the groups directory
        // and is refused with an IOException.
        if (!filePath.startsWith(dirPath))
        {
            throw new IOException("Invalid registry name: " + fileName);
        }
    }

}

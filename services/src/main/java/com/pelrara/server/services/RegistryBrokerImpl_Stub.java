/*
 * Client-side proxy for the RegistryBroker remote interface. Each method opens a call on the
 * inherited RemoteRef, writes its arguments to the call's output stream, and invokes the call.
 * Methods that return a Registry then read the result back, and every method releases the call
 * with done. The remote side picks the method from its index in the operations table together with
 * the interface hash. So the table order, the order in which arguments are written and the far
 * side's read order must stay in step. Failures are split into three phases, sending arguments,
 * invoking and reading the result, and each phase maps exceptions its own way.
 */
package com.pelrara.server.services;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import javax.naming.NamingException;

public final class RegistryBrokerImpl_Stub
    extends RemoteStub
    implements RegistryBroker, Remote
{
    /**
     * Method descriptors indexed by the opnum that each method passes to newCall, from
     * adminDeleteGroup at 0 to getUserSoftwareRegistry at 7. Reordering or inserting entries
     * shifts every index and sends calls to the wrong remote method.
     */
    private static Operation[] operations = {
	new Operation("void adminDeleteGroup(java.lang.String, java.lang.String)"),
	new Operation("void adminDeleteUser(java.lang.String, java.lang.String)"),
	new Operation("com.pelrara.server.services.Registry getAdminRegistry(java.lang.String, int, java.lang.String)"),
	new Operation("com.pelrara.server.services.Registry getAdminUserRegistry(java.lang.String, java.lang.String)"),
	new Operation("com.pelrara.server.services.Registry getAdminUserSoftwareRegistry(java.lang.String, java.lang.String)"),
	new Operation("com.pelrara.server.services.Registry getTaskRegistry(java.lang.String)"),
	new Operation("com.pelrara.server.services.Registry getUserRegistry(java.lang.String)"),
	new Operation("com.pelrara.server.services.Registry getUserSoftwareRegistry(java.lang.String)")
    };
    
    /**
     * Sent with every newCall alongside the opnum, so the two together identify the operation the
     * remote side runs.
     */
    private static final long interfaceHash = -7047746807856394058L;
    
    /**
     * Leaves the inherited ref unset, so a stub built this way has nothing to call through until a
     * reference is supplied, for example when the stub is restored by deserialization.
     */
    public RegistryBrokerImpl_Stub()
    {
	super();
    }
    
    /**
     * Binds the stub to the given remote reference, which every method below uses for newCall,
     * invoke and done.
     */
    public RegistryBrokerImpl_Stub(RemoteRef ref)
    {
	super(ref);
    }
    
    public void adminDeleteGroup(String cookie, String groupid)
	throws IOException, ClassNotFoundException, SecurityException,
	       RemoteException, NamingException
    {
	// Index 0 selects the adminDeleteGroup descriptor in operations.
	int opnum = 0;
	
	// The inherited field is read once, so the call is created, invoked and released through the
	// same reference.
	RemoteRef ref = this.ref;
	RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
	try {
	    // Arguments are written in declaration order, cookie then groupid, and the receiving side
	    // reads them in this order.
	    ObjectOutput out = call.getOutputStream();
	    out.writeObject(cookie);
	    out.writeObject(groupid);
	} catch(IOException exception) {
	    // An IOException while writing arguments becomes MarshalException, a RemoteException, so
	    // it is reported as a failure to send the arguments rather than a failure of the remote
	    // method.
	    throw new MarshalException("Error marshaling arguments", exception);
	}
	try {
	    // Sends the call and waits for the outcome. Declared exception types, including
	    // RemoteException since it is an IOException, are rethrown unchanged.
	    ref.invoke(call);
	} catch(IOException exception) {
	    throw exception;
	} catch(ClassNotFoundException exception) {
	    throw exception;
	} catch(SecurityException exception) {
	    throw exception;
	} catch(NamingException exception) {
	    throw exception;
	} catch(Exception exception) {
	    // Any other checked or runtime exception, apart from SecurityException, is wrapped in
	    // UnexpectedException.
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	// Releases the call once invoke returns normally; there is no return value to read first.
	ref.done(call);
    }
    
    public void adminDeleteUser(String cookie, String userid)
	throws IOException, ClassNotFoundException, SecurityException,
	       RemoteException, NamingException
    {
	// Index 1 selects adminDeleteUser; arguments go out as cookie then userid, in the same
	// pattern as adminDeleteGroup.
	int opnum = 1;
	
	RemoteRef ref = this.ref;
	RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
	try {
	    ObjectOutput out = call.getOutputStream();
	    out.writeObject(cookie);
	    out.writeObject(userid);
	} catch(IOException exception) {
	    throw new MarshalException("Error marshaling arguments", exception);
	}
	try {
	    ref.invoke(call);
	} catch(IOException exception) {
	    throw exception;
	} catch(ClassNotFoundException exception) {
	    throw exception;
	} catch(SecurityException exception) {
	    throw exception;
	} catch(NamingException exception) {
	    throw exception;
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	ref.done(call);
    }
    
    public Registry getAdminRegistry(String cookie, int type, String regName)
	throws IOException, ClassNotFoundException, SecurityException,
	       RemoteException, NamingException
    {
	// Index 2, the only operation with a primitive argument.
	int opnum = 2;
	Registry object;
	RemoteRef ref = this.ref;
	RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
	try {
	    ObjectOutput out = call.getOutputStream();
	    out.writeObject(cookie);
	    // type is written with writeInt rather than writeObject, between the two strings, so the
	    // remote side must read a string, an int and a string in that order.
	    out.writeInt(type);
	    out.writeObject(regName);
	} catch(IOException exception) {
	    throw new MarshalException("Error marshaling arguments", exception);
	}
	try {
	    ref.invoke(call);
	} catch(IOException exception) {
	    throw exception;
	} catch(ClassNotFoundException exception) {
	    throw exception;
	} catch(SecurityException exception) {
	    throw exception;
	} catch(NamingException exception) {
	    throw exception;
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	try {
	    // The return value is read from the call's input stream only after invoke has succeeded.
	    ObjectInput in = call.getInputStream();
	    // If the remote side returns some other type, the cast throws ClassCastException, which
	    // the generic catch below wraps in UnexpectedException.
	    object = (Registry)in.readObject();
	} catch(IOException exception) {
	    // I/O failures and unknown return classes both become UnmarshalException, which keeps them
	    // apart from errors in sending the arguments.
	    throw new UnmarshalException("Error unmarshaling return", exception);
	} catch(ClassNotFoundException exception) {
	    throw new UnmarshalException("Return value class not found", exception);
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	finally {
	    // Runs whether or not reading the result succeeded, so the call is released on every path
	    // after invoke returns normally.
	    ref.done(call);
	}
	return object;
    }
    
    public Registry getAdminUserRegistry(String cookie, String userid)
	throws IOException, ClassNotFoundException, SecurityException,
	       RemoteException, NamingException
    {
	// Index 3. The argument order, cookie then userid, is the same as
	// getAdminUserSoftwareRegistry at index 4, so only the opnum tells the two apart on the wire.
	int opnum = 3;
	Registry object;
	RemoteRef ref = this.ref;
	RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
	try {
	    ObjectOutput out = call.getOutputStream();
	    out.writeObject(cookie);
	    out.writeObject(userid);
	} catch(IOException exception) {
	    throw new MarshalException("Error marshaling arguments", exception);
	}
	try {
	    ref.invoke(call);
	} catch(IOException exception) {
	    throw exception;
	} catch(ClassNotFoundException exception) {
	    throw exception;
	} catch(SecurityException exception) {
	    throw exception;
	} catch(NamingException exception) {
	    throw exception;
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	try {
	    ObjectInput in = call.getInputStream();
	    // A null written by the remote side reads back as null and passes the cast, so callers may
	    // receive a null Registry.
	    object = (Registry)in.readObject();
	} catch(IOException exception) {
	    throw new UnmarshalException("Error unmarshaling return", exception);
	} catch(ClassNotFoundException exception) {
	    throw new UnmarshalException("Return value class not found", exception);
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	finally {
	    ref.done(call);
	}
	return object;
    }
    
    public Registry getAdminUserSoftwareRegistry(String cookie, String userid)
	throws IOException, ClassNotFoundException, SecurityException,
	       RemoteException, NamingException
    {
	// Index 4; shares the argument layout of getAdminUserRegistry and differs only in the
	// operation index.
	int opnum = 4;
	Registry object;
	RemoteRef ref = this.ref;
	RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
	try {
	    ObjectOutput out = call.getOutputStream();
	    out.writeObject(cookie);
	    out.writeObject(userid);
	} catch(IOException exception) {
	    throw new MarshalException("Error marshaling arguments", exception);
	}
	try {
	    ref.invoke(call);
	} catch(IOException exception) {
	    throw exception;
	} catch(ClassNotFoundException exception) {
	    throw exception;
	} catch(SecurityException exception) {
	    throw exception;
	} catch(NamingException exception) {
	    throw exception;
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	try {
	    ObjectInput in = call.getInputStream();
	    object = (Registry)in.readObject();
	} catch(IOException exception) {
	    throw new UnmarshalException("Error unmarshaling return", exception);
	} catch(ClassNotFoundException exception) {
	    throw new UnmarshalException("Return value class not found", exception);
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	finally {
	    ref.done(call);
	}
	return object;
    }
    
    public Registry getTaskRegistry(String cookie)
	throws IOException, ClassNotFoundException, SecurityException,
	       RemoteException, NamingException
    {
	// Index 5; a single string argument, written before invoke like every other argument.
	int opnum = 5;
	Registry object;
	RemoteRef ref = this.ref;
	RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
	try {
	    ObjectOutput out = call.getOutputStream();
	    out.writeObject(cookie);
	} catch(IOException exception) {
	    throw new MarshalException("Error marshaling arguments", exception);
	}
	try {
	    ref.invoke(call);
	} catch(IOException exception) {
	    throw exception;
	} catch(ClassNotFoundException exception) {
	    throw exception;
	} catch(SecurityException exception) {
	    throw exception;
	} catch(NamingException exception) {
	    throw exception;
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	try {
	    ObjectInput in = call.getInputStream();
	    object = (Registry)in.readObject();
	} catch(IOException exception) {
	    throw new UnmarshalException("Error unmarshaling return", exception);
	} catch(ClassNotFoundException exception) {
	    throw new UnmarshalException("Return value class not found", exception);
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	finally {
	    ref.done(call);
	}
	return object;
    }
    
    public Registry getUserRegistry(String cookie)
	throws IOException, ClassNotFoundException, SecurityException,
	       RemoteException, NamingException
    {
	// Index 6; the single-string layout matches getUserSoftwareRegistry, so again the opnum alone
	// selects the remote method.
	int opnum = 6;
	Registry object;
	RemoteRef ref = this.ref;
	RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
	try {
	    ObjectOutput out = call.getOutputStream();
	    out.writeObject(cookie);
	} catch(IOException exception) {
	    throw new MarshalException("Error marshaling arguments", exception);
	}
	try {
	    ref.invoke(call);
	} catch(IOException exception) {
	    throw exception;
	} catch(ClassNotFoundException exception) {
	    throw exception;
	} catch(SecurityException exception) {
	    throw exception;
	} catch(NamingException exception) {
	    throw exception;
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	try {
	    ObjectInput in = call.getInputStream();
	    object = (Registry)in.readObject();
	} catch(IOException exception) {
	    throw new UnmarshalException("Error unmarshaling return", exception);
	} catch(ClassNotFoundException exception) {
	    throw new UnmarshalException("Return value class not found", exception);
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	finally {
	    ref.done(call);
	}
	return object;
    }
    
    public Registry getUserSoftwareRegistry(String cookie)
	throws IOException, ClassNotFoundException, SecurityException,
	       RemoteException, NamingException
    {
	// Index 7, the last entry in operations; a new operation added after it would take index 8.
	int opnum = 7;
	Registry object;
	RemoteRef ref = this.ref;
	RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
	try {
	    ObjectOutput out = call.getOutputStream();
	    out.writeObject(cookie);
	} catch(IOException exception) {
	    throw new MarshalException("Error marshaling arguments", exception);
	}
	try {
	    ref.invoke(call);
	} catch(IOException exception) {
	    throw exception;
	} catch(ClassNotFoundException exception) {
	    throw exception;
	} catch(SecurityException exception) {
	    throw exception;
	} catch(NamingException exception) {
	    throw exception;
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	try {
	    ObjectInput in = call.getInputStream();
	    object = (Registry)in.readObject();
	} catch(IOException exception) {
	    throw new UnmarshalException("Error unmarshaling return", exception);
	} catch(ClassNotFoundException exception) {
	    throw new UnmarshalException("Return value class not found", exception);
	} catch(Exception exception) {
	    throw new UnexpectedException("Unexpected exception", exception);
	}
	finally {
	    // Released in finally, as in the other Registry-returning methods, so a failed read of the
	    // result still frees the call.
	    ref.done(call);
	}
	return object;
    }
    
}

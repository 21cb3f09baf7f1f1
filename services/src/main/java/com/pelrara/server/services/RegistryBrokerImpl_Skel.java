/*
 * Receives remote calls for RegistryBrokerImpl. dispatch checks the caller's interface hash and
 * reads the arguments for the operation number from the call's input stream. It then invokes the
 * matching broker method and writes any returned Registry to the result stream. Operation numbers
 * index the operations table, which lists the methods in name order, and the switch cases follow
 * that same order. Stream failures become UnmarshalException or MarshalException, while exceptions
 * thrown by the broker methods leave dispatch as they are.
 */
package com.pelrara.server.services;

public final class RegistryBrokerImpl_Skel
implements java.rmi.server.Skeleton
{
    /**
     * Entry i must describe the method handled by case i in dispatch, with its exact signature,
     * because a call names its operation only by position.
     */
    private static final java.rmi.server.Operation[] operations = {
        new java.rmi.server.Operation("void adminDeleteGroup(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("void adminDeleteUser(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("com.pelrara.server.services.Registry getAdminRegistry(java.lang.String, int, java.lang.String)"),
        new java.rmi.server.Operation("com.pelrara.server.services.Registry getAdminUserRegistry(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("com.pelrara.server.services.Registry getAdminUserSoftwareRegistry(java.lang.String, java.lang.String)"),
        new java.rmi.server.Operation("com.pelrara.server.services.Registry getTaskRegistry(java.lang.String)"),
        new java.rmi.server.Operation("com.pelrara.server.services.Registry getUserRegistry(java.lang.String)"),
        new java.rmi.server.Operation("com.pelrara.server.services.Registry getUserSoftwareRegistry(java.lang.String)")
    };

    /**
     * Compared against the hash carried by every call; a caller whose hash differs is refused
     * before any argument is read.
     */
    private static final long interfaceHash = -7047746807856394058L;

    /**
     * Returns the shared static array itself, so callers must not modify it.
     */
    public java.rmi.server.Operation[] getOperations() {
        return operations;
    }

    /**
     * obj must be a RegistryBrokerImpl, otherwise the cast below throws ClassCastException.
     */
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
    throws java.rmi.RemoteException, java.lang.Exception {
        // Checked before the cast and before opnum is consulted, so a mismatched caller never
        // reaches a broker method.
        if (hash != interfaceHash) {
            throw new java.rmi.server.SkeletonMismatchException("Hash mismatch");
        }

        com.pelrara.server.services.RegistryBrokerImpl server = (com.pelrara.server.services.RegistryBrokerImpl) obj;
        switch (opnum) {
            case 0: // adminDeleteGroup(java.lang.String, java.lang.String)
                {
                    java.lang.String $param_String_1;
                    java.lang.String $param_String_2;
                    // Arguments are read in declaration order, matching the order in which the
                    // caller wrote them.
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $param_String_1 = (java.lang.String) in.readObject();
                        $param_String_2 = (java.lang.String) in.readObject();
                    } catch (java.io.IOException e) {
                        // Only IOException is wrapped; a ClassNotFoundException from readObject
                        // leaves dispatch unwrapped.
                        throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        // Runs on success and on read failure, so the input stream is always
                        // released before the broker method runs.
                        call.releaseInputStream();
                    }
                    // An exception thrown here leaves dispatch before the result stream is opened,
                    // so no normal return is sent.
                    server.adminDeleteGroup($param_String_1, $param_String_2);
                    try {
                        // Passing true marks a normal return; void methods write no value after
                        // it.
                        call.getResultStream(true);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("Error marshaling return", e);
                    }
                    break;
                }

            case 1: // adminDeleteUser(java.lang.String, java.lang.String)
                {
                    java.lang.String $param_String_1;
                    java.lang.String $param_String_2;
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $param_String_1 = (java.lang.String) in.readObject();
                        $param_String_2 = (java.lang.String) in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }
                    server.adminDeleteUser($param_String_1, $param_String_2);
                    try {
                        call.getResultStream(true);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("Error marshaling return", e);
                    }
                    break;
                }

            case 2: // getAdminRegistry(java.lang.String, int, java.lang.String)
                {
                    java.lang.String $param_String_1;
                    int $param_int_2;
                    java.lang.String $param_String_3;
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $param_String_1 = (java.lang.String) in.readObject();
                        // The int is read with readInt as a primitive, between the two object
                        // reads, mirroring the order used by the caller.
                        $param_int_2 = in.readInt();
                        $param_String_3 = (java.lang.String) in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }
                    // A SecurityException from the admin check in getAdminRegistry escapes here
                    // before any result is written.
                    com.pelrara.server.services.Registry $result = server.getAdminRegistry($param_String_1, $param_int_2, $param_String_3);
                    try {
                        java.io.ObjectOutput out = call.getResultStream(true);
                        // Writes the Registry object as the return value; a write failure becomes
                        // a MarshalException.
                        out.writeObject($result);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("Error marshaling return", e);
                    }
                    break;
                }

            case 3: // getAdminUserRegistry(java.lang.String, java.lang.String)
                {
                    java.lang.String $param_String_1;
                    java.lang.String $param_String_2;
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $param_String_1 = (java.lang.String) in.readObject();
                        $param_String_2 = (java.lang.String) in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }
                    // The two-argument public overload is called, so the admin cookie is checked
                    // before the registry is opened.
                    com.pelrara.server.services.Registry $result = server.getAdminUserRegistry($param_String_1, $param_String_2);
                    try {
                        java.io.ObjectOutput out = call.getResultStream(true);
                        out.writeObject($result);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("Error marshaling return", e);
                    }
                    break;
                }

            case 4: // getAdminUserSoftwareRegistry(java.lang.String, java.lang.String)
                {
                    java.lang.String $param_String_1;
                    java.lang.String $param_String_2;
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $param_String_1 = (java.lang.String) in.readObject();
                        $param_String_2 = (java.lang.String) in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }
                    // Only this method opens the software registry; the plain user registry it
                    // reads is disposed before this returns.
                    com.pelrara.server.services.Registry $result = server.getAdminUserSoftwareRegistry($param_String_1, $param_String_2);
                    try {
                        java.io.ObjectOutput out = call.getResultStream(true);
                        out.writeObject($result);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("Error marshaling return", e);
                    }
                    break;
                }

            case 5: // getTaskRegistry(java.lang.String)
                {
                    java.lang.String $param_String_1;
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $param_String_1 = (java.lang.String) in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }
                    // Returns the shared task registry attached to the caller's session.
                    com.pelrara.server.services.Registry $result = server.getTaskRegistry($param_String_1);
                    try {
                        java.io.ObjectOutput out = call.getResultStream(true);
                        out.writeObject($result);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("Error marshaling return", e);
                    }
                    break;
                }

            case 6: // getUserRegistry(java.lang.String)
                {
                    java.lang.String $param_String_1;
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $param_String_1 = (java.lang.String) in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }
                    // Cookie resolution happens inside the broker; the skeleton passes the string
                    // through as is.
                    com.pelrara.server.services.Registry $result = server.getUserRegistry($param_String_1);
                    try {
                        java.io.ObjectOutput out = call.getResultStream(true);
                        out.writeObject($result);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("Error marshaling return", e);
                    }
                    break;
                }

            case 7: // getUserSoftwareRegistry(java.lang.String)
                {
                    java.lang.String $param_String_1;
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $param_String_1 = (java.lang.String) in.readObject();
                    } catch (java.io.IOException e) {
                        throw new java.rmi.UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }
                    // Same flow as case 6, with the software registry as the result.
                    com.pelrara.server.services.Registry $result = server.getUserSoftwareRegistry($param_String_1);
                    try {
                        java.io.ObjectOutput out = call.getResultStream(true);
                        out.writeObject($result);
                    } catch (java.io.IOException e) {
                        throw new java.rmi.MarshalException("Error marshaling return", e);
                    }
                    break;
                }

            default:
                // Covers any opnum outside 0 to 7, i.e. one with no entry in the operations table.
                throw new java.rmi.RemoteException("Method number out of range");
        }
    }
}

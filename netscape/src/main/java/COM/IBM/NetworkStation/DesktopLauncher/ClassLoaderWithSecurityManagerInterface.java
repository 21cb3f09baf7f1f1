package COM.IBM.NetworkStation.DesktopLauncher;

/**
 * A class loader whose code is checked by a security manager of its own.
 */
public interface ClassLoaderWithSecurityManagerInterface {
    SecurityManager getSecurityManager();
}

package netscape.applet;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats the messages of the applet support, kept in the
 * AppletMessages resource under keys of the form baseKey.key.
 */
class AppletMessageHandler {
    private static ResourceBundle messages =
	ResourceBundle.getBundle("netscape.applet.AppletMessages");
    private String baseKey;

    AppletMessageHandler(String baseKey) {
	this.baseKey = baseKey;
    }

    String getMessage(String key, Object arg) {
	return format(key, new Object[] {arg});
    }

    String getMessage(String key, Object arg1, Object arg2) {
	return format(key, new Object[] {arg1, arg2});
    }

    private String format(String key, Object[] args) {
	return MessageFormat.format(messages.getString(baseKey + "." + key), args);
    }
}

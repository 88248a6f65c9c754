/*
 * Chooses the log directory by OS: under the user's home on macOS and Linux, under APPDATA on
 * Windows, otherwise ./logs.
 */
package be.garlevel.fireplug;

import dorkbox.os.OS;

public class LogPathResolver {

	public static String getPath() {

		if (OS.INSTANCE.isMacOsX() || OS.INSTANCE.isLinux()) {
			return System.getProperty("user.home") + "/fireplug-desktop/logs";
		}
		if (OS.INSTANCE.isWindows()) {
			return System.getenv("APPDATA") + "/fireplug-desktop/logs";
		}
		return "./logs";
	}
}

package org.velvoNo.helper;

/**
 * The web server's stored settings.
 */
public interface IPreferenceHelper {

	/**
	 * The app version that last ran, or the default version before the first run.
	 */
	String getPreviousVersion();

	void setPreviousVersion(String version);

	/**
	 * Each path getter returns the stored path, or else an absolute default path.
	 */
	String getLogPath();

	String getWwwPath();

	String getErrorPath();
}

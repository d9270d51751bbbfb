package org.velvoNo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.valmetor.pasenger.velvono.R;

import org.velvoNo.server.ServerParameters;

import java.io.File;

/**
 * Reads the settings from the default shared preferences under the pref_*_key names, falling back
 * to the default_* resources. Folder defaults are names resolved under the app's external files
 * folder (or its internal one when there is no external storage).
 */
public class PreferenceHelper implements IPreferenceHelper {

	private final Context mContext;
	private final SharedPreferences mPrefs;

	@Inject
	public PreferenceHelper(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public String getPreviousVersion() {
		return mPrefs.getString(mContext.getString(R.string.pref_version_key),
				mContext.getString(R.string.default_version));
	}

	@Override
	public void setPreviousVersion(String version) {
		// commit() writes synchronously, so the value is stored when this returns, and it blocks
		// the calling thread meanwhile.
		mPrefs.edit().putString(mContext.getString(R.string.pref_version_key), version).commit();
	}

	@Override
	public String getLogPath() {
		return getPath(R.string.pref_log_path_key, R.string.default_log_path);
	}

	@Override
	public String getWwwPath() {
		return getPath(R.string.pref_www_path_key, R.string.default_www_path);
	}

	@Override
	public String getErrorPath() {
		return getPath(R.string.pref_error_path_key, R.string.default_error_path);
	}

	public ServerParameters getServerParameters() {
		return new ServerParameters(
				getInt(R.string.pref_port_key, R.integer.default_port),
				getWwwPath(), getErrorPath(), getLogPath(),
				getInt(R.string.pref_max_clients_key, R.integer.default_max_clients),
				getInt(R.string.pref_expiration_cache_key, R.integer.default_expiration_cache),
				mPrefs.getBoolean(mContext.getString(R.string.pref_directory_indexing_key),
						mContext.getResources().getBoolean(R.bool.default_directory_indexing)));
	}

	private String getPath(int keyRes, int defaultRes) {
		// A stored path is returned as it is, with no check that it exists.
		String path = mPrefs.getString(mContext.getString(keyRes), null);
		if (path != null) {
			return path;
		}
		// getExternalFilesDir() returns null when shared storage is unavailable.
		File base = mContext.getExternalFilesDir(null);
		if (base == null) {
			base = mContext.getFilesDir();
		}
		// Only the path is built; the folder is not created here.
		return new File(base, mContext.getString(defaultRes)).getAbsolutePath();
	}

	/**
	 * Numbers are kept as text, as an edit-text preference stores them; unreadable text gives the
	 * default.
	 */
	private int getInt(int keyRes, int defaultRes) {
		int def = mContext.getResources().getInteger(defaultRes);
		try {
			// Trimming accepts " 8080 ". A missing key parses the default's own text, and text
			// such as "80a" falls back to the default.
			return Integer.parseInt(mPrefs.getString(mContext.getString(keyRes), String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

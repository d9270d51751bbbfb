/*
 * Stores the account list and the last-used account as JSON text in one private SharedPreferences
 * file. toJson writes each User as an object with "id" and "pwd" fields, and fromJson reads it
 * back, skipping objects without an id. saveUserList replaces the whole stored list, so callers
 * read it with getUserList, change it and save all of it back. Writes use commit, so they are done
 * before the call returns.
 */
package com.dranorio.special.pad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranorio.special.pad.data.bean.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts typed into the login dialog, kept as JSON in the private "user_info" preferences.
 */
public class Utils {

	private static final String PREFERENCE_NAME = "user_info";
	private static final String KEY_USER_LIST = "user_list";
	private static final String KEY_LAST_USER = "last_user";

	/**
	 * The saved accounts in saving order; an empty list when none are saved.
	 */
	public static ArrayList<User> getUserList(Context context) {
		ArrayList<User> users = new ArrayList<User>();
		String json = getPreferences(context).getString(KEY_USER_LIST, null);
		if (json == null) {
			return users;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an entry that is not an object, and fromJson gives
				// null for that and for an object lacking "id", so such entries are dropped
				// instead of failing the list.
				User user = fromJson(array.optJSONObject(i));
				if (user != null) {
					users.add(user);
				}
			}
		} catch (JSONException e) {
			// Stored text that does not parse as an array gives an empty list, and the stored
			// value stays as it is.
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * A null list stores "[]", which reads back as an empty list.
	 */
	public static void saveUserList(Context context, ArrayList<User> users) {
		JSONArray array = new JSONArray();
		if (users != null) {
			for (User user : users) {
				array.put(toJson(user));
			}
		}
		getPreferences(context).edit().putString(KEY_USER_LIST, array.toString()).commit();
	}

	/**
	 * The account last used to log in, or null.
	 */
	public static User getLastUser(Context context) {
		String json = getPreferences(context).getString(KEY_LAST_USER, null);
		if (json == null) {
			return null;
		}
		try {
			return fromJson(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveLastUser(Context context, User user) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Removing the key makes getLastUser return null.
		if (user == null) {
			editor.remove(KEY_LAST_USER);
		} else {
			editor.putString(KEY_LAST_USER, toJson(user).toString());
		}
		editor.commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private static JSONObject toJson(User user) {
		JSONObject object = new JSONObject();
		try {
			object.put("id", user.getId());
			object.put("pwd", user.getPwd());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private static User fromJson(JSONObject object) {
		if (object == null || !object.has("id")) {
			return null;
		}
		// optString gives "" when "pwd" is missing.
		return new User(object.optString("id"), object.optString("pwd"));
	}
}

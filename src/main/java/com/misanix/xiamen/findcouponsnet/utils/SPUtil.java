/*
 * Saves and reads single values in a named private SharedPreferences file, with one save overload
 * per type and a matching getter. Each method looks the file up by name and stores it in the
 * static sp field before use. Nothing carries over between calls except the reference to the file
 * fetched last. Writes go through apply, which updates the in-memory values at once and writes to
 * disk in the background.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * @ClassName: SPUtil
 * @Description: shared preferences工具类
 */
@SuppressLint("NewApi")
public class SPUtil {
	/**
	 * Each method reassigns this before reading it, so it holds whichever file was used last.
	 */
	private static SharedPreferences sp = null;

	public static void save(Context context, String spName, String key, Set<String> values) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The set is stored under the key; a later putStringSet on the same key replaces it as a
		// whole.
		editor.putStringSet(key, values);
		editor.apply();
	}

	public static Set<String> getSet(Context context, String spName, String key) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// A missing key gives null. The returned set belongs to SharedPreferences and is not meant
		// to be modified.
		return sp.getStringSet(key, null);
	}

	/**
	 * 保存String
	 * 
	 * @param context
	 * @param spName
	 *            sharedPreferences.xml文件的名字
	 * @param key
	 * @param value
	 */
	public static void save(Context context, String spName, String key,
			String value) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
        editor.apply();
	}

	public static String getString(Context context, String spName, String key) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// A missing key gives null.
		return sp.getString(key, null);
	}

	/**
	 * 保存int
	 * 
	 * @param context
	 * @param spName
	 *            sharedPreferences.xml文件的名字
	 * @param key
	 * @param value
	 */
	public static void save(Context context, String spName, String key,
			int value) {
		// Only this overload returns quietly when the context, the file name or the key is null.
		if (context == null || spName == null || key == null)
			return;
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
        editor.apply();
	}

	public static int getInt(Context context, String spName, String key) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// A missing key gives 0, the same as a stored 0, so the two cases can't be told apart.
		return sp.getInt(key, 0);
	}

	/**
	 * 保存long
	 * 
	 * @param context
	 * @param sptName
	 * @param key
	 * @param value
	 */
	public static void save(Context context, String sptName, String key,
			long value) {
		sp = context.getSharedPreferences(sptName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
        editor.apply();
	}

	public static long getLong(Context context, String sptName, String key) {
		sp = context.getSharedPreferences(sptName, Context.MODE_PRIVATE);
		// A missing key gives 0L.
		return sp.getLong(key, 0);
	}

	/**
	 * 保存bool
	 * 
	 * @param context
	 * @param spName
	 * @param key
	 * @param value
	 */
	public static void save(Context context, String spName, String key,
			boolean value) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
        editor.apply();
	}

	public static boolean getBoolean(Context context, String spName, String key) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// A missing key gives false; the overload below lets the caller choose the default.
		return sp.getBoolean(key, false);
	}
	public static boolean getBoolean(Context context, String spName, String key, boolean defaultResult) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultResult);
	}

	/**
	 * 保存float
	 * 
	 * @param context
	 * @param spName
	 * @param key
	 * @param value
	 */
	public static void save(Context context, String spName, String key,
			float value) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(key, value);
        editor.apply();
	}

	public static float getFloat(Context context, String spName, String key) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// A missing key gives 0f.
		return sp.getFloat(key, 0);
	}

	/**
	 * 清空配置文件
	 * 
	 * @param spName
	 */
	public static void clear(Context context, String spName) {
		sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in the named file once applied; other files are untouched.
		editor.clear();
        editor.apply();
	}
}

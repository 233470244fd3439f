/*
 * Keeps process-wide static lists that screens and tasks read and replace, plus helpers for
 * language and connectivity. changeLanguage saves the choice, sets the default and app locale, and
 * registers lifecycle callbacks that apply the same locale to activities created later. The locale
 * field links the two, so the callbacks have a locale only after changeLanguage has run.
 */
package com.welbeno.manga.bookstore.infastructure;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welbeno.manga.bookstore.model.Chapter;
import com.welbeno.manga.bookstore.model.Page;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared by the screens and tasks, and the language and network helpers.
 */
public class GlobalVar {
	/**
	 * These fields may be replaced with new lists outright, so read the field each time rather
	 * than keeping an earlier list.
	 */
	public static ArrayList<Chapter> chapterList = new ArrayList<Chapter>();
	public static ArrayList<Page> pageList = new ArrayList<Page>();
	public static ArrayList<Chapter> pendingChapters = new ArrayList<Chapter>();
	/** Written by the download thread and read by the chapter rows. */
	public static Map<Chapter, Integer> statusDownload = new ConcurrentHashMap<Chapter, Integer>();

	/**
	 * Read by applyLocale; null until changeLanguage first runs.
	 */
	static Locale locale;
	/**
	 * The Application the callbacks were registered on; a second changeLanguage on the same app
	 * finds it equal and registers no duplicate.
	 */
	static Application localeApplication;

	/**
	 * Stores "language" and applies that locale to the app's resources and, from then on, to each
	 * activity's own resources before it builds its screen, so the screens opened afterwards show
	 * that language.
	 */
	public static void changeLanguage(Context context, String language) {
		// commit writes synchronously, so the saved language can be read as soon as this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("language", language).commit();
		locale = new Locale(language);
		Locale.setDefault(locale);
		applyLocale(context.getApplicationContext().getResources());
		Application application = (Application) context.getApplicationContext();
		if (localeApplication != application) {
			localeApplication = application;
			application.registerActivityLifecycleCallbacks(new LocaleCallbacks());
		}
	}

	static void applyLocale(Resources resources) {
		// A copy of the configuration is changed, so the live one is altered only through
		// updateConfiguration.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	static class LocaleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
			// Runs before the activity's onCreate, so layouts inflated there already resolve
			// strings in the chosen locale.
			applyLocale(activity.getResources());
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isVietNamese(SharedPreferences preferences) {
		// A missing preference counts as "en", so only a stored "vi" returns true.
		return preferences.getString("language", "en").equals("vi");
	}
}

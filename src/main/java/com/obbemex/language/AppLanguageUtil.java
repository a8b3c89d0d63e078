/*
 * Reads the saved language setting and switches the default locale and the resource configuration
 * to a given code.
 */
package com.obbemex.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class AppLanguageUtil {

	/**
	 * The default "0" is the number AppLanguages gives English.
	 */
	public static String getCurrentLanguage(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("sp_key_language", "0");
	}

	/**
	 * Four region codes map to special locales, for example "pt_BR" becomes Locale("br"); any
	 * other string, such as "de", is used as the language directly. A null strLocale throws
	 * NullPointerException; otherwise the method returns true.
	 */
	public static boolean setAppLocale(Context mContext, String strLocale) {
		Locale locale = null;
		if (strLocale.equalsIgnoreCase("zh_CN")) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if (strLocale.equalsIgnoreCase("zh_TW")) {
			locale = Locale.TRADITIONAL_CHINESE;
		} else if (strLocale.equalsIgnoreCase("pt_BR")) {
			locale = new Locale("br");
		} else if (strLocale.equalsIgnoreCase("pt_PT")) {
			locale = new Locale("pt");
		} else {
			locale = new Locale(strLocale);
		}
		
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		
		mContext.getResources().updateConfiguration(config, mContext
				.getResources().getDisplayMetrics());
		return true;
	}
}

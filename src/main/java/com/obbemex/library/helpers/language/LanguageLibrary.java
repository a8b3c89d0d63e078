/*
 * Maps parallel string-array resources (display texts, stored values, locale codes) to Lang
 * entries keyed by value, and applies a chosen entry's locale to the process default and the
 * application resources. A stored value is read from default SharedPreferences under
 * PREFS_LANGUAGE. setSelectedLanguage turns that value into a code, splits codes with an
 * underscore into language and country, and calls one of the two setLanguage overloads.
 * setDefaultLanguage goes the other way: it matches the device locale against the codes and saves
 * the matching value. The static helpers each rebuild the table from arrays found by name before
 * doing one of these steps.
 */
package com.obbemex.library.helpers.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.obbemex.library.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageLibrary {

    /**
     * Resource names (not ids) of the three string arrays the static helpers look up: codes,
     * stored values and display texts.
     */
    public static final String LANGUAGES_CODES = "languages_codes";
    public static final String LANGUAGES_VALUES = "languages_values";
    public static final String LANGUAGES = "languages";


    /**
     * Parallel arrays: index i of each describes the same language; only the constructor reads
     * them.
     */
    private String[] languageTexts;
    private String[] languageValues;
    private String[] languageCodes;

    /**
     * Preference key under which the selected value is stored; this is an entry of the values
     * array, not a locale code.
     */
    private static String PREFS_LANGUAGE = "prefs_language";


    /**
     * Reads the three arrays and indexes them by value. The loop walks the values array and reads
     * texts and codes at the same index, so those two arrays need at least as many entries as the
     * values array.
     */
    public LanguageLibrary(Context mContext,
            int languageTextResource, int languageEntriesResource,
            int languageCodeResource) {

        languageTexts = mContext.getResources().getStringArray(
                languageTextResource);
        languageValues = mContext.getResources().getStringArray(
                languageEntriesResource);
        languageCodes = mContext.getResources().getStringArray(
                languageCodeResource);

        if (languageTexts.length != languageValues.length
                && languageTexts.length != languageCodes.length)
            throw new IllegalArgumentException(
                    "Values Must Be The Same for all of the resources");

        for (int i = 0; i < languageValues.length; i++) {

            // A repeated value replaces the earlier entry, so the last one wins.
            langMaps.put(languageValues[i], new Lang(languageValues[i],
                    languageTexts[i], languageCodes[i]));

        }

    }

    /**
     * Display text for a stored value, or an empty string when the value is not in the values
     * array.
     */
    public String getLanguage(String value) {
        return (langMaps.containsKey(value)) ? langMaps.get(value).mText :"";
    }

    public String getCode(String value) {
    	return (langMaps.containsKey(value))?langMaps.get(value).mCodes:"";
    }

    /**
     * Applies the locale for a known value; an unknown value throws IllegalArgumentException. The
     * value "0" is accepted but changes nothing, leaving the current locale as it is. Example:
     * value "2" mapped to code "pt_br" calls setLanguage(context, "pt", "br"), while a code "fr"
     * calls the one-argument overload.
     */
    public void setSelectedLanguage(Context mContext, String value)
            {
        if (langMaps.containsKey(value)) {

        	String code = getCode(value);
        	
        	if(!value.equals("0"))
        		if(hasSubLanguage(code))
        		{
    	    		// For example, "pt_br" splits into ["pt", "br"].
    	    		String[] codes = getSubLanguage(code);
    	    		setLanguage(mContext, codes[0], codes[1]);
        		}
        		else setLanguage(mContext, code);
        }
        else {
            throw new IllegalArgumentException(
                    "Value must be defined in array");
        }
    }

    /**
     * A code with an underscore is treated as language_country.
     */
    public static boolean hasSubLanguage(String code)
    {
    	return code.contains("_");
    }
    
    public static String[] getSubLanguage(String code)
    {
    	return code.split("_");
    }

    /**
     * Picks the entry whose code fits the current default locale and stores its value under
     * extra_key with a synchronous commit; if nothing matches, nothing is written. Because
     * setLanguage changes Locale.getDefault(), the result reflects any locale already applied in
     * this process.
     */
    public void setDefaultLanguage(Context mContext, String extra_key) {

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        //  for values_XX and values_XX_XX
        String ISOCode = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry();

        String localeCode = ISOCode;

        // For example, language "en" with country "US" gives "en_us". With no country, localeCode
        // stays "en".
        if(country.trim().length() > 0)
            localeCode += "_" + country.toLowerCase();

        boolean isFound = false;
        // Matching is a substring test over a HashMap, so entries are tried in hash order rather
        // than array order, and the first hit wins. Example: device en_US gives "en_us", which a
        // code "en_us" contains. If only "en" exists, this pass finds nothing and the next pass
        // matches on "en".
        for (Lang lang : langMaps.values()) {
            if(lang.mCodes.toLowerCase().contains(localeCode))
            {
                sp.edit().putString(extra_key, String.valueOf(lang.mId))
                        .commit();
                isFound = true;
                break;
            }
        }

        // fall back to a match on the language alone
        if(!isFound)
        {
            for (Lang lang : langMaps.values()) {
                if(lang.mCodes.toLowerCase().contains(ISOCode))
                {
                    sp.edit().putString(extra_key, String.valueOf(lang.mId))
                            .commit();
                    break;
                }
            }

        }

    }

    /**
     * One row of the parallel arrays: mId is the stored value, mText the display text, mCodes the
     * locale code.
     */
    public class Lang {

        String mId;
        String mText;
        String mCodes;


        public Lang(String mId, String mText, String mCodes) {

            this.mId = mId;
            this.mText = mText;
            this.mCodes = mCodes;

        }

    }

    /**
     * Keyed by value. Declared below the constructor but still initialized before the constructor
     * body runs, since Java runs field initializers first.
     */
    private Map<String, Lang> langMaps = new HashMap<String, Lang>();

    
    public static final int LANG_POS = 0;
    public static final int LANG_REG_POS = 1;
    
    
    /**
     * Applies the stored selection, or def when none is stored. Throws IllegalArgumentException
     * when the chosen value is not in the values array.
     */
    public static void setLanguageHelper(Context mContext, String def) throws Exception
    {
    	int languagesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES);
    	int languagesValuesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES_VALUES);
    	int languagesCodesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES_CODES);
    	
    	LanguageLibrary mLibrary = new LanguageLibrary(mContext, languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);
    	
    		SharedPreferences sp = PreferenceManager
    				            .getDefaultSharedPreferences(mContext);

    		String selection = sp.getString(PREFS_LANGUAGE, def);
    				  
    		mLibrary.setSelectedLanguage(mContext, selection);
    }

    /**
     * Stores the value matching the device locale under PREFS_LANGUAGE without applying it;
     * applying it takes a later setLanguageHelper call.
     */
    public static void setLanguageDefaultHelper(Context mContext) throws Exception
    {
    	int languagesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES);
    	int languagesValuesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES_VALUES);
    	int languagesCodesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES_CODES);
    	
    	LanguageLibrary mLibrary = new LanguageLibrary(mContext, languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);
    	
    		mLibrary.setDefaultLanguage(mContext, PREFS_LANGUAGE);
    }
    
    
    /**
     * Returns the display text of the stored selection (or of def), or an empty string if that
     * value is unknown.
     */
    public static String getSelectedLanguageHelper(Context mContext, String def) throws Exception
    {
    	int languagesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES);
    	int languagesValuesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES_VALUES);
    	int languagesCodesArrayRes = Utils.ResourcesHelper.getArrayResourceByName(mContext, LANGUAGES_CODES);
    	
    	LanguageLibrary mLibrary = new LanguageLibrary(mContext, languagesArrayRes, languagesValuesArrayRes, languagesCodesArrayRes);


    	
	     SharedPreferences sp = PreferenceManager
             .getDefaultSharedPreferences(mContext);

	      String selection = sp.getString(PREFS_LANGUAGE, def);
		  
	      return mLibrary.getLanguage(selection);
    }
    
	
	/**
	 * Sets the process-wide default Locale and pushes a fresh Configuration with this locale into
	 * the application context's resources. The work is skipped when the default already equals the
	 * requested locale.
	 */
	public static void setLanguage(Context context, String languageToLoad) {
		
		Locale locale = new Locale(languageToLoad);
        Locale systemLocale = Locale.getDefault();
 
        if (systemLocale == null || !systemLocale.equals(locale)) {
        	
            Locale.setDefault(locale);
            
            Configuration config = new Configuration();
            config.locale = locale;
            
            context
				    .getApplicationContext()
				    .getResources()
				    .updateConfiguration(
				    		config, 
				    		context
                                    .getApplicationContext()
                                    .getResources()
                                    .getDisplayMetrics()
                    );
        }

	}
	
	/**
	 * Same as the one-argument overload, but builds the Locale from language and country, e.g.
	 * ("pt", "br") for a code "pt_br".
	 */
	public static void setLanguage(Context mContext, String localeStr, String country) {
        Locale locale = new Locale(localeStr, country);
        Locale systemLocale = Locale.getDefault();

        if (systemLocale == null || !systemLocale.equals(locale)) {

            Locale.setDefault(locale);

            Configuration config = new Configuration();
            config.locale = locale;

            mContext
            .getApplicationContext()
            .getResources()
            .updateConfiguration(
                            config, 
                            mContext
                            .getApplicationContext()
                            .getResources()
                            .getDisplayMetrics()
            );
        }

	}
}

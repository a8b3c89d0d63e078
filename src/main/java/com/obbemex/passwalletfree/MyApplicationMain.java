/*
 * Application class that, at process start, applies the saved or device language, asks
 * PasswordwalletFolder to create its folder, opens one DatabaseHelper held in a static field,
 * initializes StoreManager and AutoLogout, and registers a sync account. The static database
 * accessors read that field, so they work only after onCreate has assigned it. setAppLanguage runs
 * again on every configuration change and writes the chosen language number back to preferences.
 */
package com.obbemex.passwalletfree;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.obbemex.database.DatabaseHelper;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.language.AppLanguageUtil;
import com.obbemex.language.AppLanguages;
import com.obbemex.language.LanguageObject;
import com.obbemex.passwalletfree.pininput.AutoLogout;
import com.obbemex.passwalletfree.pininput.MyApplication;
import com.obbemex.settings.Constants;
import com.obbemex.ui.utils.PasswordwalletFolder;

import java.util.Locale;

public class MyApplicationMain extends MyApplication {

    private AppLanguages appLanguages;
    /**
     * Static so the database accessors below can reach it without an instance; it is null until
     * onCreate runs.
     */
    private static DatabaseHelper DBHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        appLanguages = new AppLanguages();
        setAppLanguage();

        createPwFolders();

        DBHelper = new DatabaseHelper(this);

        StoreManager.init(StoreManager.VERSION.LITE, StoreManager.STORE.PLAY);

        AutoLogout.setIsPro(Constants.isPro());

        addAccountExplicitly();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setAppLanguage();
    }

    /**
     * Before the master key exists ("key_login_screen" false), the language follows the device
     * locale; after that, it follows the saved number. Either way the resolved number is saved,
     * and when no language object is found the number "0" is saved and English is applied.
     */
    public void setAppLanguage() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean isMasterkeyCreated = sp.getBoolean("key_login_screen", false);

        LanguageObject obj;

        if (isMasterkeyCreated) {

            String mLang = sp.getString("sp_key_language", "0");
            obj = appLanguages.getLanguageObjectByNum(mLang);

        } else {

            String _code = Locale.getDefault().toString();
            obj = appLanguages.getLanguageObjectByCode(_code);

        }

        if (obj != null) {
            AppLanguageUtil.setAppLocale(getApplicationContext(), obj.getLanguage());
            String sNumLang = String.valueOf(obj.getNumber());
            sp.edit().putString("sp_key_language", sNumLang).commit();

        } else {
            sp.edit().putString("sp_key_language", "0").commit();
            AppLanguageUtil.setAppLocale(getApplicationContext(), "en");
        }
    }

    private void createPwFolders() {
        PasswordwalletFolder.createFolder();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return DBHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return DBHelper.getReadableDatabase();
    }

    /**
     * Closes the shared helper; the return value is always null.
     */
    public static SQLiteDatabase close() {
        DBHelper.close();
        return null;
    }

    private void addAccountExplicitly() {
        Account appAccount = new Account("passwordwallet", "com.obbemex.cloud.account.free");
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        // addAccountExplicitly returns false when the account already exists, so the sync settings
        // are applied only when the account is first added.
        if (accountManager.addAccountExplicitly(appAccount, null, null)) {
            ContentResolver.setIsSyncable(appAccount, "com.obbemex.cloud.sync.android.free", 1);
            ContentResolver.setMasterSyncAutomatically(true);
            ContentResolver.setSyncAutomatically(appAccount, "com.obbemex.cloud.sync.android.free", true);
        }
    }
}

/*
 * Holds the app's shared constants: package and activity names, storage subfolders, the favicon
 * service prefix, date patterns, record type labels, key strings, and a few default setting values
 * kept as strings. Every member is static, so other classes read them directly with no instance.
 * Only VER and the two Facebook id fields are not final. isPro reads VER on each call, so any
 * assignment to VER at run time changes its answer from then on.
 */
package com.obbemex.settings;

public final class Constants {
	public static final String sp_pkg = "com.obbemex.passwalletfree";
	public static final String sp_pkg_pro = "com.obbemex.passwordlockerpro";
	public static final String sp_cls = "com.obbemex.passwalletfree.LoginActivity";
	public static final String sp_cls_pro = "com.obbemex.passwordwallet10.LoginActivity";	
	public static final String ACTION_BASE_LIST_FRAGMENT = "ACTION_BASE_LIST_FRAGMENT";
	public static final String GOOGLE_PLAY_MORE_APPS = "market://search?q=pub:\"Example%20Publisher\"";
	/**
	 * Default settings here are decimal strings rather than numbers, so a reader must parse them
	 * before doing any arithmetic.
	 */
	public static final String numAttempt = "10";
	public static final String purgeDays = "7";

	public static final String remFreq = "14";
	/**
	 * This value is larger than Integer.MAX_VALUE (2147483647), so Integer.parseInt throws
	 * NumberFormatException on it; it has to be parsed as a long.
	 */
	public static final String remLookAhead = "7776000000";
	public static final String isSelfErase = "0";
	public static final int RECORD_CYCLE_LIMIT = 1;
	public static final int STANDOUT_TAP_TIME_LIMIT = 1;
	
	/**
	 * These folder paths start with a slash and carry no storage root; DownloadFaviconAsyncTask
	 * prefixes them with Environment.getExternalStorageDirectory() before use.
	 */
	public static final String pwDirectory = "/PasswordWallet";
	public static final String pwImportsDirectory = "/PasswordWallet/imports";
	public static final String pwExportsDirectory = "/PasswordWallet/exports";
	public static final String backupDirectory = "/PasswordWallet/backup";
	public static final String faviconsDirectory = "/PasswordWallet/favicons";
	/**
	 * By Android's media scanner convention, a .nomedia entry in the favicons folder keeps the
	 * saved icons out of gallery apps.
	 */
	public static final String noMediaDirectory = "/PasswordWallet/favicons/.nomedia";
	/**
	 * faviconsPath is faviconsDirectory plus a trailing slash, so a file name can be appended
	 * directly. DownloadFaviconAsyncTask repeats this path and the service prefix below as local
	 * literals, so editing them here alone does not change that task's existence check or request
	 * URL.
	 */
	public static final String faviconsPath = "/PasswordWallet/favicons/";
	public static final String downloadFaviconUrl = "http://www.google.com/s2/favicons?domain=";
	public static final String google_default_url = "http://www.google.com";

	public static final String backupFileNameFormat = "yyyy-MM-dd HH:mm:ss";
	public static final String dateUiFormat = "dd-MMM-yyyy";
	/**
	 * These category labels are full display text with spaces (and a slash in TYPE_GIFT), unlike
	 * the identifier-style key strings further down.
	 */
	public static final String TYPE_WEBSITE = "Web Logins";
	public static final String TYPE_EMAIL = "Email Accounts";
	public static final String TYPE_IDDOC = "ID Documents";
	public static final String TYPE_BANK = "Bank Accounts";
	public static final String TYPE_CREDIT = "Credit Cards";
	public static final String TYPE_GIFT = "Gift Cards / Vouchers";
	public static final String TYPE_MEMB = "Memberships";
	public static final String TYPE_PASSPORT = "Passports";
	public static final String TYPE_OTHERS = "Others";
	public static final String label = "label";
	public static final String bundle_pass_key = "bundle_pass_key";

	public static final String bundle_flag_from_preactivity = "bundle_flag_from_preactivity";
	public static final String C_TYPE = "C_TYPE";
	public static final String TYPE_ADS = "MEDIUM_RECTANGLE_ADS";
	public static final int ADS_POSITION_AT = 4;

	public static final String fullVersionLink = "market://details?id=com.obbemex.passwordwallet10";

	public static final String key_row_id = "key_row_id";
	public static final String key_general_row_id = "key_general_row_id";
	public static final String key_credit_name = "key_credit_name";
	public static final String key_general_label = "key_general_label";
	public static final String key_eula = "key_eula";
	public static final String key_group_id = "key_group_id";
	public static final String key_general_group_name = "key_general_group_name";
	public static final String key_favicon_url = "key_favicon_url";
	public static final String key_favicon_file_name = "key_favicon_file_name";
	public static final String key_login_screen = "key_login_screen";

	public static final int SPLASH_SCREEN_SHOW_TIME = 700;
	/**
	 * The array reference is final but its elements are not, so a caller that overwrites an entry
	 * changes it for every other reader.
	 */
	public static final String[] arrCardType = new String[] { "V", "M", "A",
			"D", "J", "N", "O" };
	
	/**
	 * VER starts as TRIAL and is a mutable static that is not volatile, so isPro() reflects the
	 * last value assigned, and an assignment made on another thread has no guaranteed visibility.
	 */
	public enum VERSION {PRO, TRIAL, FREE}
	public static VERSION VER = VERSION.TRIAL;
	public static boolean isPro() { return VER == VERSION.PRO; }

	public static final int isShowPass = 1;
	public static String FACEBOOK_TRIAL_ID = "YOUR_FACEBOOK_TRIAL_APP_ID";
	public static String FACEBOOK_PRO_ID = "YOUR_FACEBOOK_PRO_APP_ID";
	public static final String key_search_value = "key_search_value";
	public static final String sp_key_clear_database = "sp_key_clear_database";
	public static final String sp_key_language = "sp_key_language";
	public static final String sp_key_backup_data = "sp_key_backup_data";
	public static final String sp_key_restore_data = "sp_key_restore_data";
	public static final String sp_key_export_data = "sp_key_export_data";
	public static final String sp_key_import_data = "sp_key_import_data";
	public static final String sp_key_set_new_master_key = "sp_key_set_new_master_key";
	public static final String sp_key_set_secret_ques_ans = "sp_key_set_secret_ques_ans";
	public static final String sp_key_set_number_of_attempt = "sp_key_set_number_of_attempt";
	public static final String sp_key_enable_self_erase = "sp_key_enable_self_erase";
	public static final String sp_key_purge_all_data = "sp_key_purge_all_data";
	public static final String sp_key_exp_reminder_look_ahead = "sp_key_exp_reminder_look_ahead";
	public static final String sp_key_exp_reminder_frequency = "sp_key_exp_reminder_frequency";
	public static final String sp_key_cloud_sync = "sp_key_cloud_sync";
	public static final String sp_key_hide_password = "sp_key_hide_password";
	public static final String sp_key_list_randm = "sp_key_list_randm";
	public static final String sp_key_view_our_other_app = "sp_key_view_our_other_app";
	public static final String sp_key_upgrade_full_version = "sp_key_upgrade_full_version";
	public static final String sp_key_stealth_mode = "sp_key_stealth_mode";
	public static final String SP_VISITUS = "mVisitUs";
	public static final String SP_FOLLOWUS = "mFollowUs";
	public static final String SP_SECURITY_CATEGORY = "sp_key_security_category";
	public static final String SP_FAQ_DATA = "sp_faq_data";
	
	public static final String SP_MORE_CATEGORY = "sp_more_category";
	public static final String SP_DATA_CATEGORY = "sp_data_category";
	public static final String SAMSUNG_SELLER_URI = "samsungapps://SellerDetail/YOUR_SAMSUNG_SELLER_ID";
	public static final String SAMSUNG_PRODUCT_URI = "samsungapps://ProductDetail/com.obbemex.passwordlockerpro";
	public static final String SAMSUNG_SELLER_ID = "YOUR_SAMSUNG_SELLER_ID";
	/**
	 * randPassLen and TrialDays are plain ints, unlike the string-valued defaults above, so they
	 * can be used in arithmetic without parsing.
	 */
	public static final int randPassLen = 8;
	public static final int TrialDays = 30;
}

/*
 * Defines the whole schema as one array of CREATE TABLE statements built from shared column
 * fragments. SQLiteOpenHelper runs onCreate once, when the first getReadableDatabase or
 * getWritableDatabase call finds no database file. Each statement then runs in array order.
 * onUpgrade runs only when the version stored in the file is lower than DATABASE_VERSION.
 */
package com.obbemex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables. Every item table has an AUTOINCREMENT id, the record's uuid, its
 * update_time in milliseconds and a deleted flag (soft delete); its text columns hold the
 * encrypted values written by the models. "systems" holds the settings row (id 1).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "passwordwallet.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. Tables or columns added
	 * to CREATE_TABLES reach existing installs only through onUpgrade after raising this number.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Starts each item table; the trailing comma and space let the table's own columns follow
	 * directly.
	 */
	private static final String ITEM_KEYS = "id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, ";
	/**
	 * Ends the shared item columns. Tables with a reminder append their x_last_reminder column
	 * after it, so that column comes last. For example, website gets id, uuid, web_label …
	 * web_notes, update_time, deleted.
	 */
	private static final String ITEM_STATE = "update_time INTEGER, deleted INTEGER DEFAULT 0";

	/**
	 * No statement refers to another table, so their order only sets creation order. The settings
	 * table systems is written out in full and has neither uuid nor deleted.
	 */
	private static final String[] CREATE_TABLES = {
		"CREATE TABLE website (" + ITEM_KEYS
			+ "web_label TEXT, web_id TEXT, web_pass TEXT, web_url TEXT, web_notes TEXT, "
			+ ITEM_STATE + ")",
		"CREATE TABLE creditcard (" + ITEM_KEYS
			+ "cc_label TEXT, cc_no TEXT, cc_user TEXT, cc_exp TEXT, cc_type TEXT, cc_ccv TEXT, "
			+ "cc_pin TEXT, cc_reward_url TEXT, cc_notes TEXT, "
			+ ITEM_STATE + ", cc_last_reminder INTEGER DEFAULT 0)",
		"CREATE TABLE email (" + ITEM_KEYS
			+ "eml_label TEXT, eml_id TEXT, eml_pass TEXT, eml_pop TEXT, eml_pop_port TEXT, "
			+ "eml_pop_sec_type TEXT, eml_smtp TEXT, eml_smtp_port TEXT, eml_smtp_sec_type TEXT, "
			+ "eml_notes TEXT, "
			+ ITEM_STATE + ")",
		"CREATE TABLE bank (" + ITEM_KEYS
			+ "bank_label TEXT, acc_no TEXT, acc_name TEXT, acc_atm_pin TEXT, acc_type TEXT, "
			+ "acc_phone_pin TEXT, acc_phone_no TEXT, acc_bank_name TEXT, acc_hotline TEXT, "
			+ "acc_notes TEXT, "
			+ ITEM_STATE + ")",
		"CREATE TABLE passport (" + ITEM_KEYS
			+ "pass_label TEXT, pass_no TEXT, pass_exp_dt TEXT, pass_name TEXT, pass_dob TEXT, "
			+ "pass_issue_dt TEXT, pass_birth_place TEXT, pass_issue_place TEXT, "
			+ "pass_nationality TEXT, pass_sex TEXT, pass_notes TEXT, "
			+ ITEM_STATE + ", pass_last_reminder INTEGER DEFAULT 0)",
		"CREATE TABLE iddocument (" + ITEM_KEYS
			+ "doc_label TEXT, doc_name TEXT, doc_id TEXT, doc_issue_dt TEXT, doc_dob TEXT, "
			+ "doc_exp_dt TEXT, doc_birth_place TEXT, doc_issue_place TEXT, "
			+ "doc_nationality TEXT, doc_sex TEXT, doc_notes TEXT, "
			+ ITEM_STATE + ", doc_last_reminder INTEGER DEFAULT 0)",
		"CREATE TABLE membership (" + ITEM_KEYS
			+ "memb_label TEXT, memb_name TEXT, memb_no TEXT, memb_exp_dt TEXT, memb_url TEXT, "
			+ "memb_login_id TEXT, memb_login_pass TEXT, memb_phone TEXT, memb_notes TEXT, "
			+ ITEM_STATE + ", memb_last_reminder INTEGER DEFAULT 0)",
		"CREATE TABLE other (" + ITEM_KEYS
			+ "oth_label TEXT, oth_id TEXT, oth_pass TEXT, oth_notes TEXT, "
			+ ITEM_STATE + ")",
		"CREATE TABLE giftcard (" + ITEM_KEYS
			+ "gift_label TEXT, gift_amount TEXT, gift_exp_dt TEXT, gift_code TEXT, gift_notes TEXT, "
			+ ITEM_STATE + ", gift_last_reminder INTEGER DEFAULT 0)",
		"CREATE TABLE systems (id INTEGER PRIMARY KEY AUTOINCREMENT, rand_pass_len INTEGER, "
			+ "password TEXT, pass_hint_ques TEXT, pass_hint_ans TEXT, show_pass INTEGER, "
			+ "trial_start_date TEXT, trial_end_date TEXT, update_time INTEGER, "
			+ "rem_look_ahead TEXT, rem_freq TEXT, is_self_erase TEXT, num_attempt TEXT, "
			+ "purge_days TEXT)"
	};

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper wraps onCreate in a transaction, so a failing statement leaves no
		// partly created schema behind.
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists so far.
	}
}

/*
 * Declares a content provider for the authority com.obbemex.cloud.sync.android.free, whose one
 * content path is matched by a static UriMatcher, along with static helpers for registering
 * observers and notifying changes. Each of query, insert, delete and update matches the incoming
 * URI and switches on the eight type codes, and every branch exits without action. As a result,
 * query and insert return null, and delete and update report zero rows. Observers registered on a
 * URI through registerObserver are reached when notifyChange is called with that exact URI.
 */
package com.obbemex.passwalletfree;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

public class CloudContentProvider extends ContentProvider {

	
	/**
	 * CONTENT_URI and every matcher entry are built from this authority, so changing it changes
	 * every URI the provider answers.
	 */
	public static final  String AUTHORITY =
			"com.obbemex.cloud.sync.android.free";
	
	private static final String CONTENTS_BASE_PATH = "contents";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + CONTENTS_BASE_PATH);
	
	/**
	 * With the framework prefix this becomes "vnd.android.cursor.dir/contents", and the item type
	 * becomes "vnd.android.cursor.item/contents". getType does not return either of them.
	 */
	public static final String CONTENT_TYPE =
			ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/contents";
	public static final String CONTENT_ITEM_TYPE =
			ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/contents";
	
	public static final int URI_TYPE_CREDIT_CARD     = 100,
							URI_TYPE_WEBSITE         = 101,
							URI_TYPE_BANK_ACCOUNT    = 102,
							URI_TYPE_IDDOCUMENT      = 103,
							URI_TYPE_MEMBERSHIP      = 104,
							URI_TYPE_PASSPORT        = 105,
							URI_TYPE_OTHER           = 106,
							URI_TYPE_SYSTEM          = 107;
	
	/**
	 * NO_MATCH at the root means any unregistered URI matches as -1, which none of the switch
	 * cases handle.
	 */
	private static final UriMatcher sURIMatcher =
			new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// All eight entries use the same authority and path with no wildcard segment, so a URI
		// with an id appended, such as .../contents/5, matches none of them.
		sURIMatcher.addURI(AUTHORITY , CONTENTS_BASE_PATH , URI_TYPE_CREDIT_CARD);
		sURIMatcher.addURI(AUTHORITY , CONTENTS_BASE_PATH , URI_TYPE_WEBSITE);
        sURIMatcher.addURI(AUTHORITY , CONTENTS_BASE_PATH , URI_TYPE_BANK_ACCOUNT);
        sURIMatcher.addURI(AUTHORITY , CONTENTS_BASE_PATH , URI_TYPE_IDDOCUMENT);
        sURIMatcher.addURI(AUTHORITY , CONTENTS_BASE_PATH , URI_TYPE_MEMBERSHIP);
        sURIMatcher.addURI(AUTHORITY , CONTENTS_BASE_PATH , URI_TYPE_PASSPORT);
        sURIMatcher.addURI(AUTHORITY , CONTENTS_BASE_PATH , URI_TYPE_OTHER);
        sURIMatcher.addURI(AUTHORITY , CONTENTS_BASE_PATH , URI_TYPE_SYSTEM);
	}
	
	
	@Override
	public boolean onCreate() {
		// Returning false tells the framework that the provider did not load successfully.
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		// Whether or not the URI matches, the cursor stays null and null is what the caller
		// receives.
		int uriType = sURIMatcher.match(uri);
		
		Cursor cursor = null;
		
		switch(uriType) {
		case URI_TYPE_CREDIT_CARD:
		case URI_TYPE_WEBSITE:
		case URI_TYPE_BANK_ACCOUNT:
		case URI_TYPE_IDDOCUMENT:
		case URI_TYPE_MEMBERSHIP:
		case URI_TYPE_PASSPORT:
		case URI_TYPE_OTHER:
		case URI_TYPE_SYSTEM:
			break;
		}
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		
		switch (uriType) {
		case URI_TYPE_CREDIT_CARD:
		case URI_TYPE_WEBSITE:
		case URI_TYPE_BANK_ACCOUNT:
		case URI_TYPE_IDDOCUMENT:
		case URI_TYPE_MEMBERSHIP:
		case URI_TYPE_PASSPORT:
		case URI_TYPE_OTHER:
		case URI_TYPE_SYSTEM:
			break;
		}
		
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		int rowsDeleted = 0;
		
		switch(uriType) {
		case URI_TYPE_CREDIT_CARD:
		case URI_TYPE_WEBSITE:
		case URI_TYPE_BANK_ACCOUNT:
		case URI_TYPE_IDDOCUMENT:
		case URI_TYPE_MEMBERSHIP:
		case URI_TYPE_PASSPORT:
		case URI_TYPE_OTHER:
		case URI_TYPE_SYSTEM:
			break;
		}
		
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int uriType = sURIMatcher.match(uri);
		int rowsUpdated = 0;
		
		switch(uriType) {
		case URI_TYPE_CREDIT_CARD:
		case URI_TYPE_WEBSITE:
		case URI_TYPE_BANK_ACCOUNT:
		case URI_TYPE_IDDOCUMENT:
		case URI_TYPE_MEMBERSHIP:
		case URI_TYPE_PASSPORT:
		case URI_TYPE_OTHER:
		case URI_TYPE_SYSTEM:
			break;
		}
		
		return rowsUpdated;
	}
	
	
	public static void registerObserver(Uri uri, ContentResolver mResolver, ContentObserver observer) {
		// Passing false for notifyForDescendants means the observer hears only changes reported on
		// this exact URI, not on URIs beneath it.
		mResolver.registerContentObserver(uri, false, observer);
	}
	
	public void notifyChange(Uri uri, ContentObserver observer) {
		// Passing null as the originating observer means no registered observer is left out of the
		// callback.
		getContext().getContentResolver().notifyChange(uri, null);
	}

}

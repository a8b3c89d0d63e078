package com.obbemex.houseads2.library.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A stand-in for the store and billing layer: it keeps the edition and the store the app was
 * initialised with and opens a product's page in that store. It holds no purchase logic, so it
 * answers unpaid for this LITE build; only a test may initialise it as PRO.
 */
public class StoreManager {

	public enum VERSION { LITE, PRO }

	public enum STORE { PLAY, SAMSUNG }

	private static VERSION sVersion = VERSION.LITE;
	private static STORE sStore = STORE.PLAY;

	public static void init(VERSION version, STORE store) {
		sVersion = version;
		sStore = store;
	}

	public static boolean isPro() {
		return sVersion == VERSION.PRO;
	}

	/**
	 * Opens the store page of the given package. Throws when no activity can show it; callers catch
	 * the exception.
	 */
	public static void startProductPage(Context context, String pkg) {
		String uri = (sStore == STORE.SAMSUNG)
				? "samsungapps://ProductDetail/" + pkg
				: "market://details?id=" + pkg;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

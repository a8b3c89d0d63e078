package com.obbemex.cloud.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Small helpers of the cloud screens and the sync service, grouped by subject.
 */
public class Utils {

	public static class Network {
		/**
		 * True when the device has a connected network.
		 */
		public static boolean isNetworkAvailable(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
	}

	public static class Sync {
		/**
		 * True while a sync of the authority runs for any account of the given type.
		 */
		public static boolean isSyncActive(Context context, String accountType, String authority) {
			for (Account account : AccountManager.get(context).getAccountsByType(accountType)) {
				if (ContentResolver.isSyncActive(account, authority)) {
					return true;
				}
			}
			return false;
		}
	}

	public static class Toaster {
		public static void shortToast(Context context, int resId) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static class Process {
		/**
		 * True when a package of that name is installed.
		 */
		public static boolean isPackageExists(Context context, String packageName) {
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * Opens the system's details screen of an installed app (Gingerbread and later), where the
		 * user can uninstall it.
		 */
		public static void startGingerbreadInstalledAppDetailsActivity(Context context, String packageName) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", packageName, null));
			context.startActivity(intent);
		}
	}

	public static class DialogHelper {

		public interface OnButtonClick {
			void onPositiveButtonClick(DialogInterface dialog);
			void onNegativeButtonClick(DialogInterface dialog);
			void onCancel(DialogInterface dialog);
		}

		/**
		 * Builds, without showing it, a dialog with a title, a message and two buttons; the buttons
		 * and a cancel are handed to onButtonClick.
		 */
		public static Dialog createDialog(Context context, int title, int message, int positive, int negative,
				final OnButtonClick onButtonClick) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onButtonClick.onPositiveButtonClick(dialog);
				}
			});
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onButtonClick.onNegativeButtonClick(dialog);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onButtonClick.onCancel(dialog);
				}
			});
			return builder.create();
		}

		/**
		 * Shows a message with one button, handed to onButtonClick as the positive one.
		 */
		public static void showMessageDialog(Context context, int title, int message, int button,
				boolean cancelable, final OnButtonClick onButtonClick) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(cancelable);
			builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onButtonClick.onPositiveButtonClick(dialog);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onButtonClick.onCancel(dialog);
				}
			});
			builder.show();
		}
	}

	public static class SystemFeatures {
		/**
		 * True when the device has the feature, e.g. PackageManager.FEATURE_TELEPHONY.
		 */
		public static boolean hasFeatures(Context context, String feature) {
			return context.getPackageManager().hasSystemFeature(feature);
		}
	}
}

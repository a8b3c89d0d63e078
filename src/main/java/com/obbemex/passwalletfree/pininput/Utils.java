/*
 * Two static helpers for the PackageManager and the ActivityManager, nested in Utils.System.
 */
package com.obbemex.passwalletfree.pininput;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class Utils {
	public static class System  {
		public static boolean setComponentEnabled(String pkg, String cls, PackageManager mPackageManager, boolean isEnabled) {
			boolean result = true;
			ComponentName component = new ComponentName(pkg, cls);

			// Only explicit enabled or disabled is ever set, never the manifest default.
			int componentState = isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			try {
				// DONT_KILL_APP keeps the app's process running while the component state changes.
				mPackageManager.setComponentEnabledSetting(component,
						componentState, PackageManager.DONT_KILL_APP);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception is printed and reported as false rather than thrown.
				result = false;
			}
			return result;
		}
		
		public static boolean isProcessOnForeground(Context mContext, String processName) {
			ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningProcInfo = activityManager.getRunningAppProcesses();

			for (ActivityManager.RunningAppProcessInfo pi : runningProcInfo) {
				// Names match case-insensitively; true only when a matching process has
				// IMPORTANCE_FOREGROUND, so a matching background process gives false.
				if (pi.processName.equalsIgnoreCase(processName))
					if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
			}
			return false;
		}
	}
}

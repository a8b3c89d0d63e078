/*
 * Static checks of the running device's SDK_INT against fixed API levels; AppLanguages uses
 * isJellyBean, isApi10To15 and isApi8To9 to decide which languages to drop.
 */
package com.obbemex.language;

import android.os.Build;

public class AndroidVersion {
	
	public static boolean isApi10To15(){
		return (Build.VERSION.SDK_INT >= 10 && 
				Build.VERSION.SDK_INT <= 15 );
	}
	
	public static boolean isApi8To9(){
		return (Build.VERSION.SDK_INT == 8 || 
				Build.VERSION.SDK_INT == 9 );
	}
	
	public static boolean isApi8(){
		return Build.VERSION.SDK_INT == 8;
	}
	
	public static boolean isApi9(){
		return Build.VERSION.SDK_INT == 9;
	}
	
	public static boolean isJellyBean(){
		return Build.VERSION.SDK_INT >= 16;
	}
	
	public static boolean isApi_11_Onward(){
		return Build.VERSION.SDK_INT >= 11;
	}
}

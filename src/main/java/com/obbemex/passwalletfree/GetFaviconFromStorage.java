/*
 * Loads every file in the PasswordWallet/favicons folder on external storage as a 48x48 bitmap,
 * except .nomedia, and stores each file's name at the same index in a parallel array.
 * getFaviconFiles fills both arrays, and getFaviconNames returns the names from the last call, so
 * it must be called afterwards.
 */
package com.obbemex.passwalletfree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class GetFaviconFromStorage {

	private File[] listOfFiles = null;
	private String[] myFaviconName = null;
	private Bitmap[] faviconFiles = null;
	private Bitmap bm = null;
	
	public GetFaviconFromStorage() {
	}
	
	public Bitmap[] getFaviconFiles() {
		String externalStartLocation = null;
		String externalMiddleLocation = null;
		String externalEndLocation = null;
		String  externalStorageState = null;
		
		// Get the external state of the external storage;
		externalStorageState = Environment.getExternalStorageState();
		externalStartLocation = Environment.getExternalStorageDirectory().toString();
		externalMiddleLocation = "/";
		externalEndLocation = "PasswordWallet/favicons";
		 
		if( externalStorageState.equals( Environment.MEDIA_MOUNTED )) {
			File directory = new File(externalStartLocation + externalMiddleLocation + externalEndLocation);
			if( directory.exists()) { 
				listOfFiles = directory.listFiles();
				if( listOfFiles != null ) {
					if ( listOfFiles.length != 0 ) {
						int _index = 0;
						// a slot for every file, as the folder may or may not hold a .nomedia file
						int _length = listOfFiles.length;
						// Both arrays are sized to the file count, so skipped entries leave null
						// slots at the end of each array.
						myFaviconName = new String[_length];
						faviconFiles = new Bitmap[_length];
						for( int i = 0; i < listOfFiles.length; i++ ) {
							String tempStr = listOfFiles[i].getName();
							if( listOfFiles[i].isFile() && !tempStr.equalsIgnoreCase( ".nomedia" )) {
								bm = BitmapFactory.decodeFile(listOfFiles[i].getAbsolutePath());
								if( bm != null ) {
									try {
										// A file that decodes but fails to scale is skipped
										// without taking an index.
										Bitmap _bitmap = Bitmap.createScaledBitmap( bm, 48, 48, true ); 
										faviconFiles[_index] = _bitmap;
										myFaviconName[_index] = listOfFiles[i].getName();
										_index++;
									} catch (Exception e){
									}
								} 
							} 
						}
					}
					// When the folder is empty the arrays are not rebuilt, so this returns the
					// previous call's result, or null.
					return faviconFiles;
				}
			}
		}
		// Reached when storage is not mounted, the folder does not exist, or listFiles returns
		// null.
		return null;
	}
	
	public String[] getFaviconNames() {
		return myFaviconName;
	}

}

/*
 * Holds string constants naming the Google Drive API key and the Dropbox app key and secret, read
 * elsewhere by field name.
 */
package com.obbemex.cloud;

public class CloudConfig {
	
	//General Info
    public static final String GOOGLE_DRIVE_API_KEY = "YOUR_GOOGLE_DRIVE_API_KEY";
	
	
	//Dropbox
    public static final String DB_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String DB_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    
}

/*
 * Keeps the user's chosen cloud backend as an int in private shared preferences and holds one
 * matching AbstractCloud built from that int. The constructor loads the localized names, wraps the
 * preferences and builds the backend. setCloudModel resets the current backend, builds the new one
 * and only then stores the new type. getCloudItems turns the parallel CLOUDS, CLOUDS_RES and
 * CLOUDS_NAME arrays into list rows and marks only the selected non-NONE entry with its
 * authentication state.
 */
package com.obbemex.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.obbemex.cloud.dropbox.DropBoxCloud;
import com.obbemex.cloud.googledrive.GDriveCloud;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

public class CloudModel {
	public final static int NONE = 0;	
	public final static int DROPBOX = 1;	
	public final static int GOOGLE_DRIVE = 2;	
	
	/**
	 * Index-aligned with CLOUDS_RES and CLOUDS_NAME: position 0 is Dropbox, 1 Google Drive and 2
	 * none, so the cloud_array strings must follow this order and hold at least three entries.
	 */
	public final static int CLOUDS[] = {DROPBOX, GOOGLE_DRIVE, NONE};
	public final static int CLOUDS_RES[] = {R.drawable.ic_dropbox, R.drawable.ic_googledrive, R.drawable.ic_none};	
	public String CLOUDS_NAME[] = null;
	
	public static String PREFS_CLOUD_GROUP = "cloud_preferences"; 
	public static String PREFS_CLOUD = "cloud_selected";
	public static String PREFS_CLOUD_STATUS = "cloud_status";
	
	
	private AbstractCloud cloud;
	private Context mContext;
	private MySharedPreferences sharedPreferences;
	
	public CloudModel(Context context){
		mContext = context;
		CLOUDS_NAME = context.getResources().getStringArray(R.array.cloud_array);
		SharedPreferences sp = context.getSharedPreferences(PREFS_CLOUD_GROUP, Context.MODE_PRIVATE);
		sharedPreferences =  new MySharedPreferences(sp);
		initCloudModel();
	}
	
	
	public void initCloudModel(){
		
		// A file with nothing stored yet yields NONE, so a fresh install starts with NoCloud.
		int cloudType = sharedPreferences.getInt(PREFS_CLOUD, NONE); 
		
		initCloud(cloudType);
		
	}
	
	
	public int getCloudType(){
		return sharedPreferences.getInt(PREFS_CLOUD, NONE);
	}
	
	public void setCloudModel(int cloudType){
		// The old backend is reset before its replacement is built, and the new type is written
		// only after construction.
		cloud.reset();
		initCloud(cloudType);
		sharedPreferences.putInt(PREFS_CLOUD, cloudType);			
	}
	
	
	
	public void initCloud(int cloudType){
		switch (cloudType) {
		
		case NONE:			
			cloud = new NoCloud(mContext);			
			break;
			
		case DROPBOX:
			cloud = new DropBoxCloud(mContext);			
			break;
			
		case GOOGLE_DRIVE:
			cloud = new GDriveCloud(mContext);			
			break;			
			
		// An unknown type leaves the current cloud unchanged, yet setCloudModel still stores that
		// type.
		default:
			break;
		}
	}
	
	public boolean isCloudTypeNone(){
		return sharedPreferences.getInt(PREFS_CLOUD, NONE) == NONE;
	}
	
	public AbstractCloud getCloud(){
		return cloud;
	}
	
	
	
	/**
	 * Builds one row per CLOUDS entry, in array order, so the list always has three items.
	 */
	public ArrayList<CloudItem> getCloudItems(Context context){
		
		ArrayList<CloudItem> list = new ArrayList<CloudModel.CloudItem>();
		int cloudType = getCloudType();
		
		for(int i=0; i<CloudModel.CLOUDS.length;i++){
			CloudItem cloudItem = new CloudItem();
			cloudItem.setName(CLOUDS_NAME[i]);
			cloudItem.setIcon(context.getResources().getDrawable(CloudModel.CLOUDS_RES[i]));
			cloudItem.setStatus("");
			
			
			// Example: with stored type 2, only the Google Drive row (i=1) gets a status; the none
			// row never does, and the other rows keep an empty string.
			if(cloudType == CloudModel.CLOUDS[i] && cloudType != CloudModel.NONE){				
				if(getCloud().getState() == AbstractCloud.STATE_AUTHENTICATED){
					cloudItem.setStatus(context.getString(R.string.cloud_authenticated));
				}
				else{
					cloudItem.setStatus(context.getString(R.string.cloud_not_authenticated));
				}
			}			
			
			list.add(cloudItem);			
		}
		
		return list;
	}
		
	public static class CloudItem{
		private Drawable icon;
		private String status;
		private String name;
		
		
		
		public Drawable getIcon() {
			return icon;
		}
		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}

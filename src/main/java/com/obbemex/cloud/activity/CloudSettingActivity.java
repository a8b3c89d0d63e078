/*
 * Lets the user pick one cloud backend from a single-choice list. When the chosen backend is
 * authenticated but not yet set up, it checks whether a database file already exists remotely.
 * onResume refreshes the rows and starts MyAsyncTask. A downloaded file leads either to
 * restoreConfirmation, which checks the password and runs RestoresDataToDBAsyncTask, or to
 * CreateNewDBAsyncTask, which uploads the local data. A successful task marks the cloud set up so
 * later resumes skip the check, and the closing message dialog finishes the activity through
 * mOnButtonClick.
 */
package com.obbemex.cloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbemex.cloud.CloudModel;
import com.obbemex.cloud.SyncException;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.cloud.sync.CloudSyncAdapter;
import com.obbemex.cloud.utils.Utils;
import com.obbemex.database.DbAdapter;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.language.AndroidVersion;
import com.obbemex.model.DataObject;
import com.obbemex.model.DataObjectManager;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.LoginActivity;
import com.obbemex.passwalletfree.R;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.AutoLogoutSherlockFragmentActivity;
import com.obbemex.passwalletfree.pininput.HoloPasswordDialog;
import com.obbemex.settings.Constants;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class CloudSettingActivity extends AutoLogoutSherlockFragmentActivity {
	private ListView lv;
	private CloudAdapter ad;
	private CloudModel clouds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTimeOut(90000);
		
	    setContentView(R.layout.cloud_setting);
	    
	    clouds = new CloudModel(this);
		// The adapter starts empty, and only refresh fills its rows. onResume calls refresh, so
		// the rows are filled only after onCreate returns.
		ad = new CloudAdapter(this, R.layout.cloud_single_choice_item, new ArrayList<CloudModel.CloudItem>());
		lv = (ListView) findViewById(android.R.id.list);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setAdapter(ad);
		lv.setOnItemClickListener(mOnItemClickListener);
		// The checked position comes from the stored type before any rows exist. It is kept by
		// position, so it lines up once refresh adds the rows.
		initSelection();
	    CloudSyncAdapter.cancelNotificationID(this);
	    
	    if (StoreManager.isPro()) {
	    }
	}
	
	private void settingCheck() {
		if (Constants.isPro()) {
			if (Utils.Process.isPackageExists(this, "com.obbemex.passwalletfree")) {
				AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setTitle(R.string.cloud_detected);
		        builder.setMessage(R.string.cloud_dropbox_msg);
		        
		        builder.setPositiveButton(R.string.cloud_uninstall, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
							Utils.Process.startGingerbreadInstalledAppDetailsActivity(CloudSettingActivity.this, "com.obbemex.passwalletfree");
						} else {
							Toast.makeText(CloudSettingActivity.this, getString(R.string.cloud_uninstall_msg_froyo), Toast.LENGTH_LONG).show();							
						}
					}
		        });
		        
		        builder.create().show();
			}
		}
	}
	
	/**
	 * Reads the list's checked position rather than the clicked index. In single-choice mode the
	 * list updates the check before it calls this listener.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		      int pos = lv.getCheckedItemPosition();
		      if (pos != ListView.INVALID_POSITION) {
		      	int type = getTypeFromPosition(pos);
		      	// Picking the type that is already active does nothing. Otherwise the model
		      	// switches type, the new cloud gets its resume hook, and the rows are rebuilt so
		      	// their statuses match the new backend.
		      	if(type != clouds.getCloudType()){
		      		clouds.setCloudModel(type);
		      		//-- Update the CloudModel setting in onResume of itself.
		      		clouds.getCloud().onResumeActivityCalled();
		      		refresh();
		      	}
		      }
		}
    };
	
    /**
     * For example, a stored GOOGLE_DRIVE type checks row 1, while NONE or any unknown type checks
     * row 2.
     */
    public void initSelection() {
		int type = clouds.getCloudType();
		int position = getPositionFromType(type);
		lv.setItemChecked(position, true);
    }
    
    /**
     * Rebuilds every row from a fresh getCloudItems list so statuses reflect the current cloud.
     * Clearing first keeps rows from being duplicated on repeated resumes.
     */
    public void refresh() {
    	ad.clear();
    	ArrayList<CloudModel.CloudItem> items = clouds.getCloudItems(this);
    	
    	for (CloudModel.CloudItem item:items) {
    		ad.add(item);
    	}
    	
    	ad.notifyDataSetChanged();
    }
    
    /**
     * Must stay the inverse of getTypeFromPosition: DROPBOX is row 0, GOOGLE_DRIVE is row 1, and
     * any other type is row 2.
     */
    public int getPositionFromType(int type) {
    	int pos;
    	switch (type) {
		case CloudModel.DROPBOX:
			pos = 0;
			break;
			
		case CloudModel.GOOGLE_DRIVE:
			pos = 1;
			break;
	
		default:
			pos = 2;
			break;
		}
    	return pos;
    }
    
    /**
     * Row 0 gives DROPBOX, row 1 gives GOOGLE_DRIVE, and row 2 or any other position gives NONE.
     */
    public int getTypeFromPosition(int position) {
    	int type;
    	switch (position) {
		case 0:
			type = CloudModel.DROPBOX;
			break;
			
		case 1:
			type = CloudModel.GOOGLE_DRIVE;
			break;
	
		default:
			type = CloudModel.NONE;
			break;
		}
    	return type;
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// The cloud's resume hook runs before the checks below read its state and setup flag. It
		// also runs before refresh, so the statuses shown are current.
		clouds.getCloud().onResumeActivityCalled();
		refresh();
		
		// The remote database check runs only when the cloud is authenticated, a cloud is chosen and it
		// is not yet set up. Any failure leaves it not set up, so the check runs again on the next
		// resume.
		if (isAuthenticated() && 
			isCloudSelected() &&
			isCloudNotSetup()) {
			//-- Check whether the database exists on the cloud
			new MyAsyncTask(this, clouds.getCloud())
			.execute();
		}
	}

	private boolean isCloudSelected() {
		return clouds.isCloudTypeNone() == false;
	}
	
	private boolean isCloudNotSetup() {
		return clouds.getCloud().isSetup() == false;
	}
	
	/**
	 * Only STATE_AUTHENTICATED passes, and any other state skips the remote database check.
	 */
	private boolean isAuthenticated() {
		return clouds.getCloud().getState() == AbstractCloud.STATE_AUTHENTICATED;
	}
	 
	/**
	 * Carries the background download's outcome to the UI thread. bytes stays null when
	 * downloadFile threw, and exception stays null when it returned.
	 */
	public class DownloadStatus {
		byte[] bytes = null;
		Exception exception = null;
	}
	
    /**
     * Downloads the remote database file off the UI thread behind a progress dialog that cannot be
     * cancelled. onPostExecute then either marks setup done, offers a choice between recovery and
     * a new database, or does nothing.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, DownloadStatus> {
    	private ProgressDialog dialog;
    	private Context mContext;
    	private AbstractCloud cloud;
    	
		public MyAsyncTask(Context context, AbstractCloud cloud) {
            this.cloud = cloud;
            this.mContext = context;
			dialog = new ProgressDialog(context);
		} 
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        dialog.setTitle(R.string.cloud_database_check);
	        dialog.setMessage(getString(R.string.cloud_database_check_msg));
	        dialog.setIndeterminate(true);
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    
		@Override
		protected DownloadStatus doInBackground(Void... params) {
			DownloadStatus dStatus = new DownloadStatus();
			byte[] bytes = null;
			
			try {
				bytes = cloud.downloadFile(AbstractCloudEngine.MY_DATABASE);
			} catch(Exception e) {
				dStatus.exception = e;
			}
			
			dStatus.bytes = bytes;
			
			return dStatus;
		}

		@Override
	    protected void onPostExecute(DownloadStatus result) {
			super.onPostExecute(result);
			
			// If cancelling the dialog throws, the result is dropped and the setup flag is left
			// unchanged, so the next onResume runs the check again.
			if(dialog != null && dialog.isShowing()) {
				try {
					dialog.cancel();
				} catch(Exception e){
					e.printStackTrace();
					return;
				}
			}

			final Exception exception = result.exception;
			final byte[] bytes = result.bytes;
			// Only DATABASE_MISSING_ERROR marks the cloud set up, since there is no remote file to
			// recover. Every other error leaves the flag unset, so the next resume repeats the
			// check.
			if (exception != null) {
				if (exception instanceof SyncException) {
					SyncException.ERROR_TYPE e = ((SyncException)exception).getError();
					if(e == SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR) {
						cloud.setIsSetup(true);
					}
				}
			} else if (bytes != null) {
				// The positive button goes to restoreConfirmation to recover the remote data. The
				// negative button overwrites the remote file with the local database. Cancelling
				// does nothing, so the cloud stays not set up.
				Dialog a = Utils.DialogHelper.createDialog(
						mContext, 
						R.string.cloud_database_exist, 
						R.string.cloud_database_exist_msg, 
		                R.string.cloud_recover, 
		                R.string.cloud_create_new, 
						new Utils.DialogHelper.OnButtonClick() {
							@Override
							public void onPositiveButtonClick(
									DialogInterface dialog) {
								restoreConfirmation(mContext, cloud, bytes);
							}

							@Override
							public void onNegativeButtonClick(
									DialogInterface dialog) {
								new CreateNewDBAsyncTask(mContext, cloud).execute();
							}

							@Override
							public void onCancel(DialogInterface dialog) {
								
							}
						});
				a.show();
			}
		}
    }
    
    /**
     * Loads the local DataObject, serialises it to JSON, encodes it as UTF-8 and overwrites the
     * remote database file. The result is true only when overwriteFile returned without throwing.
     */
    public class CreateNewDBAsyncTask extends AsyncTask<Void, Void, Boolean> {
    	private Context mContext;
    	private ProgressDialog dialog;
    	private AbstractCloud cloud;
    	
    	public CreateNewDBAsyncTask(Context context, AbstractCloud cloud) {
            this.cloud = cloud;
            this.mContext = context;
			dialog = new ProgressDialog(context);
		}
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        dialog.setMessage(getString(R.string.cloud_create_database_msg));
	        dialog.setIndeterminate(true);
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    
		@Override
		protected Boolean doInBackground(Void... params) {
			DataObject dto = new DataObject();
			dto.load();
			String s = DataObject.toJson(dto);

			try {
				byte[] bytes = s.getBytes("UTF-8");
				cloud.overwriteFile(AbstractCloudEngine.MY_DATABASE, bytes);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
	    protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);	
			
			try {
				dialog.cancel();
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
			
			// Success marks the cloud set up, while failure clears the flag so the next resume
			// checks again. Both message dialogs finish the activity when their OK button is
			// pressed.
			if (result == true) {
				Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_create_new, R.string.cloud_database_create, R.string.cloud_ok, true, mOnButtonClick);
				cloud.setIsSetup(true);
			} else {
				Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_create_new, R.string.cloud_database_create_error, R.string.cloud_ok, true, mOnButtonClick);
				cloud.setIsSetup(false);
			}
		}
    }
    
	/**
	 * Decodes the remote file as UTF-8 JSON; one that cannot be decoded shows the recovery error. If
	 * its password matches the local one, the restore starts at once; otherwise the user must enter
	 * the remote key or create a new database.
	 */
	private void restoreConfirmation(Context mContext, AbstractCloud cloud, byte[] bytes) {
		DataObject dto = null;
    	try {
    		String jsonFile = null;
    		
    		// Both branches decode the bytes as UTF-8, and the API check only chooses between the
    		// String constructor and IOUtils.
    		if (AndroidVersion.isApi8()) {
    			jsonFile = new String(bytes, "UTF8");
    		} else {
    			jsonFile = IOUtils.toString(bytes, "UTF-8");
    		}
    	
			dto = DataObject.fromJson(jsonFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    	
    	// dto stays null when decoding threw an IOException, and also when fromJson itself
    	// returned null.
    	if (dto == null) {
    		Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_recovery_status, R.string.cloud_database_recover_error, R.string.ok, true, mOnButtonClick);
    		return;
    	}
    	
    	// The remote SystemObject checks its password against the one stored in the local
    	// database, and a match skips the key prompt.
    	final SystemObject system = dto.getSystem();
    	SystemObject local = DbAdapter.getSingleInstance().getSystemObject();
    	String pass = local.getPass();
    	if (system.isPasswordMatch(pass)) {
			new RestoresDataToDBAsyncTask(mContext, cloud, bytes).execute();
		} else {
			//-- Dialog for password verification
			Dialog a = Utils.DialogHelper.createDialog(
					mContext, 
					R.string.cloud_incorrect_key, 
					R.string.cloud_incorrect_key_msg, 
	                R.string.cloud_reenter_key, 
	                R.string.cloud_create_new, 
					new Utils.DialogHelper.OnButtonClick() {
						@Override
						public void onPositiveButtonClick(
								DialogInterface dialog) {
							// Any earlier password dialog under the same tag is removed first, so
							// that only one is showing at a time.
							FragmentManager fm = getSupportFragmentManager();
							Fragment fragment = fm.findFragmentByTag("pass_dialog");
							
							if (fragment != null) {
								fm.beginTransaction()
								.remove(fragment)
								.commit();
							}
							
							final HoloPasswordDialog pDialog = 
								HoloPasswordDialog.newInstance(HoloPasswordDialog.MODE.VERIFY_MODE, 4, 16);
							
							pDialog.setResultListener(new HoloPasswordDialog.OnSetPassword() {
								@Override
								public void setPassword(HoloPasswordDialog dialogFragment,
										String result) {
									// A wrong entry calls restoreConfirmation again, which shows
									// the incorrect-key dialog anew. The user can then retry or
									// create a new database as many times as needed.
									if (system.isPasswordMatch(result)) {
										new RestoresDataToDBAsyncTask(mContext, cloud, bytes).execute();
										dialogFragment.dismiss();
									} else {
										restoreConfirmation(mContext, cloud, bytes);
										dialogFragment.dismiss();
									}
								}
								
								@Override
								public void onDismiss() {
								}
							});
							
							pDialog.show(getSupportFragmentManager(), "pass_dialog");
						}

						@Override
						public void onNegativeButtonClick(
								DialogInterface dialog) {
							//-- create a new database
							new CreateNewDBAsyncTask(mContext, cloud).execute();
						}

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			
			a.show();
		}
	}
	
    /**
     * Replaces the local data with the remote file. It deletes the local tables, decodes the bytes
     * as UTF-8 JSON and writes the resulting DataObject locally through updateServerToLocal with
     * 0L.
     */
    public class RestoresDataToDBAsyncTask extends AsyncTask<Void, Void, Boolean> {
    	private Context mContext;
    	private ProgressDialog dialog;
    	private byte[] bytes;
    	private AbstractCloud cloud;
    	
    	public RestoresDataToDBAsyncTask(Context context, AbstractCloud cloud, byte[] bytes) {
    		mContext = context;
    		this.bytes = bytes;
    		this.cloud = cloud;
			dialog = new ProgressDialog(mContext);
		}
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        dialog.setMessage(getString(R.string.cloud_restore_database_msg));
	        dialog.setIndeterminate(true);
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	    
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String jsonFile = null;
				// The tables are deleted before decoding. An IOException from the decode therefore
				// returns false after the local tables have already been cleared.
				DbAdapter.getSingleInstance().deleteTables();

				if (AndroidVersion.isApi8()) {
					jsonFile = new String(bytes, "UTF8");
				} else {
					jsonFile = IOUtils.toString(bytes, "UTF-8");
				}

				DataObject dto = DataObject.fromJson(jsonFile);
				DataObjectManager.updateServerToLocal(dto, 0L);

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
	    protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);	
			
			try {
				dialog.cancel();
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
			
			// The setup flag follows the outcome, as in CreateNewDBAsyncTask. The message dialog's
			// OK button then finishes the activity.
			if (result == true) {
				cloud.setIsSetup(true);
				Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_recovery_status, R.string.cloud_database_recover, R.string.ok, true, mOnButtonClick);
			} else {
				cloud.setIsSetup(false);
				Utils.DialogHelper.showMessageDialog(mContext, R.string.cloud_recovery_status, R.string.cloud_database_recover_error, R.string.ok, true, mOnButtonClick);
			}
		}
    }
    
    /**
     * Shared by every closing message dialog. OK finishes this activity, while the negative button
     * and cancel leave it open.
     */
    private Utils.DialogHelper.OnButtonClick mOnButtonClick = new Utils.DialogHelper.OnButtonClick() {
		@Override
		public void onPositiveButtonClick(DialogInterface dialog) {
			finish();
		}
		@Override
		public void onNegativeButtonClick(DialogInterface dialog) {}
		@Override
		public void onCancel(DialogInterface dialog) {}
    };
    
	/**
	 * Called from the auto-logout base class. With the stealth-mode preference set (it defaults to
	 * false), only this screen closes. Otherwise LoginActivity starts as the new root, and
	 * FLAG_ACTIVITY_CLEAR_TASK clears the existing task.
	 */
	@Override
	protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(CloudSettingActivity.this).getBoolean(
				"sp_key_stealth_mode", false);
		if(isStealthMode) {
			finish();
		} else {
			startActivity(
					new Intent(CloudSettingActivity.this, 
							LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}
}

/*
 * Stores one database file in Google Drive and reads it back, keeping the Drive file id in
 * preferences so later calls reach the same file. Download, upload and update each rebuild a Drive
 * client from the stored token and try the request once. On failure a handler takes over: after a
 * 401 answer it swaps in a fresh token and retries once. Any failure left is turned into a
 * SyncException by handleException, which always throws.
 */
package com.obbemex.cloud.googledrive;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpRequest;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Revision;
import com.obbemex.cloud.SyncException;
import com.obbemex.cloud.iabstract.AbstractCloudEngine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GDriveEngine extends AbstractCloudEngine {
	
	public static final String CLOUD_NAME = "GOOGLEDRIVE";
	
    public static final int CHOOSE_ACCOUNT = 100;
    public static final int REQUEST_TOKEN = 200;
    
    private final String MIME_PLAIN_TEXT = "text/plain";
    /**
     * Drive file id of the database. It is null until it is found by title, created by upload, or
     * restored from preferences.
     */
    private String DATABASE_ID = null;
    public static final String PREFS_DATABASE_ID = "DATABASE_ID";
    private Drive mDrive;
	public GDriveEngine(Context context) {
		super(context, CLOUD_NAME);
		// This runs after the base constructor has already called initSession, and the null
		// initializer above has reset the field by then, so the id must be read here. mDrive has
		// no initializer, so it keeps the client built during that call.
		DATABASE_ID = mShared.getString(PREFS_DATABASE_ID, null);
	}
	

	@Override
	public void initSession() {
		mDrive = getDriveService();
	}


	@Override
	public void storeKey(String key) {
		super.storeKey(key);
	}


	@Override
	public void storeSecret(String token) {
		super.storeSecret(token);
	}


	@Override
	public void logOut() {
	}


	@Override
	public byte[] downloadFile(String originName) throws Exception {
		byte [] bytes = null;
		try {
			bytes = download(originName);
		} catch (Exception e) {
			bytes = handleDownloadException(originName, e);
		}
		return bytes;
	}


	public byte[] handleDownloadException(String originName, Exception e)
			throws SyncException {
		byte[] bytes = null;
		// Retries only when isRefreshToken stored a new token. Only an IOException from the retry
		// is mapped here; a SyncException from download propagates unchanged.
		if (isRefreshToken(e)) {
			try {
				bytes = download(originName);
			} catch (IOException e1) {
				handleException(e1);
			}
			
		} else {
			handleException(e);
		}
		return bytes;
	}


	/**
	 * Returns true only for a GoogleJsonResponseException with status 401, when keys are stored
	 * and a new token is obtained. For example, a 403 answer or a failed token request gives
	 * false. keys[0] is the account name and keys[1] is the rejected token.
	 */
	public boolean isRefreshToken(Exception e) {
		boolean success = true;
		if (e instanceof GoogleJsonResponseException) { // 401 Unauthorized
			GoogleJsonResponseException ex = (GoogleJsonResponseException) e;
			if (ex.getStatusCode() == 401) {
				// invalidate the cached token first
				String[] keys = getKeys();
				if (keys != null) {
					// Without this, getToken may hand back the same rejected token from its cache.
					GoogleAuthUtil.invalidateToken(mContext, keys[1]); 
					GoogleAccountManager accountMgr = new GoogleAccountManager(mContext);
					String token = getAccessToken(accountMgr.getAccountByName(keys[0]));	
					if (token != null) {
						// The next getDriveService call reads this token.
						super.storeSecret(token);
					} else {
						success = false;
					}
				} else {
					success = false;
				}
			} else {
				success = false;
			}			
		}
		else {
			success = false;
		}
		return success;
	}


	public byte[] download(String originName) throws IOException, SyncException {
		// Rebuilt on every call so that the retry uses a token stored by isRefreshToken.
		mDrive = getDriveService();
		// The title search runs only while no id is known; after setDatabaseID, later downloads go
		// straight to the stored id.
		if (DATABASE_ID == null) {
			String id = getId();
			if (id == null) throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);
			setDatabaseID(id);
		}
		File f = mDrive.files().get(DATABASE_ID).execute();
		InputStream inputStream = downloadFileContent(f);
		if (f == null) throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);		
		byte[] bytes = IOUtils.toByteArray(inputStream);
		return bytes;
	}


	// returns the id of the first non-trashed file whose title contains the database name
	private String getId() throws IOException {
		FileList fileList = mDrive.files().list().setQ("title contains '" + MY_DATABASE + "'").execute();
		if (fileList != null ) {
			List<File> list = fileList.getItems();
			if (list.size() > 0) {
				for (File f : list) {
					if (!f.getLabels().getTrashed())  {
						return f.getId();
					}					
				}	
			}			
		}
		return null;
	}
	

	/**
	 * Fetches the file body with a plain HTTP GET that carries the stored token as a Bearer
	 * header, outside the Drive client. Returns null when the file has no download URL.
	 */
	private InputStream downloadFileContent(File file) throws IllegalStateException, IOException, SyncException
	{
		mDrive = getDriveService();
		
		InputStream is = null;
	    if ((file.getDownloadUrl() != null) && (file.getDownloadUrl().length() > 0)) {
	    	String[] keys = getKeys();
	    	if (keys == null) throw new SyncException(SyncException.ERROR_TYPE.AUTHENTICATION_ERROR);
	        String token = keys[1];
	        String downloadUrl = file.getDownloadUrl();
	    	HttpClient hc = new DefaultHttpClient();
	    	HttpGet get = new HttpGet(downloadUrl);
	    	get.setHeader("Authorization", "Bearer " + token);
	        HttpResponse response = hc.execute(get);
	        int status = response.getStatusLine().getStatusCode();
	        is = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
	        hc.getConnectionManager().shutdown();
	        // An error answer, such as a rate limit or a server error, is no database content.
	        if (status != HttpStatus.SC_OK) throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
	    } 
	    return is;
	}


	@Override
	public String uploadFile(String originName, byte[] bytes, String rev)
			throws Exception {
		String id = null;
		try {
			id = upload(bytes);
		} catch (Exception e) {
			id = handleUploadException(bytes, e);
		}
		return id;
	}
	

	/**
	 * Inserts a new Drive file on each call and records its id, so later overwriteFile calls take
	 * the update path.
	 */
	private String upload(byte[] bytes) throws IOException {	
		mDrive = getDriveService();
		
		File body = new File();
		body.setTitle(MY_DATABASE);
		body.setMimeType(MIME_PLAIN_TEXT); 	

		ByteArrayContent mediaContent = new ByteArrayContent(MIME_PLAIN_TEXT, bytes);
		File file = mDrive.files().insert(body, mediaContent).execute();
		setDatabaseID(file.getId());
		return file.getId();
	}


	private String handleUploadException(byte[] bytes, Exception e)
			throws SyncException {
		String id = null;
		// Unlike the download handler, this maps any exception from the retry, including a
		// SyncException.
		if (isRefreshToken(e)) {
			try {
				id = upload(bytes);
			} catch (Exception e1) {
				handleException(e1);
			}
			
		} else {
			handleException(e);
		}
		return id;
	}
	

	/**
	 * Persists the id as well as caching it, so a new instance targets the same file.
	 */
	private void setDatabaseID(String id) {
		mShared.putString(PREFS_DATABASE_ID, id);
		DATABASE_ID = id;		
	}
	

	/**
	 * Replaces the content and metadata of the file named by DATABASE_ID; overwriteFile calls this
	 * only once that id is set.
	 */
	public void update(byte[] bytes) throws Exception {
		mDrive = getDriveService();
		
		File body = new File();
		body.setTitle(MY_DATABASE);
		body.setMimeType(MIME_PLAIN_TEXT);
			
		ByteArrayContent mediaContent = new ByteArrayContent(MIME_PLAIN_TEXT, bytes);
		
		mDrive.files().update(
				DATABASE_ID,
                body, mediaContent).execute();
	}
	

	/**
	 * Returns false on every path, even after success. Failures surface only as a SyncException
	 * thrown from the handler.
	 */
	public boolean updateFile(byte[] bytes) throws Exception {
		try {
			update(bytes);
		} catch (Exception e) {
			handleUpdateException(bytes, e);
		}
		return false;
	}


	public boolean handleUpdateException(byte[] bytes, Exception e)
			throws SyncException {
		if (isRefreshToken(e)) {
			try {
				update(bytes);
			} catch (Exception e1) {
				handleException(e1);
			}
		} else {
			handleException(e);
		}
		return false;
	}


	@Override
	public String overwriteFile(String originName, byte[] bytes) throws Exception {
		mDrive = getDriveService();
		if (DATABASE_ID != null) {
			updateFile(bytes);
		} else { // non existence file
			uploadFile(originName, bytes, "");
		}
		return null;
	}


	@Override
	public boolean onAuthentication() {
		String[] keys = getKeys();
		return keys != null;
	}


	@Override
	public void startAuthentication() {
		// Opens the sign-in activity only when no keys are stored. FLAG_ACTIVITY_NEW_TASK lets the
		// start work from a Context that is not an Activity.
		String[] keys = getKeys();
		if (keys == null) {
			mContext.startActivity((new Intent(mContext, GDriveAuthenticationActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}	
	}

	
	@Override
	public String getFileRevision(String originName) throws SyncException {
		mDrive = getDriveService();
		String rev = null;
		try {     		
    		Revision r = mDrive
    			    .revisions()
    			    .get(DATABASE_ID, mDrive.files().get(DATABASE_ID).execute().getHeadRevisionId())
    			    .execute();
    		rev = r.getId();
		} catch (Exception e) {
			handleException(e);
		}                 
		return rev;
	}
	
	
	
	@Override
	public void handleException(Exception e) throws SyncException {
		Log.e(getName(), e.getMessage(), e);
		if (e instanceof GoogleJsonResponseException) {
			GoogleJsonResponseException ex = (GoogleJsonResponseException) e;
			if (ex.getStatusCode() == 401 || ex.getStatusCode() == 403) { // 401 Unauthorized or 403: insufficiant scope
				throw new SyncException(SyncException.ERROR_TYPE.AUTHENTICATION_ERROR);
			}
			else if (ex.getStatusCode() == 404) { // file not found
				throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);
			}
		} else if (e instanceof SyncException) {
			SyncException se = (SyncException)e;
			throw new SyncException(se.getError());
		}
		throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
	}
	

    /**
     * Builds a new client from the token stored at call time; the token is null when no keys are
     * stored. The initializer attaches that token to every request and turns on gzip and
     * pretty-printed JSON.
     */
    private Drive getDriveService() {
    	String token = null;    	
    	String[] keys = getKeys();
    	if (keys != null) token = keys[1];
    	final String finalToken = token;  	
		HttpTransport transport = AndroidHttp.newCompatibleTransport();
		JacksonFactory jsonFactory = new JacksonFactory();
		
		Credential c = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(token);
		transport.createRequestFactory(c);
	    
	    Drive.Builder b = new Drive.Builder(transport, jsonFactory, null);
		b.setJsonHttpRequestInitializer(new JsonHttpRequestInitializer() {		
			@Override
			public void initialize(JsonHttpRequest request) throws IOException {
				DriveRequest driveRequest = (DriveRequest)request;
				driveRequest.setPrettyPrint(true);
				driveRequest.setOauthToken(finalToken);
				driveRequest.setEnableGZipContent(true);				
			}
		});
		return b.build();
	}
    

    /**
     * Asks for a token with the full Drive scope. Any auth or I/O failure is printed and yields
     * null, which isRefreshToken treats as failure.
     */
    private String getAccessToken(Account account) {

     String token = null;
     try {
             token = GoogleAuthUtil.getToken(mContext, account.name, "oauth2:https://www.googleapis.com/auth/drive"); 
     } catch (UserRecoverableAuthException userAuthException) {
             userAuthException.printStackTrace();
     } catch (GoogleAuthException authEx) {
             authEx.printStackTrace();
     } catch (IOException ioEx) {
             ioEx.printStackTrace();
     }

	     return token;
    }
}

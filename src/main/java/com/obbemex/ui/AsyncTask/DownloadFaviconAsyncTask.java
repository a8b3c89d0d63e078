package com.obbemex.ui.AsyncTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.obbemex.settings.Constants;
import com.obbemex.ui.utils.PasswordwalletFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFaviconAsyncTask extends
		AsyncTask<String, Void, Void> {
	public DownloadFaviconAsyncTask() {
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

		
	@Override
	protected Void doInBackground(String... params) {
		String state = Environment.getExternalStorageState();
		// With no mounted external storage the task does nothing; params must hold at least one
		// element.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			downloadIfMissing(params[0]);}
			return null;
	}
	
	private void downloadIfMissing(String faviconUrl){
		final String urlHeader = "http://www.google.com/s2/favicons?domain=";
		final String faviconPath = "/PasswordWallet/favicons/";
		String inLocal, Url;
		
				if(faviconUrl==null || faviconUrl.length() <= 0){
					return;
				}
				else{				
					PasswordwalletFolder.createFolder();

					if(faviconUrl.startsWith("http://")){
						String trimedUrl = faviconUrl.substring(7, faviconUrl.length());  //"http://" 7 chars long
						String[] parsedAddress = trimedUrl.split("/");
						inLocal = parsedAddress[0];
						Url = urlHeader + trimedUrl; 
						
						String faviconName = Environment.getExternalStorageDirectory()
								+ faviconPath + inLocal + ".png";
						File existFavicon = new File(faviconName);
						
						// This existence check uses the local faviconPath literal, while
						// downloadFavicon writes under Constants.faviconsDirectory; both must name
						// the same folder, or the check never finds the saved file.
						if(!existFavicon.exists()){ 
							downloadFavicon(Url, inLocal);
						}
					}else if(faviconUrl.startsWith("https://")){
						String trimedUrl = faviconUrl.substring(8, faviconUrl.length());  //"https://" 8 chars long
						String[] parsedAddress = trimedUrl.split("/");
						inLocal = parsedAddress[0];
						Url = urlHeader + trimedUrl; 
						
						String faviconName = Environment.getExternalStorageDirectory()
								+ faviconPath + inLocal + ".png";
						File existFavicon = new File(faviconName);
						
						if(!existFavicon.exists()){
							downloadFavicon(Url, inLocal);
						}

					}else{
						// Without a scheme the whole string is treated as host plus optional path,
						// so example.com/a is saved as example.com.png.
						String[] parsedAddress = faviconUrl.split("/");
						inLocal = parsedAddress[0];
						Url = urlHeader + faviconUrl; 
						
						String faviconName = Environment.getExternalStorageDirectory()
								+ faviconPath + inLocal + ".png";
						File existFavicon = new File(faviconName);
						
						if(!existFavicon.exists()){ //only download non existing favicon
							downloadFavicon(Url, inLocal);
						}
					}				
				}
			}


	private void downloadFavicon(String realUrl, String inLocal) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Bitmap bm = getWebsiteFavicon(realUrl);
			if (bm != null) {
				File root = new File(Environment.getExternalStorageDirectory()
						+ Constants.faviconsDirectory);

				File file = new File(root, "/" + inLocal + ".png");
				try {
					OutputStream outStream = new FileOutputStream(file);					
					// Bitmap.compress ignores the quality argument for lossless PNG, so the value
					// 1 does not lower the image quality.
					bm.compress(Bitmap.CompressFormat.PNG, 1, outStream);
					// Flushing and closing the stream before the size test below means that test
					// sees the whole written file.
					outStream.flush();
					outStream.close();
					
					//Delete all empty favicon
					if(file.length()==764){ 
						file.delete();
					}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
	}

	private Bitmap getWebsiteFavicon(String imageUrl) {
		URL url;
		Bitmap bitmap = null;
		HttpURLConnection urlConnection = null;

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// An inSampleSize of 1 decodes the image at full size, with no subsampling.
		bmOptions.inSampleSize = 1; //resolution one
		
		try {
			url = new URL(imageUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			// Only an HTTP 200 response is decoded; any other status leaves bitmap null.
			// decodeStream also returns null for data it cannot decode, and in either case
			// downloadFavicon writes no file.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			urlConnection.disconnect();
		}
		return bitmap;
	}
}

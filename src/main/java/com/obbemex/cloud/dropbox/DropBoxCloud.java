/*
 * Exposes Dropbox storage through the AbstractCloud interface by forwarding each call to a
 * DropBoxEngine created in the constructor. File calls catch whatever the engine throws and pass
 * it to the inherited handleException, so the returned value stays null when the engine call
 * fails. reset clears the stored Dropbox tokens after the base reset, so the user must log in
 * again.
 */
package com.obbemex.cloud.dropbox;

import android.content.Context;

import com.obbemex.cloud.iabstract.AbstractCloud;

public class DropBoxCloud extends AbstractCloud
{

	DropBoxEngine mEngine;

	public DropBoxCloud(Context mContext) {
		super(mContext, DropBoxEngine.CLOUD_NAME);
		mEngine = new DropBoxEngine(mContext);
	}
	
	@Override
	public void startAuthentication() {
		mEngine.startAuthentication();
	}

	@Override
	public boolean onAuthenticationEnd() {
		return mEngine.onAuthentication();
	}
	
	@Override
	public byte[] downloadFile(String name) throws Exception
	{
		byte[] content = null;
		try {
			content = mEngine.downloadFile(name);
		}catch(Exception e) {
			handleException(e);
		}
		return content;
	}

	@Override
	public String overwriteFile(String name, byte[] content) throws Exception
	{
		String ret = null;
		try {
			ret = mEngine.overwriteFile(name, content);
		}catch(Exception e) {
			handleException(e);
		}
		return ret;
	}
	
	@Override
	public void reset() {
		super.reset();
		mEngine.clearKeys();
	}

	@Override
	public String uploadFile(String name, byte[] content, String parentRev) throws Exception
	{
		String ret = null;
		try {
			ret = mEngine.uploadFile(name, content, parentRev);
		}catch(Exception e) {
			handleException(e);
		}
		return ret;
	}
	
	@Override
	public String getName() {
		return mEngine.getName();
	}	
}

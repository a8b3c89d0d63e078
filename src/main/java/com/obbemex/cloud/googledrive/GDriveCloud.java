/*
 * Exposes Google Drive through the AbstractCloud interface by forwarding each call to a
 * GDriveEngine created in the constructor. Login is started through the engine, and reset drops
 * the engine's stored credentials after the base reset. File calls print any exception and pass it
 * to the inherited handleException, so the returned revision or content stays null when the engine
 * call fails.
 */
package com.obbemex.cloud.googledrive;

import android.content.Context;
import android.content.Intent;

import com.obbemex.cloud.iabstract.AbstractCloud;

public class GDriveCloud extends AbstractCloud
{
	private GDriveEngine engine;

	public GDriveCloud(Context mContext) {
		super(mContext, "GOOGLEDRIVE");
		engine = new GDriveEngine(mContext);
	}

	@Override
	public String getName() {
		return engine.getName();
	}

	@Override
	public void startAuthentication() {
		engine.startAuthentication();
	}
	
	@Override
	public boolean onAuthenticationEnd() {
		return engine.onAuthentication();
	}

	@Override
	public void reset() {
		super.reset();
		engine.clearKeys();
	}

	@Override
	public void onActivityResultCalled(int requestCode, int resultCode, Intent data) {
		// Adds nothing beyond the base handling of activity results.
		super.onActivityResultCalled(requestCode, resultCode, data);
	}

	@Override
	public String uploadFile(String filename, byte[] content, String revision) throws Exception
	{
		String newRevision = null;
		try {			
			newRevision = engine.uploadFile(filename, content, revision);
		} catch (Exception e) {
			e.printStackTrace();			
			handleException(e);
		}
		return newRevision;
	}

	@Override
	public byte[] downloadFile(String filename) throws Exception
	{		
		byte content[] = null;
		try {
			content = engine.downloadFile(filename);
		} catch (Exception e) {
			e.printStackTrace();		
			handleException(e);
		}
		return content;
	}

	@Override
	public String overwriteFile(String filename, byte[] content) throws Exception
	{
		String newRevision = null;
		try {
			newRevision = engine.overwriteFile(filename, content);
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
		}
		return newRevision;
	}	
}

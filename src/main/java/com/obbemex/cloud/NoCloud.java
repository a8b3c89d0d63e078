/*
 * Backs the no-cloud choice with an AbstractCloud that does nothing: authentication never starts
 * or succeeds, and every file operation returns null without touching any storage.
 */
package com.obbemex.cloud;

import android.content.Context;

import com.obbemex.cloud.iabstract.AbstractCloud;

public class NoCloud extends AbstractCloud {
	
	public static final String CLOUD_NAME = "none";
	
	
	
	/**
	 * The cloudName argument is ignored; the name is always "none".
	 */
	public NoCloud(Context mContext, String cloudName){
		super(mContext, CLOUD_NAME);		
	}
	
	public NoCloud(Context mContext){
		super(mContext, CLOUD_NAME);		
	}
	
	@Override
	public String getName() {		
		return CLOUD_NAME;
	}

	@Override
	public void startAuthentication() {	
		
	}

	@Override
	public boolean onAuthenticationEnd() {	
		// Always false, so the caller never sees a completed authentication.
		return false;
	}

	@Override
	public void reset() {
		
	}

	@Override
	public String uploadFile(String path, byte[] dataInBytes, String prevId)
			throws Exception {		
		return null;
	}

	@Override
	public byte[] downloadFile(String path) throws Exception {		
		return null;
	}

	@Override
	public String overwriteFile(String path, byte[] dataInBytes)
			throws Exception {		
		return null;
	}	

}

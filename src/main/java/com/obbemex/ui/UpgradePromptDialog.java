/*
 * Shows a dialog with no title bar that offers an upgrade and holds a checkbox tied to the boolean
 * preference "prompt_upgrade" in the default SharedPreferences. The upgrade button opens the store
 * page for PROMPT_UPGRADE_PACKAGE through StoreManager and prints any exception instead of passing
 * it on. onCreate loads the saved value into the checkbox, and any later change the user makes is
 * written back at once.
 */
package com.obbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.passwalletfree.R;

public class UpgradePromptDialog extends Dialog {

	private final String PROMPT_UPGRADE_PACKAGE = "com.obbemex.passwordlocker";
	
	private static final String KEY_PROMPT_UPGRADE = "prompt_upgrade";
	
	private CheckBox chx;
	private Button btnUpgrade;
	private boolean isOnCreate = false;

	private Context mContext;

	public UpgradePromptDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView; otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade_prompt);
		btnUpgrade = (Button) findViewById(R.id.btn_upgrade_now);
		btnUpgrade.setOnClickListener(mOnClickListener);
		
		// isOnCreate mutes the change listener while the saved value is loaded, so setChecked does
		// not write back the value it has just read from preferences.
		isOnCreate = true;
		
		chx = (CheckBox) findViewById(R.id.chk_upgrade_prompt);
		chx.setOnCheckedChangeListener(mOnCheckedChangeListener);
		chx.setChecked(getPromptUpgrade());
		isOnCreate = false;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_upgrade_now:
				goToProduct();
				break;

			default:
				break;
			}
		}
	};

	private void goToProduct() {
		try {
			StoreManager.startProductPage(mContext, PROMPT_UPGRADE_PACKAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(!isOnCreate)
				setPromptUpgrade(isChecked);
		}
	};
	
	
	
	public boolean getPromptUpgrade() {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Returns false when the key has never been saved.
		return sp.getBoolean(KEY_PROMPT_UPGRADE, false);
	}

	public void setPromptUpgrade(boolean isPromptUpgrade) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// commit() writes synchronously on the calling thread, here the UI thread, and returns
		// whether the write succeeded; that result is not used.
		sp.edit().putBoolean(KEY_PROMPT_UPGRADE, isPromptUpgrade).commit();
	}
}

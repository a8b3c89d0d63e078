/*
 * Shows the splash layout, then after Constants.SPLASH_SCREEN_SHOW_TIME milliseconds opens
 * LoginActivity with a fade and finishes. Pressing back before then cancels the pending launch.
 */
package com.obbemex.passwalletfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.obbemex.settings.Constants;

public class SplashScreenActivity extends AppCompatActivity {
	private Handler mHandler = new Handler();
	/**
	 * True only while the delayed launch is pending; onBackPressed checks it to remove the
	 * callback, so LoginActivity does not open after the user has left.
	 */
	private boolean isThreadRunning= false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		isThreadRunning = true;
		mHandler.postDelayed(mRunnable, Constants.SPLASH_SCREEN_SHOW_TIME);
	}


	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			isThreadRunning = false;
			Intent intent = new Intent(SplashScreenActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			finish();
		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isThreadRunning) {
			isThreadRunning = false;
		    mHandler.removeCallbacks(mRunnable);
		}
	}
}

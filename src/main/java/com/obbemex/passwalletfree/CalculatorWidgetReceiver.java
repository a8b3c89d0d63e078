/*
 * Opens MainActivityTab when it receives its own ACTION broadcast and the "pass" extra matches the
 * stored password, as checked by SystemObject.isPasswordMatch. It records the current time in the
 * application's mLastPause just before starting the activity.
 */
package com.obbemex.passwalletfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.pininput.MyApplication;

public class CalculatorWidgetReceiver extends BroadcastReceiver {
	
	
	public static final String ACTION="com.obbemex.passwordwallet.OPEN_MAIN";

	@Override
	public void onReceive(Context context, Intent intent) {
				
		
		if(intent.getAction().equals(ACTION)){
			String pass = intent.getStringExtra("pass");
			// A broadcast without a "pass" extra is ignored.
			if(pass!=null){
				SystemObject s = DbAdapter.getSingleInstance().getSystemObject();
				if(s.isPasswordMatch(pass)){
					Log.d(CalculatorWidgetReceiver.class.getSimpleName(),"Receiver called");
					((MyApplication) context.getApplicationContext()).mLastPause = System.currentTimeMillis();
					Intent i = new Intent(context,MainActivityTab.class);
					// NEW_TASK is required to start an activity from a receiver context; together
					// with CLEAR_TASK it starts a fresh task.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
			
		}
		

		
	}
	
	

}

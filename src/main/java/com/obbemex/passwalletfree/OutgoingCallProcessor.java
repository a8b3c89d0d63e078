/*
 * Broadcast receiver for outgoing calls that opens the app from the dialer in stealth mode. When
 * stealth mode is on and the dialed number is "*" followed by the stored password, it cancels the
 * call by clearing the result data and sends an OPEN_MAIN broadcast carrying the password to
 * CalculatorWidgetReceiver; any other number passes through untouched.
 */
package com.obbemex.passwalletfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;

public class OutgoingCallProcessor extends BroadcastReceiver {
    /**
     * matches() needs the whole number to fit: "*1234" passes, "*123" and "*1234#" do not.
     */
    private static final String REGEX_MATCH = "^\\*\\d{4,12}";
    public static String INTENT_PASSWORD = "INTENT_PASSWORD";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Log.d("", "OutGoing Received");
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (phoneNumber != null) {
                if (phoneNumber.matches(REGEX_MATCH)) {

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    Boolean isStealthMode = sp.getBoolean("sp_key_stealth_mode", false);

                    if (isStealthMode) {

                        // Drops the leading "*": "*1234" becomes "1234".
                        String extracted = phoneNumber.substring(1, phoneNumber.length());
                        SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
                        String pass = sysObj.getPass();

                        if (isStealthMode && extracted.equals(pass)) {
                            // A null result for the outgoing-call broadcast cancels the call.
                            setResultData(null);
                            Intent i = new Intent(context, CalculatorWidgetReceiver.class);
                            i.setAction("com.obbemex.passwordwallet.OPEN_MAIN");
                            i.putExtra("pass", pass);
                            context.sendBroadcast(i);
                        }
                    }
                }
            }
        }
    }
}

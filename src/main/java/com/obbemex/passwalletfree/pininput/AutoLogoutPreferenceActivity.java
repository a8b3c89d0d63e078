/*
 * PreferenceActivity base class that ties settings screens to AutoLogout. The receiver lives from
 * onCreate to onDestroy; each pause records the time and sends the home broadcast. On resume past
 * the timeout, startMainPage runs and the screen closes. The default timeout is kept, since no
 * setter is exposed.
 */
package com.obbemex.passwalletfree.pininput;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

abstract public class AutoLogoutPreferenceActivity extends PreferenceActivity {

    private AutoLogout logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logout = new AutoLogout(this);
        logout.registerReceiver();
    }

    @Override
    protected void onDestroy() {
        logout.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (logout.isTimeout()){
            startMainPage();
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        logout.logExitTime();
        logout.checkIfHome();
    }

    public static void killAllThePendingScreen(Context ctx) {
        AutoLogout.killAllPendingScreen(ctx);
    }


    abstract protected void startMainPage();



}

/*
 * Preference fragment base class with AutoLogout bound to its host activity. The receiver is
 * registered against that activity, so a logout broadcast finishes the host, not only this
 * fragment. onPause records the time but sends no home broadcast, and after a timeout onResume
 * calls startMainPage and finishes the host activity.
 */
package com.obbemex.passwalletfree.pininput;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

abstract public class AutoLogoutPreferenceFragment extends PreferenceFragment {

    private AutoLogout logout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logout = new AutoLogout(getActivity());
        logout.registerReceiver();

    }

    public void setTimeOut(int timeout) {
        logout.setTimeOut(timeout);
    }

    @Override
    public void onDestroy() {
        logout.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs an attached activity, since it finishes getActivity() rather than a fragment.
        if (logout.isTimeout()) {
            startMainPage();
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logout.logExitTime();
    }

    public static void killAllThePendingScreen(Context ctx) {
        AutoLogout.killAllPendingScreen(ctx);
    }

    abstract protected void startMainPage();
}

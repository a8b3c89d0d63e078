/*
 * Logs the user out after a set time away. Each screen's helper records the pause time in the
 * shared MyApplication object, and on resume compares the elapsed time with its timeout, so
 * leaving one screen and opening another still counts as time away. A broadcast receiver finishes
 * the owning activity on ACTION_LOGOUT, and killAllPendingScreen sends that action to close every
 * registered screen at once.
 */
package com.obbemex.passwalletfree.pininput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class AutoLogout {

    public static final String ACTION_LOGOUT = "com.package.ACTION_LOGOUT";
    public static final String ACTION_HOME = "com.package.ACTION_HOME";
    public static final String ACTION_HOME_PRO = "com.package.ACTION_HOME.PRO";

    /**
     * Static, so one setting chooses the home action for every instance sent by checkIfHome.
     */
    public static boolean isPro = false;
    public static boolean isDebug = false;

    private Activity act;
    private MyApplication app;
    /**
     * Milliseconds; default 5 seconds.
     */
    private int LOG_OUT_TIME_OUT = 5 * 1000;
    private boolean isIgnore = false;
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDebug) {
                Log.d("onReceive", "Logout in progress");
            }
            act.finish();
        }

    };

    /**
     * The application object must be a MyApplication, otherwise this cast throws
     * ClassCastException.
     */
    public AutoLogout(Activity mContext) {
        act = mContext;
        app = (MyApplication) mContext.getApplicationContext();
    }

    public AutoLogout(Activity mContext, int timeout) {
        act = mContext;
        app = (MyApplication) mContext.getApplicationContext();
        LOG_OUT_TIME_OUT = timeout;
    }

    public static void setIsPro(boolean isPro) {
        AutoLogout.isPro = isPro;
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOGOUT);
        act.registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver() {
        act.unregisterReceiver(receiver);
    }

    public void checkIfHome() {
        Log.d("tag", "send home broadcast");
        act.sendBroadcast(new Intent(isPro ? ACTION_HOME_PRO : ACTION_HOME));
    }

    public void setTimeOut(int timeout) {
        LOG_OUT_TIME_OUT = timeout;
    }

    public void setIgnore(boolean isIgnore) {
        this.isIgnore = isIgnore;
    }

    public boolean isIgnore() {
        return isIgnore;
    }

    /**
     * Uses the pause time shared by all screens: paused at t and resumed at t + 6000 gives 6000 >
     * 5000, so it times out; exactly 5000 does not.
     */
    public boolean isTimeout() {
        return (System.currentTimeMillis() - app.mLastPause) > LOG_OUT_TIME_OUT;
    }

    public void logExitTime() {
        app.mLastPause = System.currentTimeMillis();
    }

    /**
     * Every activity whose receiver is registered for ACTION_LOGOUT finishes.
     */
    public static void killAllPendingScreen(Context ctx) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(AutoLogout.ACTION_LOGOUT);
        ctx.sendBroadcast(broadcastIntent);
    }

}

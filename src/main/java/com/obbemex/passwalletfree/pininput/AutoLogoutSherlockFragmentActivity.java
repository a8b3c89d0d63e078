/*
 * AppCompat base activity with AutoLogout and an ignore flag. The receiver is registered in
 * onCreate and removed in onDestroy; onPause records the time and sends the home broadcast. After
 * setIsIgnore(true) the resume check never ends the screen, however long it was away, until the
 * flag is cleared.
 */
package com.obbemex.passwalletfree.pininput;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

abstract public class AutoLogoutSherlockFragmentActivity extends AppCompatActivity {

    private AutoLogout logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logout = new AutoLogout(this);
        logout.registerReceiver();

    }

    public void setTimeOut(int timeout) {
        logout.setTimeOut(timeout);
    }

    public void setIsIgnore(boolean isIgnore) {
        logout.setIgnore(isIgnore);
    }

    @Override
    protected void onDestroy() {
        logout.unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both tests must pass, so an ignored screen survives a timeout.
        if (logout.isTimeout() && !logout.isIgnore()){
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

package com.obbemex.library.compat.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat base of the library's activities that run Rx work; each subclass keeps and
 * unsubscribes its own subscriptions.
 */
public abstract class RxAppCompatActivity extends AppCompatActivity {
}

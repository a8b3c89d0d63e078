/*
 * Shows a splash layout, then forwards to the activity that subclasses name in getActivityToStart,
 * copying the incoming action and extras onto the forwarding intent. Without loading, it waits
 * getDelay milliseconds on a main-thread handler. When isLoading returns true, it shows a progress
 * bar, runs onLoad on an IO thread and hands the result to onComplete on the main thread before
 * forwarding. onDestroy cancels both paths.
 */
package com.obbemex.houseads2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.obbemex.houseads2.R;
import com.obbemex.library.compat.activity.RxAppCompatActivity;
import com.obbemex.library.utils.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class ISplashScreenActivity<T> extends RxAppCompatActivity {

	public static final long DELAY = 1000;
	public static final int DEFAULT_ENTER_ANIMATION = android.R.anim.fade_in;
	public static final int DEFAULT_EXIT_ANIMATION = android.R.anim.fade_out;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// Keeps the screen from rotating while the splash waits.
		Utils.OrientationHelper.lockCurrentOrientation(this);
		final Intent intent = new Intent(this, getActivityToStart());
		Intent currentIntent = getIntent();
		if (currentIntent != null) {
			if (currentIntent.getAction() != null) {
				intent.setAction(currentIntent.getAction());
			}
			if (currentIntent.getExtras() != null) {
				intent.putExtras(currentIntent.getExtras());
			}
		}
		if (isLoading()) {
			ViewStub stub = (ViewStub) findViewById(R.id.stub);
			// The stub is inflated only on the loading path; progressBar stays null otherwise, and
			// the subscriber callbacks that hide it run only on this path.
			progressBar = (ProgressBar) stub.inflate();
			progressBar.setVisibility(View.VISIBLE);
			mSubscriptions.add(loadAsync(intent));
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startMyActivity(intent);

				}
			}, getDelay());
		}
	}

	private void startMyActivity(Intent intent) {
		startActivity(intent);
		finish();
		// Runs after finish so the given fade animations replace the default transition for this
		// switch.
		overridePendingTransition(getEnterAnimation(), getExitAnimation());
	}

	public boolean isLoading() {
		return false;
	}

	public T onLoad() {
		return null;
	}

	public void onComplete(T t, Intent intent) {
	}

	public void onError(Throwable e) {
	}

	public long getDelay() {
		return DELAY;
	}

	public int getEnterAnimation() {
		return DEFAULT_ENTER_ANIMATION;
	}

	public int getExitAnimation() {
		return DEFAULT_EXIT_ANIMATION;
	}

	public abstract Class getActivityToStart();

	/**
	 * Created with the activity on the main thread, so delayed starts run on the UI thread.
	 */
	private Handler handler = new Handler();
	private CompositeSubscription mSubscriptions = new CompositeSubscription();
	private ProgressBar progressBar;

	private Subscription loadAsync(final Intent intent) {
		return Observable.create(new Observable.OnSubscribe<T>() {
			@Override
			public void call(Subscriber<? super T> subscriber) {
				try {
					// onLoad runs on an IO scheduler thread; an exception becomes onError, and a
					// normal return emits exactly one value.
					subscriber.onNext(onLoad());
				} catch (Exception e) {
					subscriber.onError(e);
				}
			}
		})

				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<T>() {


					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// On failure the hook runs and the spinner hides, but no activity is
						// started.
						ISplashScreenActivity.this.onError(e);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onNext(T t) {
						onComplete(t, intent);
						startMyActivity(intent);
						progressBar.setVisibility(View.GONE);
					}
				});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending load or delayed start from reaching a destroyed activity.
		mSubscriptions.unsubscribe();
		handler.removeCallbacksAndMessages(null);
		Utils.OrientationHelper.unlockOrientation(this);
	}
}

/*
 * A small replacement for the StandOut floating-window library's service, written for this project
 * from its callers (StandoutGeneralWin, StandoutWallet, GetItemList and the main list fragments).
 * A Service that shows each window id over other apps through WindowManager (TYPE_PHONE, or
 * TYPE_APPLICATION_OVERLAY from Android 8), keeps a persistent notification while any window is up,
 * and removes the windows again on close. Only the members its callers use.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

	static final String ACTION_SHOW = "wei.mark.standout.action.SHOW";
	static final String ACTION_CLOSE = "wei.mark.standout.action.CLOSE";
	static final String ACTION_CLOSE_ALL = "wei.mark.standout.action.CLOSE_ALL";
	static final String EXTRA_ID = "id";
	private static final String CHANNEL_ID = "standout_windows";

	/** Every window on screen, of every StandOutWindow service, bottom-most first. */
	private static final List<Window> sShown = new ArrayList<Window>();

	private WindowManager mWindowManager;
	private NotificationManager mNotificationManager;
	private boolean mForeground;

	// ---------------------------------------------------------------- what a window service says

	public abstract String getAppName();

	public abstract int getAppIcon();

	/** Puts the window's content into frame, the body of the window with this id. */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	/** Size and place of the window; asked before createAndAttachView. */
	public abstract StandOutLayoutParams getParams(int id, Window window);

	/** A combination of the StandOutFlags. */
	public int getFlags(int id) {
		return 0;
	}

	/** Sent when the persistent notification is tapped; null for none. */
	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	public String getPersistentNotificationMessage(int id) {
		return "";
	}

	/** The entries of the window's drop-down menu, asked each time it opens. */
	public List<DropDownListItem> getDropDownItems(int id) {
		return new ArrayList<DropDownListItem>();
	}

	/** Called before the window is shown; true cancels the show. */
	public boolean onShow(int id, Window window) {
		return false;
	}

	/** Called before the window is closed; true keeps it open. */
	public boolean onClose(int id, Window window) {
		return false;
	}

	/** A key reaching the window; true when handled (Back closes it otherwise). */
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		return false;
	}

	/** Data sent to a window by another window; the windows of this app send none. */
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
	}

	/** Title of the persistent notification, after the app name. */
	protected String getTextRuning() {
		return "Running";
	}

	/** Title word for hidden windows; the windows of this app have no hidden state. */
	protected String getTextHidden() {
		return "Hidden";
	}

	// ---------------------------------------------------------------- starting from outside

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
	}

	/** Closes every window of cls; a service with no window up is left alone. */
	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		if (isShowing(cls)) {
			context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
		}
	}

	public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
	}

	private static boolean isShowing(Class<? extends StandOutWindow> cls) {
		synchronized (sShown) {
			for (Window w : sShown) {
				if (w.getContext().getClass() == cls) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- the service

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			int id = intent.getIntExtra(EXTRA_ID, 0);
			String action = intent.getAction();
			if (ACTION_SHOW.equals(action)) {
				showWindow(id);
			} else if (ACTION_CLOSE.equals(action)) {
				close(id);
			} else if (ACTION_CLOSE_ALL.equals(action)) {
				closeAllWindows();
			}
		}
		if (myWindows().isEmpty()) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Windows still up when the service ends (stopped by the system or by the app) go with it.
		for (Window window : myWindows()) {
			removeWindow(window);
		}
		leaveForeground();
		super.onDestroy();
	}

	private void showWindow(int id) {
		if (getWindow(id) != null) {
			bringToFront(id);
			return;
		}
		Window window = new Window(this, id);
		StandOutLayoutParams params = getParams(id, window);
		createAndAttachView(id, window.getBody());
		if (onShow(id, window)) {
			return;
		}
		window.setStandOutParams(params);
		mWindowManager.addView(window, params);
		synchronized (sShown) {
			sShown.add(window);
		}
		updateNotification(id);
	}

	/** Closes the window with this id, unless onClose keeps it; the last one ends the service. */
	public final void close(int id) {
		Window window = getWindow(id);
		if (window == null || onClose(id, window)) {
			return;
		}
		removeWindow(window);
		if (myWindows().isEmpty()) {
			leaveForeground();
			stopSelf();
		}
	}

	private void closeAllWindows() {
		for (Window window : myWindows()) {
			close(window.id);
		}
	}

	/** Raises the window above every other floating window. */
	public void bringToFront(int id) {
		Window window = getWindow(id);
		if (window == null) {
			return;
		}
		synchronized (sShown) {
			if (sShown.get(sShown.size() - 1) == window) {
				return;
			}
			sShown.remove(window);
			sShown.add(window);
		}
		mWindowManager.removeViewImmediate(window);
		mWindowManager.addView(window, window.getStandOutParams());
	}

	/** Applies changed params (a move) to the window with this id. */
	public void updateViewLayout(int id, StandOutLayoutParams params) {
		Window window = getWindow(id);
		if (window != null) {
			mWindowManager.updateViewLayout(window, params);
		}
	}

	private void removeWindow(Window window) {
		synchronized (sShown) {
			sShown.remove(window);
		}
		mWindowManager.removeView(window);
	}

	private Window getWindow(int id) {
		for (Window w : myWindows()) {
			if (w.id == id) {
				return w;
			}
		}
		return null;
	}

	private List<Window> myWindows() {
		List<Window> mine = new ArrayList<Window>();
		synchronized (sShown) {
			for (Window w : sShown) {
				if (w.getContext() == this) {
					mine.add(w);
				}
			}
		}
		return mine;
	}

	private void updateNotification(int id) {
		String title = getAppName() + " " + getTextRuning();
		String message = getPersistentNotificationMessage(id);
		Intent tapIntent = getPersistentNotificationIntent(id);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
				mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						"Floating windows", NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(getAppIcon()).setContentTitle(title).setContentText(message)
				.setOngoing(true).setWhen(System.currentTimeMillis());
		if (tapIntent != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT
					| (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
			builder.setContentIntent(PendingIntent.getService(this, id, tapIntent, flags));
		}
		Notification notification = builder.build();
		if (mForeground) {
			mNotificationManager.notify(notificationId(), notification);
		} else {
			startForeground(notificationId(), notification);
			mForeground = true;
		}
	}

	private void leaveForeground() {
		if (mForeground) {
			stopForeground(true);
			mForeground = false;
		}
	}

	private int notificationId() {
		return getClass().getName().hashCode();
	}

	// ---------------------------------------------------------------- nested types

	/** Window size and place; an xpos or ypos of Integer.MAX_VALUE puts it at the right or bottom edge. */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {

		@SuppressWarnings("deprecation")
		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			x = xpos == Integer.MAX_VALUE ? Math.max(0, dm.widthPixels - w) : xpos;
			y = ypos == Integer.MAX_VALUE ? Math.max(0, dm.heightPixels - h) : ypos;
		}
	}

	/** One entry of a window's drop-down menu. */
	public static class DropDownListItem {
		public final int icon;
		public final String description;
		public final Runnable action;

		public DropDownListItem(int icon, String description, Runnable action) {
			this.icon = icon;
			this.description = description;
			this.action = action;
		}
	}
}

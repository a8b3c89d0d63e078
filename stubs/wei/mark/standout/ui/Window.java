/*
 * A small replacement for the StandOut floating-window library's window view, written for this
 * project from its callers (StandoutGeneralWin, StandoutWallet). One floating window: an optional
 * title bar (icon, title, drop-down menu, close) above the body frame the service fills in
 * createAndAttachView. It moves, keeps to the screen and snaps to edges as its flags ask.
 */
package wei.mark.standout.ui;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

/**
 * Builds one floating window as a FrameLayout: an optional title bar with icon, title, menu and
 * close, above a body frame with a drop-down list laid over it. It supports dragging, keeping to
 * the screen, snapping to edges and raising on tap. It has no resizing, focus handling or hidden
 * state, all of which the library's window offers.
 */
public class Window extends FrameLayout {

	/** The id the service shows this window under. */
	public final int id;

	private final StandOutWindow mService;
	private final int mFlags;
	private final FrameLayout mBody;
	private final ScrollView mDropDown;
	private final LinearLayout mDropDownList;
	private StandOutWindow.StandOutLayoutParams mParams;

	private final int mTouchSlop;
	private float mDownRawX, mDownRawY;
	private int mDownX, mDownY;
	private boolean mDragging;

	public Window(StandOutWindow service, int id) {
		super(service);
		this.id = id;
		mService = service;
		mFlags = service.getFlags(id);
		mTouchSlop = ViewConfiguration.get(service).getScaledTouchSlop();

		LinearLayout frame = new LinearLayout(service);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.setBackgroundColor(Color.DKGRAY);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if ((mFlags & StandOutFlags.FLAG_DECORATION_SYSTEM) != 0) {
			frame.addView(createTitleBar(), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dp(36)));
		}

		FrameLayout content = new FrameLayout(service);
		frame.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		mBody = new FrameLayout(service);
		mBody.setBackgroundColor(Color.WHITE);
		content.addView(mBody, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The drop-down lies over the body until an item is chosen or the menu button is tapped again.
		mDropDown = new ScrollView(service);
		mDropDown.setBackgroundColor(Color.WHITE);
		mDropDown.setVisibility(View.GONE);
		mDropDownList = new LinearLayout(service);
		mDropDownList.setOrientation(LinearLayout.VERTICAL);
		mDropDown.addView(mDropDownList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content.addView(mDropDown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private View createTitleBar() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(dp(4), 0, dp(4), 0);

		ImageView icon = new ImageView(getContext());
		icon.setImageResource(mService.getAppIcon());
		bar.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

		TextView title = new TextView(getContext());
		title.setText(mService.getAppName());
		title.setTextColor(Color.WHITE);
		title.setSingleLine(true);
		title.setPadding(dp(6), 0, dp(6), 0);
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		ImageView menu = new ImageView(getContext());
		menu.setImageResource(android.R.drawable.arrow_down_float);
		menu.setContentDescription("Menu");
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDropDown.getVisibility() == View.VISIBLE) {
					mDropDown.setVisibility(View.GONE);
				} else {
					showDropDown();
				}
			}
		});
		bar.addView(menu, new LinearLayout.LayoutParams(dp(32), dp(32)));

		ImageView close = new ImageView(getContext());
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setContentDescription("Close");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mService.close(id);
			}
		});
		bar.addView(close, new LinearLayout.LayoutParams(dp(32), dp(32)));

		// The title bar always drags the window, whatever FLAG_BODY_MOVE_ENABLE says.
		bar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
		return bar;
	}

	/** Fills the drop-down with the service's items, asked afresh each time it opens. */
	private void showDropDown() {
		mDropDownList.removeAllViews();
		List<StandOutWindow.DropDownListItem> items = mService.getDropDownItems(id);
		if (items != null) {
			for (final StandOutWindow.DropDownListItem item : items) {
				LinearLayout row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(dp(6), dp(6), dp(6), dp(6));
				if (item.icon != 0) {
					ImageView icon = new ImageView(getContext());
					icon.setImageResource(item.icon);
					row.addView(icon, new LinearLayout.LayoutParams(dp(20), dp(20)));
				}
				TextView text = new TextView(getContext());
				text.setText(item.description);
				text.setTextColor(Color.BLACK);
				text.setPadding(dp(6), 0, 0, 0);
				row.addView(text);
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDropDown.setVisibility(View.GONE);
						if (item.action != null) {
							item.action.run();
						}
					}
				});
				mDropDownList.addView(row, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		mDropDown.setVisibility(View.VISIBLE);
	}

	/** The frame handed to createAndAttachView. */
	public FrameLayout getBody() {
		return mBody;
	}

	public StandOutWindow.StandOutLayoutParams getStandOutParams() {
		return mParams;
	}

	public void setStandOutParams(StandOutWindow.StandOutLayoutParams params) {
		mParams = params;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mService.onKeyEvent(id, this, event)) {
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			mService.close(id);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			return false;
		case MotionEvent.ACTION_MOVE:
			// The body's own views keep their taps; only a real drag moves the window.
			return (mFlags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0 && pastSlop(event);
		case MotionEvent.ACTION_UP:
			bringToFrontOnTap();
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mParams == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || pastSlop(event)) {
				mDragging = true;
				moveTo(mDownX + (int) (event.getRawX() - mDownRawX), mDownY + (int) (event.getRawY() - mDownRawY));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				bringToFrontOnTap();
			} else if ((mFlags & StandOutFlags.FLAG_WINDOW_EDGE_TILE_ENABLE) != 0) {
				tileToEdges();
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		default:
			return false;
		}
	}

	private void startTouch(MotionEvent event) {
		mDownRawX = event.getRawX();
		mDownRawY = event.getRawY();
		if (mParams != null) {
			mDownX = mParams.x;
			mDownY = mParams.y;
		}
		mDragging = false;
	}

	private boolean pastSlop(MotionEvent event) {
		return Math.abs(event.getRawX() - mDownRawX) > mTouchSlop
				|| Math.abs(event.getRawY() - mDownRawY) > mTouchSlop;
	}

	private void bringToFrontOnTap() {
		if ((mFlags & StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP) != 0) {
			// Posted: the window is taken off and put back, which must not happen mid-dispatch.
			post(new Runnable() {
				@Override
				public void run() {
					mService.bringToFront(id);
				}
			});
		}
	}

	private void moveTo(int x, int y) {
		if ((mFlags & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			x = Math.max(0, Math.min(x, dm.widthPixels - mParams.width));
			y = Math.max(0, Math.min(y, dm.heightPixels - mParams.height));
		}
		mParams.x = x;
		mParams.y = y;
		mService.updateViewLayout(id, mParams);
	}

	/** A window let go within a quarter of its size of a screen edge snaps flush to that edge. */
	private void tileToEdges() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int right = dm.widthPixels - mParams.width;
		int bottom = dm.heightPixels - mParams.height;
		int x = mParams.x;
		int y = mParams.y;
		if (x < mParams.width / 4) {
			x = 0;
		} else if (x > right - mParams.width / 4) {
			x = right;
		}
		if (y < mParams.height / 4) {
			y = 0;
		} else if (y > bottom - mParams.height / 4) {
			y = bottom;
		}
		moveTo(x, y);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}

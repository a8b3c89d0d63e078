/*
 * Shows the user's stored records as an expandable list grouped by category, with one
 * medium-rectangle ad placed among the groups as a pseudo-category. A static DataLoader reads
 * every category from the DbAdapter singleton on a worker thread. onLoadFinished inserts the ad
 * group and hands the list to SampleAdapter, which draws the rows and narrows them by search text
 * through ExpendableListFilter. The fragment field group and the adapter's categories are kept on
 * the same displayed list, so click positions resolve against what is on screen. The call order
 * matters: onCreate builds the ads, onViewCreated builds the adapter and then starts loader 0, and
 * onResume forces a reload; subclasses supply startMyActivity, sendMyBroadCast and the group-click
 * hooks.
 */
package com.obbemex.passwalletfree;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.cloud.sync.SyncBroadcast;
import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.settings.Constants;
import com.obbemex.ui.AsyncTask.ReminderAsyncTask;
import com.obbemex.ui.utils.ColorExpiryDateValidator;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;

import wei.mark.standout.StandOutWindow;

/**
 * Acts as the callbacks for loader id 0: onCreateLoader builds a DataLoader, onLoadFinished
 * publishes its list, and onLoaderReset empties the shown list down to the ad group.
 */
public abstract class MainFragment3WithAds extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Category>> {
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onViewCreated, before the loader
	 * is started.
	 */
	private static final String IS_COLOR_TEXT_KEY = "isColorTextKey";
	
	private static final String IS_SHOWN_TRIAL_TOAST_KEY = "isShowTrialToastKey";

	private static final String LIST_STATE_KEY = "listState";

	private static final String LIST_POSITION_KEY = "listPosition";

	private static final String ITEM_POSITION_KEY = "itemPosition";
	
	/**
	 * Set in onCreate and again in onViewCreated; getChildView reads its label strings (password
	 * titles, expiry, CCV, PIN) through it.
	 */
	private Resources res;

	/**
	 * Parallel to faviconFiles: the name at index i describes the bitmap at index i. Both stay
	 * null until loadFavicon runs on resume, and getFavicon falls back to a default icon while
	 * faviconFiles is null.
	 */
	private String[] faviconFileNames;

	private Bitmap[] faviconFiles;

	/**
	 * Kept in a field so onDestroy can detach the same watcher instance that initSearch attached.
	 */
	private MyTextWatcher myTextWatcher;

	/**
	 * The clear-search icon shown at the right end of etSearch while it holds text; its intrinsic
	 * width also sets the tap zone in initSearch.
	 */
	private Drawable x;

	/**
	 * Listens for ACTION_SCREEN_OFF from registerScreenOffReceiver and is unregistered in
	 * onDestroy, so registration and removal happen once each per view and fragment life.
	 */
	private SyncBroadcast mBroadCast = new SyncBroadcast();
	
	/**
	 * Set by the filter: true after a non-empty query so publishResults expands every remaining
	 * group, and false when the query is empty or matches nothing.
	 */
	private boolean isExpand;
	
	/**
	 * Used only to post the interstitial check in proceedShowInterstitial to the end of the
	 * message queue, after onLoadFinished returns.
	 */
	private Handler mHandler = new Handler();
	
	private InterstitialAd mInterstitialAdLaunchApp;
	
	/**
	 * Built in onCreate by initInterstitialUsage; showInterstitialUsage loads it again and shows
	 * it once that load completes.
	 */
	private InterstitialAd mInterstitialAdUsage;

	private SampleAdapter mAdapter;
	
	/**
	 * Public so subclasses can expand or collapse groups from their hooks; getExpandable returns
	 * the same view.
	 */
	public ExpandableListView expListView;
	
	/**
	 * Null when the layout has no R.id.et_search. The code then takes the search text from the
	 * action-bar SearchView, kept in searchValue.
	 */
	private EditText etSearch;
	
	/**
	 * The list currently on screen. Listener positions index into it, so it must always be the
	 * same object the adapter draws from: onLoadFinished, changeData and publishResults all
	 * reassign the two together.
	 */
	public List<Category> group;

	/**
	 * Static monitor held by performFiltering while it copies the unfiltered categories for an
	 * empty query.
	 */
	private static final Object lock = new Object();

	/**
	 * Display names for each group are static so the static DataLoader can read them.
	 * initDefaultValues fills them from resources before initLoader runs. The English type keys
	 * such as "Web Logins" are separate and are what the code branches on.
	 */
	private static String webGroupName;

	private static String creditGroupName;

	private static String emailGroupName;
	
	private static String bankGroupName;

	private static String passportGroupName;

	private static String idDocumentGroupName;

	private static String membershipGroupName;

	private static String giftCardGroupName;

	private static String othersGroupName;
	
	/**
	 * Look-ahead value from the SystemObject, passed to ColorExpiryDateValidator. The string "0"
	 * turns expiry colouring off in checkIfRemindersNeeded.
	 */
	private String expiryReminderLookAhead;

	/**
	 * Gate for red expiry text: a date is coloured only when the validator reports it and this
	 * flag is true.
	 */
	private boolean isColorText;
	
	/**
	 * Last text handed to setQueryTextFilter. It is reapplied on resume and sent with broadcasts
	 * when etSearch is absent.
	 */
	private String searchValue = "";

	/**
	 * Scroll restore: the first visible flat position, with mItemPosition the pixel offset of that
	 * row's top, both captured in onSaveInstanceState.
	 */
	private int mListPosition = 0;

	private int mItemPosition = 0;

	/**
	 * The ExpandableListView's own saved state. getInstancesData restores it only when it is
	 * non-null, which means only after a save or a restore happened.
	 */
	private Parcelable mListState = null;
	
	private boolean isShownTrialToast;
	
	private AdView adViewMediumRect;
	
	public View viewAdsMediumRectParent;
	
	/**
	 * Flipped to true by the ad's onAdLoaded; getAdsMediumRect reads it to decide whether the
	 * shared AdView is visible.
	 */
	private boolean isAdsMediumRecLoaded = false;
	
	/**
	 * Toggles the activity's indeterminate progress: message 1, sent by DataLoader.onForceLoad,
	 * shows it and message 0 hides it. The getActivity check skips the call when the fragment is
	 * not attached.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (getActivity() != null) {
					getActivity()
							.setProgressBarIndeterminateVisibility(false);
				}
				break;
			case 1:
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(true);
				}
				break;
			}
			return false;
		}
	});
	
	
	// ===========================================================
	// Listener Definitions
	// ===========================================================
	
	public abstract void startMyActivity(DBObject dbo,String bundle_dbo_id,
			Class<?> cls);
	/**
	 * Called by the adapter after every notifyDataSetChanged and notifyDataSetInvalidated with the
	 * current trimmed search text, and by refreshSearchValue.
	 */
	public abstract void sendMyBroadCast(String searchValue);
	public abstract void updateMyInstants(String type);
	
	/**
	 * Forwards each expansion, whether from a tap, a search or a new record being selected, to the
	 * subclass's updateGroupExpOrColl.
	 */
	public OnGroupExpandListener setOnGroupExpandListener = new OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			updateGroupExpOrColl(groupPosition);
		}
	};

	public abstract void updateGroupExpOrColl(int groupPosition) ;

	
	/**
	 * Handles taps on group headers. A tap on the ad pseudo-group passes the type
	 * "MEDIUM_RECTANGLE_ADS" like any other group.
	 */
	public OnGroupClickListener setOnGroupClickListener = new OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View view,
				int groupPosition, long id) {
			// Reads the type from the fragment's group list, which matches the adapter's displayed
			// categories, so positions after filtering still line up.
			String _mType = group.get(groupPosition).getType();
			updateOnGroupOnClicked(groupPosition, _mType);

			// send broadcast
			Intent i = new Intent();
			i.putExtra("C_TYPE", _mType);
			i.putExtra("key_search_value", searchValue);
			i.setAction("ACTION_BASE_LIST_FRAGMENT");
			// Restricting the package means only receivers inside this app get the group type and
			// search text.
			i.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(i);

			// Returning true consumes the tap, so the list never expands or collapses a group on
			// its own; that is left to updateOnGroupOnClicked.
			return true;
		}
	};
	
	public abstract void updateOnGroupOnClicked(int groupPosition,String _mType);
	
	/**
	 * The id arrives as a packed position because getGroupId and getChildId return plain
	 * positions. BaseExpandableListAdapter's combined ids then have the same bit layout as packed
	 * positions, so the group and child can be decoded from it.
	 */
	private OnItemLongClickListener myOnItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int childPosition, long id) {
			int itemType = ExpandableListView.getPackedPositionType(id);

			if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				int myChildPosition = ExpandableListView
						.getPackedPositionChild(id);
				int myGroupPosition = ExpandableListView
						.getPackedPositionGroup(id);
				itemLongClicked(myGroupPosition, myChildPosition);
				return true;
			}
			// Long presses on group headers fall through (false) so default handling continues;
			// only child rows get the edit, delete and share dialog.
			return false;
		}
	};

	/**
	 * A child tap always opens the record's editor through onChildItemEdit and consumes the event.
	 */
	private ExpandableListView.OnChildClickListener myChildItemClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			onChildItemEdit(groupPosition, childPosition);
			return true;
		}
	};


	// ===========================================================
	// Override Methods
	// ===========================================================

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds a SearchView to the action bar whose every keystroke and submit go through
		// setQueryTextFilter, so the list narrows as the user types.
		super.onCreateOptionsMenu(menu, inflater);
		try {
			inflater.inflate(R.menu.search_menu, menu);
			SearchManager searchManager = (SearchManager) getActivity()
					.getSystemService(Context.SEARCH_SERVICE);
			MenuItem mItem = menu.findItem(R.id.search);

			// The item or its action view can be missing, for example when another menu replaced
			// the layout, so each step is null-checked before the SearchView is configured.
			if (mItem != null) {
				SearchView searchView = (SearchView) MenuItemCompat
						.getActionView(mItem);
				if (searchView != null) {
					searchView.setSearchableInfo(searchManager
							.getSearchableInfo(getActivity()
									.getComponentName()));
					searchView.setIconifiedByDefault(false);
					searchView
							.setQueryHint(getActivity().getResources()
									.getString(R.string.et_hint_enter_search_term));
					
					SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
						public boolean onQueryTextChange(String newText) {
							setQueryTextFilter(newText);
							return true;
						}

						public boolean onQueryTextSubmit(String query) {
							setQueryTextFilter(query);
							return true;
						}
					};
					searchView.setOnQueryTextListener(queryTextListener);
				}
			}
		} catch (InflateException e) {
			/* do nothing , just in case inflate crash */
		}
	}


	/**
	 * Filtering runs asynchronously, but searchValue is stored at once, so a broadcast sent before
	 * publishResults already carries the new text.
	 */
	public void setQueryTextFilter(String text) {
		mAdapter.getFilter().filter(text);
		searchValue = text;
	}

	/**
	 * The ads are created here, before any view exists, because getGroupView may ask for the
	 * shared AdView as soon as the first load is published.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		res = getResources();
		
		initAdsHomeMediumRect();
		initInterstitialUsage();
	}

	
	@SuppressWarnings("unused")
	private void initInterstitialLaunchApp() {
		mInterstitialAdLaunchApp = new InterstitialAd(getActivity());
		mInterstitialAdLaunchApp.setAdUnitId("YOUR_AD_UNIT_ID");		
		AdRequest adRequest = new AdRequest.Builder().build();		
		mInterstitialAdLaunchApp.loadAd(adRequest);		
		mInterstitialAdLaunchApp.setAdListener(new AdListener() {
			public void onAdLoaded() {
				
				boolean isOverFirstTime = LimitRecordManager.getInstance(getActivity()).isOverFirstTime();
				if(isOverFirstTime) {
					mInterstitialAdLaunchApp.show();
				}
			}
		});
		
	}
	
	/**
	 * Builds the single medium-rectangle AdView from a detached inflated layout. It starts hidden
	 * and is only marked loaded when onAdLoaded fires; getAdsMediumRect reads that flag.
	 */
	private void initAdsHomeMediumRect() {
		isAdsMediumRecLoaded = false;
		viewAdsMediumRectParent = getActivity().getLayoutInflater().inflate(R.layout.ads_view_medium_rect, null);
		
		adViewMediumRect = (AdView) viewAdsMediumRectParent.findViewById(R.id.adview_medium_rect);
		
		
		String idAdsBanner = getActivity().getResources().getString(R.string.ads_id_panel);
		adViewMediumRect.setAdUnitId(idAdsBanner);
		adViewMediumRect.setAdSize(AdSize.MEDIUM_RECTANGLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adViewMediumRect.loadAd(adRequest);		
		adViewMediumRect.setAdListener(new AdListener() {
			public void onAdLoaded() {
				isAdsMediumRecLoaded = true;
				adViewMediumRect.setVisibility(View.VISIBLE);
				Log.d("adView",String.valueOf(adViewMediumRect.isShown()));
			}
		});
		
		adViewMediumRect.setVisibility(View.GONE);
	}
	
	private void initAdsHomeMediumRect2() {
		isAdsMediumRecLoaded = false;
		String idAdsBanner = getActivity().getResources().getString(R.string.ads_id_panel);
		adViewMediumRect = new AdView(getActivity());
		adViewMediumRect.setAdUnitId(idAdsBanner);
		adViewMediumRect.setAdSize(AdSize.MEDIUM_RECTANGLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adViewMediumRect.loadAd(adRequest);
		adViewMediumRect.setAdListener(new AdListener() {
			public void onAdLoaded() {
				isAdsMediumRecLoaded = true;
				adViewMediumRect.setVisibility(View.VISIBLE);
				Log.d("adView",String.valueOf(adViewMediumRect.isShown()));
			}	
			
			
		});
		
		adViewMediumRect.setVisibility(View.GONE);
	}
	
	/**
	 * Resets visibility on every call because getGroupView may request the view before the ad
	 * arrives. The same AdView instance is returned each time, so only one ad group can be drawn
	 * at once.
	 */
	public AdView getAdsMediumRect() {
		if(isAdsMediumRecLoaded) {
			adViewMediumRect.setVisibility(View.VISIBLE);
			
		} else {
			adViewMediumRect.setVisibility(View.GONE);
		}
		
		
		return adViewMediumRect;
	}
	
	
	/**
	 * Creates the usage interstitial with its resource unit id and starts one load; this listener
	 * does nothing on load, so the ad is not shown from here.
	 */
	private void initInterstitialUsage() {
		mInterstitialAdUsage = new InterstitialAd(getActivity());
		String idAdsInterstitial = getActivity().getResources().getString(R.string.ads_interstitial);
		mInterstitialAdUsage.setAdUnitId(idAdsInterstitial);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		mInterstitialAdUsage.loadAd(adRequest);
		
		mInterstitialAdUsage.setAdListener(new AdListener() {
			public void onAdLoaded() {
				
			}
		});
	}
	
	/**
	 * Requests a fresh interstitial and replaces the listener so the ad shows as soon as this load
	 * completes, some time after the call returns.
	 */
	private void showInterstitialUsage() {
		AdRequest adRequest = new AdRequest.Builder().build();		
		mInterstitialAdUsage.loadAd(adRequest);
		
		mInterstitialAdUsage.setAdListener(new AdListener() {
			public void onAdLoaded() {
				mInterstitialAdUsage.show();
			}
		});
	}
	
	/**
	 * Runs after each load finishes. When LimitRecordManager reports the record limit, it shows an
	 * interstitial, resets both counters so the next ad waits for a new limit, and marks the
	 * first-time phase as over.
	 */
	private void proceedShowInterstitial() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				boolean isRecordLimit = LimitRecordManager.getInstance(getActivity()).isLimit();
				if (isRecordLimit) {
					showInterstitialUsage();
					LimitRecordManager.getInstance(getActivity())
							.resetRecordLimit();
					LimitRecordManager.getInstance(getActivity())
					.resetModifiedRecord();
					boolean isOverFirstTime = LimitRecordManager.getInstance(getActivity()).isOverFirstTime();
					if (!isOverFirstTime) {
						LimitRecordManager.getInstance(getActivity()).setOverFirstTime();
					}
				}
			}

		});
	}

	/**
	 * Inflates the list layout and keeps the list and the optional search field; listeners and the
	 * adapter are attached later in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fragment_main, container,
				false);
		expListView = (ExpandableListView) view.findViewById(R.id.list);
		etSearch = (EditText) view.findViewById(R.id.et_search);
		return view;
		
	}

	/**
	 * Order matters here. initDefaultValues must run before initLoader, because it sets the static
	 * group names that loadInBackground reads and creates mAdapter, which onLoadFinished uses.
	 */
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		res = getResources();
		
		
		initDefaultValues();
		if (etSearch != null) {
			initSearch();
		}
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkIfShowCloudNeeded();
		checkIfRemindersNeeded();
		registerScreenOffReceiver();
		
		// Values from a saved state override what checkIfRemindersNeeded just computed for
		// isColorText and what initDefaultValues reset.
		if (savedInstanceState != null) {
			mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
			mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
			mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
			isColorText = savedInstanceState.getBoolean(IS_COLOR_TEXT_KEY);
			isShownTrialToast = savedInstanceState.getBoolean(IS_SHOWN_TRIAL_TOAST_KEY);
		}
		// Reuses an existing loader 0 and its cached result when one exists; otherwise
		// onCreateLoader builds a new DataLoader.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	
	// ===========================================================
	// Class Methods
	// ===========================================================

	private void initDefaultValues() {
		// Clears favicon arrays and the expand and colour flags, then loads each group's display
		// name from resources for the loader.
		isExpand = false;
		isColorText = false;
		faviconFiles = null;
		faviconFileNames = null;
		webGroupName = getResources().getString(R.string.website_group_name);
		creditGroupName = getResources().getString(
				R.string.credit_card_group_name);
		emailGroupName = getResources().getString(R.string.email_group_name);
		bankGroupName = getResources().getString(R.string.bank_group_name);
		passportGroupName = getResources().getString(
				R.string.passport_group_name);
		idDocumentGroupName = getResources().getString(
				R.string.id_document_group_name);
		membershipGroupName = getResources().getString(
				R.string.membership_group_name);
		giftCardGroupName = getResources().getString(
				R.string.gift_card_group_name);
		othersGroupName = getResources().getString(R.string.others_group_name);
		initExpandableListView();
	}

	/**
	 * The adapter starts on a new empty list that is the same object as group, so both stay in
	 * step until the first load replaces them.
	 */
	private void initExpandableListView() {
		group = new ArrayList<Category>();
		mAdapter = new SampleAdapter(getActivity(), group);
		expListView.setAdapter(mAdapter);
		expListView.setTextFilterEnabled(true);
		expListView.setOnChildClickListener(myChildItemClickListener);
		expListView.setOnGroupExpandListener(setOnGroupExpandListener);
		expListView.setOnItemLongClickListener(myOnItemLongClickListener);
		expListView.setOnGroupClickListener(setOnGroupClickListener);
	}
	
	/**
	 * Wires the in-layout search box: a clear icon on the right, a touch handler that clears on
	 * tapping it, and a watcher that filters on each change.
	 */
	private void initSearch() {

		x = getResources().getDrawable(R.drawable.ic_menu_cancel);
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		myTextWatcher = new MyTextWatcher(etSearch, x);
		etSearch.setCompoundDrawables(null, null, etSearch.getText()
				.toString().equals("") ? null : x, null);
				
		etSearch.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Index 2 of the compound drawables is the right-hand one; with no icon
						// shown, no touch counts as a clear tap.
						if (etSearch.getCompoundDrawables()[2] == null) {
							return false;
						}
						if (event.getAction() != MotionEvent.ACTION_UP) {
							return false;
						}
						// A tap counts as a clear tap when it lands inside the icon's width from
						// the right padding. For example, with width 400, right padding 10 and
						// icon width 48, any touch with x > 342 clears.
						if (event.getX() > etSearch.getWidth()
								- etSearch.getPaddingRight() - x.getIntrinsicWidth()) {
							// Setting empty text fires afterTextChanged, which filters with an
							// empty query and restores every category; the groups are then
							// collapsed to match.
							etSearch.setText("");
							etSearch.setCompoundDrawables(null, null, null, null);
							int groupCount = mAdapter.getGroupCount();
							for(int i=0; i < groupCount; i++) {
								expListView.collapseGroup(i);
							}
						}
						// Always returns false so the EditText still handles the touch itself, for
						// example to place the cursor or show the keyboard.
						return false;
					}
				});
		etSearch.addTextChangedListener(myTextWatcher);
	}
	
	/**
	 * The flag is written before the dialog is shown, so the cloud-setup prompt appears once per
	 * install, whichever button is pressed.
	 */
	private void checkIfShowCloudNeeded() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean isSet = sp.getBoolean("is_cloud_set", false);
		if (!isSet) {
			sp.edit().putBoolean("is_cloud_set", true).commit();
			showCloudDialog();

		}
	}

	private void startClodSettingActivity() {
		Intent intent = new Intent(getActivity(), CloudSettingActivity.class);
		startActivity(intent);

	}
	
	private void showCloudDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.cloud_setting));
		builder.setMessage(getString(R.string.cloud_setup));

		builder.setPositiveButton(getString(R.string.cloud_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startClodSettingActivity();
					}
				});

		builder.setNegativeButton(getString(R.string.cloud_no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * A look-ahead of "0" disables expiry colouring; any other value enables red dates and starts
	 * a ReminderAsyncTask for the current activity.
	 */
	private void checkIfRemindersNeeded() {
		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		expiryReminderLookAhead = sysObj.getRemLookAhead();
		if(!expiryReminderLookAhead.equalsIgnoreCase("0")) {
			isColorText = true;
			ReminderAsyncTask reminderAsynTask = new ReminderAsyncTask(getActivity());
			reminderAsynTask.execute();
		} else {
			isColorText = false;
		}
	}
	
	/**
	 * ACTION_SCREEN_OFF is only delivered to receivers registered at runtime, which is why this is
	 * done in code rather than in the manifest.
	 */
	public void registerScreenOffReceiver() {
		IntentFilter screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		getActivity().registerReceiver(mBroadCast, screenOff);
	}

	/**
	 * Besides unregistering the screen-off receiver and the text watcher, it starts
	 * DownloadFaviconService so that icons can be present for the next loadFavicon.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadCast);
		if (etSearch != null) {
			etSearch.removeTextChangedListener(myTextWatcher);
		}
		downloadFavicon();
	}

	private void downloadFavicon() {
		Intent loadFavicon = new Intent(getActivity(),
				DownloadFaviconService.class);
		getActivity().startService(loadFavicon);
	}

	/**
	 * Captures scroll position for getInstancesData. For example, first visible row 5 with its top
	 * at -30 px is later restored by setSelectionFromTop(5, -30). An empty list has no child 0, so
	 * the offset becomes 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		mListState = expListView.onSaveInstanceState();
		state.putParcelable(LIST_STATE_KEY, mListState);
		mListPosition = expListView.getFirstVisiblePosition();
		state.putInt(LIST_POSITION_KEY, mListPosition);
		View itemView = expListView.getChildAt(0);
		mItemPosition = itemView == null ? 0 : itemView.getTop();
		state.putInt(ITEM_POSITION_KEY, mItemPosition);
		state.putBoolean(IS_COLOR_TEXT_KEY, isColorText);
		state.putBoolean(IS_SHOWN_TRIAL_TOAST_KEY, isShownTrialToast);
	}

	/**
	 * Each resume reloads the data, rereads cached favicons, reapplies the search and closes any
	 * floating windows opened from the row icons.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		loadFavicon();
		refreshSearchValue();
		closeStandOutWindows();
		if(!Constants.isPro()) {
			trialVersionToast();
		}
	}

	/**
	 * getLoader(0) is non-null here because onViewCreated already called initLoader before the
	 * first resume.
	 */
	private void refresh() {
		getActivity().getSupportLoaderManager().getLoader(0).forceLoad();
	}

	/**
	 * Replaces both arrays together so names and bitmaps stay index-aligned for getFavicon.
	 */
	private void loadFavicon() {
		GetFaviconFromStorage getFaviconFromStorage = new GetFaviconFromStorage();
		faviconFiles = getFaviconFromStorage.getFaviconFiles();
		faviconFileNames = getFaviconFromStorage.getFaviconNames();
	}

	/**
	 * Setting etSearch to its own trimmed text fires the watcher again, so the filter is reapplied
	 * to freshly loaded data; the cursor moves to the end. With no search box, the stored
	 * searchValue is reapplied and broadcast instead.
	 */
	private void refreshSearchValue() {
		if (etSearch != null) {
			String mSearchValue = etSearch.getText().toString().trim();
			if (mSearchValue != null) {
				if (mSearchValue.length() > 1 || mSearchValue.length() == 1) {
					etSearch.setText(mSearchValue);
					etSearch.setSelection(mSearchValue.length());
				}
			}
		} else {
			setQueryTextFilter(searchValue);
			sendMyBroadCast(searchValue);
		}
	}

	/**
	 * Closes the floating windows that copyPassToClipboard and showStandoutWindow opened, once the
	 * list is back in front.
	 */
	private void closeStandOutWindows() {
		StandOutWindow.closeAll(getActivity(), StandoutGeneralWin.class);
		StandOutWindow.closeAll(getActivity(), StandoutWallet.class);
	}
	
	private void trialVersionToast() {
	}

	public ExpandableListView getExpandable() {
		return expListView;
	}


	// ===========================================================
	// Adapter Definitions
	// ===========================================================

	public class SampleAdapter extends BaseExpandableListAdapter implements
			Filterable {

		/**
		 * Created lazily by getFilter and then reused, so all queries go through one
		 * ExpendableListFilter.
		 */
		private Filter mFilter;

		/**
		 * Unfiltered data from the last load; each filter run starts from it, whatever is
		 * currently displayed.
		 */
		private List<Category> mOriginalValues;

		/**
		 * The displayed list. It is replaced by publishResults and changeData, and all the
		 * position-based getters read from it.
		 */
		private List<Category> categories;

		Context ctx;

		/**
		 * Both fields start as the same list object, so the displayed and the unfiltered views are
		 * identical until a filter runs.
		 */
		public SampleAdapter(Context ctx, List<Category> categories) {
			this.categories = categories;
			mOriginalValues = categories;
		}
		
		public SampleAdapter() {

		}
		
		/**
		 * Counts items of the first category whose type key equals type, searching the unfiltered
		 * data; it returns 0 when no such category exists.
		 */
		public int getGroupSize(String type) {
			int size = 0;
			for (Category category : mOriginalValues) {
				if (category.type.equals(type)) {
					size = category.items.size();
					break;
				}
			}
			return size;
		}

		/**
		 * insertAds adds the ad group only when it is missing, so after onLoadFinished has added
		 * one this call changes nothing. Assigning both lists drops any active filter until
		 * refreshSearchValue reapplies it.
		 */
		public void changeData(List<Category> categories) {
			Log.d("changeData", String.valueOf(categories.size()));
			insertAds(categories);
			this.categories = categories;
			mOriginalValues = categories;
			notifyDataSetChanged();
		}

		/**
		 * Removes the record with dbo_id from the named type in both the displayed and the
		 * unfiltered lists. A filtered Category holds its own item list, so both copies must be
		 * cleaned; when they share one list, the second pass simply finds nothing.
		 */
		public void removeItem(String name, int dbo_id) {
			for (Category category : categories) {
				if (category.type.equals(name)) {
					Iterator<DBObject> dbIterator = category.items.iterator();
					DBObject dbo;
					boolean isExist = true;
					// The isExist flag ends the loop right after the removal, so next is never
					// called on the modified list and the iterator does not throw.
					while (dbIterator.hasNext() && isExist) {
						dbo = dbIterator.next();
						if (dbo.getId() == dbo_id) {
							category.items.remove(dbo);
							isExist = false;
						}
					}
				}
			}

			for (Category category : mOriginalValues) {
				if (category.type.equals(name)) {
					Iterator<DBObject> dbIterator = category.items.iterator();
					DBObject dbo;
					boolean isExist = true;
					while (dbIterator.hasNext() && isExist) {
						dbo = dbIterator.next();
						if (dbo.getId() == dbo_id) {
							category.items.remove(dbo);
							isExist = false;
						}
					}
				}
			}
		}

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ExpendableListFilter();
			}
			return mFilter;
		}
		
		/**
		 * Ids are positions, which change whenever filtering removes groups, so they are reported
		 * as unstable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return categories.get(groupPosition).getItems().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return categories.get(groupPosition).getItems().size();
		}

		/**
		 * Binds one record row. Every branch resets the icon and text views it uses, because a
		 * recycled row may still show images or text from another category type.
		 */
		@Override
		public View getChildView(final int groupPosition,
								final int childPosition, 
								boolean isLastChild, 
								View convertView, 
								ViewGroup parent) {
			
			ViewHolder childViewHolder;			
			
			if (convertView == null) {				
				LayoutInflater childInflater = LayoutInflater.from(getActivity());
				convertView = childInflater.inflate(R.layout.listview_row_new, null);				
				childViewHolder = new ViewHolder();				
				childViewHolder.tileName 		= (TextView) 	convertView.findViewById(R.id.tv_item_name);				
				childViewHolder.loginID 		= (TextView) 	convertView.findViewById(R.id.tv_item_login);				
				childViewHolder.loginPass 		= (TextView) 	convertView.findViewById(R.id.tv_item_password);				
				childViewHolder.imgWebsite 		= (ImageView) 	convertView.findViewById(R.id.iv_row_type_s);
				childViewHolder.imgWebsite_layout = (ImageView) 	convertView.findViewById(R.id.iv_row_type);
				childViewHolder.imgEyes 		= (ImageView) 	convertView.findViewById(R.id.imview_eye_shut_open);				
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The listener is reattached on every bind because recycled rows move between
			// positions. For passports, ID documents, memberships and gift cards the eye slot
			// opens the editor. Others without a password opens OthersActivity directly. Any other
			// record toggles its show flag and redraws.
			childViewHolder.imgEyes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strGroupName = (categories.get(groupPosition)).type;
					if(strGroupName.equalsIgnoreCase("Passports")) {
						onChildItemEdit(groupPosition, childPosition);						
					} else if(strGroupName.equalsIgnoreCase("ID Documents")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if(strGroupName.equalsIgnoreCase("Memberships")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if(strGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if(strGroupName.equalsIgnoreCase("Others")) {
						Others others = (Others) group.get(groupPosition).getItems().get(childPosition);
						if(others.getPassword() == null) {
							Intent othersIntent = new Intent(getActivity(), OthersActivity.class);
							// The record id goes under key_row_id; NEW_TASK and CLEAR_TOP start
							// the editor at the top of its task.
							othersIntent.putExtra("key_row_id", others.getId());
							othersIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
										Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(othersIntent);
						} else if(others.getPassword() != null) {
							DBObject dbo = (DBObject) getChild(groupPosition, childPosition);
							dbo.setShowPassword(!dbo.isShowPassword());
							notifyDataSetChanged();
						}
					} else {
						DBObject dbo = (DBObject) getChild(groupPosition, childPosition);
						dbo.setShowPassword(dbo.isShowPassword() ? false : true);
						notifyDataSetChanged();
					}
				}
			});
			
			// The left icon either jumps to a site or shows a floating card. Web logins pass URL
			// and password, emails only the password, memberships only a URL, Others only a
			// password; credit cards go to showStandoutWindow with their rewards-site URL.
			childViewHolder.imgWebsite_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String _type = (categories.get(groupPosition)).type;
					String webUrl;
					String webPass;
					int id;
					String label;
						
					if(_type.equalsIgnoreCase("Web Logins") || (_type.equalsIgnoreCase("Email Accounts"))) {
						
						Boolean isWebGroupName = _type.equalsIgnoreCase("Web Logins");
						Boolean isEmailGroupName = _type.equalsIgnoreCase("Email Accounts");
						if(isWebGroupName) {
							Website web = (Website)categories.get(groupPosition).getItems().get(childPosition);
							webUrl = web.getUrl();
							webPass = web.getPass();
							id = web.getId();
							label = web.getName();
							goWebsiteIntentNew(webUrl, webPass,_type, id,label);
						} else if(isEmailGroupName) {
							Email email = (Email)categories.get(groupPosition).getItems().get(childPosition);
							webUrl = null;
							webPass = email.getPass();
							id = email.getId();
							label = email.getName();
							goWebsiteIntentNew(webUrl, webPass,_type, id,label);
						}
					} else if(_type.equalsIgnoreCase("Credit Cards")){							
						CreditCard credit = (CreditCard)categories.get(groupPosition).getItems().get(childPosition);
						id = credit.getId();
						label = credit.getName();
						webUrl = credit.getRewardsSiteUrl();
						showStandoutWindow(id, label, webUrl);
					} else if(_type.equalsIgnoreCase("Bank Accounts")){							
						BankAcc bankObj = (BankAcc)categories.get(groupPosition).getItems().get(childPosition);
						webUrl = null;
						webPass = null;
						label = bankObj.getName();
						id = bankObj.getId();
						goWebsiteIntentNew(webUrl, webPass,_type, id,label);
					} else if(_type.equalsIgnoreCase("Passports")){
						Passport passportObj = (Passport)group.get(groupPosition).getItems().get(childPosition);
						webUrl = null;
						webPass = null;
						label = passportObj.getName();
						id = passportObj.getId();
						goWebsiteIntentNew(webUrl, webPass,_type, id,label);
					} else if(_type.equalsIgnoreCase("ID Documents")){
						IDDocument idDoc = (IDDocument)group.get(groupPosition).getItems().get(childPosition);
						webUrl = null;
						webPass = null;
						label = idDoc.getName();
						id = idDoc.getId();
						goWebsiteIntentNew(webUrl, webPass,_type, id,label);
					} else if(_type.equalsIgnoreCase("Memberships")){										
						Membership membership = (Membership)group.get(groupPosition).getItems().get(childPosition);
						webUrl = membership.getWebsiteUrl();
						id = membership.getId();
						label = membership.getName();
						webPass = null;
						goWebsiteIntentNew(webUrl, webPass, _type,id, label);										
					} else if(_type.equalsIgnoreCase("Gift Cards / Vouchers")){
						GiftCard giftCard = (GiftCard)group.get(groupPosition).getItems().get(childPosition);
						id = giftCard.getId();
						label = giftCard.getName();
						webUrl = null;
						webPass = null;
						goWebsiteIntentNew(webUrl, webPass,_type, id,label);			
					} else if(_type.equalsIgnoreCase("Others")){
						Others others = (Others)group.get(groupPosition).getItems().get(childPosition);	
						webUrl = null;
						webPass = others.getPassword();
						id = others.getId();
						label = others.getName();
						goWebsiteIntentNew(webUrl, webPass,_type, id,label);												
					} 
				}
			});
			

			String line1 = categories.get(groupPosition).getItems()
					.get(childPosition).getLine1();
			String line2 = categories.get(groupPosition).getItems()
					.get(childPosition).getLine2(getActivity());
			String line3 = categories.get(groupPosition).getItems()
					.get(childPosition).getLine3(getActivity());
			Boolean showOrHide = categories.get(groupPosition).getItems()
					.get(childPosition).isShowPassword();
			// Branching uses the English type key, not the translated display name, so the keys
			// must match those set by DataLoader.
			String strGroupName = categories.get(groupPosition).type;
			String na = getResources().getString(R.string.na);
			
			
			
			if(strGroupName.equalsIgnoreCase("Web Logins") || (strGroupName.equalsIgnoreCase("Email Accounts"))) {
				Boolean isWebGroupName = strGroupName.equalsIgnoreCase("Web Logins");
				Boolean isEmailGroupName = strGroupName.equalsIgnoreCase("Email Accounts");
				if(isWebGroupName) {
					Website web = (Website)categories.get(groupPosition).getItems().get(childPosition);
					// URLs under 4 characters, or missing ones, get the generic icons; anything
					// longer goes through the favicon lookup.
					if (web.getUrl() == null || web.getUrl().length() < 4) {
						childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
						childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
						childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
					} else {
						if (web.getUrl() != null && web.getUrl().length() > 3) {
							String webUrl = web.getUrl();
							getFavicon(webUrl, childViewHolder.imgWebsite_layout,childViewHolder.imgWebsite);
						}
					}
					// A true isShowPassword draws the eye shut and the masked text; false draws
					// the eye open with the real value from line3. DataLoader seeds this flag from
					// the SystemObject's show-password setting.
					if (!showOrHide) {
						childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
						// Encoding before the bold tags makes characters such as < or & in the
						// stored value display literally rather than as markup.
						String webPass = "<b>" + TextUtils.htmlEncode(line3) + "</b>";
						childViewHolder.loginPass.setText(Html.fromHtml(webPass));
						
					} else if (showOrHide) {
						childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
						String noChange = res.getString(R.string.login_pass);
						// The (?s) flag lets the dot match newlines too, so every character
						// becomes one star: "ab\nc" gives "****".
						String toStar = web.getPass().replaceAll("(?s).", "*");
						String webPass = noChange + toStar;
						childViewHolder.loginPass.setText(webPass);
					}
				} else if(isEmailGroupName) {
					childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
					if (!showOrHide) {
						childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
						String webPass = "<b>" + TextUtils.htmlEncode(line3) + "</b>";
						childViewHolder.loginPass.setText(Html.fromHtml(webPass));						
					} else if (showOrHide) {
						Email _email = (Email) categories.get(groupPosition).getItems().get(childPosition);
						childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
						String webPass = "";
						webPass.replaceAll("null",na);
						String noChange = res.getString(R.string.login_pass);
						String toStar = _email.getPass().replaceAll("(?s).", "*");
						webPass = noChange + toStar;
						childViewHolder.loginPass.setText(webPass);
						
					}
				}
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);	
				
			} else if(strGroupName.equalsIgnoreCase("Credit Cards")) {
				// Sets the brand icon from the card's category code before the text is built.
				creditCardImageSettings(groupPosition, childPosition, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);

				CreditCard creditCard = (CreditCard) categories.get(groupPosition).getItems().get(childPosition);
				String expDate = creditCard.getExpDate();		
				
				String _expDate = CreditCard.convertExpDateFormatWithDash(expDate);
				String _expiryTitle = res.getString(R.string.expriry);
				String _ccvTitle = res.getString(R.string.ccv);
				String _pinTitle = res.getString(R.string.pin);
				String _ccv = creditCard.getCcv();
				String _pin = creditCard.getPin();

				// The expiry title and date, the only part that can turn red.
				String _toColorText = new StringBuilder()
						.append(_expiryTitle)
						.append(_expDate).
						toString();
				
				// The CCV and PIN part; when masked, only its digits are starred.
				String _toBoldText = new StringBuilder()
						.append(_ccvTitle).append(_ccv)
						.append(" ")
						.append(_pinTitle).append(_pin).
						toString();
				
				if (!showOrHide) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
					String creditPass = line3;
					// Any literal "null" inside line3 is replaced by the resource text for not
					// available.
					creditPass = creditPass.replaceAll("null",na);
					
					// The card's raw expiry string goes to isColorExpiryDate2, unlike the YYYYMMDD
					// dates of the other types, which use isColorExpiryDate.
					boolean isExpiry = ColorExpiryDateValidator.isColorExpiryDate2(expDate, expiryReminderLookAhead);
					if(isExpiry && isColorText) {
						_toBoldText = " " + _toBoldText;
						String mLine3 = "" + 
									"<font color='red'><b>" + _toColorText + "</b></font>" +
									"<b>" + _toBoldText + "</b>";
						childViewHolder.loginPass.setText(Html.fromHtml(mLine3));
						
					} else {			
						creditPass = "<b>" + creditPass + "</b>";
						childViewHolder.loginPass.setText(Html.fromHtml(creditPass));

					}
				} else if (showOrHide) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);

					// Digits become stars and the titles stay readable: a CCV of 123 shows as ***.
					// The expiry is left unmasked.
					String changes = _toBoldText.replaceAll("[0-9]", "*");
					boolean isExpiry = ColorExpiryDateValidator.isColorExpiryDate2(expDate, expiryReminderLookAhead);
					
					if(isExpiry && isColorText) {
						String mLine3 = "<font color='red'>" + _toColorText + "</font>" +
											" " +
											changes;
											
						childViewHolder.loginPass.setText(Html.fromHtml(mLine3));
					} else {			
							String mLine3 = _toColorText + " " + changes;
							childViewHolder.loginPass.setText(mLine3);
						
					}
				}
				
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);	
				
			} 
			else if(strGroupName.equalsIgnoreCase("Bank Accounts")) {
				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				// Bank rows show line3 bold when visible; when masked only the digits are starred,
				// so letters in the account text remain.
				if (!showOrHide) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
					String creditPass = line3;
					creditPass = creditPass.replaceAll("null",na);
					creditPass = "<b>" + creditPass + "</b>";
					childViewHolder.loginPass.setText(Html.fromHtml(creditPass));
					

				} else if (showOrHide) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
					String creditPass = line3;
					creditPass = creditPass.replaceAll("null",na);
					String replaceToStar = creditPass.replaceAll("[0-9]", "*");
					childViewHolder.loginPass.setText(replaceToStar);
				}
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);	
				
			} else if(strGroupName.equalsIgnoreCase("Passports")) {
				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
				// The stored date is read as YYYYMMDD, turned into a Calendar and formatted for
				// the device; it is appended to line3, in red when expiring and colouring is on.
				String expDate = ((Passport) categories.get(groupPosition).getItems().get(childPosition)).getExpiryDate();
				Calendar calendarExpDate = MyDateFormat.convertYYYYMMDDToCalendar(expDate);
				String mExpDate = MyDateFormat.calendarToStringFormater(calendarExpDate, getActivity());
				boolean isExpiry = ColorExpiryDateValidator.isColorExpiryDate(expDate, expiryReminderLookAhead);
				if(isExpiry && isColorText) {
					String styledText = line3 + "<font color='red'>" + mExpDate + "</font>";
					childViewHolder.loginPass.setText(Html.fromHtml(styledText));
				} else {
					childViewHolder.loginPass.setText(line3+mExpDate);
				}
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				
			}else if(strGroupName.equalsIgnoreCase("ID Documents")) {
				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
				IDDocument idDoc = (IDDocument) categories.get(groupPosition).getItems().get(childPosition);
				String issueDate = idDoc.getIssueDate();
				Calendar calendarissueDate = MyDateFormat.convertYYYYMMDDToCalendar(issueDate);
				issueDate = MyDateFormat.calendarToStringFormater(calendarissueDate, getActivity());
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				childViewHolder.loginPass.setText(line3+issueDate);
				
			} else if(strGroupName.equalsIgnoreCase("Memberships")) {
				Membership memership = (Membership) categories.get(groupPosition).getItems().get(childPosition);
				String membershipUrl = memership.getWebsiteUrl();
				// A membership with a website URL gets its favicon; without one it gets the
				// generic icons.
				if (membershipUrl != null) {
					getFavicon(membershipUrl, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);
				} else {
					childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				}
				childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
				// Memberships without an expiry show line3 alone, with nothing appended.
				if (memership.getExpiryDate() != null) {
					String expDate = memership.getExpiryDate();
					Calendar calendarExpDate = MyDateFormat.convertYYYYMMDDToCalendar(expDate);
					String mExpDate = MyDateFormat.calendarToStringFormater(calendarExpDate,
							getActivity());
					boolean isExpiry = ColorExpiryDateValidator.isColorExpiryDate(expDate, expiryReminderLookAhead);
					if(isExpiry && isColorText) {
						String styledText = line3 + "<font color='red'>" + mExpDate + "</font>";
						childViewHolder.loginPass.setText(Html.fromHtml(styledText));
					} else {
						childViewHolder.loginPass.setText(line3+mExpDate);
					}
				} else {
					childViewHolder.loginPass.setText(line3);
				}
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				
			} else if(strGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
				GiftCard giftCard = (GiftCard) categories.get(groupPosition).getItems().get(childPosition);
				String expDate = giftCard.getExpiryDate();	
				// An expiry of 2 characters or fewer counts as missing and is shown as the
				// resource text for not available.
				if (expDate != null && expDate.length() > 2) {
					Calendar calendarExpDate = MyDateFormat.convertYYYYMMDDToCalendar(expDate);
					String mExpDate = MyDateFormat.calendarToStringFormater(calendarExpDate, getActivity());
					boolean isExpiry = ColorExpiryDateValidator.isColorExpiryDate(expDate, expiryReminderLookAhead);
					if(isExpiry && isColorText) {
						String styledText = line3 + "<font color='red'>" + mExpDate + "</font>";
						childViewHolder.loginPass.setText(Html.fromHtml(styledText));
					} else {
						childViewHolder.loginPass.setText(line3+mExpDate);

					}
				} else {
					expDate = na;
					childViewHolder.loginPass.setText(line3+expDate);

				}
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				
			} else if(strGroupName.equalsIgnoreCase("Others")) {
				Others others = (Others) categories.get(groupPosition).getItems().get(childPosition);
				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				
				String pass = others.getPassword();
				String loginId = others.getLoginId();
				String notes = others.getNotes();
				
				
				if ((pass != null) & (!showOrHide) && (loginId != null)) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
					String notesPass = line3;
					notesPass = "<b>" + TextUtils.htmlEncode(notesPass) + "</b>";
					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass.setText(Html.fromHtml(notesPass));
				} else if ((pass != null) & (showOrHide) && (loginId != null)) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
					String noChange = res.getString(R.string.password_or_pin);
					String replaceToStar = others.getPassword();
					replaceToStar = replaceToStar.replaceAll("(?s).", "*");
					String notesPass = noChange + ": " + replaceToStar;
					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass.setText(notesPass);
				}
				else if((pass != null) & (!showOrHide) && (loginId == null)) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
					String notesPass = line2;
					notesPass = "<b>" + TextUtils.htmlEncode(notesPass) + "</b>";
					childViewHolder.loginPass.setText(line3);
					childViewHolder.loginID.setText(Html.fromHtml(notesPass));
					
				} else if((pass != null) & (showOrHide) && (loginId == null)) {		
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
					String noChange = res.getString(R.string.password_or_pin);
					String replaceToStar = others.getPassword();
					replaceToStar = replaceToStar.replaceAll("(?s).", "*");					
					String notesPass = noChange + ": " + replaceToStar;
					childViewHolder.loginPass.setText(line3);
					childViewHolder.loginID.setText(notesPass);
				}  else if (notes != null) {
					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass.setText(line3);
					childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);
					
				} else {				
					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass.setText(line3);
					childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);					
				}
				childViewHolder.tileName.setText(line1);
				
			} 
			return convertView;
		}
		
		/**
		 * Seven one-letter category codes each pick a brand drawable on a white background. Any
		 * other code leaves the images the recycled row already had.
		 */
		private void creditCardImageSettings(
				int groupPosition, 
				int childPosition,
				ImageView imgWebsite_layout,
				ImageView imgWebsite) {
			
			CreditCard credit = (CreditCard) categories.get(groupPosition).getItems().get(childPosition);
			String cardType = credit.getCategory();
			if (cardType.equalsIgnoreCase("V")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.visa_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			} else if (cardType.equalsIgnoreCase("M")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.mastercard_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);

			} else if (cardType.equalsIgnoreCase("A")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.amex_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			} else if (cardType.equalsIgnoreCase("D")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.discover_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}else if (cardType.equalsIgnoreCase("J")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.jcb_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}else if (cardType.equalsIgnoreCase("O")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.other_credit_card_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}
			else if (cardType.equalsIgnoreCase("N")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.diners_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}
		}

		private void getFavicon(
				String webUrl, 
				ImageView imgWebsite_layout,
				ImageView imgWebsite) {
			
			Boolean isExitFavicon = false;
			
			if(webUrl.startsWith("http://") && faviconFiles != null) {
				String s = webUrl.substring(7, webUrl.length());
				if (faviconFileNames != null) {
					for (int i = 0, count = faviconFileNames.length; i < count; i++) {
						String singleWord = faviconFileNames[i];
						if (singleWord == null) {
							continue;
						}
						if (singleWord.startsWith(s)) {
							if (faviconFileNames[i] != null) {
								imgWebsite_layout.setImageResource(R.drawable.web_icon);
								imgWebsite.setBackgroundResource(R.drawable.ic_white);
								imgWebsite.setImageBitmap(faviconFiles[i]);
								isExitFavicon = true;
								break;
							}
						}
					}
				}
			} else if(webUrl.startsWith("https://") && faviconFiles != null) {
				String s = webUrl.substring(8, webUrl.length());
				if (faviconFileNames != null) {
					for (int i = 0, count = faviconFileNames.length; i < count; i++) {
						if (faviconFileNames[i] != null) {
							String singleWord = faviconFileNames[i];
							if (singleWord == null) {
								continue;
							}
							if (singleWord.startsWith(s)) {
								imgWebsite_layout.setImageResource(R.drawable.web_icon);
								imgWebsite.setBackgroundResource(R.drawable.ic_white);
								imgWebsite.setImageBitmap(faviconFiles[i]);
								isExitFavicon = true;
								break;
							}
						}
					}
				}
			}
			else if (!webUrl.startsWith("http") && faviconFiles != null) {
				for (int i = 0, count = faviconFileNames.length; i < count; i++) {
					if (faviconFileNames[i] != null) {
						String singleWord = faviconFileNames[i];
						if (singleWord == null) {
							continue;
						}
						if (singleWord.startsWith(webUrl)) {
							imgWebsite_layout.setImageResource(R.drawable.web_icon);
							imgWebsite.setBackgroundResource(R.drawable.ic_white);
							imgWebsite.setImageBitmap(faviconFiles[i]);
							isExitFavicon = true;
							break;
						}
					}
				}
			}
			if (!isExitFavicon) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
				imgWebsite.setImageResource(R.drawable.web_icon_def);
			}
		}

		/**
		 * Returns the position; together with getChildId this makes the adapter's combined ids
		 * equal packed positions, which the long-click listener decodes.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return categories.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return categories.get(groupPosition);
		}

		/**
		 * The ad pseudo-group returns the shared AdView. Because that AdView can later come back
		 * as convertView for an ordinary header, such a view is never reused as a header: a fresh
		 * group_row is inflated instead.
		 */
		@Override
		public View getGroupView(
				final int groupPosition, 
				boolean isExpanded,
				View convertView, 
				ViewGroup childs) {			

			Category category = (Category) getGroup(groupPosition);	
			
			if(category.getType().equals("MEDIUM_RECTANGLE_ADS")) {
				View viewAds = null;
				if (convertView instanceof AdView) {
                    viewAds = (AdView) convertView;
                } else {
                    viewAds = getAdsMediumRect();
                }
				return viewAds;
			} else {
				ViewHolder groupViewHolder;

				if (convertView == null) {
					LayoutInflater groupInflater = LayoutInflater.from(getActivity());
					convertView = groupInflater.inflate(R.layout.group_row, null);
					groupViewHolder = new ViewHolder();
					groupViewHolder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
					convertView.setTag(groupViewHolder);
				} else {
					if (convertView instanceof AdView) {
						LayoutInflater groupInflater = LayoutInflater.from(getActivity());
						convertView = groupInflater.inflate(R.layout.group_row, null);
						groupViewHolder = new ViewHolder();
						groupViewHolder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
						convertView.setTag(groupViewHolder);
					} else {
						groupViewHolder = (ViewHolder) convertView.getTag();
					}
				}
				// Header text is the display name plus the current item count, for example a name
				// followed by " (3)"; under a search the count is of matching items only.
				groupViewHolder.groupName.setText(category.name+" "+"("+categories.get(groupPosition).getItems().size()+")");
				
			}	
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		} 

		/**
		 * Every data change also tells the subclass the current search, taken from etSearch when
		 * present and from searchValue otherwise.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			String _s;
			if (etSearch != null) {
				_s = etSearch.getText().toString().trim();
			} else {
				_s = searchValue;
			}
			sendMyBroadCast(_s);
			
		}
		
		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
			String _s;
			if (etSearch != null) {
				_s = etSearch.getText().toString().trim();
			} else {
				_s = searchValue;
			}
			sendMyBroadCast(_s);
		}
		
		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}
		
		@Override
		public void onGroupCollapsed(int groupPosition) {			
			super.onGroupCollapsed(groupPosition);
		}
		
		/**
		 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread.
		 * Each run rebuilds Category copies from mOriginalValues, so the stored data is never
		 * narrowed in place.
		 */
		public class ExpendableListFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// An empty query copies every category, including the ad group. The copies share
				// the original item lists, so removeItem edits the same lists for both views.
				if (prefix == null || prefix.length() == 0) {
					synchronized (lock) {												
						int count = mOriginalValues.size();
						List<Category> values = new ArrayList<Category>(count);
						Category items;
						for (int w = 0; w < count; w++) {
							items = new Category();
							items.setItems(mOriginalValues.get(w).items);
							items.name = mOriginalValues.get(w).name;
							items.type = mOriginalValues.get(w).type;
							values.add(items);
						}
						group = values;
						results.values = values;
						results.count = values.size();
						isExpand = false;
					}					
				} else {
					// A query is lowercased and tested with each record's isFound. For example,
					// "Ba" becomes "ba"; categories with no hits and the ad group are dropped, so
					// group positions shift.
					String prefixString = prefix.toString().toLowerCase();
					int count = mOriginalValues.size();
					List<Category> values = new ArrayList<Category>(count);
					Category items;
					for (int w = 0; w < count; w++) {
						items = new Category();
						items.setItems(mOriginalValues.get(w).items);
						items.name = mOriginalValues.get(w).name;
						items.type = mOriginalValues.get(w).type;
						values.add(items);
					}
					group = values;
					
					List<Category> newValues = new ArrayList<Category>(count);
					for (int i = 0; i < count; i++) {
						Category item = values.get(i);
						if (!item.getType().equals("MEDIUM_RECTANGLE_ADS")) {						
							ArrayList<DBObject> filterDbObject = new ArrayList<DBObject>();
							for (DBObject dbObject : item.items) {						
								if (dbObject.isFound(prefixString)) {
									filterDbObject.add(dbObject);
								}
							}	
							
							// Each kept Category gets a new list of matches, leaving the original
							// category's items untouched.
							item.setItems(filterDbObject);			
							
							if (filterDbObject.size() != 0) {
								newValues.add(item);
							}
						}
					}
					isExpand = true;
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			/**
			 * Installs the result as both the displayed list and group. With matches it redraws
			 * and, after a search, expands every group. With zero matches it invalidates the list,
			 * which is left empty.
			 */
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if (results.values != null) {
					@SuppressWarnings("unchecked")
					List<Category> _list = (List<Category>) results.values;
					SampleAdapter.this.categories = _list;
					group = _list;
					if (SampleAdapter.this.categories != null && group != null) {
						if (results.count > 0) {
							notifyDataSetChanged();
							if (isExpand) {
								int count = mAdapter.getGroupCount();
								for (int i = 0; i < count; i++) {
									expListView.expandGroup(i);
									
								}
							}
						} else {
							isExpand = false;
							notifyDataSetInvalidated();
						}
					}
				}
			}
		}
		
	}
	
	
	// ===========================================================
	// Child short -click, long --click item and delete
	// ===========================================================

	protected void onChildItemDelete(int groupPos, int childPos) {
		// The record is removed from the adapter and a toast is shown only when the delete reports
		// success; a failed delete leaves the list unchanged and silent.
		DBObject dbo = group.get(groupPos).getItems().get(childPos);
		if (dbo.delete()) {
			mAdapter.removeItem(group.get(groupPos).getType(), dbo.getId());
			mAdapter.notifyDataSetChanged();
			toast(R.string.toast_deleted);
		}
	}

	/**
	 * Maps the type key of the displayed group to its editor activity, passing the record under
	 * key_row_id through the subclass's startMyActivity. The ad group matches no key and does
	 * nothing.
	 */
	protected void onChildItemEdit(
			int groupPosition, 
			int childPosition) {
		
		Category categoryList = group.get(groupPosition);
		String _TYPE = categoryList.type;
		
		if(_TYPE.equalsIgnoreCase("Web Logins")){					
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",WebLoginActivity.class);
		} else if(_TYPE.equalsIgnoreCase("Credit Cards")){
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",CreditCardActivity.class);
		} else if(_TYPE.equalsIgnoreCase("Email Accounts")){
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",EmailAccountActivity.class);
		} else if(_TYPE.equalsIgnoreCase("Bank Accounts")){
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",BankAccountActivity.class);
		} else if(_TYPE.equalsIgnoreCase("Passports")){							
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",PassportActivity.class);
		} else if(_TYPE.equalsIgnoreCase("ID Documents")){							
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",IDDocumentActivity.class);
		} else if(_TYPE.equalsIgnoreCase("Memberships")){					
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",MembershipActivity.class);			
		} else if(_TYPE.equalsIgnoreCase("Gift Cards / Vouchers")){						
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",GiftCardActivity.class);				
		} else if(_TYPE.equalsIgnoreCase("Others")){							
			startMyActivity(group.get(groupPosition).getItems().get(childPosition), "key_row_id",OthersActivity.class);		
		}
	}
	
	/**
	 * Offers edit, delete and share for a child row; the list entries come from the
	 * long_clicked_dialog_list array resource in that order.
	 */
	private void itemLongClicked(
			final int myGroupPosition, 
			final int myChildPosition) {
		
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(
						getResources().getString(
								R.string.long_click_dialog_title))
				.setItems(R.array.long_clicked_dialog_list,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0: // edit
									dialog.dismiss();
									onChildItemEdit(myGroupPosition,
											myChildPosition);
									break;
								case 1: // delete
									dialog.dismiss();
									confirmDeleteRecord(myGroupPosition,
											myChildPosition);
									break;
								case 2: // share
									dialog.dismiss();
									onChildItemShare(myGroupPosition,
											myChildPosition);
									break;
								default:
									break;
								}
							}
						}).setView(null).create().show();
	}

	/**
	 * Shares the record's name as the title and its formatted data as the body through
	 * ShareHelper.
	 */
	protected void onChildItemShare(int groupPosition, int childPosition) {		
		DBObject dbo = group.get(groupPosition).getItems().get(childPosition);
		String title = dbo.getName();
		String messageBody = dbo.getFormattedData(getActivity());
		ShareHelper.shareToGmail(getActivity(), title, messageBody);
	}

	/**
	 * The positions are captured at the long press and used after confirmation, so they refer to
	 * the list as it was shown then.
	 */
	private void confirmDeleteRecord(
			final int groupPos, 
			final int childPos) {

		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(
						getString(R.string.dialog_title_confirmation))
				.setMessage(
						getString(R.string.dialog_msg_confirmation))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								onChildItemDelete(groupPos, childPos);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,

									int which) {
								dialog.dismiss();

							}
						}).create().show();
	}


	// ===========================================================
	// Stand out window
	// ===========================================================

	protected void showStandoutWindow(
			int id, 
			String creditName,
			String webUrl) {

		// Saves the card's id and name in default preferences before showing StandoutWallet window
		// 1. It then opens the rewards site and finishes the activity, leaving the floating window
		// in front.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		prefs.edit().putInt("key_row_id", id).commit();
		prefs.edit().putString("key_credit_name", creditName).commit();
		StandOutWindow.show(getActivity(), StandoutWallet.class, 1);
				
		openWebBrowser(webUrl);
		getActivity().finish();
	} 

	// ===========================================================
	// Intents
	// ===========================================================

	private void toast(int R_STRING_ID) {
		ToastUtils.toast(getActivity(), R_STRING_ID, true);
	}

	private void goWebsiteIntent(String url) {
		String reFormatUrlUrl = "";
		UrlValidator urlValidator = new UrlValidator();
		if (URLUtil.isValidUrl(url)) {
			if (urlValidator.isValid(url)) {
				Intent openWebsite = new Intent(Intent.ACTION_VIEW);
				openWebsite.setData(Uri.parse(url));
				startActivity(openWebsite);
			}
		} else {
			reFormatUrlUrl = "http://" + url;
			if (urlValidator.isValid(reFormatUrlUrl)) {
				Intent openWebsite = new Intent(Intent.ACTION_VIEW);
				openWebsite.setData(Uri.parse(reFormatUrlUrl));
				startActivity(openWebsite);
			}
		}
	}
	
	/**
	 * Always ends in copyPassToClipboard, so the password copy, browser launch and floating window
	 * happen whether or not the address is usable.
	 */
	private void goWebsiteIntentNew(String url,
									String webPass,
									String _type,
									int id,
									String label) {
		
		String reFormatUrlUrl = "http://" + url;
		UrlValidator urlValidator = new UrlValidator();
		// An address that neither check accepts opens the search page, as a missing one does.
		if (URLUtil.isValidUrl(url)) {
			if (urlValidator.isValid(url)) {
				copyPassToClipboard(url, webPass,_type, id,label);
			} else {
				copyPassToClipboard(null,webPass,_type, id,label);
			}
		} else {			
			if (urlValidator.isValid(reFormatUrlUrl)) {
				copyPassToClipboard(reFormatUrlUrl, webPass,_type, id,label);
			}			
			else {
				copyPassToClipboard(null,webPass,_type, id,label);
			}
		}
	}
	
	

	/**
	 * Without a rewards URL a fixed search page opens; otherwise goWebsiteIntent decides, and it
	 * may open nothing for an address it rejects.
	 */
	private void openWebBrowser(String rewardsSiteUrl) {
		if (rewardsSiteUrl == null) {
			Intent openWebsite = new Intent(Intent.ACTION_VIEW);
			openWebsite.setData(Uri.parse("http://www.google.com"));
			startActivity(openWebsite);
		} else {
			goWebsiteIntent(rewardsSiteUrl);
		}
	}

	/**
	 * Copies a non-null password to the clipboard under the resource label and toasts, then opens
	 * the site or the fixed search page. It stores the id, label and group type for
	 * StandoutGeneralWin window 1 and finishes the activity; onResume closes that window when the
	 * list returns.
	 */
	private void copyPassToClipboard(
			String url,
			String webPass,
			String _type,
			int id,
			String label) {
		
		String lable = getResources().getString(R.string.label);

		if(webPass != null) {
			proceedClipboard(lable, webPass);
			toast(R.string.dialog_info_msg);
		}
		
		if(url != null) {
			Intent openWebsites = new Intent(Intent.ACTION_VIEW);
			openWebsites.setData(Uri.parse(url));
			startActivity(openWebsites);
		} else if(url == null) {
			Intent openWebsites = new Intent(Intent.ACTION_VIEW);
			openWebsites.setData(Uri.parse("http://www.google.com"));
			startActivity(openWebsites);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.edit().putInt("key_general_row_id", id).commit();
		prefs.edit().putString("key_general_label", label).commit();
		prefs.edit().putString("key_general_group_name", _type).commit();
		StandOutWindow.show(getActivity(), StandoutGeneralWin.class, 1);
		getActivity().finish();
	}
	
	
	/**
	 * API 11 and later use ClipData with a label; older devices fall back to the deprecated text
	 * clipboard, which takes only the text.
	 */
	@SuppressLint({ "ServiceCast", "NewApi" })
	@SuppressWarnings("deprecation")
	public void proceedClipboard(
			String label, 
			String webPass) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(label, webPass);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(webPass);
		}
	}

	
	// ===========================================================
	// Loader Definitions
	// ===========================================================
	
	@Override
	public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
		// The fragment's handler goes to the loader so onForceLoad can switch on the progress
		// indicator.
		return new DataLoader(getActivity(), myHandler);
	}
	
	/**
	 * insertAds edits the list that the loader keeps cached, so a later redelivery of that cache
	 * already holds the ad group. The steps then select any newly added record or restore the
	 * scroll, hide the progress, reapply the search and check for an interstitial.
	 */
	@Override
	public void onLoadFinished(Loader<List<Category>> loader,
			List<Category> data) {
		
		insertAds(data);
		group = data;		
		mAdapter.changeData(group);
		
		isNewRecordAdded();	
		
		getActivity().setProgressBarIndeterminateVisibility(false);
		refreshSearchValue();
		
		proceedShowInterstitial();
	}

	/**
	 * Adds the ad pseudo-group once. With 4 or more categories it goes at index 3, so it follows
	 * the first three; with fewer it is appended, for example at index 2 when there are 2. The
	 * same list is returned.
	 */
	private List<Category> insertAds(List<Category> data) {
		Log.d("insertAds","called");

		int size = data.size();
		Log.d("insertAds","size:"+String.valueOf(size));
		boolean isAdded = false;
		
		for (Category category : data) {
			if (category.getType().equals("MEDIUM_RECTANGLE_ADS")) {
				isAdded = true;
				Log.d("insertAds","List contain Ads");
				break;
			}
		}
		
		if (!isAdded) {
			Category categoryAds = new Category();
			categoryAds.setType("MEDIUM_RECTANGLE_ADS");
			
			if(size < 4) {
				data.add(categoryAds);
			} else {
				int position = 3;
				data.add(position,categoryAds);
			}
		} 
		
		return data;
		
	}
	
	/**
	 * When a new record was flagged, the flag is cleared and the list expands that record's group
	 * and selects its last child. A type not found falls back to group 0. Otherwise the saved
	 * scroll state is restored.
	 */
	private void isNewRecordAdded() {
		boolean isNewRecord = new IsNewRecordAdded(getActivity()).getIsNewRecord();
		if(isNewRecord) {
			new IsNewRecordAdded(getActivity()).setIsNewRecord(false);
			String myGroupName = new IsNewRecordAdded(getActivity()).getGroupName();
			int groupPos = getNewItemGroupPos(myGroupName);
			int myChildPos = 0;
			if(myGroupName.equalsIgnoreCase("Web Logins")) {
				myChildPos = mAdapter.getGroupSize("Web Logins")-1;
			} else if(myGroupName.equalsIgnoreCase("Credit Cards")) {
				myChildPos = mAdapter.getGroupSize("Credit Cards")-1;
			} else if(myGroupName.equalsIgnoreCase("Bank Accounts")) {
				myChildPos = mAdapter.getGroupSize("Bank Accounts")-1;
			} else if(myGroupName.equalsIgnoreCase("Email Accounts")) {
				myChildPos = mAdapter.getGroupSize("Email Accounts")-1;
			} else if(myGroupName.equalsIgnoreCase("Passports")) {
				myChildPos = mAdapter.getGroupSize("Passports")-1;
			} else if(myGroupName.equalsIgnoreCase("ID Documents")) {
				myChildPos = mAdapter.getGroupSize("ID Documents")-1;
			} else if(myGroupName.equalsIgnoreCase("Memberships")) {
				myChildPos = mAdapter.getGroupSize("Memberships")-1;
			} else if(myGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
				myChildPos = mAdapter.getGroupSize("Gift Cards / Vouchers")-1;
			} else if(myGroupName.equalsIgnoreCase("Others")) {
				myChildPos = mAdapter.getGroupSize("Others")-1;
			}
			expListView.expandGroup(groupPos);
			expListView.setSelectedChild(groupPos, myChildPos, true);
		} else {
			getInstancesData();
		}
	}

	/**
	 * Case-insensitive search of the displayed groups for the type key; it returns 0 when none
	 * matches.
	 */
	private int getNewItemGroupPos(String groupName) {
		int groupPos = 0;
		int groupSize = group.size();
		for (int i=0; i<groupSize; i++) {
			String myGroupName = group.get(i).type;
			if(groupName.equalsIgnoreCase(myGroupName)) {
				groupPos = i;
				break;
			}			
		}
		return groupPos;
	}
	
	/**
	 * mListState stays set after use, so every load without a new record returns to the same saved
	 * position.
	 */
	private void getInstancesData() {
		if (mListState != null) {
			expListView.onRestoreInstanceState(mListState);
			expListView.setSelectionFromTop(mListPosition, mItemPosition);
		}
	}


	/**
	 * The shared list is emptied in place and given only the ad group, so the adapter keeps a
	 * valid list holding nothing but the ad.
	 */
	@Override
	public void onLoaderReset(Loader<List<Category>> loader) {
		group.clear();
		Log.d("insertAds","onLoaderReset");
		insertAds(group);
		mAdapter.changeData(group);		
	}
	
	
	

	// ===========================================================
	// Inner Class Loader
	// ===========================================================
	
	public static class DataLoader extends AsyncTaskLoader<List<Category>> {
		
		/**
		 * Read once per load and applied to every record, so each reload resets any eye toggles to
		 * the stored default.
		 */
		private boolean isShown = false;
		
		/**
		 * The last delivered result, cached so onStartLoading can hand it back without querying
		 * the database.
		 */
		private List<Category> categories;
		
		private SyncObserver mSyncObserver;
		
		private Handler myHandler;
		
		public DataLoader(Context ctx, Handler myHandler) {
			super(ctx);
			this.myHandler = myHandler;
		}
		
		@Override
		public List<Category> loadInBackground() {
			// Runs on the loader's worker thread. Categories are added in a fixed order, and
			// addGroup drops empty ones, so positions depend on which types have records.
			isShown = DbAdapter.getSingleInstance().getSystemObject().getShowPass() == 1;
			List<Category> newCategories = new ArrayList<Category>();
			
			DbAdapter dba = DbAdapter.getSingleInstance();
			
			addGroup(
					newCategories, 
					getCategory(
							dba.getWebsites(), 
							webGroupName, 
							"Web Logins"));

			addGroup(
					newCategories,
					getCategory(
							dba.getCreditCards(), 
							creditGroupName, 
							"Credit Cards"));

			addGroup(
					newCategories,
					getCategory(
							dba.getBankAcc(), 
							bankGroupName, 
							"Bank Accounts"));

			addGroup(
					newCategories,
					getCategory(
							dba.getEmail(), 
							emailGroupName, 
							"Email Accounts"));

			addGroup(
					newCategories,
					getCategory(
							dba.getPassport(), 
							passportGroupName, 
							"Passports"));

			addGroup(
					newCategories,
					getCategory(
							dba.getIDDocument(), 
							idDocumentGroupName, 
							"ID Documents"));

			addGroup(
					newCategories,
					getCategory(
							dba.getMembership(), 
							membershipGroupName, 
							"Memberships"));

			addGroup(
					newCategories,
					getCategory(
							dba.getGiftCard(), 
							giftCardGroupName,
							"Gift Cards / Vouchers"));

			addGroup(
					newCategories,
					getCategory(
							dba.getOthers(), 
							othersGroupName, 
							"Others"));

			return newCategories;
		}
		
		/**
		 * Wraps the database list with the static display name and the English type key, and seeds
		 * every record's show flag.
		 */
		private Category getCategory(
				List<DBObject> dbolist, 
				String name,
				String _type) {
			Category category = new Category();
			category.name = name;
			category.items = dbolist;
			category.type = _type;
			setShowDefault(dbolist, isShown);
			return category;
		}
		
		private void setShowDefault(
				List<DBObject> dbobjects, 
				boolean isShow) {
			for (DBObject dbo : dbobjects) {
				dbo.setShowPassword(isShow);
			}
			
		}
		
		/**
		 * Keeps the new list as the cache and delivers it only while started. The previous list is
		 * released when it differs, and a result arriving after reset is released at once.
		 */
		@Override
		public void deliverResult(List<Category> data) {
			if (isReset()) {
				onReleaseResources(data);
			}
			List<Category> oldData = categories;
			categories = data;

			if (isStarted()) {
				super.deliverResult(data);
			}
			if (oldData != null && oldData != data) {
				onReleaseResources(oldData);
			}

		}

		protected void onReleaseResources(List<Category> data) {
		}

		/**
		 * A cached result is delivered immediately; the sync observer is registered once; and a
		 * reload starts if a sync arrived while the loader was stopped.
		 */
		@Override
		protected void onStartLoading() {
			if (categories != null) {
				deliverResult(categories);
			}
			if (mSyncObserver == null) {
				mSyncObserver = new SyncObserver(this);
			}
			if (takeContentChanged())
				forceLoad();
		}

		/**
		 * Each forced load sends message 1, turning on progress; onLoadFinished turns it off
		 * again.
		 */
		@Override
		protected void onForceLoad() {
			super.onForceLoad();
			// show loading progress
			myHandler.sendEmptyMessage(1);
		}

		@Override
		public void onCanceled(List<Category> data) {
			super.onCanceled(data);
			onReleaseResources(data);
		}

		/**
		 * Drops the cache and unregisters the sync receiver, so a new start registers it again.
		 */
		@Override
		protected void onReset() {
			// stop loading
			onStopLoading();
			// release resources
			if (categories != null) {
				onReleaseResources(categories);
				categories = null;
			}
			// unregister our observer
			if (mSyncObserver != null) {
				getContext().unregisterReceiver(mSyncObserver);
				mSyncObserver = null;
			}
		}
		
		/**
		 * Registers itself on construction for the app's sync action. Each broadcast calls
		 * onContentChanged, which reloads at once while started or marks the change for the next
		 * onStartLoading.
		 */
		class SyncObserver extends BroadcastReceiver {

			final DataLoader mLoader;

			public SyncObserver(DataLoader loader) {
				mLoader = loader;
				IntentFilter intentFilter = new IntentFilter(
						"com.obbemex.cloud.sync.android.free");
				mLoader.getContext().registerReceiver(this, intentFilter);
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				mLoader.onContentChanged();
			}

		}
		
		/**
		 * Categories with no items are never added, so empty types get no header.
		 */
		private void addGroup(List<Category> catList,
				Category category) {
			if (category.items.size() > 0) {
				catList.add(category);
			}
		}
		
	}


	// ===========================================================
	// MyTextWatcher inner class
	// ===========================================================

	public class MyTextWatcher implements TextWatcher {
		private EditText etQTitle;
		private Drawable x;

		public MyTextWatcher(EditText etTitle, Drawable x) {
			super();
			this.etQTitle = etTitle;
			this.x = x;
		}

		/**
		 * Shows the clear icon only while the field has text and filters the list on every edit,
		 * including the programmatic ones from the clear tap and refreshSearchValue.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			etQTitle.setCompoundDrawables(null, null, etQTitle.getText()
					.toString().equals("") ? null : x, null);
			if (mAdapter != null && mAdapter.getFilter() != null) {
				mAdapter.getFilter().filter(s);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	
	
}

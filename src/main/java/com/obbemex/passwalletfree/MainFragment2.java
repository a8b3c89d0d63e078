/*
 * Shows the user's stored records (web logins, cards, bank accounts, documents and more) as an
 * expandable list of typed groups, with search, per-row masking and quick copy-and-open actions. A
 * DataLoader reads each record type from DbAdapter off the main thread and drops empty groups;
 * onLoadFinished hands the result to SampleAdapter, which keeps the unfiltered list beside the
 * displayed one. Searching from the inline box or the action-bar SearchView runs the adapter's
 * filter, which rewrites both the adapter's categories and the shared group field that click
 * handlers index into. Row taps open editors through the abstract startMyActivity, while the row
 * icon copies a password, opens a browser, shows a StandOut floating window and finishes the
 * activity. Subclasses supply the abstract hooks that receive group clicks, expansions and the
 * current search text after every data change.
 */
package com.obbemex.passwalletfree;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;

import wei.mark.standout.StandOutWindow;

/**
 * Abstract base for the list screen; it is also the callback for loader id 0, which onViewCreated
 * starts and refresh() later forces to reload.
 */
public abstract class MainFragment2 extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Category>> {

	/**
	 * Clear-search icon, loaded in initSearch with bounds equal to its intrinsic size; the touch
	 * listener uses its intrinsic width to decide whether a tap landed on it.
	 */
	private Drawable x;
	/**
	 * Interstitial requested in onCreate; its listener shows it on load only after
	 * LimitRecordManager reports that the first-time stage has passed.
	 */
	private InterstitialAd mInterstitialAdLaunchApp;

	/**
	 * Interstitial shown as soon as it loads, both at creation and each time the record limit is
	 * reached in proceedShowInterstitial.
	 */
	private InterstitialAd mInterstitialAdUsage;
	/**
	 * Bundle keys under which onSaveInstanceState stores the two flags that onViewCreated reads
	 * back.
	 */
	private static final String IS_SHOWN_TRIAL_TOAST_KEY = "isShowTrialToastKey";
	private static final String IS_COLOR_TEXT_KEY = "isColorTextKey";
	/**
	 * Shared with SampleAdapter: the loader result replaces it, and the filter replaces it with
	 * the filtered list, so group and child positions from click events index the rows the user
	 * actually sees.
	 */
	public ExpandableListView expListView;
	public List<Category> group;
	private EditText etSearch;
	private SampleAdapter mAdapter;
	private boolean isExpand;
	private boolean isColorText;
	/**
	 * Static, so it is shared by every instance of this fragment; only the empty-prefix branch of
	 * the filter synchronizes on it.
	 */
	private static final Object lock = new Object();
	private boolean isShownTrialToast;
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	/**
	 * Reminder look-ahead read from the SystemObject; the value "0" turns expiry colouring off,
	 * and the date validators receive it unchanged.
	 */
	private String expiryReminderLookAhead;
	private Resources res;
	/**
	 * Static so the static DataLoader can label its groups; they are filled in initDefaultValues,
	 * which must run before the loader first loads or the groups get null names.
	 */
	private static String webGroupName;
	private static String creditGroupName;
	private static String bankGroupName;
	private static String emailGroupName;
	private static String passportGroupName;
	private static String idDocumentGroupName;
	private static String giftCardGroupName;
	private static String membershipGroupName;
	private static String othersGroupName;
	/**
	 * Last query set through setQueryTextFilter; it is reapplied on reload when there is no inline
	 * search box and is sent with every group-click broadcast.
	 */
	private String searchValue = "";
	private int mListPosition = 0;
	private int mItemPosition = 0;
	/**
	 * Scroll state captured in onSaveInstanceState and restored by getInstancesData after a load
	 * that did not jump to a newly added record.
	 */
	private Parcelable mListState = null;
	/**
	 * Receives screen-off broadcasts; registered in onViewCreated and unregistered in onDestroy,
	 * so those two must stay paired.
	 */
	private SyncBroadcast mBroadCast = new SyncBroadcast();
	/**
	 * Parallel to faviconFileNames: the bitmap at index i belongs to the file name at index i, and
	 * getFavicon relies on that pairing.
	 */
	private Bitmap[] faviconFiles;
	private String[] faviconFileNames;
	/**
	 * Used to post work to the main thread, so the interstitial check in proceedShowInterstitial
	 * runs after onLoadFinished has returned.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Progress-indicator switch for the loader: message 1 shows the indeterminate progress and 0
	 * hides it; each step checks getActivity() because the loader may post after the fragment is
	 * detached.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (getActivity() != null)
					getActivity().setProgressBarIndeterminateVisibility(false);
				break;

			case 1:
				if (getActivity() != null)
					getActivity().setProgressBarIndeterminateVisibility(true);
				break;
			}

			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	/**
	 * Wires the action-bar SearchView so that both each keystroke and a submit go through
	 * setQueryTextFilter, making the filter live rather than only on submit.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try {
			inflater.inflate(R.menu.search_menu, menu);
			// The searchable info comes from the hosting activity's component, so the activity
			// must be declared searchable for the SearchView to pick it up.
			SearchManager searchManager = (SearchManager) getActivity()
					.getSystemService(Context.SEARCH_SERVICE);
			MenuItem mItem = menu.findItem(R.id.search);

			if (mItem != null) {
				SearchView searchView = (SearchView) MenuItemCompat
						.getActionView(mItem);

				if (searchView != null) {
					searchView.setSearchableInfo(searchManager
							.getSearchableInfo(getActivity().getComponentName()));
					// Keeping the SearchView expanded shows the text field at once instead of only
					// an icon.
					searchView.setIconifiedByDefault(false);
					searchView.setQueryHint(getActivity().getResources()
							.getString(R.string.et_hint_enter_search_term));

					SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextChange(String newText) {
							setQueryTextFilter(newText);
							return true;
						}

						@Override
						public boolean onQueryTextSubmit(String query) {
							setQueryTextFilter(query);
							return true;
						}

					};

					searchView.setOnQueryTextListener(queryTextListener);
				}
			}
		} catch (InflateException e) {

		}
	}

	/**
	 * setHasOptionsMenu is required for onCreateOptionsMenu to be called at all; both
	 * interstitials start loading here, before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		res = getResources();
		initInterstitialLaunchApp();
		initInterstitialUsage();
	}
	
	/**
	 * Creates the launch interstitial and requests it; whether it shows is decided only when
	 * onAdLoaded fires.
	 */
	private void initInterstitialLaunchApp() {
		// Create the ad.
		mInterstitialAdLaunchApp = new InterstitialAd(getActivity());

		// Set the ad unit ID.
		mInterstitialAdLaunchApp.setAdUnitId("YOUR_LAUNCH_APP_AD_UNIT_ID");

		// Load the ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdLaunchApp.loadAd(adRequest);

		// Set an AdListener.
		mInterstitialAdLaunchApp.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				// The first-time flag is set in proceedShowInterstitial after the first
				// record-limit hit, so this ad stays hidden until then.
				boolean isOverFirstTime = LimitRecordManager.getInstance(
						getActivity()).isOverFirstTime();
				if (isOverFirstTime) {
					mInterstitialAdLaunchApp.show();
				}
			}
		});
	}

	/**
	 * Unlike the launch ad, this one is shown unconditionally as soon as it loads.
	 */
	private void initInterstitialUsage() {
		// Create the ad.
		mInterstitialAdUsage = new InterstitialAd(getActivity());

		// Set the ad unit ID.
		mInterstitialAdUsage.setAdUnitId("YOUR_USAGE_AD_UNIT_ID");

		// Load the ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdUsage.loadAd(adRequest);

		// Set an AdListener.
		mInterstitialAdUsage.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitialAdUsage.show();
			}
		});
	}

	/**
	 * Requests a fresh usage ad and replaces its listener so the new load is shown when ready.
	 */
	private void showInterstitialUsage() {

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdUsage.loadAd(adRequest);

		// Set an AdListener.
		mInterstitialAdUsage.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitialAdUsage.show();
			}
		});
	}

	/**
	 * Runs on the main thread after a load finishes; when LimitRecordManager reports the record
	 * limit, it shows the usage ad, resets both counters and marks the first-time stage as passed,
	 * which in turn lets the launch ad show on later loads.
	 */
	private void proceedShowInterstitial() {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				boolean isRecordLimit = LimitRecordManager.getInstance(
						getActivity()).isLimit();
				if (isRecordLimit) {
					showInterstitialUsage();
					LimitRecordManager.getInstance(getActivity())
							.resetRecordLimit();
					LimitRecordManager.getInstance(getActivity())
							.resetModifiedRecord();

					boolean isOverFirstTime = LimitRecordManager.getInstance(
							getActivity()).isOverFirstTime();
					// Only written once: after the first limit hit the flag stays set.
					if (!isOverFirstTime) {
						LimitRecordManager.getInstance(getActivity())
								.setOverFirstTime();
					}
				}
			}
		});
	}

	/**
	 * etSearch may be absent from the layout; later code checks it for null to choose between the
	 * inline search box and the action-bar SearchView path.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fragment_main,
				container, false);
		expListView = (ExpandableListView) view.findViewById(R.id.list);
		etSearch = (EditText) view.findViewById(R.id.et_search);
		return view;
	}

	/**
	 * Order matters: initDefaultValues fills the static group names and builds the adapter before
	 * initLoader, because the loader reads those names and onLoadFinished calls mAdapter.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		res = getResources();
		initDefaultValues();
		if (etSearch != null)
			initSearch();

		// Keeps the soft keyboard hidden when the screen opens even though an EditText may take
		// focus.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		checkIfShowCloudNeeded();
		// Sets isColorText from the reminder setting; a saved bundle read below then overrides
		// both flags.
		checkIfRemindersNeeded();

		registerScreenOffReceiver();

		if (savedInstanceState != null) {
			mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
			mListPosition = savedInstanceState.getInt(LIST_POSITION_KEY);
			mItemPosition = savedInstanceState.getInt(ITEM_POSITION_KEY);
			isColorText = savedInstanceState.getBoolean(IS_COLOR_TEXT_KEY);
			isShownTrialToast = savedInstanceState
					.getBoolean(IS_SHOWN_TRIAL_TOAST_KEY);
		}

		// Loader id 0 is the one refresh() later fetches with getLoader(0), so this must run
		// before onResume.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Text watcher for the inline search box: it shows the clear icon only while there is text and
	 * filters the adapter on every change.
	 */
	public class MyTextWatcher implements TextWatcher {

		private EditText etQTitle;
		private Drawable x;

		public MyTextWatcher(EditText etTitle, Drawable x) {
			this.etQTitle = etTitle;
			this.x = x;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// setCompoundDrawables draws only drawables whose bounds are set, which initSearch
			// does before creating this watcher.
			etQTitle.setCompoundDrawables(
					null,
					null,
					etQTitle.getText().toString().equals("") ? null : x, null);

			// Filtering is asynchronous; results arrive in ExpendableListFilter.publishResults on
			// the main thread.
			if (mAdapter != null && mAdapter.getFilter() != null) {
				mAdapter.getFilter().filter(s);
			}
		}
	}

	/**
	 * Resets per-view state; nulling the favicon arrays makes getFavicon fall back to the default
	 * icon until loadFavicon runs in onResume.
	 */
	private void initDefaultValues() {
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
	 * The adapter is built over the same empty list that group points to, so both start out
	 * sharing one list object.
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
	 * Sets up the inline search box: sizes the clear icon, shows it only if text already exists,
	 * installs the tap-to-clear handler and attaches the watcher.
	 */
	private void initSearch() {

		x = getResources().getDrawable(R.drawable.ic_menu_cancel);
		// Without bounds the icon would not be drawn by setCompoundDrawables.
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());

		myTextWatcher = new MyTextWatcher(etSearch, x);
		etSearch.setCompoundDrawables(null, null,
				etSearch.getText().toString().equals("") ? null : x, null);
		etSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand drawable; when it is null the box is empty and there
				// is nothing to clear.
				if (etSearch.getCompoundDrawables()[2] == null) {
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// Touch on the clear icon clears the search and collapses all groups.
				if (event.getX() > etSearch.getWidth()
						- etSearch.getPaddingRight() - MainFragment2.this.x.getIntrinsicWidth()) {
					// Setting empty text fires MyTextWatcher, which filters with an empty prefix
					// and restores every group.
					etSearch.setText("");
					etSearch.setCompoundDrawables(null, null, null, null);
					final int groupCount = mAdapter.getGroupCount();
					for (int i = 0; i < groupCount; ++i) {
						expListView.collapseGroup(i);
					}
				}
				// Returning false lets the EditText still handle the touch normally, for example
				// to place the cursor.
				return false;
			}
		});

		etSearch.addTextChangedListener(myTextWatcher);
	}

	/**
	 * Held in a field so onDestroy can remove exactly the instance that initSearch added.
	 */
	private MyTextWatcher myTextWatcher;

	/**
	 * The flag is committed before the dialog appears, so the cloud prompt is shown once for these
	 * preferences whatever the user answers.
	 */
	private void checkIfShowCloudNeeded() {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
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

		builder.create().show();
	}

	/**
	 * A look-ahead of "0" disables reminders and red expiry text; any other value enables
	 * colouring and starts ReminderAsyncTask.
	 */
	private void checkIfRemindersNeeded() {

		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		expiryReminderLookAhead = sysObj.getRemLookAhead();

		if (!expiryReminderLookAhead.equalsIgnoreCase("0")) {
			isColorText = true;
			ReminderAsyncTask reminderAsynTask = new ReminderAsyncTask(
					getActivity());
			reminderAsynTask.execute();
		} else {
			isColorText = false;
		}
	}

	/**
	 * Screen-off broadcasts reach only receivers registered at runtime, so mBroadCast is
	 * registered here rather than in the manifest.
	 */
	public void registerScreenOffReceiver() {

		getActivity().registerReceiver(mBroadCast,
				new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	/**
	 * Besides undoing the receiver and watcher, this starts the favicon download service, whose
	 * files loadFavicon reads on a later resume.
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

	// Start Favicon downloading service.
	private void downloadFavicon() {

		Intent loadFavicon = new Intent(getActivity(),
				DownloadFaviconService.class);
		getActivity().startService(loadFavicon);
	}

	// Save exp list view state.
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		mListState = expListView.onSaveInstanceState();
		state.putParcelable(LIST_STATE_KEY, mListState);
		mListPosition = expListView.getFirstVisiblePosition();
		state.putInt(LIST_POSITION_KEY, mListPosition);
		View itemView = expListView.getChildAt(0);
		// An empty list has no child at index 0, so the offset falls back to 0.
		mItemPosition = itemView == null ? 0 : itemView.getTop();
		state.putInt(ITEM_POSITION_KEY, mItemPosition);
		state.putBoolean(IS_COLOR_TEXT_KEY, isColorText);
		state.putBoolean(IS_SHOWN_TRIAL_TOAST_KEY, isShownTrialToast);
	}

	/**
	 * Each resume forces a reload, reloads favicons from storage, reapplies the search text and
	 * closes any floating windows left from a copy action.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		loadFavicon();
		refreshSearchValue();
		closeStandOutWindows();
		// trialVersionToast is called only when Constants.isPro() reports false.
		if (!Constants.isPro())
			trialVersionToast();
	}

	private void refresh() {
		// getLoader(0) returns the loader started in onViewCreated; forceLoad reloads even if
		// cached data exists.
		getActivity().getSupportLoaderManager().getLoader(0).forceLoad();
	}

	/**
	 * Reads stored favicons into the parallel arrays used by getFavicon; rows bound before this
	 * call show default icons.
	 */
	private void loadFavicon() {
		GetFaviconFromStorage getFaviconFromStorage = new GetFaviconFromStorage();
		faviconFiles = getFaviconFromStorage.getFaviconFiles();
		faviconFileNames = getFaviconFromStorage.getFaviconNames();
	}

	/**
	 * Refresh and set search value back.
	 */
	private void refreshSearchValue() {
		if (etSearch != null) {
			String searchValue = etSearch.getText().toString().trim();

			if (searchValue != null
					&& (searchValue.length() > 1 || searchValue.length() == 1)) {
				etSearch.setText(searchValue);
				etSearch.setSelection(searchValue.length());
			}
		} else {
			// Without an inline box the stored query is reapplied through the adapter filter and
			// passed to the subclass.
			setQueryTextFilter(searchValue);
			sendMyBroadCast(searchValue);
		}
	}

	/**
	 * Closes both kinds of floating window that the copy actions open before finishing the
	 * activity.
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

	/**
	 * Positions index group, which holds the displayed list, so they match what the user
	 * long-pressed even while filtering; if delete() fails nothing changes and no toast appears.
	 */
	protected void onChildItemDelete(int groupPosition, int childPosition) {

		DBObject dbo = group.get(groupPosition).getItems()
				.get(childPosition);

		if (dbo.delete()) {
			// Removal is keyed by the group's type string and the record id, not by position, so
			// it works on both the filtered and the unfiltered lists.
			mAdapter.removeItem(group.get(groupPosition).getType(), dbo.getId());
			mAdapter.notifyDataSetChanged();
			toast(R.string.toast_deleted);
		} 
	}	

	/**
	 * Routes by the internal English type string set by DataLoader, not the localized display
	 * name; a type matching no branch does nothing.
	 */
	protected void onChildItemEdit(int groupPosition, int childPosition) {

		Category categoryList = group.get(groupPosition);
		String _TYPE = categoryList.type;

		if (_TYPE.equalsIgnoreCase("Web Logins")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", WebLoginActivity.class);
		}

		else if (_TYPE.equalsIgnoreCase("Credit Cards")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", CreditCardActivity.class);
		}

		else if (_TYPE.equalsIgnoreCase("Email Accounts")) {

			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", EmailAccountActivity.class);
		}

		else if (_TYPE.equalsIgnoreCase("Bank Accounts")) {

			startMyActivity(
					group.get(groupPosition).getItems()
							.get(childPosition), "key_row_id",
					BankAccountActivity.class);
		}

		else if (_TYPE.equalsIgnoreCase("Passports")) {

			startMyActivity(
					group.get(groupPosition).getItems()
							.get(childPosition), "key_row_id",
					PassportActivity.class);
		}

		else if (_TYPE.equalsIgnoreCase("ID Documents")) {

			startMyActivity(
					group.get(groupPosition).getItems()
							.get(childPosition), "key_row_id",
					IDDocumentActivity.class);
		}

		else if (_TYPE.equalsIgnoreCase("Memberships")) {

			startMyActivity(
					group.get(groupPosition).getItems()
							.get(childPosition), "key_row_id",
					MembershipActivity.class);
		}

		else if (_TYPE.equalsIgnoreCase("Gift Cards / Vouchers")) {

			startMyActivity(
					group.get(groupPosition).getItems()
							.get(childPosition), "key_row_id",
					GiftCardActivity.class);
		}

		else if (_TYPE.equalsIgnoreCase("Others")) {

			startMyActivity(
					group.get(groupPosition).getItems()
							.get(childPosition), "key_row_id", OthersActivity.class);
		}
	}

	/**
	 * Dialog indices 0, 1 and 2 are edit, delete after confirmation and share; they must stay in
	 * the same order as the long_clicked_dialog_list array.
	 */
	private void itemLongClicked(final int myGroupPosition,
			final int myChildPosition) {

		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_dialog_alert)

				.setTitle(
						getResources().getString(
								R.string.long_click_dialog_title))
				.setItems(R.array.long_clicked_dialog_list,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:
									dialog.dismiss();
									onChildItemEdit(myGroupPosition,
											myChildPosition);
									break;

								case 1:
									dialog.dismiss();
									confirmDeleteRecord(myGroupPosition,
											myChildPosition);
									break;
								case 2:
									dialog.dismiss();
									onChildItemShare(myGroupPosition,
											myChildPosition);
									break;
								}

							}
						})
				.setView(null)
				.create()
				.show();
	}

	/**
	 * Share the item by Gmail.
	 */
	protected void onChildItemShare(int groupPosition, int childPosition) {

		DBObject dbo = group.get(groupPosition).getItems()
				.get(childPosition);

		String title = dbo.getName();

		String messageBody = dbo.getFormattedData(getActivity());

		ShareHelper.shareToGmail(getActivity(), title, messageBody);
	}

	/**
	 * Long presses on group headers return false so the event is not consumed; only child rows
	 * open the dialog.
	 */
	private AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int childPosition, long id) {

			// The id is decoded as a packed position; this yields plain positions because the
			// adapter's getGroupId and getChildId return the positions themselves.
			int itemType = ExpandableListView.getPackedPositionType(id);
			if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				int myChildPosition = ExpandableListView
						.getPackedPositionChild(id);
				int myGroupPosition = ExpandableListView
						.getPackedPositionGroup(id);

				itemLongClicked(myGroupPosition, myChildPosition);
				return true;
			}
			return false;
		}
	};

	private void confirmDeleteRecord(final int groupPos, final int childPos) {

		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.dialog_title_confirmation))
				.setMessage(getString(R.string.dialog_msg_confirmation))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
								onChildItemDelete(groupPos, childPos);
							}
						})

				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * A plain tap on a child opens its editor; returning true marks the click as handled.
	 */
	private ExpandableListView.OnChildClickListener myChildItemClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			onChildItemEdit(groupPosition, childPosition);
			return true;
		}
	};

	/**
	 * Used for credit cards: the preferences are written first so the StandOut window can read the
	 * row id and name when it starts, then the browser opens and the activity finishes.
	 */
	protected void showStandoutWindow(int id, String creditName, String WebUrl) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		// First. Save in preference.
		prefs.edit().putInt("key_row_id", id).commit();
		// Each edit is committed on its own, so the two values are written in two separate
		// commits.
		prefs.edit().putString("key_credit_name", creditName).commit();

		// Second. Show all StandOut Windows to copy to clipboard.
		StandOutWindow.show(getActivity(), StandoutWallet.class, 1);

		// Third. Open Web Browser.
		openWebBrowser(WebUrl);

		// Fourth. Finish and Exit the App.
		getActivity().finish();
	}

	private void toast(int R_STRING_ID) {

		ToastUtils.toast(getActivity(), R_STRING_ID, true);
	}

	private void goWebsiteIntent(String url) {

		final UrlValidator urlValidator = new UrlValidator();

		if (URLUtil.isValidUrl(url)) {

			if (urlValidator.isValid(url)) {

				Intent openWebsite = new Intent(Intent.ACTION_VIEW);
				openWebsite.setData(Uri.parse(url));
				startActivity(openWebsite);
			}
		} else {

			String reFormatUrlUrl = "http://" + url;

			if (urlValidator.isValid(reFormatUrlUrl)) {

				Intent openWebsite = new Intent(Intent.ACTION_VIEW);
				openWebsite.setData(Uri.parse(reFormatUrlUrl));
				startActivity(openWebsite);
			}
		}
	}

	private void goWebsiteIntentNew(String url, String webPass, String _type,
			int id, String label) {
		// Built up front but used only when the raw URL fails URLUtil.
		String reFormatUrlUrl = "http://" + url;

		final UrlValidator urlValidator = new UrlValidator();

		// Unlike goWebsiteIntent, this falls back to the default page (a null URL) when no form
		// validates, so the clipboard and floating-window steps still run.
		if (URLUtil.isValidUrl(url)) {

			if (urlValidator.isValid(url)) {
				copyPassToClipboard(url, webPass, _type, id, label);
			} else {
				copyPassToClipboard(null, webPass, _type, id, label);
			}
		} else {

			if (urlValidator.isValid(reFormatUrlUrl)) {
				copyPassToClipboard(reFormatUrlUrl, webPass, _type, id, label);
			} else {

				copyPassToClipboard(null, webPass, _type, id, label);
			}
		}
	}

	/**
	 * A null URL opens the fixed default page; otherwise goWebsiteIntent decides, and it may open
	 * nothing.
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
	 * Copies the password only when there is one, always opens a page (the given URL or the fixed
	 * default), stores row id, label and group type for StandoutGeneralWin, shows that window and
	 * finishes the activity.
	 */
	private void copyPassToClipboard(String url, String webPass, String _type,
			int id, String label) {

		// The resource string becomes the clip's description; the label argument is stored in
		// preferences instead.
		String lable = getResources().getString(R.string.label);

		if (webPass != null) {
			proceedClipboard(lable, webPass);
			/* Call for Toast */
			toast(R.string.dialog_info_msg);
		}

		if (url != null) {

			Intent openWebsites = new Intent(Intent.ACTION_VIEW);
			openWebsites.setData(Uri.parse(url));
			startActivity(openWebsites);

		} else if (url == null) {

			Intent openWebsites = new Intent(Intent.ACTION_VIEW);
			openWebsites.setData(Uri.parse("http://www.google.com"));
			startActivity(openWebsites);
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		prefs.edit().putInt("key_general_row_id", id).commit();
		prefs.edit().putString("key_general_label", label).commit();
		prefs.edit().putString("key_general_group_name", _type).commit();

		// Second. Show all StandOut Windows to copy to clipboard.
		StandOutWindow.show(getActivity(), StandoutGeneralWin.class, 1);

		// Fourth. Finish and Exit the App.
		getActivity().finish();

	}

	/**
	 * From HONEYCOMB on, the content ClipboardManager with a labelled ClipData is used; older
	 * platforms get only the plain text through the text ClipboardManager.
	 */
	@SuppressLint("NewApi")
	public void proceedClipboard(String label, String webPass) {
		int sdk = android.os.Build.VERSION.SDK_INT;

		if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText(label, webPass);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);

			clipboard.setText(webPass);
		}

	}

	/** Filtering search value on search type. */
	public void setQueryTextFilter(String text) {

		mAdapter.getFilter().filter(text);

		searchValue = text;
	}

	/**
	 * OnGroupExpandListener
	 */
	public ExpandableListView.OnGroupExpandListener setOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {

			updateGroupExpOrColl(groupPosition);
		}
	};

	/**
	 * Returning true stops the list from expanding or collapsing the group itself; instead the
	 * group's type and the current query are broadcast to this app's package only, via setPackage.
	 */
	public ExpandableListView.OnGroupClickListener setOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				final int groupPosition, long id) {
			
			String _mType = group.get(groupPosition).getType();
			updateOnGroupOnClicked(groupPosition, _mType);

			Intent i = new Intent();
			i.putExtra("C_TYPE", _mType);
			i.putExtra("key_search_value", searchValue);
			i.setAction("ACTION_BASE_LIST_FRAGMENT");
			i.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(i);
			
			return true;
		}
	};
	
	/**
	 * Static so it holds no reference to the fragment; it reads the static group names and reports
	 * load start through the handler it is given.
	 */
	public static class DataLoader extends AsyncTaskLoader<List<Category>> {

		private List<Category> categories;
		private SyncObserver mSyncObserver;
		private boolean isShown = false;
		private Handler myHandler;

		public DataLoader(Context context, Handler myHandler) {
			super(context);
			this.myHandler = myHandler;
		}

		@Override
		public List<Category> loadInBackground() {

			// A stored setting of 1 sets the show flag on every loaded record through getCategory.
			isShown = DbAdapter.getSingleInstance().getSystemObject()
					.getShowPass() == 1;
			List<Category> newCategories = new ArrayList<Category>();

			final DbAdapter dba = DbAdapter.getSingleInstance();
			// Groups are added in a fixed order; the third argument is the internal type string
			// that every type check in this file compares against.
			addGroup(newCategories,
					getCategory(dba.getWebsites(), webGroupName, "Web Logins"));
			addGroup(newCategories,
					getCategory(dba.getCreditCards(), creditGroupName,
							"Credit Cards"));
			addGroup(newCategories,
					getCategory(dba.getBankAcc(), bankGroupName,
							"Bank Accounts"));
			addGroup(newCategories,
					getCategory(dba.getEmail(), emailGroupName,
							"Email Accounts"));
			addGroup(newCategories,
					getCategory(dba.getPassport(), passportGroupName,
							"Passports"));
			addGroup(newCategories,
					getCategory(dba.getIDDocument(), idDocumentGroupName,
							"ID Documents"));
			addGroup(newCategories,
					getCategory(dba.getMembership(), membershipGroupName,
							"Memberships"));
			addGroup(newCategories,
					getCategory(dba.getGiftCard(), giftCardGroupName,
							"Gift Cards / Vouchers"));
			addGroup(newCategories,
					getCategory(dba.getOthers(), othersGroupName, "Others"));

			return newCategories;
		}

		/**
		 * Uses the database list directly as the group's items and sets the show flag on each
		 * record as a side effect.
		 */
		private Category getCategory(List<DBObject> dbolist, String name,
				String _type) {
			Category category = new Category();
			category.name = name;
			category.items = dbolist;
			category.type = _type;
			setShowDefault(dbolist, isShown);
			return category;
		}

		private void setShowDefault(List<DBObject> dbobjects, boolean isShow) {
			for (DBObject dbo : dbobjects) {
				dbo.setShowPassword(isShow);
			}
		}

		@Override
		public void deliverResult(List<Category> data) {
			if (isReset()) {
				// The Loader has been reset; release the data.
				onReleaseResources(data);
			}
			// Hold a reference to the old data so it doesn't get garbage
			// collected.
			// We must protect it until the new data has been delivered.
			List<Category> oldData = categories;
			// Keeps the new list as the cache that onStartLoading redelivers when the loader
			// starts again.
			categories = data;
			if (isStarted()) {
				// If the Loader is in a started state, deliver the results to
				// the
				// client. The superclass method does this for us.
				super.deliverResult(data);
			}
			// Invalidate the old data as we don't need it any more.
			if (oldData != null && oldData != data) {
				onReleaseResources(oldData);
			}
		}

		/**
		 * Creates the sync observer lazily on the first start; the observer registers itself in
		 * its constructor.
		 */
		@Override
		protected void onStartLoading() {
			if (categories != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverResult(categories);
			}
			if (mSyncObserver == null) {
				mSyncObserver = new SyncObserver(this);
			}
			// True after SyncObserver called onContentChanged while the loader was stopped, so a
			// sync during that time triggers a reload on restart.
			if (takeContentChanged()) {
				// If the data has changed since the last time it was loaded
				// or is not currently available, start a load.
				forceLoad();
			}
		}

		/**
		 * Message 1 shows the progress indicator; onLoadFinished hides it again by calling the
		 * activity directly.
		 */
		@Override
		protected void onForceLoad() {
			super.onForceLoad();

			myHandler.sendEmptyMessage(1);
		}

		@Override
		public void onCanceled(List<Category> data) {
			super.onCanceled(data);
			onReleaseResources(data);
		}

		/**
		 * Unregisters the observer that onStartLoading registered, so a later start creates and
		 * registers a fresh one.
		 */
		@Override
		protected void onReset() {
			// Ensure the loader is stopped
			onStopLoading();
			// At this point we can release the resources associated with the
			// categories if needed.
			if (categories != null) {
				onReleaseResources(categories);
				categories = null;
			}
			// The Loader is being reset, so we should stop monitoring for
			// changes.
			if (mSyncObserver != null) {
				getContext().unregisterReceiver(mSyncObserver);
				mSyncObserver = null;
			}
		}

		protected void onReleaseResources(List<Category> data) {
			// For a simple List<> there is nothing to do. For something like a
			// Cursor,
			// we would close it here.
		}

		/**
		 * Empty groups are left out, so group positions shift: with no credit cards, bank accounts
		 * sit at position 1 instead of 2.
		 */
		private void addGroup(List<Category> catList, Category category) {
			if (category.items.size() > 0) {
				catList.add(category);
			}
		}

		/**
		 * Listens for the cloud-sync broadcast; onContentChanged forces a load if the loader is
		 * started and otherwise marks the content as changed.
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
	}

	/**
	 * Subclass hooks: the first receives each group expansion and the second each group click with
	 * its type string.
	 */
	public abstract void updateGroupExpOrColl(int groupPosition);

	public abstract void updateOnGroupOnClicked(int groupPosition, String _type);

	public abstract void updateMyInstants(String type);

	/**
	 * Called after every adapter notify and from refreshSearchValue with the current search text.
	 */
	public abstract void sendMyBroadCast(String searchValue);

	/**
	 * Receives the record to edit, the extra key "key_row_id" and the editor activity class chosen
	 * from the record's type.
	 */
	public abstract void startMyActivity(DBObject dbObject, String key,
			Class<?> mCls);

	/**
	 * categories is what the list displays and mOriginalValues the unfiltered source; changeData
	 * sets both to the loader's list, and the filter replaces only categories.
	 */
	public class SampleAdapter extends BaseExpandableListAdapter implements
			Filterable {

		private List<Category> categories;
		private List<Category> mOriginalValues;
		private Filter mFilter;
		Context ctx;

		public SampleAdapter(Context ctx, List<Category> categories) {
			this.categories = categories;
			mOriginalValues = categories;
		}
		
		/**
		 * Counts items in the unfiltered list, so a search does not change the result; returns 0
		 * when no group has that type.
		 */
		public int getGroupSize(String _type){
			
			for(Category category : mOriginalValues){
				
				if(category.type.equals(_type)){
					return category.items.size();
				}
			}
			return 0;
		}

		public void changeData(List<Category> categories) {
			this.categories = categories;
			mOriginalValues = categories;
			notifyDataSetChanged();
		}

		/**
		 * Searches both lists because after a non-empty search the filtered groups hold their own
		 * item lists; after an empty search they share the originals, so the second loop may find
		 * the item already gone.
		 */
		public void removeItem(String name, int id) {

			for (Category category : categories) {
				if (category.type.equals(name)) {

					Iterator<DBObject> dbIterator = category.items.iterator();
					boolean isExist = true;
					// The loop stops right after remove, so the iterator is never advanced past
					// the removal.
					while (dbIterator.hasNext() && isExist) {
						DBObject dbo = dbIterator.next();
						if (dbo.getId() == id) {
							category.items.remove(dbo);
							isExist = false;
						}
					}
				}
			}
			// mOriginalValues
			for (Category category : mOriginalValues) {
				if (category.type.equals(name)) {

					Iterator<DBObject> dbIterator = category.items.iterator();
					boolean isExist = true;
					while (dbIterator.hasNext() && isExist) {
						DBObject dbo = dbIterator.next();
						if (dbo.getId() == id) {
							category.items.remove(dbo);
							isExist = false;
						}
					}
				}
			}
		}

		public SampleAdapter() {
		}

		/** Return Filter */
		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ExpendableListFilter();
			}
			return (mFilter);
		}

		/**
		 * ExpendableListFilter is the Filter class.
		 */
		public class ExpendableListFilter extends Filter {

			/**
			 * Runs on a worker thread; each pass copies category shells from mOriginalValues, so a
			 * new query always starts from the full data rather than the previous result.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// An empty or null prefix restores every group and clears isExpand so
				// publishResults leaves groups collapsed.
				if (prefix == null || prefix.length() == 0) {

					synchronized (lock) {

						int count = mOriginalValues.size();
						List<Category> values = new ArrayList<Category>(count);

						for (int w = 0; w < count; w++) {

							Category items = new Category();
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
					// The prefix is lowercased before isFound, so a search for "Ba" uses "ba".
					String prefixString = prefix.toString().toLowerCase();
					int count = mOriginalValues.size();
					List<Category> values = new ArrayList<Category>(count);

					for (int w = 0; w < count; w++) {

						Category items = new Category();
						items.setItems(mOriginalValues.get(w).items);
						items.name = mOriginalValues.get(w).name;
						items.type = mOriginalValues.get(w).type;
						values.add(items);
					}
					group = values;
					List<Category> newValues = new ArrayList<Category>(count);

					for (int i = 0; i < count; i++) {
						Category item = values.get(i);
						ArrayList<DBObject> filterDbObject = new ArrayList<DBObject>();

						for (DBObject dbObject : item.items) {
							if (dbObject.isFound(prefixString)) {
								filterDbObject.add(dbObject);
							}
						}
						// Each kept group gets a new list of matches; if 1 of 3 items matches,
						// that group shows 1 item, and a group with no matches is dropped.
						item.setItems(filterDbObject);
						if (filterDbObject.size() != 0) {
							newValues.add(item);
						}
					}

					// A non-empty search asks publishResults to expand every remaining group.
					isExpand = true;
					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Runs on the main thread; the adapter and the fragment's group get the same
				// result list so positions from clicks match the rows.
				categories = (List<Category>) results.values;
				group = (List<Category>) results.values;

				if (categories != null && group != null) {

					// Zero groups invalidates the list instead of refreshing it and resets
					// isExpand.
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

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return categories.get(groupPosition).getItems().get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return categories.get(groupPosition).getItems().size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids equal positions, matching hasStableIds returning false; the long-click handler
			// decodes them as positions.
			return childPosition;
		}

		/**
		 * Reuses rows through ViewHolder; both click listeners are set on every bind because a
		 * recycled row may now stand for another position.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			ViewHolder childViewHolder;

			if (convertView == null) {

				LayoutInflater childInflater = LayoutInflater
						.from(getActivity());
				convertView = childInflater.inflate(R.layout.listview_row_new,
						null);

				childViewHolder = new ViewHolder();
				childViewHolder.tileName = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				childViewHolder.loginID = (TextView) convertView
						.findViewById(R.id.tv_item_login);
				childViewHolder.loginPass = (TextView) convertView
						.findViewById(R.id.tv_item_password);
				childViewHolder.imgWebsite = (ImageView) convertView
						.findViewById(R.id.iv_row_type_s);
				childViewHolder.imgWebsite_layout = (ImageView) convertView
						.findViewById(R.id.iv_row_type);
				childViewHolder.imgEyes = (ImageView) convertView
						.findViewById(R.id.imview_eye_shut_open);

				convertView.setTag(childViewHolder);

			} else {

				childViewHolder = (ViewHolder) convertView.getTag();
			}

			// For passports, ID documents, memberships and gift cards the eye opens the editor;
			// for Others without a password it opens OthersActivity directly; for any other row it
			// flips the show flag and rebinds.
			childViewHolder.imgEyes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String strGroupName = categories.get(groupPosition).type;
					if (strGroupName.equalsIgnoreCase("Passports")) {
						onChildItemEdit(groupPosition, childPosition);
					}
					// id document group
					else if (strGroupName.equalsIgnoreCase("ID Documents")) {
						onChildItemEdit(groupPosition, childPosition);
					}
					// membership group item click
					else if (strGroupName
							.equalsIgnoreCase("Memberships")) {
						onChildItemEdit(groupPosition, childPosition);
					}
					// gift card group item click
					else if (strGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
						onChildItemEdit(groupPosition, childPosition);
					}
					// others group item click
					else if (strGroupName.equalsIgnoreCase("Others")) {

						Others others = (Others) group.get(groupPosition)
								.getItems().get(childPosition);
						if (others.getPassword() == null) {
							final Intent othersIntent = new Intent(
									getActivity(), OthersActivity.class);
							othersIntent.putExtra("key_row_id",
									others.getId());
							othersIntent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(othersIntent);

						} else if (others.getPassword() != null) {
							final DBObject dbObject = (DBObject) getChild(
									groupPosition, childPosition);
							dbObject.setShowPassword(!dbObject
									.isShowPassword());
							SampleAdapter.this.notifyDataSetChanged();
						}
					} else {
						final DBObject dbObject = (DBObject) getChild(
								groupPosition, childPosition);
						dbObject.setShowPassword(!dbObject.isShowPassword());
						SampleAdapter.this.notifyDataSetChanged();
					}
				}
			});

			// Each type feeds a different copy flow: web logins pass URL and password, emails only
			// a password, credit cards go to the wallet window, memberships pass only a URL,
			// Others only a password, and the rest pass neither.
			childViewHolder.imgWebsite_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							final String _type = categories.get(groupPosition).type;

							if (_type.equalsIgnoreCase("Web Logins")
									|| _type.equalsIgnoreCase("Email Accounts")) {

								final Boolean isWebGroupName = _type
										.equalsIgnoreCase("Web Logins");
								final String webUrl;
								final String webPass;
								final int id;
								final String label;

								if (isWebGroupName) {
									Website web = (Website) categories.get(
											groupPosition).getItems()
											.get(childPosition);
									webUrl = web.getUrl();
									webPass = web.getPass();
									id = web.getId();
									label = web.getName();
								} else {
									Email email = (Email) categories.get(
											groupPosition).getItems()
											.get(childPosition);
									id = email.getId();
									label = email.getName();
									webUrl = null;
									webPass = email.getPass();
								}
								goWebsiteIntentNew(webUrl, webPass, _type, id,
										label);

							} else if (_type
									.equalsIgnoreCase("Credit Cards")) {
								CreditCard credit = (CreditCard) categories
										.get(groupPosition).getItems()
										.get(childPosition);
								final int id = credit.getId();
								final String label = credit.getName();
								final String webUrl = credit
										.getRewardsSiteUrl();
								showStandoutWindow(id, label, webUrl);

							} else if (_type.equalsIgnoreCase("Bank Accounts")) {
								BankAcc bankObj = (BankAcc) categories.get(
										groupPosition).getItems()
										.get(childPosition);
								final String label = bankObj.getName();
								final int id = bankObj.getId();
								goWebsiteIntentNew(null, null, _type, id, label);
							}

							else if (_type.equalsIgnoreCase("Passports")) {
								Passport passportObj = (Passport) group.get(
										groupPosition).getItems()
										.get(childPosition);
								final String label = passportObj.getName();
								final int id = passportObj.getId();
								goWebsiteIntentNew(null, null, _type, id, label);
							}

							else if (_type
									.equalsIgnoreCase("ID Documents")) {
								IDDocument idDoc = (IDDocument) group.get(
										groupPosition).getItems()
										.get(childPosition);
								final String label = idDoc.getName();
								final int id = idDoc.getId();
								goWebsiteIntentNew(null, null, _type, id, label);
							}

							else if (_type
									.equalsIgnoreCase("Memberships")) {
								Membership membership = (Membership) group.get(
										groupPosition).getItems()
										.get(childPosition);
								final String webUrl = membership.getWebsiteUrl();
								final int id = membership.getId();
								final String label = membership.getName();

								goWebsiteIntentNew(webUrl, null, _type, id,
										label);
							}

							else if (_type
									.equalsIgnoreCase("Gift Cards / Vouchers")) {
								GiftCard giftCard = (GiftCard) group.get(
										groupPosition).getItems()
										.get(childPosition);
								final int id = giftCard.getId();
								final String label = giftCard.getName();
								goWebsiteIntentNew(null, null, _type, id, label);
							}

							else if (_type.equalsIgnoreCase("Others")) {
								Others others = (Others) group.get(groupPosition)
										.getItems().get(childPosition);
								final String webPass = others.getPassword();
								final int id = others.getId();
								final String label = others.getName();
								goWebsiteIntentNew(null, webPass, _type, id,
										label);
							}
						}
					});
			String line1 = categories.get(groupPosition).getItems()
					.get(childPosition).getLine1();
			String line2 = categories.get(groupPosition).getItems()
					.get(childPosition).getLine2(getActivity());
			String line3 = categories.get(groupPosition).getItems()
					.get(childPosition).getLine3(getActivity());
			// When this flag is false the eye shows open and the text appears in bold; when true
			// the password is replaced by asterisks.
			final Boolean showOrHide = categories.get(groupPosition)
					.getItems().get(childPosition).isShowPassword();
			String strGroupName = categories.get(groupPosition).type;
			String na = getResources().getString(R.string.na);

			if (strGroupName.equalsIgnoreCase("Web Logins")
					|| strGroupName.equalsIgnoreCase("Email Accounts")) {

				Boolean isWebGroupName = strGroupName
						.equalsIgnoreCase("Web Logins");

				if (isWebGroupName) {
					final Website web;
					web = (Website) categories.get(groupPosition).getItems()
							.get(childPosition);
					// Only URLs longer than 3 characters are looked up among the favicons; shorter
					// or missing ones get the default icons.
					if (web.getUrl() != null && web.getUrl().length() > 3) {

						if (web.getUrl() != null && web.getUrl().length() > 3) {
							String webUrl = web.getUrl();
							getFavicon(webUrl, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);
						}
					} else {

						childViewHolder.imgWebsite_layout
								.setImageResource(R.drawable.popup_icon);
						childViewHolder.imgWebsite
								.setBackgroundResource(R.drawable.web_icon_transparents);
						childViewHolder.imgWebsite
								.setImageResource(R.drawable.web_icon_transparents);
					}

					// Show or Hide text.
					if (!showOrHide) {

						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_open);
						// htmlEncode stops characters such as < in a stored value from being read
						// as markup by Html.fromHtml.
						line3 = "<b>" + TextUtils.htmlEncode(line3) + "</b>";

						childViewHolder.loginPass
								.setText(Html.fromHtml(line3));
					} else if (showOrHide) {

						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_shut);
						String noChange = res
								.getString(R.string.login_pass);
						String toStar = web.getPass();
						// The (?s) flag makes the dot match line breaks too, so a 5-character
						// password always becomes five asterisks.
						toStar = toStar.replaceAll("(?s).", "*");
						line3 = noChange + toStar;
						childViewHolder.loginPass.setText(line3);
					}
				} else {

					childViewHolder.imgWebsite_layout
							.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite
							.setImageResource(R.drawable.web_icon_transparents);

					if (!showOrHide) {

						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_open);
						line3 = "<b>" + TextUtils.htmlEncode(line3) + "</b>";

						childViewHolder.loginPass
								.setText(Html.fromHtml(line3));
					} else if (showOrHide) {

						Email _email;
						_email = (Email) categories.get(groupPosition)
								.getItems().get(childPosition);
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_shut);
						line3.replaceAll("null", na);
						String noChange = res
								.getString(R.string.login_pass);
						String toStar = _email.getPass();
						toStar = toStar.replaceAll("(?s).", "*");
						line3 = noChange + toStar;

						childViewHolder.loginPass.setText(line3);
					}
				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				
				
			} else {
				

				// Credit card rows show the expiry in red only when isColorExpiryDate2 and
				// isColorText both hold; in masked mode every digit of the CCV and PIN text
				// becomes an asterisk while the expiry stays readable.
				if (strGroupName.equalsIgnoreCase("Credit Cards")) {

					creditCardImageSettings(groupPosition, childPosition,
							childViewHolder.imgWebsite_layout,
							childViewHolder.imgWebsite);

					CreditCard creditCard = (CreditCard) categories
							.get(groupPosition).getItems().get(childPosition);
					String expDate = creditCard.getExpDate();

					// converting and formatting.
					String _expDate = CreditCard
							.convertExpDateFormatWithDash(expDate);

					String _expiryTitle = res.getString(R.string.expriry);
					String _ccvTitle = res.getString(R.string.ccv);
					String _pinTitle = res.getString(R.string.pin);

					String _ccv = creditCard.getCcv();
					String _pin = creditCard.getPin();

					String _toColorText = _expiryTitle + _expDate;
					String _toBoldText = _ccvTitle + _ccv + " " + _pinTitle
							+ _pin;

					if (!showOrHide) {
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_open);

						// Missing fields appear as the text null in line3; each occurrence is
						// replaced by the localized not-available string.
						line3 = line3.replaceAll("null", na);

						if (ColorExpiryDateValidator.isColorExpiryDate2(
								expDate, expiryReminderLookAhead)
								&& isColorText) {
							_toBoldText = " " + _toBoldText;

							String mLine3 = "<font color='red'><b>"
									+ _toColorText + "</b></font><b>"
									+ _toBoldText + "</b>";
							childViewHolder.loginPass.setText(Html
									.fromHtml(mLine3));
						} else {
							line3 = "<b>" + line3 + "</b>";
							childViewHolder.loginPass
									.setText(Html.fromHtml(line3));
						}
					} else if (showOrHide) {

						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_shut);
					
						_toBoldText = _toBoldText.replaceAll("[0-9]", "*");

						if (ColorExpiryDateValidator.isColorExpiryDate2(
								expDate, expiryReminderLookAhead)
								&& isColorText) {
							String mLine3 = "<font color='red'>" + _toColorText
									+ "</font>" + " " + _toBoldText;
							childViewHolder.loginPass.setText(Html
									.fromHtml(mLine3));
						} else {
							String mLine3 = _toColorText + " " + _toBoldText;
							childViewHolder.loginPass.setText(mLine3);
						}
					}

					childViewHolder.tileName.setText(line1);
					childViewHolder.loginID.setText(line2);
				} else if (strGroupName.equalsIgnoreCase("Bank Accounts")) {
					// bank group
					childViewHolder.imgWebsite_layout
							.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite
							.setImageResource(R.drawable.web_icon_transparents);
					// Show or Hide text.
					if (!showOrHide) {

						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_open);
						line3 = line3.replaceAll("null", na);
						line3 = "<b>" + line3 + "</b>";

						childViewHolder.loginPass
								.setText(Html.fromHtml(line3));
					} else if (showOrHide) {

						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_shut);
						line3 = line3.replaceAll("null", na);
						// In masked mode every digit of the bank line becomes an asterisk; letters
						// and separators stay.
						String replaceToStar = line3.replaceAll("[0-9]", "*");
						childViewHolder.loginPass.setText(replaceToStar);
					}

					childViewHolder.tileName.setText(line1);
					childViewHolder.loginID.setText(line2);
				}
				// passport group
				else if (strGroupName.equalsIgnoreCase("Passports")) {
					childViewHolder.imgWebsite_layout
							.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite
							.setImageResource(R.drawable.web_icon_transparents);

					// Passports have no show or hide state, so the eye slot shows the transparent
					// icon.
					childViewHolder.imgEyes
							.setImageResource(R.drawable.web_icon_transparents);

					// Get expiry date for red color or black
					String expDate = ((Passport) categories.get(groupPosition)
							.getItems().get(childPosition)).getExpiryDate();

					// Dates are stored as YYYYMMDD and converted to a Calendar, then to the
					// display format for the current context.
					String mExpDate = MyDateFormat.calendarToStringFormater(
							MyDateFormat.convertYYYYMMDDToCalendar(expDate),getActivity());

					if (ColorExpiryDateValidator.isColorExpiryDate(expDate,
							expiryReminderLookAhead) && isColorText) {
						String styledText = line3 + "<font color='red'>"
								+ mExpDate + "</font>";
						childViewHolder.loginPass.setText(Html
								.fromHtml(styledText));
					} else {
						childViewHolder.loginPass.setText(line3 + mExpDate);
					}

					childViewHolder.tileName.setText(line1);
					childViewHolder.loginID.setText(line2);
				}
				// id document group
				else if (strGroupName.equalsIgnoreCase("ID Documents")) {
					childViewHolder.imgWebsite_layout
							.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);

					childViewHolder.imgEyes
							.setImageResource(R.drawable.web_icon_transparents);
					IDDocument idDoc = (IDDocument) categories.get(groupPosition)
							.getItems().get(childPosition);

					String issueDate = idDoc.getIssueDate();
					issueDate = MyDateFormat.calendarToStringFormater(
							MyDateFormat.convertYYYYMMDDToCalendar(issueDate),getActivity());
					childViewHolder.tileName.setText(line1);
					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass.setText(line3 + issueDate);
				}
				// membership group
				else if (strGroupName.equalsIgnoreCase("Memberships")) {

					final Membership memership = (Membership) categories
							.get(groupPosition).getItems().get(childPosition);


					final String membershipUrl = memership.getWebsiteUrl();

					// A membership with a URL gets a favicon lookup; without one it gets the
					// default icons.
					if (membershipUrl != null) {

						getFavicon(membershipUrl, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);
					} else {

						childViewHolder.imgWebsite_layout
								.setImageResource(R.drawable.popup_icon);
						childViewHolder.imgWebsite
								.setBackgroundResource(R.drawable.web_icon_transparents);
						childViewHolder.imgWebsite
								.setImageResource(R.drawable.web_icon_transparents);
					}

					childViewHolder.imgEyes
							.setImageResource(R.drawable.web_icon_transparents);

					// Get expiry date for red color or black
					// if expiry date has value return expiry date
					if (memership.getExpiryDate() != null) {
						String expDate = memership.getExpiryDate();

						String mExpDate = MyDateFormat.calendarToStringFormater(
								MyDateFormat.convertYYYYMMDDToCalendar(expDate),getActivity());

						if (ColorExpiryDateValidator.isColorExpiryDate(expDate,
								expiryReminderLookAhead) && isColorText) {
							String styledText = line3 + "<font color='red'>"
									+ mExpDate + "</font>";
							childViewHolder.loginPass.setText(Html
									.fromHtml(styledText));
						} else {
							childViewHolder.loginPass
									.setText(line3 + mExpDate);
						}
						// expiry date ends.

					} else {
						childViewHolder.loginPass.setText(line3);
					}
					childViewHolder.tileName.setText(line1);
					childViewHolder.loginID.setText(line2);
				}
				// gift card group
				else if (strGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
					childViewHolder.imgWebsite_layout
							.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite
							.setImageResource(R.drawable.web_icon_transparents);

					childViewHolder.imgEyes
							.setImageResource(R.drawable.web_icon_transparents);
					GiftCard giftCard = (GiftCard) categories.get(groupPosition)
							.getItems().get(childPosition);

					String expDate = giftCard.getExpiryDate();

					// Only a date longer than 2 characters is formatted; anything else is shown as
					// the not-available string.
					if (expDate != null && expDate.length() > 2) {
						String mExpDate = MyDateFormat.calendarToStringFormater(
								MyDateFormat.convertYYYYMMDDToCalendar(expDate),getActivity());

						if (ColorExpiryDateValidator.isColorExpiryDate(expDate,
								expiryReminderLookAhead) && isColorText) {
							String styledText = line3 + "<font color='red'>"
									+ mExpDate + "</font>";
							childViewHolder.loginPass.setText(Html
									.fromHtml(styledText));
						} else {
							childViewHolder.loginPass
									.setText(line3 + mExpDate);
						}
					} else {
						expDate = na;
						childViewHolder.loginPass.setText(line3 + expDate);
					}

					childViewHolder.tileName.setText(line1);
					childViewHolder.loginID.setText(line2);
				}
				// others group
				else if (strGroupName.equalsIgnoreCase("Others")) {
					Others others = (Others) categories.get(groupPosition)
							.getItems().get(childPosition);

					childViewHolder.imgWebsite_layout
							.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite
							.setImageResource(R.drawable.web_icon_transparents);

					String pass = others.getPassword();
					String loginId = others.getLoginId();
					String notes = others.getNotes();

					// Three flags pick the layout: a password with a login shows the password line
					// on the bottom row, a password without a login shows it on the middle row,
					// and records without a password show the lines unchanged.
					boolean isShowPass = pass != null & !showOrHide;
					boolean isShowLogin = loginId != null;
					boolean isShowPassHide = pass != null & showOrHide;
					
					if (isShowPass & isShowLogin) {
						String notesPass = line3;
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_open);
						notesPass = "<b>" + TextUtils.htmlEncode(notesPass) + "</b>";

						childViewHolder.loginID.setText(line2);
						childViewHolder.loginPass.setText(Html
								.fromHtml(notesPass));
					}

					else if (isShowPassHide & isShowLogin) {
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_shut);
						String noChange = res
								.getString(R.string.password_or_pin);
						String replaceToStar = others.getPassword();

						replaceToStar = replaceToStar.replaceAll("(?s).", "*");

						String notesPass = noChange + ": " + replaceToStar;
						childViewHolder.loginID.setText(line2);
						childViewHolder.loginPass.setText(notesPass);
					} else if (!showOrHide & pass != null & loginId == null) {

						// With no login id, line2 is shown in bold on the login row and line3 on
						// the bottom row.
						String notesPass = line2;
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_open);
						notesPass = "<b>" + TextUtils.htmlEncode(notesPass) + "</b>";

						childViewHolder.loginPass.setText(line3);
						childViewHolder.loginID.setText(Html
								.fromHtml(notesPass));
					}

					else if (showOrHide & pass != null & loginId == null) {

						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_shut);
						
						String noChange = res
								.getString(R.string.password_or_pin);
						String replaceToStar = others.getPassword();

						replaceToStar = replaceToStar.replaceAll("(?s).", "*");

						String notesPass = noChange + ": " + replaceToStar;
						childViewHolder.loginPass.setText(line3);
						childViewHolder.loginID.setText(notesPass);
					} else if (notes != null) {
						childViewHolder.loginID.setText(line2);
						childViewHolder.loginPass.setText(line3);
						childViewHolder.imgEyes
								.setImageResource(R.drawable.web_icon_transparents);
					} else {
						childViewHolder.loginID.setText(line2);
						childViewHolder.loginPass.setText(line3);
						childViewHolder.imgEyes
								.setImageResource(R.drawable.web_icon_transparents);
					}

					childViewHolder.tileName.setText(line1);

				}

			}
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return categories.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return categories.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			ViewHolder groupViewHolder;

			if (convertView == null) {

				LayoutInflater inflater = LayoutInflater
						.from(MainFragment2.this.getActivity());

				convertView = inflater.inflate(R.layout.group_row, null);

				groupViewHolder = new ViewHolder();
				groupViewHolder.groupName = (TextView) convertView
						.findViewById(R.id.tv_group_name);

				convertView.setTag(groupViewHolder);

			} else {

				groupViewHolder = (ViewHolder) convertView.getTag();
			}

			Category category = (Category) getGroup(groupPosition);
			// The header shows the group's display name and its current item count, so with a
			// filter that left 3 items it reads name (3).
			groupViewHolder.groupName.setText(category.name + " ("
					+ categories.get(groupPosition).getItems().size() + ")");
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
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
		 * Every refresh also sends the current search text to the subclass, taken from the trimmed
		 * inline box or the stored searchValue.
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

		/**
		 * Each one-letter card category selects its icon drawable on a white background; any other
		 * code changes nothing.
		 */
		private void creditCardImageSettings(int groupPosition,
				int childPosition, ImageView imgWebsite_layout,
				ImageView imgWebsite) {
			CreditCard credit = (CreditCard) categories.get(groupPosition)
					.getItems().get(childPosition);
			String cardType = credit.getCategory();
			if (cardType.equalsIgnoreCase("V")) {

				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.visa_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			} else if (cardType.equalsIgnoreCase("M")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.mastercard_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}

			else if (cardType.equalsIgnoreCase("A")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.amex_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}

			else if (cardType.equalsIgnoreCase("D")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.discover_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}

			else if (cardType.equalsIgnoreCase("J")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.jcb_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}

			else if (cardType.equalsIgnoreCase("O")) {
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

		private void getFavicon(String webUrl, ImageView imgWebsite_layout,
				ImageView imgWebsite) {
			Boolean isExitFavicon = false;
			
			if (webUrl.startsWith("http://")
					&& faviconFiles != null) {
				String s = webUrl.substring(7, webUrl.length());
				if (faviconFileNames != null) {
					int count = faviconFileNames.length;
					for (int i = 0; i < count; i++) {
						String singleWord = faviconFileNames[i];

						if (singleWord != null && singleWord.startsWith(s)) {
							if (faviconFileNames[i] != null) {
								imgWebsite_layout
										.setImageResource(R.drawable.web_icon);
								imgWebsite
										.setBackgroundResource(R.drawable.ic_white);
								imgWebsite
										.setImageBitmap(faviconFiles[i]);

								isExitFavicon = true;
								break;
							}

						}
					}
				}
			} else if (webUrl.startsWith("https://")
					&& faviconFiles != null) {

				String s = webUrl.substring(8, webUrl.length());
				if (faviconFileNames != null) {
					int count = faviconFileNames.length;
					for (int i = 0; i < count; i++) {

						if (faviconFileNames[i] != null) {

							String singleWord = faviconFileNames[i];
							if (singleWord != null && singleWord.startsWith(s)) {

								imgWebsite_layout
										.setImageResource(R.drawable.web_icon);
								imgWebsite
										.setBackgroundResource(R.drawable.ic_white);
								imgWebsite
										.setImageBitmap(faviconFiles[i]);
								isExitFavicon = true;
								break;
							}

						}
					}
				}
			} else if (!webUrl.startsWith("http") && faviconFiles != null) {
				// A URL that starts with http but with neither scheme prefix matches none of the
				// branches and gets the default icon.
				int count = faviconFileNames.length;
				for (int i = 0; i < count; i++) {

					if (faviconFileNames[i] != null) {

						String singleWord = faviconFileNames[i];
						if (singleWord != null && singleWord.startsWith(webUrl)) {

							imgWebsite_layout
									.setImageResource(R.drawable.web_icon);
							imgWebsite
									.setBackgroundResource(R.drawable.ic_white);
							imgWebsite
									.setImageBitmap(faviconFiles[i]);
							isExitFavicon = true;
							break;
						}

					}
				}
			}
			// Set default image if not exist
			if (!isExitFavicon) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
				imgWebsite.setImageResource(R.drawable.web_icon_def);
			}
		}

	}

	@Override
	public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
		// The loader receives the fragment's handler so it can show the progress indicator when a
		// load starts.
		return new DataLoader(getActivity(), myHandler);
	}

	@Override
	public void onLoadFinished(Loader<List<Category>> loader,
			List<Category> data) {
		// group and the adapter share the new list; changeData notifies the list, which also sends
		// the search text to the subclass.
		group = data;
		mAdapter.changeData(group);
		isNewRecordAdded();
		
		getActivity().setProgressBarIndeterminateVisibility(false);
		// Reapplies the current query to the new data, which replaces group with the filtered
		// result.
		refreshSearchValue();
		proceedShowInterstitial();
	}

	@Override
	public void onLoaderReset(Loader<List<Category>> loader) {
		// Clear the data in the adapter.
		group.clear();
		mAdapter.changeData(group);
	}

	/**
	 * Consumes the new-record flag: it clears it, then expands the record's group and selects its
	 * last item; with 4 passports it selects child 3. Without the flag it restores the saved
	 * scroll position.
	 */
	private void isNewRecordAdded() {

		boolean isNewRecord = new IsNewRecordAdded(getActivity())
				.getIsNewRecord();

		if (isNewRecord) {

			new IsNewRecordAdded(getActivity()).setIsNewRecord(false);

			String myGroupName = new IsNewRecordAdded(getActivity())
					.getGroupName();

			int groupPos = getNewItemGroupPos(myGroupName);
			int myChildPos = 0;

			if (myGroupName.equalsIgnoreCase("Web Logins")) {
				myChildPos = mAdapter.getGroupSize("Web Logins") - 1;
			}

			else if (myGroupName.equalsIgnoreCase("Credit Cards")) {
				myChildPos = mAdapter
						.getGroupSize("Credit Cards") - 1;
			}

			else if (myGroupName.equalsIgnoreCase("Bank Accounts")) {
				myChildPos = mAdapter.getGroupSize("Bank Accounts") - 1;
			}

			else if (myGroupName.equalsIgnoreCase("Email Accounts")) {
				myChildPos = mAdapter
						.getGroupSize("Email Accounts") - 1;
			} else if (myGroupName.equalsIgnoreCase("Passports")) {
				myChildPos = mAdapter
						.getGroupSize("Passports") - 1;
			} else if (myGroupName.equalsIgnoreCase("ID Documents")) {
				myChildPos = mAdapter
						.getGroupSize("ID Documents") - 1;
			} else if (myGroupName.equalsIgnoreCase("Memberships")) {
				myChildPos = mAdapter
						.getGroupSize("Memberships") - 1;
			} else if (myGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
				myChildPos = mAdapter
						.getGroupSize("Gift Cards / Vouchers") - 1;
			} else if (myGroupName.equalsIgnoreCase("Others")) {
				myChildPos = mAdapter.getGroupSize("Others") - 1;
			}

			expListView.expandGroup(groupPos);
			expListView.setSelectedChild(groupPos, myChildPos, true);

		} else {
			getInstancesData();
		}
	}

	/**
	 * Looks up by type string in the displayed list and returns 0 when the type is absent, for
	 * instance when the group is empty or filtered out.
	 */
	private int getNewItemGroupPos(String groupName) {
		int groupPos = 0;
		int groupSize = group.size();
		for (int i = 0; i < groupSize; i++) {
			String myGroupName = group.get(i).type;
			if (groupName.equalsIgnoreCase(myGroupName)) {
				groupPos = i;
				break;
			}
		}
		return groupPos;
	}

	/**
	 * Restores only after a saved state existed; setSelectionFromTop then returns to the saved row
	 * and pixel offset.
	 */
	private void getInstancesData() {
		// If ListView state is saved then restore it.
		if (mListState != null) {
			expListView.onRestoreInstanceState(mListState);
			expListView.setSelectionFromTop(mListPosition, mItemPosition);
		}
	}

}

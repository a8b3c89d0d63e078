/*
 * Shows every stored record in an expandable list with one group per record type, and leaves
 * navigation and cross-screen broadcasts to subclasses through its abstract hooks. Data comes from
 * the static DataLoader, which reads the database on a worker thread; onLoadFinished hands the
 * result to SampleAdapter. Typed search text goes through ExpendableListFilter, which replaces
 * both the adapter's shown list and the shared group field, and every click handler indexes into
 * that list. The lifecycle order matters: onViewCreated sets the static group names and builds the
 * adapter before it starts loader 0, and each onResume forces a reload and applies the search
 * again. Tapping a row's popup icon copies a secret, opens a browser page, shows a floating
 * StandOutWindow and finishes the activity; on non-pro installs some actions may show an
 * interstitial ad.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.cloud.sync.SyncBroadcast;
import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.houseads2.library.store.StoreManager;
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
 * Subclasses supply the group-click, expand, start-activity, search-broadcast and instance hooks;
 * this class owns the list, the loader callbacks, search, the dialogs and the popup-window launch.
 */
public abstract class MainFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Category>> {

	/**
	 * The categories now on screen, in the same order as the adapter's groups. onLoadFinished,
	 * performFiltering and publishResults all replace it. Click, edit, share and delete handlers
	 * take their group and child positions from it, so it must always match what the adapter
	 * shows.
	 */
	public List<Category> group;
	/**
	 * Bundle keys under which onSaveInstanceState stores scroll state and flags, and which
	 * onViewCreated reads back.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String LIST_POSITION_KEY = "listPosition";
	private static final String ITEM_POSITION_KEY = "itemPosition";
	private static final String IS_COLOR_TEXT_KEY = "isColorTextKey";
	private static final String IS_SHOWN_TRIAL_TOAST_KEY = "isShowTrialToastKey";
	/**
	 * These are static because the static DataLoader reads them in loadInBackground to label each
	 * Category. initDefaultValues fills them from resources before the loader starts; until then
	 * they are null.
	 */
	private static String webGroupName, creditGroupName, emailGroupName,
			bankGroupName, passportGroupName, idDocumentGroupName,
			membershipGroupName, giftCardGroupName, othersGroupName;

	/**
	 * Restored from the saved Bundle and written back to it.
	 */
	private boolean isShownTrialToast;
	/**
	 * isColorText switches on the red expiry text; checkIfRemindersNeeded sets it, and a saved
	 * Bundle may then override it. isExpand is set by the filter and tells publishResults to
	 * expand every group after a non-empty search.
	 */
	private boolean isColorText, isExpand;
	public ExpandableListView expListView;
	private EditText etSearch;
	/**
	 * Created on the thread that builds the fragment, so runnables posted to it (the ad-limit
	 * check) run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The loader posts messages here to switch the activity's progress spinner from the UI thread:
	 * what 1 shows it (sent from onForceLoad) and what 0 hides it. Each message is checked against
	 * a null activity, because it may arrive after the fragment is detached.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(false);
				}
				break;

			case 1:
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(true);
				}

				break;

			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Parallel arrays in which faviconFileNames[i] names the bitmap faviconFiles[i]. Both stay
	 * null until loadFavicon runs in onResume, and getFavicon checks them before using them.
	 */
	private Bitmap[] faviconFiles;
	private String[] faviconFileNames;
	private Resources res;
	private Drawable x;

	private MyTextWatcher myTextWatcher;
	private SampleAdapter mAdapter;
	/**
	 * The reminder look-ahead from the system settings row. "0" turns reminders and red text off;
	 * any other value is passed to ColorExpiryDateValidator when a row is drawn.
	 */
	private String expiryReminderLookAhead;
	/**
	 * Registered for screen-off broadcasts in onViewCreated and unregistered in onDestroy; these
	 * two calls must stay paired.
	 */
	private SyncBroadcast mBroadCast = new SyncBroadcast();

	/**
	 * The saved list state, first visible position and that row's top offset. getInstancesData
	 * uses them after a load to put the scroll back where it was.
	 */
	private Parcelable mListState = null;
	private int mListPosition = 0;
	private int mItemPosition = 0;
	/**
	 * Static, so one monitor is shared by every fragment instance; it guards the unfiltered branch
	 * of performFiltering.
	 */
	private static final Object lock = new Object();
	/**
	 * The last query typed into the action-bar SearchView. When the layout has no etSearch, it
	 * stands in for the EditText text on reload, group click and adapter refresh.
	 */
	private String searchValue = "";

	/**
	 * Inflates the search menu item and connects its SearchView to the activity's searchable
	 * config. Text changes and submits both go through setQueryTextFilter, so typing filters live.
	 * An InflateException is caught and the menu then has no search item.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try {
			inflater.inflate(R.menu.search_menu, menu);
			final SearchManager searchManager = (SearchManager) getActivity()
					.getSystemService(Context.SEARCH_SERVICE);
			final MenuItem mItem = menu.findItem(R.id.search);
			if (mItem != null) {
				SearchView searchView = (SearchView) MenuItemCompat
						.getActionView(mItem);
				if (searchView != null) {
					searchView.setSearchableInfo(searchManager
							.getSearchableInfo(getActivity().getComponentName()));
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
	 * Filtering runs asynchronously. mAdapter must already exist, so this only works after
	 * onViewCreated. The raw text is kept for later broadcasts and for reapplying the query.
	 */
	public void setQueryTextFilter(String text) {
		mAdapter.getFilter().filter(text);
		searchValue = text;
	}

	/**
	 * Options menu participation must be turned on here, or onCreateOptionsMenu is never called.
	 * The interstitial is preloaded only for non-pro installs; for pro installs
	 * mInterstitialAdUsage stays null, which showInterstitialUsage allows for.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		res = getResources();
		
		boolean isPro = StoreManager.isPro();
		if (!isPro) {
			initInterstitialUsage();
		}
	}
	
	/**
	 * Loaded once in onCreate and shown by showInterstitialUsage when a usage limit is reached.
	 */
	InterstitialAd mInterstitialAdUsage;
	/**
	 * Starts an asynchronous load of the interstitial. The ad can only be shown after this load
	 * completes, which is why showInterstitialUsage checks isLoaded.
	 */
	private void initInterstitialUsage() {

		Log.d("mInterstitialAdUsage", "initInterstitialUsagemethod called");
		mInterstitialAdUsage = new InterstitialAd(getActivity());
		String idAdsInterstitial = getActivity().getResources().getString(R.string.ads_interstitial);
		
		mInterstitialAdUsage.setAdUnitId(idAdsInterstitial);
		AdRequest adRequest = new AdRequest.Builder().build();
		
		mInterstitialAdUsage.loadAd(adRequest);
	}
	
	/**
	 * Shows the ad only when it exists and has finished loading. Otherwise it only logs, and the
	 * trigger is not retried.
	 */
	private void showInterstitialUsage() {
		
		if (mInterstitialAdUsage == null){
			Log.d("mInterstitialAdUsage", "is null");
		} else {
			if (mInterstitialAdUsage.isLoaded()) {
				Log.d("mInterstitialAdUsage", "isLoaded");
				mInterstitialAdUsage.show();
			} else {
				Log.d("mInterstitialAdUsage", "not isLoaded");
			}
		}
	}
	
	/**
	 * Called after each load finishes. On non-pro installs it posts the check to the UI thread.
	 * When LimitRecordManager reports the record limit, it shows the ad, resets the limit and
	 * modified-record counters, and marks the first-time threshold as passed, so the next ad needs
	 * a fresh run of edits.
	 */
	private void proceedAdsOnEditRecordLimit() {
		boolean isPro = StoreManager.isPro();
		if (!isPro) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					boolean isRecordLimit = LimitRecordManager.getInstance(getActivity()).isLimit();
					Log.d("Interstitial: ", "isRecordLimit-"+ String.valueOf(isRecordLimit));
					if (isRecordLimit) {
						showInterstitialUsage();
						LimitRecordManager.getInstance(getActivity()).resetRecordLimit();
						LimitRecordManager.getInstance(getActivity()).resetModifiedRecord();
						boolean isOverFirstTime = LimitRecordManager.getInstance(getActivity()).isOverFirstTime();
						if (!isOverFirstTime) {
							LimitRecordManager.getInstance(getActivity()).setOverFirstTime();
						}
					}
				}
			});
		}
	}

	/**
	 * etSearch stays null if the inflated layout has no et_search view. The rest of the class
	 * checks for that and then uses the action-bar SearchView and searchValue instead.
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
	 * The order is required. initDefaultValues sets the static group names and creates mAdapter
	 * before initLoader, so the loader and onLoadFinished find them ready. The saved Bundle is
	 * read after checkIfRemindersNeeded, so a saved isColorText replaces the freshly computed one.
	 * The scroll state is restored before a cached result can be delivered.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		res = getResources();
		initDefaultValues();
		if (etSearch != null) {
			initSearch();
		}
		// Stops the soft keyboard from opening on its own when the screen appears, even though the
		// search field can take focus.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checkIfShowCloudNeeded(); // cloud setup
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
		// Loader id 0 is the same id refresh() uses to look the loader up again. initLoader reuses
		// an existing loader and its data across configuration changes.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Resets the per-view flags and favicon arrays, then resolves the localized group names that
	 * DataLoader puts on each Category. initExpandableListView must run after the names are set.
	 */
	private void initDefaultValues() {
		isExpand = false;
		isColorText = false;
		faviconFiles = null;
		faviconFileNames = null;
		webGroupName = getResources().getString(
				R.string.website_group_name);
		creditGroupName = getResources().getString(
				R.string.credit_card_group_name);
		emailGroupName = getResources().getString(
				R.string.email_group_name);
		bankGroupName = getResources().getString(
				R.string.bank_group_name);
		passportGroupName = getResources().getString(
				R.string.passport_group_name);
		idDocumentGroupName = getResources().getString(
				R.string.id_document_group_name);
		membershipGroupName = getResources().getString(
				R.string.membership_group_name);
		giftCardGroupName = getResources().getString(
				R.string.gift_card_group_name);
		othersGroupName = getResources().getString(
				R.string.others_group_name);
		initExpandableListView();
	}

	/**
	 * The adapter starts on an empty list that is also group, so the list can draw before the
	 * first load. onLoadFinished then replaces both through changeData.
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
	 * Sets up the clear icon shown at the right of the search field. The icon needs explicit
	 * bounds because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing
	 * for a drawable without them.
	 */
	private void initSearch() {
		x = getResources().getDrawable(R.drawable.ic_menu_cancel);
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());

		myTextWatcher = new MyTextWatcher(etSearch, x);

		etSearch
				.setCompoundDrawables(
						null,
						null,
						etSearch.getText().toString().equals("") ? null
								: x, null);

		// A tap counts as a clear only when the right drawable (index 2) is showing, the event is
		// ACTION_UP, and x lies inside the icon. For example, with width 600, right padding 16 and
		// a 48 px icon, any x above 536 clears. Clearing empties the text, which fires the watcher
		// and restores the full list, then collapses every group. Returning false lets the
		// EditText handle the touch as usual.
		etSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (etSearch.getCompoundDrawables()[2] == null) {

				} else if (event.getAction() != MotionEvent.ACTION_UP) {

				} else if (event.getX() > etSearch.getWidth()
						- etSearch.getPaddingRight() - x.getIntrinsicWidth()) {
					etSearch.setText("");
					etSearch.setCompoundDrawables(null, null, null, null);

					int groupCount = mAdapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						expListView.collapseGroup(i);
					}
				}

				return false;
			}
		});

		etSearch.addTextChangedListener(myTextWatcher);
	}

	/**
	 * Runs only for pro installs, and the dialog appears at most once. The flag is committed
	 * before the dialog is shown, so cancelling or dismissing it never brings it back.
	 */
	private void checkIfShowCloudNeeded(){
		boolean isPro = StoreManager.isPro();
		if (isPro){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean isSet = sp.getBoolean("is_cloud_set",
					false);

			if (!isSet){
				sp.edit()
						.putBoolean("is_cloud_set", true)
						.commit();
				
				showCloudDialog();
			}
		}
		
	}
	
	private void startClodSettingActivity() {
		Intent intent = new Intent(getActivity(), CloudSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * Yes opens the cloud settings screen. The No listener is empty because the builder already
	 * dismisses the dialog on any button.
	 */
	private void showCloudDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.cloud_setting));
		builder.setMessage(getString(R.string.cloud_setup));

		builder.setPositiveButton(getString(R.string.cloud_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startClodSettingActivity();
					}
				});

		builder.setNegativeButton(getString(R.string.cloud_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Reads the look-ahead from the system row. A value other than "0", in any case, turns on red
	 * expiry text and starts ReminderAsyncTask; "0" turns the coloring off.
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
	 * SyncBroadcast receives ACTION_SCREEN_OFF while the fragment is alive; onDestroy must
	 * unregister it, or the activity leaks the receiver.
	 */
	public void registerScreenOffReceiver() {
		getActivity().registerReceiver(mBroadCast,
				new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	/**
	 * Removes the watcher so the destroyed adapter no longer gets text events.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadCast);
		if (etSearch != null) {
			etSearch.removeTextChangedListener(myTextWatcher);
		}

		// download favicons through the service
		downloadFavicon();
	}

	private void downloadFavicon() {
		Intent loadFavicon = new Intent(getActivity(),
				DownloadFaviconService.class);
		getActivity().startService(loadFavicon);
	}

	/**
	 * Saves the scroll as the adapter position of the first visible row plus that row's top offset
	 * in pixels, for example 5 and -30, which setSelectionFromTop(5, -30) later reproduces
	 * exactly. An empty list has no child 0, so the offset falls back to 0.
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
	 * Each resume forces a reload, so records edited or added in another activity appear. It then
	 * reloads the favicon arrays, reapplies the search text to the new data and closes any
	 * floating popup windows. The trial check uses Constants.isPro, not the StoreManager check
	 * used for ads.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		loadFavicon();
		refreshSearchValue();
		closeStandOutWindows();
		if (!Constants.isPro()) {
			trialVersionToast();
		}
	}

	/**
	 * Assumes loader 0 already exists, which holds because onViewCreated runs initLoader before
	 * the first onResume.
	 */
	private void refresh() {
		getActivity().getSupportLoaderManager().getLoader(0).forceLoad();
	}

	/**
	 * Fills the parallel bitmap and name arrays that getFavicon matches against.
	 */
	private void loadFavicon() {
		GetFaviconFromStorage getFaviconFromStorage = new GetFaviconFromStorage();
		faviconFiles = getFaviconFromStorage.getFaviconFiles();
		faviconFileNames = getFaviconFromStorage.getFaviconNames();

	}

	/**
	 * Setting the trimmed, non-empty text again fires the TextWatcher, so the filter runs against
	 * the freshly loaded data and the cursor moves to the end. For example, "  bank " becomes
	 * "bank" with the cursor at 4. Empty text is skipped, because changeData has already shown the
	 * whole list. Without an EditText, the stored SearchView query is reapplied and broadcast.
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
			setQueryTextFilter(searchValue);
			sendMyBroadCast(searchValue);
		}

	}

	/**
	 * Both floating windows are closed whenever the list comes back to the foreground, so no popup
	 * stays over the main screen.
	 */
	private void closeStandOutWindows() {
		StandOutWindow.closeAll(getActivity(), StandoutGeneralWin.class);
		StandOutWindow.closeAll(getActivity(), StandoutWallet.class);
	}

	private void trialVersionToast() {
	}
	
	
	/**
	 * ExpandableListView callback methods and listeners.
	 * */
	public ExpandableListView getExpandable() {
		return this.expListView;
	}

	public ExpandableListView.OnGroupExpandListener setOnGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			updateGroupExpOrColl(groupPosition);
		}
	};

	/**
	 * Reads the internal type of the tapped category, lets the subclass react, then broadcasts the
	 * type and current query with action ACTION_BASE_LIST_FRAGMENT. setPackage keeps the broadcast
	 * inside this app. Returning true consumes the click, so the list does not expand or collapse
	 * the group itself.
	 */
	public ExpandableListView.OnGroupClickListener setOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View view,
				int groupPosition, long id) {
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

	public abstract void updateOnGroupOnClicked(int groupPosition, String _mType);

	public abstract void updateGroupExpOrColl(int groupPosition);

	public abstract void startMyActivity(DBObject obj,
			String keyName, Class<?> act);


	/**
	 *Expanadable List OnItemLongClick Listener.
	 *Delete, Edit, Share.
	 * */
	private AdapterView.OnItemLongClickListener myOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// The code decodes id as a packed position and opens the action menu only for children.
		// For a group row it returns false, so normal long-press handling continues. The flat
		// childPosition argument is not used; the decoded group and child indexes are.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				final int childPosition, long id) {
			int itemType = ExpandableListView.getPackedPositionType(id);
			if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				final int myChildPosition = ExpandableListView
						.getPackedPositionChild(id);
				final int myGroupPosition = ExpandableListView
						.getPackedPositionGroup(id);

				itemLongClicked(myGroupPosition, myChildPosition);
				return true;
			}
			return false;
		}
	};

	/**
	 * The choice index must follow the order of R.array.long_clicked_dialog_list: 0 edits, 1 asks
	 * before deleting, 2 shares. Each choice closes the dialog before acting.
	 */
	private void itemLongClicked(final int myGroupPosition,
			final int myChildPosition) {
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(
						getResources().getString(R.string.long_click_dialog_title))
				.setItems(R.array.long_clicked_dialog_list,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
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
									onChildItemShare(myGroupPosition, myChildPosition);

									break;
								}
							}
						}).setView(null).create().show();
	}


	/**
	 * Shares the record's name as the subject and its formatted data as the body, through
	 * ShareHelper.
	 */
	protected void onChildItemShare(int groupPosition, int childPosition) {

		DBObject dbo = group
				.get(groupPosition).getItems().get(childPosition);
		String title = dbo.getName();
		String messageBody = dbo.getFormattedData(getActivity());
		ShareHelper.shareToGmail(getActivity(), title, messageBody);
	}

	/**
	 * The delete runs only after the user confirms with OK; Cancel only closes the dialog.
	 */
	private void confirmDeleteRecord(final int groupPos, final int childPos) {
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.ic_dialog_alert)
				.setTitle(
						getString(R.string.dialog_title_confirmation))
				.setMessage(
						getString(R.string.dialog_msg_confirmation))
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
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 *Expandable list child item click listener.
	 *Opens the item for editing.
	 * 
	 * */
	private ExpandableListView.OnChildClickListener myChildItemClickListener = new ExpandableListView.OnChildClickListener() {
		// A plain tap on a record opens its editor; returning true marks the click as handled.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			onChildItemEdit(groupPosition, childPosition);
			return true;
		}
	};

	/**
	 * The database delete runs first. Only when it reports success is the item removed, by type
	 * and id, from both the shown and the unfiltered lists, so a later filter cannot bring it
	 * back. The refresh also broadcasts the search text through the overridden
	 * notifyDataSetChanged.
	 */
	protected void onChildItemDelete(int groupPosition,
			int childPosition) {
		DBObject dbo = group.get(groupPosition).getItems()
				.get(childPosition);
		if (dbo.delete()) {
			mAdapter.removeItem(group.get(groupPosition).getType(), dbo.getId());
			mAdapter.notifyDataSetChanged();
			toast(R.string.toast_deleted);
		}
	}

	/**
	 * Dispatches on the internal English type that DataLoader assigns, not on the localized group
	 * name. Each editor gets the record under "key_row_id". An unknown type does nothing.
	 */
	protected void onChildItemEdit(int groupPosition, int childPosition) {
		Category categoryList = group.get(groupPosition);
		String _TYPE = categoryList.type;

		if (_TYPE.equalsIgnoreCase("Web Logins")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", WebLoginActivity.class);
		} else if (_TYPE.equalsIgnoreCase("Credit Cards")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", CreditCardActivity.class);

		} else if (_TYPE.equalsIgnoreCase("Email Accounts")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id",
					EmailAccountActivity.class);

		} else if (_TYPE.equalsIgnoreCase("Bank Accounts")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id",
					BankAccountActivity.class);

		} else if (_TYPE.equalsIgnoreCase("Passports")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", PassportActivity.class);

		} else if (_TYPE.equalsIgnoreCase("ID Documents")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id",
					IDDocumentActivity.class);

		} else if (_TYPE.equalsIgnoreCase("Memberships")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", MembershipActivity.class);

		} else if (_TYPE.equalsIgnoreCase("Gift Cards / Vouchers")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", GiftCardActivity.class);

		} else if (_TYPE.equalsIgnoreCase("Others")) {
			startMyActivity(group.get(groupPosition).getItems()
					.get(childPosition), "key_row_id", OthersActivity.class);
		}
	}

	/**
	 * Show popup wallet launch new window mechanism.
	 * 
	 * */
	protected void showStandoutWindow(int id, String creditName, String webUrl) {

		// The row id and card name are committed to default preferences before the wallet window
		// is shown, so the window can find the record. Then the card's rewards site, or the
		// default page, opens and the hosting activity finishes.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		prefs.edit().putInt("key_row_id", id).commit();
		prefs.edit().putString("key_credit_name", creditName).commit();

		StandOutWindow.show(getActivity(), StandoutWallet.class, 1);

		openWebBrowser(webUrl);
		getActivity().finish();

	}

	/**
	 * Goes through ToastUtils with the boolean flag set to true.
	 */
	private void toast(int R_STRING_ID) {
		ToastUtils.toast(getActivity(), R_STRING_ID, true);
	}

	private void goWebsiteIntent(String url) {
		UrlValidator urlValidator = new UrlValidator();
		if (URLUtil.isValidUrl(url)) {
			if (urlValidator.isValid(url)) {
				Intent openWebsite = new Intent(android.content.Intent.ACTION_VIEW);
				openWebsite.setData(Uri.parse(url));
				startActivity(openWebsite);
			}
		} else {
			String reFormatUrlUrl = "http://" + url;
			if (urlValidator.isValid(reFormatUrlUrl)) {
				Intent openWebsite = new Intent(android.content.Intent.ACTION_VIEW);
				openWebsite.setData(Uri.parse(reFormatUrlUrl));
				startActivity(openWebsite);
			}
		}
	}
	
	private void goWebsiteIntentNew(String url, String webPass, String _type, int id, String label) {
		String reFormatUrlUrl = "http://"+ url;
		UrlValidator urlValidator = new UrlValidator();
		// An address that neither check accepts opens the default page, as a missing one does.
		if (URLUtil.isValidUrl(url)) {
			if (urlValidator.isValid(url)) {
				copyPassToClipboard(url, webPass, _type, id, label);
			} else {
				copyPassToClipboard(null, webPass, _type, id, label);
			}
		} else {
			if (urlValidator.isValid(reFormatUrlUrl)) {
				copyPassToClipboard(reFormatUrlUrl, webPass, _type, id, label);
			}
			else {
				copyPassToClipboard(null, webPass, _type, id, label);
			}
		}
	}

	/**
	 * A null address opens a fixed default search page; any other address goes through
	 * goWebsiteIntent's checks.
	 */
	private void openWebBrowser(String rewardsSiteUrl) {
		if (rewardsSiteUrl == null) {
			Intent openWebsite = new Intent(android.content.Intent.ACTION_VIEW);
			openWebsite.setData(Uri.parse("http://www.google.com"));
			startActivity(openWebsite);
		} else {
			goWebsiteIntent(rewardsSiteUrl);
		}
	}
	
	/**
	 * The secret goes to the clipboard, with a toast, only when one is given. Then a browser opens
	 * the address, or the fixed default page when url is null. The id, label and internal type are
	 * committed to preferences before the general popup window with id 1 is shown, and the
	 * activity finishes so that the browser and the floating window stay in front.
	 */
	private void copyPassToClipboard(String url, String webPass, String _type, int id, String label) {
		String lable = getResources().getString(R.string.label);
		if (webPass != null){
			proceedClipboard(lable, webPass);
			toast(R.string.dialog_info_msg);
		}
		
		if (url != null) {
			Intent openWebsites = new Intent(android.content.Intent.ACTION_VIEW);
			openWebsites.setData(Uri.parse(url));
			startActivity(openWebsites);
		} else if (url == null) {
			Intent openWebsites = new Intent(android.content.Intent.ACTION_VIEW);
			openWebsites.setData(Uri.parse("http://www.google.com"));
			startActivity(openWebsites);
		}
		
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		
		prefs.edit().putInt("key_general_row_id", id).commit();
		prefs.edit().putString("key_general_label", label).commit();
		prefs.edit().putString("key_general_group_name", _type).commit();

		StandOutWindow.show(getActivity(), StandoutGeneralWin.class, 1);
		getActivity().finish();
	}
	
	/**
	 * The tap counter is increased before the limit check, so the tap that reaches the limit shows
	 * the ad. The work is posted to myHandler to run on the UI thread.
	 */
	public void proceedAdsOnTapStandoutWin(){
		boolean isPro = StoreManager.isPro();
		if (!isPro) {
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					LimitRecordManager.getInstance(getActivity()).increaseStandoutWinTapTime();
					boolean isLimit = LimitRecordManager.getInstance(getActivity()).isLimitShowStandoutWin();
					if (isLimit) {
						showInterstitialUsage();
					}
				}
			});
		}
		
	}

	/**
	 * From API 11 on, the secret is stored as labelled ClipData. Older devices use the text-only
	 * clipboard service, which keeps the text but drops the label.
	 */
	@SuppressLint("NewApi")
	public void proceedClipboard(String label, String webPass) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(label, webPass);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(webPass);
		}
	}

	public abstract void sendMyBroadCast(String searchValue);

	public abstract void updateMyInstants(String type);

	/**
	 * Keeps the clear icon in sync with the field: it shows only while there is text. Each change
	 * is passed to the adapter's filter, so results follow the typing.
	 */
	public class MyTextWatcher implements TextWatcher {
		private EditText etQTitle;
		private Drawable x;

		public MyTextWatcher(EditText etTitle, Drawable x) {
			this.etQTitle = etTitle;
			this.x = x;
		}

		@Override
		public void afterTextChanged(Editable s) {
			etQTitle.setCompoundDrawables(null, null,
					etQTitle.getText().toString().equals("") ? null : x,
					null);

			if (mAdapter != null && mAdapter.getFilter() != null) {
				mAdapter.getFilter().filter(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Holds two lists. categories is what the list shows, and mOriginalValues is the full loaded
	 * data that each filter pass starts from. Both point to the same list until a filter result
	 * replaces categories. Group and child ids are just positions.
	 */
	public class SampleAdapter extends BaseExpandableListAdapter implements
			Filterable {
		Context ctx;

		private List<Category> categories, mOriginalValues;
		private Filter mFilter;

		public SampleAdapter(Context ctx, List<Category> categories) {
			this.categories = categories;
			this.mOriginalValues = categories;
		}
		
		/**
		 * Looks in the unfiltered data, so the count ignores any active search. It returns 0 when
		 * no category has the type, because empty categories are never added by the loader.
		 */
		public int getGroupSize(String _type) {
			int size = 0;
			for (Category category : mOriginalValues) {
				if (category.type.equals(_type)) {
					size = category.items.size();
					break;
				}
			}
			
			return size;
		}

		/**
		 * Replaces both lists, which drops any filter result until the query is applied again;
		 * refreshSearchValue does that after each load.
		 */
		public void changeData(List<Category> categories) {
			this.categories = categories;
			this.mOriginalValues = categories;
			notifyDataSetChanged();
		}

		/**
		 * Removes the record whose id matches from the category of the given internal type, first
		 * in the shown list and then in the unfiltered one. The isExist flag ends each scan right
		 * after the removal, so the iterator is never advanced after the list has changed, and at
		 * most one item is removed per list.
		 */
		public void removeItem(String name, int id) {
			for (Category category : categories) {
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

		/**
		 * One filter instance is created lazily and reused for every query.
		 */
		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ExpendableListFilter();
			}
			return mFilter;
		}

		/**
		 * Ids are positions, which change whenever filtering or deletion shifts the rows, so they
		 * are declared unstable.
		 */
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

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return categories.get(groupPosition).getItems().get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return categories.get(groupPosition).getItems().size();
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
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Reuses the recycled row's holder when there is one. The header shows the localized name
		 * with the size of the shown, possibly filtered, child list, for example "Passports (2)".
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup childs) {
			ViewHolder groupViewHolder;
			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.group_row, null);
				groupViewHolder = new ViewHolder();

				groupViewHolder.groupName = (TextView) convertView
						.findViewById(R.id.tv_group_name);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (ViewHolder) convertView.getTag();
			}

			Category category = (Category) getGroup(groupPosition);
			groupViewHolder.groupName.setText(category.name + " ("
					+ categories.get(groupPosition).getItems().size() + ")");

			return convertView;
		}

		/**
		 * Rows are recycled, so both click listeners are set again on every bind and capture the
		 * positions of this bind. Each type branch below sets every view it uses, so nothing from
		 * the row's previous record stays visible.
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
			
			// For passports, ID documents, memberships and gift cards, the eye opens the editor.
			// For Others, a record without a password opens OthersActivity directly with CLEAR_TOP
			// and NEW_TASK, and one with a password toggles its show flag. Every other type
			// toggles the flag, and the redraw picks up the new state.
			childViewHolder.imgEyes.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					String strGroupName = categories.get(groupPosition).type;
					if (strGroupName.equalsIgnoreCase("Passports")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if (strGroupName.equalsIgnoreCase("ID Documents")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if (strGroupName.equalsIgnoreCase("Memberships")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if (strGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
						onChildItemEdit(groupPosition, childPosition);
					} else if (strGroupName.equalsIgnoreCase("Others")) {
						Others others = (Others) group.get(
								groupPosition).getItems().get(childPosition);
						if (others.getPassword() == null) {
							Intent othersIntent = new Intent(getActivity(),
									OthersActivity.class);
							othersIntent.putExtra("key_row_id",
									others.getId());
							othersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(othersIntent);
						} else if (others.getPassword() != null) {
							DBObject dbObject = (DBObject) getChild(groupPosition, childPosition);
							dbObject.setShowPassword(!dbObject.isShowPassword());
							notifyDataSetChanged();
						}
					} else {
						
						DBObject dbObject = (DBObject) getChild(groupPosition,
								childPosition);
						dbObject.setShowPassword(!dbObject.isShowPassword());
						notifyDataSetChanged();
					}

				}
			});
			
			/**
			 * Show Popup Wallet Listener (Use for Stand Out windows)
			 * */
			childViewHolder.imgWebsite_layout.setOnClickListener(new View.OnClickListener() {

						// Counts the tap toward the popup ad first. Then it gathers the id, label
						// and, where the type has them, the address and secret. Credit cards take
						// the wallet-window path; every other type takes the general-window path,
						// with a null address or secret where the type has none.
						@Override
						public void onClick(View v) {
							int id;
							String webUrl, webPass, label = "";
							String _type = categories.get(groupPosition).type;
							
							proceedAdsOnTapStandoutWin();
							
							if (_type
									.equalsIgnoreCase("Web Logins") || _type.equalsIgnoreCase("Email Accounts")) {
								Boolean isWebGroupName = _type
										.equalsIgnoreCase("Web Logins");
								if (isWebGroupName) {
									Website web = (Website) categories.get(groupPosition).getItems().get(childPosition);											
									webUrl = web.getUrl();
									webPass = web.getPass();
									id = web.getId();
									label = web.getName();
									goWebsiteIntentNew(webUrl, webPass, _type, id, label);
								} else {
									Email email = (Email) categories.get(groupPosition).getItems().get(childPosition);
									webPass = email.getPass();
									id = email.getId();
									label = email.getName();
									goWebsiteIntentNew(null, webPass, _type, id, label);
								}
							
							} else if (_type
									.equalsIgnoreCase("Credit Cards")) {
								CreditCard credit = (CreditCard) categories.get(groupPosition).getItems().get(childPosition);
								
								id = credit.getId();
								label = credit.getName();
								webUrl = credit.getRewardsSiteUrl();
								showStandoutWindow(id, label, webUrl);

							} else if (_type
									.equalsIgnoreCase("Bank Accounts")) {
								BankAcc bankObj = (BankAcc) categories.get(groupPosition).getItems().get(childPosition);
								label = bankObj.getName();
								id = bankObj.getId();
								goWebsiteIntentNew(null, null, _type, id, label);
							} else if (_type
									.equalsIgnoreCase("Passports")) {
								Passport passportObj = (Passport) group.get(groupPosition).getItems().get(childPosition);
								label = passportObj.getName();
								id = passportObj.getId();
								goWebsiteIntentNew(null, null, _type, id, label);

							} else if (_type
									.equalsIgnoreCase("ID Documents")) {
								IDDocument idDoc = (IDDocument) group.get(groupPosition).getItems().get(childPosition);	
								label = idDoc.getName();
								id = idDoc.getId();
								goWebsiteIntentNew(null, null, _type, id, label);
							} else if (_type
									.equalsIgnoreCase("Memberships")) {
								Membership membership = (Membership) group.get(groupPosition).getItems().get(childPosition);
								webUrl = membership.getWebsiteUrl();
								id = membership.getId();
								label = membership.getName();
								goWebsiteIntentNew(webUrl, null, _type, id, label);

							} else if (_type
									.equalsIgnoreCase("Gift Cards / Vouchers")) {
								GiftCard giftCard = (GiftCard) group.get(groupPosition).getItems().get(childPosition);
										
								id = giftCard.getId();
								label = giftCard.getName();
								goWebsiteIntentNew(null, null, _type, id, label);
							} else if (_type
									.equalsIgnoreCase("Others")) {

								Others others = (Others) group.get(groupPosition).getItems().get(childPosition);
								webPass = others.getPassword();
								id = others.getId();
								label = others.getName();
								goWebsiteIntentNew(null, webPass, _type, id, label);
							}

						}

					});


			String line1 = categories.get(groupPosition).getItems().get(childPosition)
					.getLine1();
			String line2 = categories.get(groupPosition).getItems().get(childPosition)
					.getLine2(getActivity());
			String line3 = categories.get(groupPosition).getItems().get(childPosition)
					.getLine3(getActivity());
			Boolean showOrHide = categories.get(groupPosition).getItems()
					.get(childPosition).isShowPassword();

			String strGroupName = categories.get(groupPosition).type;
			String na = getResources().getString(R.string.na);

			if (strGroupName.equalsIgnoreCase("Web Logins") || strGroupName.equalsIgnoreCase("Email Accounts")) {
				Boolean isWebGroupName = strGroupName
						.equalsIgnoreCase("Web Logins");
				if (isWebGroupName) {
					Website web = (Website) categories.get(groupPosition)
							.getItems().get(childPosition);
					// The favicon lookup only runs for urls longer than 3 characters. A shorter or
					// null url gets the default icons.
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
								childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
					}

					if (!showOrHide) {
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_open);
						// htmlEncode turns characters such as < or & into entities before the text
						// is wrapped in bold tags, so Html.fromHtml shows them literally instead
						// of reading them as markup.
						String webPass = "<b>" + TextUtils.htmlEncode(line3) + "</b>";

						childViewHolder.loginPass.setText(Html
								.fromHtml(webPass));

					} else if (showOrHide) {
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_shut);
						String noChange = res
								.getString(R.string.login_pass);
						// The (?s) flag lets "." match line breaks too, so every character becomes
						// a star and the length is kept. For example, "ab\nc" becomes "****".
						String toStar = web.getPass().replaceAll("(?s).", "*");
						String webPass = noChange + toStar;
						childViewHolder.loginPass.setText(webPass);

					}

				} else {
					childViewHolder.imgWebsite_layout
							.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
							childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
					if (!showOrHide) {
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_open);
						String webPass = "<b>" + TextUtils.htmlEncode(line3) + "</b>";

						childViewHolder.loginPass.setText(Html
								.fromHtml(webPass));

					} else if (showOrHide) {
						Email _email = (Email) categories.get(groupPosition)
								.getItems().get(childPosition);
						childViewHolder.imgEyes
								.setImageResource(R.drawable.eye_shut);
						String webPass = "";
						webPass.replaceAll("null", na);
						String noChange = res
								.getString(R.string.login_pass);

						// Masks the email password one star per character, after the
						// login-password label.
						String toStar = _email.getPass().replaceAll("(?s).",
								"*");

						webPass = noChange + toStar;
						childViewHolder.loginPass.setText(webPass);
					}

				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				
			}else if (strGroupName.equalsIgnoreCase("Credit Cards")) {
				String expDate;
				// Sets the brand icons from the card's category code before the text is built.
				creditCardImageSettings(groupPosition, childPosition,
						childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);
				
				CreditCard creditCard = (CreditCard) categories
						.get(groupPosition).getItems().get(childPosition);

				expDate = creditCard.getExpDate();
				String _expDate = CreditCard
						.convertExpDateFormatWithDash(expDate);
				String _expiryTitle = res.getString(R.string.expriry);
				String _ccvTitle = res.getString(R.string.ccv);
				String _pinTitle = res.getString(R.string.pin);
				String _ccv = creditCard.getCcv();
				String _pin = creditCard.getPin();
				// The expiry part and the CCV/PIN part are built separately, so the expiry can be
				// colored red and stay readable while the CCV and PIN are masked.
				String _toColorText = _expiryTitle + _expDate;
				String _toBoldText = _ccvTitle + _ccv + " " + _pinTitle + _pin;

				if (!showOrHide) {
					childViewHolder.imgEyes
							.setImageResource(R.drawable.eye_open);
					String creditPass = line3;
					creditPass = creditPass.replaceAll("null", na);

					// Red is used only when the validator flags the expiry for the current
					// look-ahead and reminders are on. A space is then added so the red expiry and
					// the bold CCV/PIN do not run together.
					if (ColorExpiryDateValidator.isColorExpiryDate2(expDate,
							expiryReminderLookAhead) && isColorText) {
						_toBoldText = " " + _toBoldText;
						String mLine3 = "<font color='red'>" + "<b>"
								+ _toColorText + "</b>" + "</font>" + "<b>"
								+ _toBoldText + "</b>";
						childViewHolder.loginPass.setText(Html
								.fromHtml(mLine3));
					} else {
						creditPass = "<b>" + creditPass + "</b>";
						childViewHolder.loginPass.setText(Html
								.fromHtml(creditPass));
					}

				} else if (showOrHide) {
					childViewHolder.imgEyes
							.setImageResource(R.drawable.eye_shut);

					// Only digits are masked, so the titles stay readable. For example, CCV 123
					// and PIN 4567 become *** and **** after their labels, while the expiry is
					// shown unmasked.
					String changes = _toBoldText.replaceAll("[0-9]", "*");

					if (ColorExpiryDateValidator.isColorExpiryDate2(expDate,
							expiryReminderLookAhead) && isColorText) {
						String mLine3 = "<font color='red'>" + _toColorText
								+ "</font>" + " " + changes;

						childViewHolder.loginPass.setText(Html
								.fromHtml(mLine3));
					} else {
						String mLine3 = _toColorText + " " + changes;
						childViewHolder.loginPass.setText(mLine3);
					}
				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				
			} else if (strGroupName.equalsIgnoreCase("Bank Accounts")) {
				childViewHolder.imgWebsite_layout
						.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
							childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				if (!showOrHide) {
					childViewHolder.imgEyes
							.setImageResource(R.drawable.eye_open);
					String creditPass = line3;
					creditPass = creditPass.replaceAll("null", na);
					creditPass = "<b>" + creditPass + "</b>";
					childViewHolder.loginPass
							.setText(Html.fromHtml(creditPass));

				} else if (showOrHide) {
					childViewHolder.imgEyes
							.setImageResource(R.drawable.eye_shut);
					String creditPass = line3;
					creditPass = creditPass.replaceAll("null", na);
					String replaceToStar = creditPass.replaceAll("[0-9]", "*");

					childViewHolder.loginPass.setText(replaceToStar);

				}
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("Passports")) {

				childViewHolder.imgWebsite_layout
						.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
							childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				childViewHolder.imgEyes
						.setImageResource(R.drawable.web_icon_transparents);
				String expDate = ((Passport) categories.get(groupPosition)
						.getItems().get(childPosition)).getExpiryDate();

				String mExpDate = MyDateFormat.calendarToStringFormater(
						MyDateFormat.convertYYYYMMDDToCalendar(expDate),
						getActivity());

				if (ColorExpiryDateValidator.isColorExpiryDate(expDate,
						expiryReminderLookAhead) && isColorText) {
					String styledText = line3 + "<font color='red'>" + mExpDate
							+ "</font>";
					childViewHolder.loginPass.setText(Html
							.fromHtml(styledText));
				} else {
					childViewHolder.loginPass.setText(line3 + mExpDate);
				}
				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("ID Documents")) {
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
						MyDateFormat.convertYYYYMMDDToCalendar(issueDate),
						getActivity());

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				childViewHolder.loginPass.setText(line3 + issueDate);
			} else if (strGroupName.equalsIgnoreCase("Memberships")) {
				Membership memership = (Membership) categories.get(groupPosition).getItems().get(childPosition);
				String membershipUrl = memership.getWebsiteUrl();
				
				if (membershipUrl != null) {
					getFavicon(membershipUrl, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);

				} else {
					childViewHolder.imgWebsite_layout
							.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
							childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				}

				childViewHolder.imgEyes
						.setImageResource(R.drawable.web_icon_transparents);

				if (memership.getExpiryDate() != null) {
					String expDate = memership.getExpiryDate();
					String mExpDate = MyDateFormat.calendarToStringFormater(
							MyDateFormat.convertYYYYMMDDToCalendar(expDate),
							getActivity());

					if (ColorExpiryDateValidator.isColorExpiryDate(expDate,
							expiryReminderLookAhead) && isColorText) {
						String styledText = line3 + "<font color='red'>"
								+ mExpDate + "</font>";
						childViewHolder.loginPass.setText(Html
								.fromHtml(styledText));

					} else {
						childViewHolder.loginPass.setText(line3 + mExpDate);
					}

				} else {
					childViewHolder.loginPass.setText(line3);
				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
				childViewHolder.imgWebsite_layout
						.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
							childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				childViewHolder.imgEyes
						.setImageResource(R.drawable.web_icon_transparents);

				GiftCard giftCard = (GiftCard) categories.get(groupPosition)
						.getItems().get(childPosition);
				String expDate = giftCard.getExpiryDate();

				if (expDate != null && expDate.length() > 2) {
					String mExpDate = MyDateFormat.calendarToStringFormater(
							MyDateFormat.convertYYYYMMDDToCalendar(expDate),
							getActivity());

					if (ColorExpiryDateValidator.isColorExpiryDate(expDate,
							expiryReminderLookAhead) && isColorText) {
						String styledText = line3 + "<font color='red'>"
								+ mExpDate + "</font>";
						childViewHolder.loginPass.setText(Html
								.fromHtml(styledText));

					} else {
						childViewHolder.loginPass.setText(line3 + mExpDate);
					}

				} else {
					
					expDate = na;
					childViewHolder.loginPass.setText(line3 + expDate);
				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("Others")) {
				Others others = (Others) categories.get(groupPosition)
						.getItems().get(childPosition);
				childViewHolder.imgWebsite_layout
						.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite
							.setBackgroundResource(R.drawable.web_icon_transparents);
							childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				String pass = others.getPassword();
				String loginId = others.getLoginId();
				String notes = others.getNotes();

				if (pass != null & !showOrHide && loginId != null) {
					String notesPass = line3;
					childViewHolder.imgEyes
							.setImageResource(R.drawable.eye_open);
					notesPass = "<b>" + TextUtils.htmlEncode(notesPass) + "</b>";
					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass
							.setText(Html.fromHtml(notesPass));
				} else if (pass != null & showOrHide && loginId != null) {
					childViewHolder.imgEyes
							.setImageResource(R.drawable.eye_shut);
					String noChange = res.getString(R.string.password_or_pin);
					String replaceToStar = others.getPassword();
					replaceToStar = replaceToStar.replaceAll("(?s).", "*");
					String notesPass = noChange + ": " + replaceToStar;

					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass.setText(notesPass);
				} else if (pass != null & !showOrHide && loginId == null) {
					String notesPass = line2;
					childViewHolder.imgEyes
							.setImageResource(R.drawable.eye_open);
					notesPass = "<b>" + TextUtils.htmlEncode(notesPass) + "</b>";
					childViewHolder.loginPass.setText(line3);
					childViewHolder.loginID.setText(Html
							.fromHtml(notesPass));
				} else if (pass != null & showOrHide && loginId == null) {
					childViewHolder.imgEyes
							.setImageResource(R.drawable.eye_shut);
					String noChange = res.getString(R.string.password_or_pin);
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

			return convertView;
		}
		
		
		/**
		 * Every refresh also sends the current query to the subclass: the trimmed EditText text
		 * when the field exists, otherwise the stored SearchView query.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			String _s;
			if (etSearch != null) {
				_s = etSearch.getText().toString().trim();
			}else{
				_s = searchValue;
			}
			sendMyBroadCast(_s);
		}

		/**
		 * Sends the same query broadcast as notifyDataSetChanged, also when a search matched
		 * nothing.
		 */
		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
			String _s;
			if (etSearch != null) {
				_s = etSearch.getText().toString().trim();
			}else{
				_s = searchValue;
			}
			sendMyBroadCast(_s);
		}
		
		/**
		 * @param groupPosition
		 * @param childPosition
		 * @param imgWebsite_layout
		 * @param imgWebsite
		 *            Credit card image process setting.
		 * */
		private void creditCardImageSettings(int groupPosition,
				int childPosition, ImageView imgWebsite_layout,
				ImageView imgWebsite) {

			// The card's category code chooses a brand icon on a white background, with the
			// generic website badge beside it. A code outside these seven sets no image, so the
			// recycled views keep their previous images.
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
			} else if (cardType.equalsIgnoreCase("A")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.amex_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			} else if (cardType.equalsIgnoreCase("D")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.discover_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			} else if (cardType.equalsIgnoreCase("J")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.jcb_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			} else if (cardType.equalsIgnoreCase("O")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.other_credit_card_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			} else if (cardType.equalsIgnoreCase("N")) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setImageResource(R.drawable.diners_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
			}

		}

		/**
		 * Looks up the stored favicon matching the url and displays it,
		 * falling back to the default icon.
		 */
		private void getFavicon(String webUrl, ImageView imgWebsite_layout,
				ImageView imgWebsite) {
			int count;
			Boolean isExitFavicon = false;
			if (webUrl.startsWith("http://") && faviconFiles != null) {
				String s = webUrl.substring(7, webUrl.length()).split("/", -1)[0];

				if (faviconFileNames != null) {

					count = faviconFileNames.length;
					for (int i = 0; i < count; i++) {
						String singleWord = faviconFileNames[i];
						if (singleWord != null && singleWord.startsWith(s)) {
							if (faviconFileNames[i] != null) {
								imgWebsite_layout
										.setImageResource(R.drawable.web_icon);
								imgWebsite
										.setBackgroundResource(R.drawable.ic_white);
								imgWebsite.setImageBitmap(faviconFiles[i]);
								isExitFavicon = true;
								break;
							}
						}
					}
				}
			} else if (webUrl.startsWith("https://") && faviconFiles != null) {
				// Same lookup as for http, but the https scheme is eight characters long.
				String s = webUrl.substring(8, webUrl.length()).split("/", -1)[0];

				if (faviconFileNames != null) {

					count = faviconFileNames.length;
					for (int i = 0; i < count; i++) {
						if (faviconFileNames[i] != null) {
							String singleWord = faviconFileNames[i];

							if (singleWord != null) {
								if (singleWord.startsWith(s)) {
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
				}

			} else if (!webUrl.startsWith("http") && faviconFiles != null) {

				// Urls with no scheme are matched by the part before the first "/". A url that starts with "http" but
				// has neither full prefix skips every lookup and gets the default icon.
				count = faviconFileNames.length;
				for (int i = 0; i < count; i++) {
					if (faviconFileNames[i] != null) {
						String singleWord = faviconFileNames[i];

						if (singleWord != null) {
							if (singleWord.startsWith(webUrl.split("/", -1)[0])) {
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

			}
			// The default website icon covers every case with no match, including when the favicon
			// arrays are not loaded yet.
			if (!isExitFavicon) {
				imgWebsite_layout.setImageResource(R.drawable.web_icon);
				imgWebsite.setBackgroundResource(R.drawable.ic_white);
				imgWebsite.setImageResource(R.drawable.web_icon_def);

			}

		}

		/**
		 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread.
		 * Each pass rebuilds from mOriginalValues, so the filters do not stack: typing "ba" and
		 * then "ban" filters the full data each time.
		 */
		public class ExpendableListFilter extends Filter {

			@Override
			protected FilterResults performFiltering(
					CharSequence prefix) {
				FilterResults results = new FilterResults();

				// An empty or null query copies every category, with its name, type and items, and
				// clears isExpand so the groups are not expanded.
				if (prefix == null || prefix.length() == 0) {
					synchronized (lock) {

						int count = mOriginalValues.size();
						List<Category> values = new ArrayList<Category>(
								count);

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

					// The query is lowercased once, and each record's isFound decides whether it
					// matches. A category keeps only its matching records and is dropped when none
					// match. For example, "Bank" becomes "bank"; a category where 1 of 3 records
					// matches stays with that one record.
					String prefixString = prefix.toString().toLowerCase();

					int count = mOriginalValues.size();
					List<Category> values = new ArrayList<Category>(
							count);

					for (int w = 0; w < count; w++) {
						Category items = new Category();
						items.setItems(mOriginalValues.get(w).items);
						items.name = mOriginalValues.get(w).name;
						items.type = mOriginalValues.get(w).type;
						values.add(items);
					}
					// group is pointed at the fresh copies before filtering, so click handlers use
					// the new list even before publishResults runs.
					group = values;
					List<Category> newValues = new ArrayList<Category>(count);

					for (int i = 0; i < count; i++) {
						Category item = values.get(i);

						ArrayList<DBObject> filterDbObject = new ArrayList<DBObject>();

						for (DBObject dbObject : item.items) {
							boolean isFound = dbObject.isFound(prefixString);
							if (isFound) {
								filterDbObject.add(dbObject);
							}
						}

						item.setItems(filterDbObject);
						if (filterDbObject.size() != 0) {
							newValues.add(item);
						}
					}

					isExpand = true;
					results.values = newValues;
					results.count = newValues.size();

				}

				return results;
			}


			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The result replaces both the adapter's list and group, so positions from either
				// list match. When there are results, the list redraws and, after a real search,
				// every remaining group is expanded. When there are none, the list is invalidated
				// and the subclass still gets the query broadcast.
				categories = (List<Category>) results.values;
				group = (List<Category>) results.values;

				if (categories != null && group != null) {
					if (results.count > 0) {
						notifyDataSetChanged();

						if (isExpand) {
							int count = mAdapter.getGroupCount();
							for (int i = 0; i < count; i++) {
								expListView.expandGroup(i);
							}
						}

					}

					else {
						isExpand = false;
						notifyDataSetInvalidated();

					}
				}

			}
		}

	}

	/**
	 * Passes myHandler so the loader can show the progress spinner when a forced load starts.
	 */
	@Override
	public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
		return new DataLoader(getActivity(), myHandler);
	}

	/**
	 * Order matters here. The adapter gets the data first, then the new-record jump or the scroll
	 * restore, which both need the new rows. Then the spinner is hidden, the active search is
	 * applied to the new data, and the ad limit is checked.
	 */
	@Override
	public void onLoadFinished(Loader<List<Category>> loader,
			List<Category> data) {

		group = data;
		mAdapter.changeData(group);

		isNewRecordAdded();
		getActivity().setProgressBarIndeterminateVisibility(false);
		refreshSearchValue();
		
		proceedAdsOnEditRecordLimit();
	}

	/**
	 * The flag is cleared first, so a new record is scrolled to only once. The record is taken to
	 * be the last in its category, at index size minus 1; for example, a Passports group with 4
	 * items selects child 3. Without a new record, the saved scroll position is restored instead.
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
			} else if (myGroupName.equalsIgnoreCase("Credit Cards")) {
				myChildPos = mAdapter.getGroupSize("Credit Cards") - 1;
			} else if (myGroupName.equalsIgnoreCase("Bank Accounts")) {
				myChildPos = mAdapter.getGroupSize("Bank Accounts") -1;								
			} else if (myGroupName.equalsIgnoreCase("Email Accounts")) {
				myChildPos = mAdapter.getGroupSize("Email Accounts") -1;								
			} else if (myGroupName.equalsIgnoreCase("Passports")) {				
				myChildPos = mAdapter.getGroupSize("Passports") -1;								
			} else if (myGroupName.equalsIgnoreCase("ID Documents")) {
				myChildPos = mAdapter.getGroupSize("ID Documents") -1;
			} else if (myGroupName.equalsIgnoreCase("Memberships")) {
				myChildPos = mAdapter.getGroupSize("Memberships") -1;
			} else if (myGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
				myChildPos = mAdapter.getGroupSize("Gift Cards / Vouchers") -1;
			} else if (myGroupName.equalsIgnoreCase("Others")) {
				myChildPos = mAdapter.getGroupSize("Others") -1;
			}
			
			expListView.expandGroup(groupPos);
			expListView.setSelectedChild(groupPos, myChildPos, true);

		} else {
			getInstancesData();
		}
	}

	/**
	 * Compares internal types without regard to case and returns the first matching position. When
	 * no group has the type, it returns 0, the first group.
	 */
	private int getNewItemGroupPos(String groupName) {
		int groupSize = group.size();
		int groupPos = 0;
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
	 * Restores only after a saved state exists. The list state is applied first and then the exact
	 * position and pixel offset from onSaveInstanceState.
	 */
	private void getInstancesData() {
		if (mListState != null) {
			expListView.onRestoreInstanceState(mListState);
			expListView.setSelectionFromTop(mListPosition, mItemPosition);
		}
	}

	/**
	 * Empties the data the loader delivered, so the adapter draws no rows once the loader's data
	 * is no longer valid.
	 */
	@Override
	public void onLoaderReset(Loader<List<Category>> loader) {
		group.clear();
		mAdapter.changeData(group);
	}

	/**
	 * Static, so it holds no reference to the fragment across configuration changes. It gets the
	 * group names from the static fields and reaches the UI only through the handler it is given.
	 */
	public static class DataLoader extends
			AsyncTaskLoader<List<Category>> {
		/**
		 * isShown is the initial show flag read from the system row on each load. categories
		 * caches the last delivered result for redelivery on start.
		 */
		private boolean isShown = false;
		private List<Category> categories;
		private SyncObserver mSyncObserver;
		private Handler myHandler;

		public DataLoader(Context context, Handler myHandler) {
			super(context);
			this.myHandler = myHandler;
		}

		@Override
		public List<Category> loadInBackground() {
			// The setting is applied to every record on each load, so each reload, including the
			// one on every resume, resets the eye toggles to the stored default.
			isShown = DbAdapter.getSingleInstance().getSystemObject()
					.getShowPass() == 1;

			List<Category> newCategories = new ArrayList<Category>();
			DbAdapter dba = DbAdapter.getSingleInstance();
			// The group order is fixed: web logins, cards, bank accounts, email, passports, ID
			// documents, memberships, gift cards, others. Empty categories are left out, so a
			// group's position depends on which types have data, and the rest of the class finds
			// groups by type, not by a fixed index.
			addGroup(newCategories, getCategory(dba.getWebsites(),
					webGroupName, "Web Logins"));
			addGroup(newCategories, getCategory(dba.getCreditCards(),
					creditGroupName, "Credit Cards"));
			addGroup(newCategories,
					getCategory(dba.getBankAcc(), bankGroupName, "Bank Accounts"));
			addGroup(newCategories, getCategory(dba.getEmail(),
					emailGroupName, "Email Accounts"));
			addGroup(newCategories, getCategory(dba.getPassport(),
					passportGroupName, "Passports"));
			addGroup(newCategories, getCategory(dba.getIDDocument(),
					idDocumentGroupName, "ID Documents"));
			addGroup(newCategories, getCategory(dba.getMembership(),
					membershipGroupName, "Memberships"));
			addGroup(newCategories, getCategory(dba.getGiftCard(),
					giftCardGroupName, "Gift Cards / Vouchers"));
			addGroup(newCategories, getCategory(dba.getOthers(),
					othersGroupName, "Others"));

			return newCategories;
		}

		/**
		 * The Category uses the database list itself as its items and tags it with the localized
		 * name and the internal type. The initial show flag is set on each record before the list
		 * is returned.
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

		private void setShowDefault(List<DBObject> dbobjects,
				boolean isShow) {
			for (DBObject dbo : dbobjects) {
				dbo.setShowPassword(isShow);
			}
		}

		/**
		 * The result is cached even while the loader is stopped, and handed to the callbacks only
		 * when started. A reset loader releases the new data, and data that has been replaced is
		 * released once the new data is delivered.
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

		/**
		 * A cached result is delivered at once so the list fills without waiting. The SyncObserver
		 * is created only once, since it registers itself in its constructor. A sync broadcast
		 * received while the loader was stopped leaves a content-changed mark, which starts a
		 * reload here.
		 */
		@Override
		protected void onStartLoading() {
			if (categories != null) {
				deliverResult(categories);
			}

			if (mSyncObserver == null){
				mSyncObserver = new SyncObserver(this);
			}

			if (takeContentChanged()) {
				forceLoad();
			}
		}

		/**
		 * Tells the fragment to show the progress spinner as the background load starts;
		 * onLoadFinished hides it again.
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
		 * Stops loading, drops the cache and unregisters the observer that onStartLoading
		 * registered, so no broadcast reaches a reset loader.
		 */
		@Override
		protected void onReset() {
			onStopLoading();
			
			if (categories != null) {
				onReleaseResources(categories);
				categories = null;
			}
			
			if (mSyncObserver != null){
				getContext().unregisterReceiver(mSyncObserver);
				mSyncObserver = null;
			}
		}

		protected void onReleaseResources(List<Category> data) {

		}

		/**
		 * Only categories with at least one record become groups, so the list never shows an empty
		 * header.
		 */
		private void addGroup(List<Category> catList,
				Category category) {
			if (category.items.size() > 0) {
				catList.add(category);
			}
		}
		
		/**
		 * Registers itself in its constructor for the "com.obbemex.cloud.sync.android.free"
		 * broadcast. Each broadcast marks the loader's content as changed, so it reloads now if
		 * started, or at its next start.
		 */
		class SyncObserver extends BroadcastReceiver {
			final DataLoader mLoader;

			public SyncObserver(DataLoader loader) {
				mLoader = loader;
				final String action = "com.obbemex.cloud.sync.android.free";
				final IntentFilter intentFilter = new IntentFilter(action);
				mLoader.getContext().registerReceiver(this, intentFilter);
			}

			public void onReceive(Context context, Intent intent) {
				mLoader.onContentChanged();
			}
		}
	}
}

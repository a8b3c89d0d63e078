/*
 * Shows the stored records of one category in a list, such as web logins, cards, bank accounts,
 * documents or others. Each row gets an icon, a secret that is either masked or shown, and an
 * expiry date that can be drawn in red. The category label comes from the "C_TYPE" argument, or
 * later from an "ACTION_BASE_LIST_FRAGMENT" broadcast that also carries a search text; both paths
 * load rows through getList, and the broadcast then runs the adapter's filter. The fragment's
 * group list and the adapter's categories list both hold the rows on screen and are read by
 * position in the click handlers, so a change of rows replaces both. Tapping a row opens the
 * editor activity for its type; tapping its icon copies a secret, opens a browser page and a
 * floating window, then finishes the host activity.
 */
package com.obbemex.passwalletfree;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbemex.database.DbAdapter;
import com.obbemex.helpers.DeviceUtil;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Model;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.ui.utils.ColorExpiryDateValidator;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.routines.UrlValidator;

import wei.mark.standout.StandOutWindow;

/**
 * The fragment is the ListView's item click and long click listener; create it through newInstance
 * so that getArguments holds the category label.
 */
public class BaseListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnLongClickListener {
	
	/**
	 * Built in onCreateView; notifyMyAdapter and the broadcast receiver both use it, so they need
	 * the view to exist first.
	 */
	private			CustomAdapter 			mAdapter;
	private			ListView 				mListView;
	/**
	 * The rows currently shown, read by position. It is replaced by notifyMyAdapter and by every
	 * filter result, and read by onItemClick, the icon taps and onChildItemEdit.
	 */
	private			List<DBObject> 			group;
	/**
	 * Starting show flag given to every loaded record; onCreateView sets it to true only when the
	 * stored setting getShowPass() equals 1.
	 */
	private 		boolean 				isShown = false;
	/**
	 * Paired by index with faviconFileNames, so faviconFileNames[i] names the bitmap
	 * faviconFiles[i]; both stay null until the first onResume loads them.
	 */
	private			Bitmap 					faviconFiles[];
	private			String 					faviconFileNames[];
	/**
	 * True only when expiryReminderLookAhead is not "0"; getView needs both this and the
	 * validator's answer before it paints a date red.
	 */
	private 		boolean 				isColorText;
	private 		String 					expiryReminderLookAhead;
	/**
	 * Static, so every instance of the fragment shares this one monitor; the filter holds it while
	 * it reads the unfiltered list.
	 */
	private static final Object 			lock = new Object();
	/**
	 * Category label in the same spelling getList expects; "" loads an empty list.
	 */
	private 		String 					m_CTYPE;
	private 		Resources 				res;
	private 		CustomBroadcaseReceiver receiver;
	
	/**
	 * Null when the user is pro or the layout has no banner, so onDestroyView destroys only a
	 * banner that was loaded.
	 */
	private AdView adView;

	/**
	 * Puts the label under "C_TYPE", the key that onCreateView reads back from the arguments.
	 */
	public static BaseListFragment newInstance(String type) {
		BaseListFragment f = new BaseListFragment();
		Bundle args = new Bundle();
		args.putString("C_TYPE", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept for string lookups made later while rows are drawn.
		res = getActivity().getResources();
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// fragment, not just while its view exists.
		registerBroadcase();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private void registerBroadcase() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_BASE_LIST_FRAGMENT");
		receiver = new CustomBroadcaseReceiver();
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current label, which a broadcast may have changed since the fragment was
		// created.
		outState.putString("C_TYPE", m_CTYPE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Favicons are reloaded before the rows are rebuilt, so the redraw that notifyMyAdapter
		// triggers can find them. Reloading on every resume also picks up records that were edited
		// in a detail activity.
		loadFavicon();
		notifyMyAdapter(m_CTYPE);

	}

	private void notifyMyAdapter(String _CTYPE) {

		// getList resets each record's show flag to isShown, so a mask toggled with the eye icon
		// returns to the default on every reload.
		group = getList(_CTYPE);
		// ArrayAdapter's clear and add work on the list passed to its constructor, and
		// mOriginalValues holds that same list, so later filtering searches the refreshed rows.
		mAdapter.clear();
		for (DBObject dbo : group) {
			mAdapter.add(dbo);
		}
		// The rows shown are the fresh list too, so a tap and its row are the same record.
		mAdapter.categories = group;
		mAdapter.notifyDataSetChanged();
	}

	private void loadFavicon() {

		GetFaviconFromStorage getFaviconFromStorage = new GetFaviconFromStorage();
		faviconFiles = getFaviconFromStorage.getFaviconFiles();
		faviconFileNames = getFaviconFromStorage.getFaviconNames();
	}

	/**
	 * Returns the list it was given, after setting every object's show flag to isShown.
	 */
	private List<DBObject> getDBOList(List<DBObject> dbolist, String _type) {

		setShowDefault(dbolist, isShown);
		return dbolist;
	}

	private void setShowDefault(List<DBObject> dbobjects, boolean isShow) {

		for (DBObject dbo : dbobjects) {
			dbo.setShowPassword(isShow);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.base_listview, container, false);
		
		// When StoreManager.isPro() is true the banner is hidden and the reference is dropped;
		// otherwise an ad request is loaded into it.
		boolean isPro = StoreManager.isPro();
		if(isPro) {
			adView = (AdView) view.findViewById(R.id.myAdViewBanner);
			if(adView!=null) {
				adView.setVisibility(View.GONE);
				adView = null;
			}
		}else {
			adView = (AdView) view.findViewById(R.id.myAdViewBanner);
			if(adView!=null) {
				  AdRequest adRequest = new AdRequest.Builder().build();
				  adView.loadAd(adRequest);

				  // On devices that DeviceUtil reports as 7-inch, the banner is drawn at 0.78 of
				  // its size along both axes.
				  boolean is7inch = DeviceUtil.is7Inch(getActivity());
				  if(is7inch) {
					  float scaleFactor = 0.78f;
					  adView.setScaleX(scaleFactor);
					  adView.setScaleY(scaleFactor);
				  }
			}
		}

		mListView = (ListView) view.findViewById(R.id.m_listview);
		isShown = DbAdapter.getSingleInstance().getSystemObject().getShowPass() == 1 ? true : false;
		group = new ArrayList<DBObject>();
		
		// A missing label becomes "", which makes getList return an empty list instead of failing
		// on null.
		m_CTYPE = getArguments().getString("C_TYPE");
		if(m_CTYPE == null){
			m_CTYPE = "";
		}
		group = getList(m_CTYPE);

		// The adapter wraps group itself, so group, categories and mOriginalValues start out as
		// one and the same list object.
		mListView.setAdapter(mAdapter = new CustomAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line,
				android.R.id.text1, group));

		// Text filtering lets the ListView drive the adapter's ListFilter; fast scroll adds a drag
		// thumb for long lists.
		mListView.setTextFilterEnabled(true);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(this);
		// This listener sits on the ListView as a whole, not on its rows, and onLongClick returns
		// false, so the event is never consumed.
		mListView.setOnLongClickListener(this);

		// Rows are laid out only after onCreateView returns, so the reminder flags are set before
		// the first getView reads them.
		checkIfRemindersNeeded();
		return view;
	}
	
	@Override
	public void onDestroyView() {
	  super.onDestroyView();
	  if (adView != null) {
	    adView.destroy();
	  }
	}


	private void checkIfRemindersNeeded() {

		// The look-ahead text is compared with "0" ignoring case. For example, "0" turns red
		// expiry dates off, while "30" turns them on and is passed to ColorExpiryDateValidator as
		// the window.
		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		expiryReminderLookAhead = sysObj.getRemLookAhead();

		if (!expiryReminderLookAhead.equalsIgnoreCase("0")) {
			isColorText = true;
		} else {
			isColorText = false;
		}

	}

	/**
	 * Matches the label against the nine category names, ignoring case, and runs the matching
	 * DbAdapter query. Any other label, including "", returns a fresh empty list. Each record in a
	 * loaded list has its show flag reset by getDBOList.
	 */
	public List<DBObject> getList(String _mType) {

		List<DBObject> list = new ArrayList<DBObject>();

		if(_mType.equalsIgnoreCase("Web Logins")){
			list = getDBOList(DbAdapter.getSingleInstance().getWebsites(), "Web Logins");
		}
		
		else if (_mType.equalsIgnoreCase("Credit Cards")) {
			list = getDBOList(DbAdapter.getSingleInstance().getCreditCards(), "Credit Cards");
		}

		else if (_mType.equalsIgnoreCase("Bank Accounts")) {
			list = getDBOList(DbAdapter.getSingleInstance().getBankAcc(), "Bank Accounts");
		}

		else if (_mType.equalsIgnoreCase("Email Accounts")) {
			list = getDBOList(DbAdapter.getSingleInstance().getEmail(), "Email Accounts");
		}

		else if (_mType.equalsIgnoreCase("Passports")) {
			list = getDBOList(DbAdapter.getSingleInstance().getPassport(), "Passports");
		}

		else if (_mType.equalsIgnoreCase("ID Documents")) {
			list = getDBOList(DbAdapter.getSingleInstance().getIDDocument(), "ID Documents");
		}

		else if (_mType.equalsIgnoreCase("Memberships")) {
			list = getDBOList(DbAdapter.getSingleInstance().getMembership(), "Memberships");
		}

		else if (_mType.equalsIgnoreCase("Gift Cards / Vouchers")) {
			list = getDBOList(DbAdapter.getSingleInstance().getGiftCard(), "Gift Cards / Vouchers");
		}

		else if (_mType.equalsIgnoreCase("Others")) {
			list = getDBOList(DbAdapter.getSingleInstance().getOthers(), "Others");
		} 

		return list;
	}

	private void goWebsiteIntentNew(String url, String webPass, 
			String _type, int id, String label) {
		
		String reFormatUrlUrl = "http://" + url;

		UrlValidator urlValidator = new UrlValidator();

		// An address that neither check accepts opens the fallback page, as a missing one does.
		if (URLUtil.isValidUrl(url)) {
			if (urlValidator.isValid(url)) {
				copyPassToClipboard(url, webPass, _type, id, label);
			} else {
				copyPassToClipboard(null, webPass, _type, id, label);
			}
		} else if (urlValidator.isValid(reFormatUrlUrl)) {
			copyPassToClipboard(reFormatUrlUrl, webPass, _type, id, label);
		} else {
			copyPassToClipboard(null, webPass, _type, id, label);
		}

	}
	
	/**
	 * Copies webPass to the clipboard if it is not null and shows a toast. It then opens url, or
	 * the fixed fallback address when url is null. Last, it records the row, shows the floating
	 * window and finishes the host activity.
	 */
	private void copyPassToClipboard(String url, String webPass, 
			String _type, int id, String label) {
		
		// The clipboard label comes from resources; only the API 11+ clipboard path uses it.
		String lable = getResources().getString(R.string.label);

		if (webPass != null) {
			proceedClipboard(lable, webPass);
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
		
		// Three separate commits write the row id, label and group name, all before
		// StandoutGeneralWin is shown with window id 1.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.edit().putInt("key_general_row_id", id).commit();
		prefs.edit().putString("key_general_label", label).commit();
		prefs.edit().putString("key_general_group_name", _type).commit();
		StandOutWindow.show(getActivity(), StandoutGeneralWin.class, 1);
		
		// Finishing the activity leaves the browser page and the floating window in front.
		getActivity().finish();
		
		
	}
	
	
	/**
	 * From API 11 (Honeycomb), android.content.ClipboardManager takes a labelled ClipData. Older
	 * devices use the android.text version, which stores the text only. NewApi is suppressed
	 * because the version check guards the newer call.
	 */
	@SuppressLint("NewApi")
	public void proceedClipboard(String label, String webPass) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(label, webPass);
			clipboard.setPrimaryClip(clip);

		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(webPass);
		}
	}

	private void toast(int R_STRING_ID) {
		ToastUtils.toast(getActivity(), R_STRING_ID, true);
	}
	
	/**
	 * Looks for a stored favicon whose file name starts with the url's host,
	 * the part between the scheme and the first "/" that the icon was saved under.
	 * faviconFiles and faviconFileNames are read as parallel arrays by index.
	 */
	private void getFavicon(String webUrl, ImageView imgWebsite_layout,
			ImageView imgWebsite) {

		String singleWord;
		Boolean isExitFavicon = false;
		int count;
		if (webUrl.startsWith("http://") && faviconFiles != null) {

			String s = webUrl.substring(7, webUrl.length()).split("/", -1)[0];

			if (faviconFileNames != null) {

				count = faviconFileNames.length;

				for (int i = 0; i < count; i++) {
					singleWord = faviconFileNames[i];

						if (singleWord != null && singleWord.startsWith(s)) {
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

		} else if (webUrl.startsWith("https://") && faviconFiles != null) {

			String s = webUrl.substring(8, webUrl.length()).split("/", -1)[0];

			if (faviconFileNames != null) {
				count = faviconFileNames.length;

				for (int i = 0; i < count; i++) {
					if (faviconFileNames[i] != null) {
						singleWord = faviconFileNames[i];
						
						if (singleWord != null && singleWord.startsWith(s)) {	
							imgWebsite_layout.setImageResource(R.drawable.web_icon);
							imgWebsite.setBackgroundResource(R.drawable.ic_white);
							imgWebsite.setImageBitmap(faviconFiles[i]);
							isExitFavicon = true;
							break;
						}
					}
				}
			}

		} else if (!webUrl.startsWith("http") && faviconFiles != null) {

			// Text without a scheme is cut at its first "/", so "example.com/login" looks up
			// "example.com". A url that starts with "http" but has neither full scheme, such as
			// "http:example.com", takes none of the three branches and keeps the default icon.
			count = faviconFileNames.length;

			for (int i = 0; i < count; i++) {
				if (faviconFileNames[i] != null) {
					singleWord = faviconFileNames[i];
					if (singleWord != null && singleWord.startsWith(webUrl.split("/", -1)[0])) {
						imgWebsite_layout.setImageResource(R.drawable.web_icon);
						imgWebsite.setBackgroundResource(R.drawable.ic_white);
						imgWebsite.setImageBitmap(faviconFiles[i]);
						isExitFavicon = true;
						break;
					}
				}

			}

		}

		// Used when no name matched, and also when faviconFiles is still null before the first
		// onResume.
		if (!isExitFavicon) {
			imgWebsite_layout.setImageResource(R.drawable.web_icon);
			imgWebsite.setBackgroundResource(R.drawable.ic_white);
			imgWebsite.setImageResource(R.drawable.web_icon_def);
		}

	}
	
	/**
	 * Stores the row id and card name under "key_row_id" and "key_credit_name" before
	 * StandoutWallet is shown with window id 1. Then it opens the card's rewards site and finishes
	 * the activity.
	 */
	protected void showStandoutWindow(int id, String creditName, String webUrl) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putInt("key_row_id", id).commit();
        prefs.edit().putString("key_credit_name", creditName).commit();
        StandOutWindow.show(getActivity(), StandoutWallet.class, 1);
        
        openWebBrowser(webUrl);
        getActivity().finish();
	}
	
	/**
	 * A null address opens the fixed fallback page; any other address goes through
	 * goWebsiteIntent.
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
	
	private void goWebsiteIntent(String url) {

		UrlValidator urlValidator = new UrlValidator();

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
	
	/**
	 * Runs only for non-pro users. It forwards to the MainFragment in container R.id.titles and
	 * does nothing when no fragment is there.
	 */
	private void proceedAdsOnTapStandoutWin() {
		
		boolean isPro = StoreManager.isPro();
		if (!isPro) {
			
			MainFragment mainFragment = (MainFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.titles);
			if(mainFragment!=null) {
				mainFragment.proceedAdsOnTapStandoutWin();
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

		// group holds the published filter result, so pos picks the record of the row the user
		// actually tapped.
		DBObject _dbo = group.get(pos);
		int _rowId  = _dbo.getId();
		String _TYPE = getStringType(group.get(pos).getType());

		if (_TYPE.equalsIgnoreCase("Web Logins")) {
			startMyActivity(_rowId, _TYPE, WebLoginActivity.class);
		} else if (_TYPE.equalsIgnoreCase("Credit Cards")) {
			startMyActivity(_rowId, _TYPE, CreditCardActivity.class);
		} else if (_TYPE.equalsIgnoreCase("Email Accounts")) {
			startMyActivity(_rowId, _TYPE, EmailAccountActivity.class);
		} else if (_TYPE.equalsIgnoreCase("Bank Accounts")) {
			startMyActivity(_rowId, _TYPE, BankAccountActivity.class);
		} else if (_TYPE.equalsIgnoreCase("Passports")) {
			startMyActivity(_rowId, _TYPE, PassportActivity.class);
		} else if (_TYPE.equalsIgnoreCase("ID Documents")) {
			startMyActivity(_rowId, _TYPE, IDDocumentActivity.class);
		} else if (_TYPE.equalsIgnoreCase("Memberships")) {
			startMyActivity(_rowId, _TYPE, MembershipActivity.class);
		} else if (_TYPE.equalsIgnoreCase("Gift Cards / Vouchers")) {
			startMyActivity(_rowId, _TYPE, GiftCardActivity.class);
		} else if (_TYPE.equalsIgnoreCase("Others")) {
			startMyActivity(_rowId, _TYPE,  OthersActivity.class);
		}

	}

	/**
	 * The editor receives the row id under "key_row_id" and the label under "C_TYPE".
	 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing copy of the target in its
	 * task.
	 */
	private void startMyActivity(int _rowId, String _cTYPE, Class<?> class1) {

		Intent intent = new Intent(getActivity(), class1);
		intent.putExtra("key_row_id", _rowId); 
		intent.putExtra("C_TYPE", _cTYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(intent);
		
	}

	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}

	/**
	 * Turns a record type back into the label that getList and the click handlers compare against.
	 * A type with no case keeps the starting value "Email Accounts".
	 */
	private static String getStringType(Model.TYPE type) {

		String sType = "Email Accounts";
		switch (type) {

		case CREDIT_CARD:
			sType = "Credit Cards";
			break;

		case WEBSITE:
			sType = "Web Logins";
			break;

		case EMAIL:
			sType = "Email Accounts";
			break;

		case MEMBERSHIP:
			sType = "Memberships";
			break;

		case ID_DOCUMENT:
			sType = "ID Documents";
			break;

		case BANK_ACCOUNT:
			sType = "Bank Accounts";
			break;

		case PASSPORT:
			sType = "Passports";
			break;

		case OTHERS:
			sType = "Others";
			break;
			
		case GIFT_CARD:
			sType = "Gift Cards / Vouchers";
			break;
			
		default:
			break;
		}

		return sType;

	}

	/**
	 * Rows are served from categories rather than from ArrayAdapter's own list. As a result
	 * getCount, getItem and getView follow the latest filter result, while the superclass list
	 * keeps all the rows.
	 */
	public class CustomAdapter extends ArrayAdapter<DBObject> implements Filterable {

		/**
		 * categories is the list on screen; mOriginalValues is the unfiltered base that every
		 * search starts from.
		 */
		private List<DBObject> categories;
		private List<DBObject> mOriginalValues;

		private Filter mFilter;
		private Context ctx;

		public CustomAdapter(Context context, int resource, int textViewResourceId, List<DBObject> _list) {

			super(context, resource, textViewResourceId, _list);
			categories = _list;
			mOriginalValues = _list;
			ctx = context;

		}

		@Override
		public Filter getFilter() {

			// The filter is built on first use and then reused for every later search.
			if (mFilter == null) {
				mFilter = new ListFilter();
			}
			return mFilter;
		}

		/**
		 * android.widget.Filter runs performFiltering on a worker thread and publishResults on the
		 * UI thread, so the row lists change only in publishResults.
		 */
		public class ListFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// A null or empty prefix returns the whole base list, so clearing the search shows
				// every row again.
				if (prefix == null || prefix.length() == 0) {
					synchronized (lock) {
						results.values = mOriginalValues;
						results.count = mOriginalValues.size();
					}
				} else {
					// The prefix is lowercased once here; each record's isFound decides whether it
					// matches.
					String prefixString = prefix.toString().toLowerCase();
					
					group = mOriginalValues;
					
					List<DBObject> newValues = new ArrayList<DBObject>();
					for (DBObject dbo : mOriginalValues) {
						
						if(dbo.isFound(prefixString)){
							newValues.add(dbo);
						}
						
					}
					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {

				// Both lists take the same result object, so taps that read group and taps that
				// read categories resolve a position to the same record.
				categories = (List<DBObject>) results.values;
				group = (List<DBObject>) results.values;

				if (categories != null && group != null) {
					// With zero matches the adapter is invalidated rather than just notified, and
					// the list shows no rows.
					if (results.count > 0) {

						notifyDataSetChanged();
					} else {

						notifyDataSetInvalidated();
					}
				}
			}

		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public DBObject getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, so the same record gets a different id when a search changes
			// the rows.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a new row is inflated.
			View childView = convertView;
			final ViewHolder childViewHolder;

			if (convertView == null) {
				final LayoutInflater childInflater = LayoutInflater.from(ctx);
				childView = childInflater.inflate(R.layout.listview_row_new, null);

				childViewHolder = new ViewHolder();
				childViewHolder.tileName = (TextView) childView.findViewById(R.id.tv_item_name);
				childViewHolder.loginID = (TextView) childView.findViewById(R.id.tv_item_login);
				childViewHolder.loginPass = (TextView) childView.findViewById(R.id.tv_item_password);
				childViewHolder.imgWebsite = (ImageView) childView.findViewById(R.id.iv_row_type_s);
				childViewHolder.imgWebsite_layout = (ImageView) childView.findViewById(R.id.iv_row_type);
				childViewHolder.imgEyes = (ImageView) childView.findViewById(R.id.imview_eye_shut_open);

				childView.setTag(childViewHolder);

			} else {

				childViewHolder = (ViewHolder) childView.getTag();
			}

			// Listeners are set again on every call because a recycled row may now show a
			// different position; each one captures the final position.
			childViewHolder.imgEyes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Passports, ID documents, memberships and gift cards have no secret to
					// reveal, so their eye icon opens the editor. An Others record with no
					// password opens OthersActivity with only its row id. Every other record flips
					// its show flag and redraws.
					String strGroupName = getStringType(categories.get(position).getType());

					if (strGroupName.equalsIgnoreCase("Passports")) {
						onChildItemEdit(position);

					} else if (strGroupName.equalsIgnoreCase("ID Documents")) {

						onChildItemEdit(position);

					} else if (strGroupName.equalsIgnoreCase("Memberships")) {
						onChildItemEdit(position);

					} else if (strGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {
						onChildItemEdit(position);
					} else if (strGroupName.equalsIgnoreCase("Others")) {

						Others others =  (Others) group.get(position);
						if(others.getPassword() == null) {
							
							Intent othersIntent = new Intent(getActivity(), OthersActivity.class);
							othersIntent.putExtra("key_row_id", others.getId());
							othersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(othersIntent);
							
						}else if(others.getPassword() != null) {
							
							// The flag lives on the record, so it survives scrolling, but the next
							// reload resets it.
							DBObject dbObject = getItem(position);
							dbObject.setShowPassword(!dbObject.isShowPassword());
							CustomAdapter.this.notifyDataSetChanged();
						}
						

					} else {

						DBObject dbObject = getItem(position);
						dbObject.setShowPassword(!dbObject.isShowPassword());
						CustomAdapter.this.notifyDataSetChanged();
					}

				}
			});

			childViewHolder.imgWebsite_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String _type = getStringType(categories.get(position).getType());

					// Runs first for every type; after that, each type passes its own address and
					// secret to the shared launchers.
					proceedAdsOnTapStandoutWin();
					
					int id; 
					String label;
					String webPass;
					String webUrl;

					if (_type.equalsIgnoreCase("Web Logins")
							|| _type.equalsIgnoreCase("Email Accounts")) {

						Boolean isWebGroupName = _type.equalsIgnoreCase("Web Logins");
						if (isWebGroupName) {

							Website web = (Website) categories.get(position);		
							webUrl = web.getUrl();
							webPass = web.getPass();
							id = web.getId();
							label = web.getName();
							
							goWebsiteIntentNew(webUrl, webPass, _type, id, label);
			

						} else {

							Email email = (Email) categories.get(position);
							webPass = email.getPass();
							id = email.getId();
							label = email.getName();
							
							// Email records pass no address, so the fallback page opens after
							// their password is copied.
							goWebsiteIntentNew(null, webPass, _type, id, label);
							
						}
						
					} else if (_type.equalsIgnoreCase("Credit Cards")) {

						// Credit cards use the wallet window path, which opens the rewards site
						// rather than copying a secret.
						CreditCard credit = (CreditCard) categories.get(position);
						
						id = credit.getId();
						label = credit.getName();
						webUrl = credit.getRewardsSiteUrl();
						
						showStandoutWindow(id, label, webUrl);

					} else if (_type.equalsIgnoreCase("Bank Accounts")) {

						BankAcc bankObj = (BankAcc) categories.get(position);
						label = bankObj.getName();
						id = bankObj.getId();
						
						// Bank accounts, passports, ID documents and gift cards pass neither
						// address nor secret, so the tap opens the fallback page and the general
						// floating window.
						goWebsiteIntentNew(null, null, _type, id, label);
							
						
					} else if (_type.equalsIgnoreCase("Passports")) {

						Passport passportObj = (Passport) group.get(position);
						label = passportObj.getName();
						id = passportObj.getId();
						
						goWebsiteIntentNew(null, null, _type, id, label);
							
						
					} else if (_type.equalsIgnoreCase("ID Documents")) {

						IDDocument idDoc = (IDDocument) group.get(position);
						label = idDoc.getName();
						id = idDoc.getId();
						
						goWebsiteIntentNew(null, null, _type, id, label);
							
					} else if (_type.equalsIgnoreCase("Memberships")) {

						Membership membership = (Membership) group.get(position);
						webUrl = membership.getWebsiteUrl();
						id = membership.getId();
						label = membership.getName();
						
						// A membership passes its website address but no secret, so nothing is
						// copied to the clipboard.
						goWebsiteIntentNew(webUrl, null, _type, id, label);
						
						
						
					} else if (_type.equalsIgnoreCase("Gift Cards / Vouchers")) {
						
						GiftCard giftCard = (GiftCard) group.get(position);
						id = giftCard.getId();
						label = giftCard.getName();
						
						goWebsiteIntentNew(null, null, _type, id, label);

					}  else if (_type.equalsIgnoreCase("Others")) {
						
						Others others = (Others) group.get(position); 
						webPass = others.getPassword();
						id = others.getId();
						label = others.getName();
						
						goWebsiteIntentNew(null, webPass, _type, id, label);

					}

				}
			});

			// The three text lines come from the record; the second and third take the activity as
			// context.
			String line1 = categories.get(position).getLine1();
			String line2 = categories.get(position).getLine2(getActivity());
			String line3 = categories.get(position).getLine3(getActivity());
			boolean showOrHide = categories.get(position).isShowPassword();
			String strGroupName = getStringType(categories.get(position).getType());
			// Replaces any literal "null" in the card and bank lines below.
			String na = getResources().getString(R.string.na);

			if (strGroupName.equalsIgnoreCase("Web Logins")
					|| strGroupName.equalsIgnoreCase("Email Accounts")) {

				Boolean isWebGroupName = strGroupName.equalsIgnoreCase("Web Logins");
				if (isWebGroupName) {

					Website web = (Website) categories.get(position);

					// A url of 3 characters or fewer shows the popup icon, and a longer one is
					// looked up.
					if (web.getUrl() == null || web.getUrl().length() < 4) {

						childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
						childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
						childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);

					} else if (web.getUrl() != null && web.getUrl().length() > 3) {
						String webUrl = web.getUrl();
						getFavicon(webUrl, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);

					}

					// When the flag is false, line3 is shown in bold. It is HTML-escaped first, so
					// a "<" in a password is displayed as text rather than parsed as markup.
					if (showOrHide == false) {

						childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
						String webPass = line3;
						webPass = "<b>" + TextUtils.htmlEncode(webPass) + "</b>";
						childViewHolder.loginPass.setText(Html.fromHtml(webPass));

					} else if (showOrHide == true) {
						childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
						String noChange = res.getString(R.string.login_pass);
						// "(?s)." matches every character, line breaks included, so a password
						// "ab\nc" becomes "****" and only its length shows.
						String toStar = web.getPass().replaceAll("(?s).", "*");
						String webPass = noChange + toStar;

						childViewHolder.loginPass.setText(webPass);
					}

				} else {

					childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);

					if (showOrHide == false) {

						childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
						String webPass = line3;
						webPass = "<b>" + TextUtils.htmlEncode(webPass) + "</b>";
						childViewHolder.loginPass.setText(Html.fromHtml(webPass));

					} else if (showOrHide == true) {

						Email _email = (Email) categories.get(position);
						childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);

						String webPass = "";
						webPass.replaceAll("null", na);
						String noChange = res.getString(R.string.login_pass);
						String toStar = _email.getPass().replaceAll("(?s).", "*");
						webPass = noChange + toStar;

						childViewHolder.loginPass.setText(webPass);

					}

				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("Credit Cards")) {

				// The card brand icon is chosen from the card's category letter.
				creditCardImageSettings(1, position, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);

				CreditCard creditCard = (CreditCard) categories.get(position);
				String expDate = creditCard.getExpDate();
				String _expDate = CreditCard.convertExpDateFormatWithDash(expDate);
				String _expiryTitle = res.getString(R.string.expriry);
				String _ccvTitle = res.getString(R.string.ccv);
				String _pinTitle = res.getString(R.string.pin);
				String _ccv = creditCard.getCcv();
				String _pin = creditCard.getPin();
				// _toColorText holds the expiry title and date, and _toBoldText holds the CCV and
				// PIN with their titles.
				String _toColorText = _expiryTitle + _expDate;
				String _toBoldText  = _ccvTitle + _ccv + " " +_pinTitle + _pin;

				if (showOrHide == false) {
					
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);
					String creditPass = line3;
					creditPass = creditPass.replaceAll("null", na);

					// The expiry part turns red only when reminders are on and the validator
					// places expDate inside the look-ahead window; otherwise line3 shows in bold.
					if (ColorExpiryDateValidator.isColorExpiryDate2(expDate, expiryReminderLookAhead) 
							&& isColorText) {

						_toBoldText = " " +_toBoldText;
						String mLine3 = "<font color='red'><b>" + _toColorText + 
								"</b></font>" +
								"<b>" +	_toBoldText + "</b>";
						childViewHolder.loginPass.setText(Html.fromHtml(mLine3));

					} else {
						creditPass = "<b>" + creditPass + "</b>";
						childViewHolder.loginPass.setText(Html.fromHtml(creditPass));
					}

				} else if (showOrHide == true) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
					
					// Only digits are masked, so a CCV "123" and PIN "4567" become "***" and
					// "****" while the titles and the expiry date stay readable.
					String changes = _toBoldText.replaceAll( "[0-9]", "*" );
					if (ColorExpiryDateValidator.isColorExpiryDate2(expDate, expiryReminderLookAhead) 
							&& isColorText) {
							
						String mLine3 = "<font color='red'>" + _toColorText + "</font>" + 
							" " + changes;
						childViewHolder.loginPass.setText(Html.fromHtml(mLine3));

					} else {
						String mLine3 = _toColorText + " " + changes;
						childViewHolder.loginPass.setText(mLine3);
					}

				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("Bank Accounts")) {

				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);

				// Bank rows show line3 in bold when the flag is false, and with its digits turned
				// to "*" when it is true.
				if (showOrHide == false) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);

					String creditPass = line3;
					creditPass = creditPass.replaceAll("null", na);
					creditPass = "<b>" + creditPass+ "</b>";
					childViewHolder.loginPass.setText(Html.fromHtml(creditPass));

				} else if (showOrHide == true) {
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);

					String creditPass = line3;
					creditPass = creditPass.replaceAll("null", na);
					String replaceToStar = creditPass.replaceAll("[0-9]", "*");
					childViewHolder.loginPass.setText(replaceToStar);
				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("Passports")) {

				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);

				Passport passport = (Passport) categories.get(position);
				String expDate =  passport.getExpiryDate();
				// The stored date is parsed from its YYYYMMDD form into a Calendar and formatted
				// for display. The unformatted stored value goes to the validator below.
				expDate = MyDateFormat.calendarToStringFormater(MyDateFormat.
						convertYYYYMMDDToCalendar(expDate), getActivity());

				if (ColorExpiryDateValidator.isColorExpiryDate(
						passport.getExpiryDate(), expiryReminderLookAhead) && isColorText) {

					String styledText = line3 
						+ "<font color='red'>" + expDate + "</font>";
					childViewHolder.loginPass.setText(Html.fromHtml(styledText));

				} else {
					childViewHolder.loginPass.setText(line3 + expDate);
				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("ID Documents")) {

				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);

				childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);

				IDDocument idDoc = (IDDocument) categories.get(position);
				String issueDate = idDoc.getIssueDate();
				issueDate = MyDateFormat.calendarToStringFormater(MyDateFormat.
						convertYYYYMMDDToCalendar(issueDate), getActivity());

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);
				childViewHolder.loginPass.setText(line3 +  issueDate);

			} else if (strGroupName.equalsIgnoreCase("Memberships")) {

				Membership memership = (Membership) categories.get(position);
				String membershipUrl = memership.getWebsiteUrl(); 

				// A membership with no address gets the same plain popup icon as the types that
				// have no site.
				if (membershipUrl != null) {

					getFavicon(membershipUrl, childViewHolder.imgWebsite_layout, childViewHolder.imgWebsite);

				} else {

					childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
					childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
					childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);
				}

				childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);

				// Without an expiry date the row shows line3 alone, with no date and no coloring.
				if (memership.getExpiryDate() != null) {

					String expDate = memership.getExpiryDate();
					expDate = MyDateFormat.calendarToStringFormater(MyDateFormat.
							convertYYYYMMDDToCalendar(expDate), getActivity());

					if (ColorExpiryDateValidator.isColorExpiryDate(
							memership.getExpiryDate(), expiryReminderLookAhead) && isColorText) {

						String styledText = line3 + "<font color='red'>" + expDate + "</font>";
						childViewHolder.loginPass.setText(Html.fromHtml(styledText));

					} else {

						childViewHolder.loginPass.setText(line3 + expDate);
					}

				} else {
					childViewHolder.loginPass.setText(line3);
				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("Gift Cards / Vouchers")) {

				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);

				childViewHolder.imgEyes.setImageResource(R.drawable.web_icon_transparents);

				GiftCard giftCard = (GiftCard) categories.get(position);

				String expDate =  giftCard.getExpiryDate();
				// Dates of two characters or fewer, including "", are shown as the na text, so ""
				// becomes line3 followed by na.
				if (expDate != null && expDate.length() > 2) {

					expDate = MyDateFormat.calendarToStringFormater(MyDateFormat.
							convertYYYYMMDDToCalendar(expDate), getActivity());

					if (ColorExpiryDateValidator.isColorExpiryDate(
							giftCard.getExpiryDate(), expiryReminderLookAhead) && isColorText) {

						String styledText = line3 + "<font color='red'>" + expDate + "</font>";
						childViewHolder.loginPass.setText(Html.fromHtml(styledText));

					} else {

						childViewHolder.loginPass.setText(line3 + expDate);
					}

				} else {

					expDate = na;
					childViewHolder.loginPass.setText(line3 + expDate);
				}

				childViewHolder.tileName.setText(line1);
				childViewHolder.loginID.setText(line2);

			} else if (strGroupName.equalsIgnoreCase("Others")) {

				Others others = (Others) categories.get(position);
				childViewHolder.imgWebsite_layout.setImageResource(R.drawable.popup_icon);
				childViewHolder.imgWebsite.setBackgroundResource(R.drawable.web_icon_transparents);
				childViewHolder.imgWebsite.setImageResource(R.drawable.web_icon_transparents);

				String pass = others.getPassword();
				String loginId = others.getLoginId();
				String notes = others.getNotes();

				// Four cases depend on the show flag and on whether a login id is set. With a
				// login id, the bold line3 or the masked password goes in the third text view.
				// Without one, the bold line2 or the masked password goes in the second text view
				// instead.
				if (pass != null & showOrHide == false && loginId != null) {

					String notesPass = line3;
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);

					notesPass = "<b>" + TextUtils.htmlEncode(notesPass) + "</b>";
					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass.setText(Html.fromHtml(notesPass));

				} else if ((pass != null) & (showOrHide == true) && loginId != null) {

					childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
					String noChange = res.getString(R.string.password_or_pin);

					String replaceToStar = others.getPassword();
					replaceToStar = replaceToStar.replaceAll("(?s).", "*");
					String notesPass = noChange + ": " + replaceToStar;

					childViewHolder.loginID.setText(line2);
					childViewHolder.loginPass.setText(notesPass);

				} else if ((pass != null) & (showOrHide == false) && loginId == null) {

					String notesPass = line2;
					childViewHolder.imgEyes.setImageResource(R.drawable.eye_open);

					notesPass = "<b>" + TextUtils.htmlEncode(notesPass) + "</b>";
					childViewHolder.loginPass.setText(line3);
					childViewHolder.loginID.setText(Html.fromHtml(notesPass));

				} else if ((pass != null) & (showOrHide == true)
						&& loginId == null) {

					childViewHolder.imgEyes.setImageResource(R.drawable.eye_shut);
					String noChange = res.getString(R.string.password_or_pin);

					String replaceToStar = others.getPassword();
					replaceToStar = replaceToStar.replaceAll("(?s).", "*");
					String notesPass = noChange + ": " + replaceToStar;

					childViewHolder.loginPass.setText(line3);
					childViewHolder.loginID.setText(notesPass);

				} else if (notes != null) {

					// Records without a password show line2 and line3 as they are, and the eye
					// icon becomes transparent.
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

			return childView;
		}

		/**
		 * Reads group by position and opens the editor for the record's type; the eye icon calls
		 * it for the document-like types.
		 */
		protected void onChildItemEdit(int position) {

			DBObject _dbo = group.get(position);
			String _TYPE = getStringType(_dbo.getType());

			if (_TYPE.equalsIgnoreCase("Web Logins")) {
				startMyActivity(_dbo.getId(), _TYPE, WebLoginActivity.class);
			} else if (_TYPE.equalsIgnoreCase("Credit Cards")) {
				startMyActivity(_dbo.getId(), _TYPE, CreditCardActivity.class);
			} else if (_TYPE.equalsIgnoreCase("Email Accounts")) {
				startMyActivity(_dbo.getId(), _TYPE, EmailAccountActivity.class);
			} else if(_TYPE.equalsIgnoreCase("Bank Accounts")){
				startMyActivity(_dbo.getId(), _TYPE, BankAccountActivity.class);
			} else if(_TYPE.equalsIgnoreCase("Passports")){
				startMyActivity(_dbo.getId(), _TYPE, PassportActivity.class);
			} else if(_TYPE.equalsIgnoreCase("ID Documents")){
				startMyActivity(_dbo.getId(), _TYPE, IDDocumentActivity.class);
			} else if(_TYPE.equalsIgnoreCase("Memberships")){
				startMyActivity(_dbo.getId(), _TYPE, MembershipActivity.class);
			} else if(_TYPE.equalsIgnoreCase("Gift Cards / Vouchers")){
				startMyActivity(_dbo.getId(), _TYPE, GiftCardActivity.class);
			}else if(_TYPE.equalsIgnoreCase("Others")){
				startMyActivity(_dbo.getId(), _TYPE, OthersActivity.class);
			}

		}

		/**
		 * The category letter, compared ignoring case, picks the brand icon; each listed letter
		 * also sets the web_icon frame and the white background.
		 */
		private void creditCardImageSettings(int groupPosition, int childPosition,
				ImageView imgWebsite_layout, ImageView imgWebsite) {

			CreditCard credit = (CreditCard) categories.get(childPosition);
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

	}

	private class CustomBroadcaseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			if (intent.getAction().equals("ACTION_BASE_LIST_FRAGMENT")) {

				// The fragment may be detached when a broadcast arrives; getActivity() is then
				// null and the broadcast is ignored.
				if (getActivity() != null) {

					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						
						String _mCTYPE = bundle.getString("C_TYPE");
						if (_mCTYPE == null) {
							_mCTYPE = "";
							
						}
						// Updating m_CTYPE makes the next onResume and onSaveInstanceState use the
						// new category; the host activity's intent gets the same label.
						m_CTYPE = _mCTYPE;
						
						getActivity().getIntent().putExtra("C_TYPE", _mCTYPE);
						// Rows are reloaded before filtering, so the search runs over the new
						// category's records.
						notifyMyAdapter(_mCTYPE);
						
						String searchValue = bundle.getString("key_search_value");
						if(searchValue == null){
							searchValue = "";
						}
						
						// A missing search value becomes "", which ListFilter treats as no filter,
						// and every row is shown.
						mAdapter.getFilter().filter(searchValue);
					}
				}

			}

		}

	}

}

/*
 * Hosts the main screen: it sets up the toolbar and a right-hand drawer whose menu picks arrive
 * through one listener. Ads run only when StoreManager reports a non-pro build, and cloud sync and
 * stealth mode are gated behind the same check. Stealth mode is a boolean in the default shared
 * preferences; toggling it flips whether the splash activity component is enabled, and
 * startMainPage reads it to choose between finishing and going to login. The nested TitlesFragment
 * tracks the chosen category and row; in the two-pane layout it swaps a list fragment into the
 * details frame instead of starting an activity.
 */
package com.obbemex.passwalletfree;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.helpers.FacebookInterstialAd;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.model.DBObject;
import com.obbemex.model.Model;
import com.obbemex.passwalletfree.interfaces.OnHandyMenuItemSelectListener;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.Utils;
import com.obbemex.settings.Constants;
import com.obbemex.ui.UpgradePromptDialog;

import java.lang.reflect.Field;

public class MainActivityTab extends AutoLogoutActivity {
	
    private static final String FACEBOOK_PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
    private AdView adView;
    private FacebookInterstialAd facebookInterstialAd;
    private DrawerLayout mDrawerLayout;
    private MenuItemsFragment mNavigationDrawerFragmentRight;
    /**
     * Created during construction on the main thread, so posted runnables run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Receives item ids from the drawer fragment; an id not listed falls through and does nothing.
     * The upgrade-prompt entry passes false, so the stored prompt flag is not consulted and the
     * dialog always shows.
     */
    private OnHandyMenuItemSelectListener onHandyMenuItemSelectListener = new OnHandyMenuItemSelectListener() {
		
		@Override
		public void onSelectMenuItem(int itemId) {
			switch(itemId){
			case R.id.item_upgrade_to_full:
				showDialogBuyFullVersion();
				break;
			case R.id.action_more_settings:
				intentSettings();
				break;
			case R.id.item_upgrade_prompt:
				promptDialog(false);
				break;
			case R.id.item_cloud_sync:
				cloudSyncSettings();
				break;
			case R.id.item_stealth_mode:
				stealthModeSettings();
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		mToolbar.setTitle(R.string.title_activity_main);
        mToolbar.setNavigationIcon(R.drawable.app_icon);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        
        mNavigationDrawerFragmentRight = (MenuItemsFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer_right);
        // The drawer fragment is declared in the layout and is wired here to the drawer, toolbar
        // and menu listener; onBackPressed and onOptionsItemSelected rely on this having run.
        mNavigationDrawerFragmentRight.setup(R.id.fragment_drawer_right, mDrawerLayout, mToolbar,onHandyMenuItemSelectListener);
        // In pro builds no banner is requested and the banner view is hidden rather than left as
        // an empty slot.
        boolean isPro = StoreManager.isPro();
    	if(!isPro){
			Log.d("initAdsSmartBanner", "called");
            initAdsSmartBanner();
		}else{
		    adView = ((AdView)findViewById(R.id.adViewBanner));
            if(adView!=null) {
            	adView.setVisibility(View.GONE);
            }
				
		}
        // Only non-pro builds create the interstitial, so facebookInterstialAd stays null
        // otherwise and every later use must null-check it.
        if(!isPro){
        	initializeFacebookExitInterstitial();
        }
        // Passing true lets promptDialog skip the dialog when its stored prompt flag is set.
        promptDialog(true);
    }

    private void initializeFacebookExitInterstitial(){
        facebookInterstialAd = new FacebookInterstialAd(this, FACEBOOK_PLACEMENT_ID);
        facebookInterstialAd.setListener(new InterstitialAdListener(){

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing the exit ad finishes the activity, so after a back press the ad
                // itself acts as the exit step.
                finish();
            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

			});
        facebookInterstialAd.load();
    }

	private void initAdsSmartBanner(){
    	/*
         * if found details : tablet layout
         */
		View view = findViewById(R.id.details);
		// A details view exists only in the tablet layout; there no banner is loaded and adView
		// stays null.
		if(view==null){
			adView = ((AdView) findViewById(R.id.adViewBanner));
	        if(adView!=null){
	        	Log.d("initAdsSmartBanner", "called - init start");
		        AdRequest adRequest = new AdRequest.Builder().build();
	       		adView.loadAd(adRequest);
	        }
		}
       
    }




    @Override
	protected void onDestroy() {
		// adView can be set in either branch of onCreate, so in pro builds this destroys a banner
		// that was hidden and never loaded.
		if(adView!=null){
            adView.destroy();
        }
        boolean isPro = StoreManager.isPro();
    	// Mirrors the non-pro check in onCreate, so destroy is only called on an interstitial that
    	// was created.
    	if(!isPro && facebookInterstialAd != null) {
			facebookInterstialAd.destroy();
		}
		super.onDestroy();
	}

	/**
	 * handle the cloud sync setting
	 */
	private void cloudSyncSettings() {
		// if this is a free version, invite the user to upgrade
        boolean isPro = StoreManager.isPro();
    	// Free builds are sent to the upgrade dialog instead of the cloud settings screen.
    	if(!isPro){
    		showDialogBuyFullVersion(); 
    	}else{
    		startActivity(new Intent(this, CloudSettingActivity.class));
    	}
	}

	
	/**
	 * handle the stealth mode
	 */
	private void stealthModeSettings() {
		boolean isPro = StoreManager.isPro();
    	if(!isPro){
    		/*
    		 * if this is a free version inform user to upgrade to full version
    		 */
    		showDialogBuyFullVersion(); 
    	}else{
    		/*
    		 * if this is a promium version
    		 * then show a dialog that will activate the non-traceable mode (for app launcher in setting apps)
    		 *  no icon will be visible
    		 */
    		showDialogStealthMode();
    	}
	}
	
	/**
	 * Reads the stealth flag once, when the dialog is built, and labels the button by it. The
	 * click stores the inverse and enables the splash component only when stealth ends up off.
	 * Example: flag false, button reads enable, click stores true and disables the splash activity
	 * component.
	 */
	private void showDialogStealthMode(){
		Context context = MainActivityTab.this;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isOnStealthMode =  sharedPref.getBoolean("sp_key_stealth_mode", false);
		
		AlertDialog.Builder stealthModeBuilder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		View view = inflater.inflate(R.layout.stealth_mode_info, null);  
		String strButton = ""; 
		if(isOnStealthMode){
			strButton = getString(R.string.dialog_disable_stealth_mode);	
		}else{
			strButton = getString(R.string.dialog_enable_stealth_mode);
		}
		
		stealthModeBuilder.setTitle(getString(R.string.dialog_stealth_title));
		stealthModeBuilder.setPositiveButton(strButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				boolean _isOnStealthMode;
				// isOnStealthMode is captured from the enclosing method, so the toggle is relative
				// to the value read when the dialog opened.
				if(isOnStealthMode){
					_isOnStealthMode = false;
				}else{
					_isOnStealthMode = true;
				}
				// commit writes synchronously before the component state changes, so a later
				// startMainPage reads the new value.
				sharedPref.edit().putBoolean("sp_key_stealth_mode", _isOnStealthMode).commit();
				setAppComponentEnabled(!_isOnStealthMode);
			}
		});
		
		stealthModeBuilder.setView(view);
		AlertDialog stealthModeDialog = stealthModeBuilder.create();
		stealthModeDialog.show();
	}
	
	private void setAppComponentEnabled(boolean isAppComponentEnable){
		String pkg = getApplication().getPackageName();
		// The component toggled is SplashScreenActivity inside this application's own package; the
		// PackageManager work is done by Utils.System.
		String cls = SplashScreenActivity.class.getName();
		PackageManager pm = getPackageManager();
		Utils.System.setComponentEnabled(pkg, cls, pm, isAppComponentEnable);
	}

	/**
	 * open the settings screen
	 */
	private void intentSettings() {
		// The settings activity starts 300 ms after the selection, through the main-thread
		// handler.
		handler.postDelayed(new Runnable() {
	        public void run() {
	        	Intent intentPrefs = new Intent(MainActivityTab.this, SettingFragmentActivity.class);
	        	startActivity(intentPrefs);
	        }
		}, 300L);
		}
	
	/**
	 * The only button opens the full version's store page; dismissing the dialog does nothing
	 * further.
	 */
	private void showDialogBuyFullVersion(){
		AlertDialog.Builder _dialog = new AlertDialog.Builder(
				MainActivityTab.this);
		_dialog.setIcon(R.drawable.app_icon);
		_dialog.setTitle(getString(R.string.dialog_expired_title_2));
		_dialog.setMessage(getString(R.string.dialog_expired_msg_2));
		_dialog.setPositiveButton(getString(R.string.dialog_expired_btn_2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						intentToAppStore();
					}
				});
		_dialog.create().show();
	}

	private void dialogUpgradePrompt(){
		AlertDialog.Builder _dialog = new AlertDialog.Builder(
				MainActivityTab.this);
		_dialog.setIcon(R.drawable.app_icon);
		_dialog.setTitle(getString(R.string.dialog_expired_title_2));
		_dialog.setMessage(getString(R.string.dialog_expired_msg_2));
		_dialog.setPositiveButton(getString(R.string.dialog_expired_btn_2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						intentToAppStore();
					}
				});
		_dialog.create().show();
	}
	    
    protected void intentToAppStore(){
        // Any exception from opening the product page is printed and swallowed, so the user stays
        // on this screen.
        try {
        	if(Constants.isPro());
        	StoreManager.startProductPage(MainActivityTab.this, "com.obbemex.passwordlockerpro");
        	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
    
    /**
     * disable dragging to the right
     */
    private void disableNavigationRightDragging(){
    	Field rightDraggerField = null;
		try {
			
			rightDraggerField = mDrawerLayout.getClass().getDeclaredField("mRightDragger");
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
			return;
		}
		rightDraggerField.setAccessible(true);
    	Field edgeSizeField = null;
    	if(rightDraggerField!=null) rightDraggerField.setAccessible(true);
    	ViewDragHelper mRightDragger ;
		try {
			mRightDragger = (ViewDragHelper) rightDraggerField.get(mDrawerLayout);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return;
		}
    	try {
		if(mRightDragger!=null) edgeSizeField = mRightDragger.getClass().getDeclaredField("mEdgeSize");
			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return;
		}
    	if(edgeSizeField!=null) edgeSizeField.setAccessible(true);
		try {
			if (edgeSizeField!=null) edgeSizeField.getInt(mRightDragger);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return;
		}
		try {
			if(edgeSizeField!=null) edgeSizeField.setInt(mRightDragger, 0);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    }
    
    
	
    /**
     * After killAllThePendingScreen, stealth mode just finishes; otherwise login opens in a fresh
     * task that replaces everything in the current one.
     */
    @Override
    protected void startMainPage() {
    	AutoLogoutActivity.killAllThePendingScreen(this);
    	Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).
				    							  getBoolean("sp_key_stealth_mode", false);    	
	    if(isStealthMode) finish();
	    else{
	    	startActivity(new Intent(this, LoginActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_CLEAR_TASK));
	    }
    }

    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
	        return super.onCreateOptionsMenu(menu);
		      
	}
    
    /**
     * Back first closes an open drawer. With the drawer closed, a non-pro build shows the
     * interstitial if it has loaded and leaves finishing to its dismiss callback; in every other
     * case normal back handling runs.
     */
    @Override
    public void onBackPressed(){
    	 if(mNavigationDrawerFragmentRight.isDrawerOpen()){
    		 mNavigationDrawerFragmentRight.closeDrawer();
    	 }
    	else{
    		boolean isPro = StoreManager.isPro();
        	if(isPro){
        		super.onBackPressed();
        	}else if (facebookInterstialAd != null) {
				if(facebookInterstialAd.isReady()){
					facebookInterstialAd.show();
				}else{
					super.onBackPressed();
				}
			}else{
        		super.onBackPressed();
        	}
    	}
    }
    
    /**
     * Returns false for ids not handled here, without calling super, so other handlers may still
     * receive the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean isOnOptionsItem = true;
    	switch (item.getItemId()) {
        case R.id.item_add_record:
        	addWithSelection();
            break;
        case R.id.slide_menu_item:
        	 mNavigationDrawerFragmentRight.openDrawer();
            break;
        default :
        	isOnOptionsItem = false;
        	break;
    	}
    	return isOnOptionsItem;
    }
    
    /**
     * Maps a record type to a numeric code whose order differs from the case order, e.g.
     * BANK_ACCOUNT gives 7 and WEBSITE gives 2. An unlisted value keeps the default 1, the same
     * code as CREDIT_CARD, and a null type throws NullPointerException from the switch.
     */
    public static int getType(Model.TYPE type){
    	int iType = 1;
    	switch (type) {
		case CREDIT_CARD:
			iType = 1;
			break;
		case BANK_ACCOUNT:
			iType = 7;
			break;
		case EMAIL:
			iType = 3;
			break;
		case MEMBERSHIP:
			iType = 4;
			break;
		case ID_DOCUMENT:
			iType = 5;
			break;
		case WEBSITE:
			iType = 2;
			break;
		case PASSPORT:
			iType = 6;
			break;
		case OTHERS:
			iType = 8;
			break;
		case GIFT_CARD:
			iType = 9;
			break;
		default:
			break;
		}
    	return iType;
    }
    
    /**
     * Produces the category label that TitlesFragment stores as cTYPE and sends as the C_TYPE
     * extra; an unlisted value falls back to "Email Accounts".
     */
    public static String getStringType(Model.TYPE type){
    	String sType = "Email Accounts";
    	switch (type) {
		case CREDIT_CARD:
			sType = "Credit Cards";
			break;
		case BANK_ACCOUNT:
			sType = "Bank Accounts";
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
		case WEBSITE:
			sType = "Web Logins";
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
     * Positions follow the order of R.array.st_category_list, so reordering that array changes
     * which editor each row opens; a position above 8 does nothing.
     */
    private void addWithSelection(){
    	new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.wish_category_title))
		.setItems(
				R.array.st_category_list,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						switch (which) {
						case 0:
							intentToClass(WebLoginActivity.class);
							break;
						case 1:
							intentToClass(CreditCardActivity.class);
							break;
						case 2:
							intentToClass(BankAccountActivity.class);
							break;
						case 3:
							intentToClass(EmailAccountActivity.class);
							break;
						case 4:
							intentToClass(PassportActivity.class);
							break;
						case 5:
							intentToClass(IDDocumentActivity.class);
							break;
						case 6:
							intentToClass(MembershipActivity.class);
							break;
						case 7:
							intentToClass(GiftCardActivity.class);
							break;
						case 8:
							intentToClass(OthersActivity.class);
							break;
						}

					}
				}).setView(null).create().show();

	}
    
    private void intentToClass(Class<?> mClass) {
		Intent intent = new Intent(this, mClass);
		startActivity(intent);
	}
    
    
    
    /**
     * When called from onCreate, a true result from getPromptUpgrade cancels the dialog. Otherwise
     * the window background is made transparent and a custom animation style is set before it
     * shows.
     */
    public void promptDialog(boolean isCallOnCreate){
    	
    	final UpgradePromptDialog dialog = new UpgradePromptDialog(this);
    	if(isCallOnCreate){
        	boolean isPromptUpgrade = dialog.getPromptUpgrade();
    	    if(isPromptUpgrade){
    	    	return;
    	    }
    	}
    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.pop_dialog_animation_ibob;
    	dialog.show();
    }
	
	/*
	 * The List fragment embedded in our activity.
	 */
	/**
     * class for showing all category list
     */

	public static class TitlesFragment extends MainFragment{
		/**
		 * True only when the details frame exists and is visible, which is the two-pane layout; it
		 * decides whether a pick replaces the details fragment or starts an activity.
		 */
		private boolean mDualPane = false;
       
        /**
         * Selected row id and category label, saved under the same keys used as intent extras; -1
         * and an empty string mean nothing has been chosen yet.
         */
        private int rowId = -1;
        private String cTYPE = "";

	    @Override
        public void onActivityCreated(Bundle savedInstanceState) {
	    	/*
	    	 * find view details available
	    	 */
	    	super.onActivityCreated(savedInstanceState);
	        View detailsFrame = getActivity().findViewById(R.id.details);
	        if(detailsFrame!=null)
			if (detailsFrame.getVisibility() == View.VISIBLE) {
				mDualPane = true;
			}
			
        // A restored state wins, and a missing label is turned into an empty string so later
        // length checks never meet null. On a fresh start the first entry of group, inherited from
        // MainFragment, becomes the default category.
        if (savedInstanceState != null) {
            // Restore last state for checked position.
        	cTYPE = savedInstanceState.getString("C_TYPE");
        	if(cTYPE == null) cTYPE = "";
            rowId = savedInstanceState.getInt("key_row_id", -1);
        }else{
        	int gSize = group.size();
        	if(gSize > 0 && cTYPE.length() == 0){
        		cTYPE = group.get(0).getType();
        	}
        }
        
        // Fills the details frame at once with the restored or default category.
        if (mDualPane) {
        	// In dual-pane mode, show the details of the current category.
        	showDetails(rowId, cTYPE);
        }
    	
	}

	    @Override
	    public void onResume() {
	    	super.onResume();
	    	// In the large layout every group is collapsed, since updateGroupExpOrColl ignores the
	    	// position there; on phones the group click listener is cleared.
	    	boolean isLargeDp = false;
	    	View vDetail = getActivity().findViewById(R.id.details);
			if(vDetail!=null) isLargeDp = true;
	    	if(isLargeDp) updateGroupExpOrColl(1);
	    	else expListView.setOnGroupClickListener(null);
	    	
	    }

        private void showDetails(int mRowId, String sTYPEs) {
            if (mDualPane) {
            	replaceMyFragment(mRowId, sTYPEs);
            }
           }

		/**
         * replace frame in a tablet details replace frame
         */
        private void replaceMyFragment(int _mRowId, String _sTYPE){
        	// The selection is recorded even for a null type, but the fragment is only swapped
        	// when the type is non-null.
        	rowId = _mRowId;
        	cTYPE = _sTYPE;
        	if(_sTYPE!=null){
        		 Fragment f = BaseListFragment.newInstance(_sTYPE);
        	        // Execute a transaction, replacing any existing fragment
        	        // with this one inside the frame.
        	
        	        FragmentTransaction ft = getFragmentManager().beginTransaction();
        	        ft.replace(R.id.details, f);
        	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        	        // commit is asynchronous, so the new fragment appears on a later pass of the
        	        // main thread.
        	        ft.commit();
        	}
        }
	    
	    /**
    	 * Save last target row position
    	 * 
    	 * @param state
    	 */
    	@Override
    	public void onSaveInstanceState(Bundle state) {
    		super.onSaveInstanceState(state);
    		state.putString("C_TYPE", cTYPE);
    		state.putInt("key_row_id", rowId);
    	}
    	
	    
    	@Override
    	public void startMyActivity(DBObject dbo, String keyRowId, Class<?> classToStart) {
    		// The label comes from getStringType so it matches the category names. Two-pane mode
    		// shows that category's list in the details frame; single-pane mode starts
    		// classToStart with the row id and label as extras.
    		rowId = dbo.getId();
    		cTYPE = getStringType(dbo.getType());
    		
    		if(mDualPane){
    			replaceMyFragment(dbo.getId(), cTYPE);
    		}else{
    			Intent intent = new Intent(getActivity(), classToStart);
    			intent.putExtra("key_row_id", rowId);
    			intent.putExtra("C_TYPE", cTYPE);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			getActivity().startActivity(intent);
    		}
    	}

    	
    	@Override
    	public void updateGroupExpOrColl(int groupPosition) {
    		// Loops over the adapter's count. In the large layout all groups collapse; otherwise
    		// all except groupPosition do, so opening one group closes the rest. Example: count 3
    		// and position 1 on a phone collapses groups 0 and 2.
    		int _gCount = expListView.getAdapter().getCount();
    		boolean isLargeDp = false;
	    	View vDetail = getActivity().findViewById(R.id.details);
			if(vDetail!=null) isLargeDp = true;
			for (int i = 0; i < _gCount; i++) {
				
				if (isLargeDp) {
					getExpandable().collapseGroup(i);
				} else if (i != groupPosition) {
					getExpandable().collapseGroup(i);
				}
			}
    	}
	    
    	@Override
    	public void updateOnGroupOnClicked(int groupPosition, String _mCTYPE) {
    		cTYPE = _mCTYPE;
    	}
    	
    	@Override
    	public void updateMyInstants(String _cType) {
    		cTYPE = _cType;
    	}
    	
    	@Override
    	public void sendMyBroadCast(String mySearchValue) {
    		// A non-empty search, or no category yet, resets the category to the first group.
    		// Example: cTYPE "Passports" with search "ab" becomes the first group's type; with an
    		// empty search it stays "Passports".
    		if(cTYPE.length() == 0 || mySearchValue.length() > 0){
    			int gSize = group.size();
            	if(gSize > 0){
            		cTYPE = group.get(0).getType();
            	}
    		}
    		
    		// Skipped while the fragment is detached. setPackage limits delivery to this app's own
    		// receivers, and the broadcast carries the category and the search text.
    		if(getActivity()!=null){
    		Intent i = new Intent();
    		i.putExtra("C_TYPE", cTYPE);
    		i.putExtra("key_search_value", mySearchValue);
    		i.setAction("ACTION_BASE_LIST_FRAGMENT");
    		i.setPackage(getActivity().getPackageName());
    		getActivity().sendBroadcast(i);
    		updateMyInstants(cTYPE);
    		}
    	}
	     
	}
}

package com.obbemex.passwalletfree;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbemex.houseads2.ui.common.HandyMenuView;
import com.obbemex.passwalletfree.interfaces.OnHandyMenuItemSelectListener;

/**
 * The right-hand drawer of the main screen: a HandyMenuView built from the drawer menu. A tap on a
 * row closes the drawer and hands the row's menu item id to the listener given in setup.
 */
public class MenuItemsFragment extends Fragment {

	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private OnHandyMenuItemSelectListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu_items, container, false);
		HandyMenuView menuView = (HandyMenuView) view.findViewById(R.id.handy_menu_view);
		menuView.setCallbacks(new HandyMenuView.Callbacks() {

			@Override
			public void OnClick(View v, int id) {
				closeDrawer();
				if (mListener != null) {
					mListener.onSelectMenuItem(id);
				}
			}
		});
		return view;
	}

	/**
	 * Binds the drawer: fragmentId is the id this fragment's view has in the drawer layout, where its
	 * layout_gravity makes it the right-hand drawer. The toolbar keeps its own navigation icon; the
	 * drawer opens from the menu.
	 */
	public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar,
			OnHandyMenuItemSelectListener listener) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mListener = listener;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}
}

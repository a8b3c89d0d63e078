/*
 * Builds the list of other apps to advertise from the bundled asset "app_list.json", skipping the
 * running app's own package and entries whose "show" flag is false. Each kept entry's text and
 * images are looked up by name from the entry's "tag": with tag "foo", the lookups are "foo_name",
 * "foo_short_desc", "foo_logo" and "foo_feature".
 */
package com.obbemex.houseads2.library.houseads.base;

import android.content.Context;

import com.obbemex.houseads2.Constants;
import com.obbemex.houseads2.model.ads.App;
import com.obbemex.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseLaunchable {
	public static final String RES_NAME = "name";
	public static final String RES_DESC = "short_desc";
	public static final String RES_LOGO = "logo";
	public static final String RES_FEATURE = "feature";
	public static final String TAG = "tag";
	public static final String APPS = "apps";
	public static final String PACKAGE = "package";
	public static final String SHOW = "show";

	/**
	 * A missing JSON key or a failed logo lookup throws out of this method, so one bad entry loses
	 * the whole list.
	 */
	public static List<App> loadApps(Context context) throws Exception {
		String currentAppPackageName = context.getApplicationContext() .getPackageName();
		String jsonString = Utils.AssetsHelper.getStringFromAsset(context,  "app_list.json");
		JSONObject mainObj = new JSONObject(jsonString);

		List<App> appList = new ArrayList<>();

		JSONArray apps = mainObj.getJSONArray(APPS);
		for (int i = 0; i < apps.length(); i++) {
			JSONObject jsonObject = apps.getJSONObject(i);
			String packageName = jsonObject.getString(PACKAGE);

			if(currentAppPackageName.equals(packageName))
				continue;

			boolean isShow = jsonObject.getBoolean(SHOW);
			String tag = jsonObject.getString(TAG);

			if (isShow) {
				// Get strings from @string resource
				String appName = Utils.ResourcesHelper.getStringResourceByName(context, tag + "_" + RES_NAME);
				// Entries whose name resolves to Constants.NOT_AVAILABLE are dropped.
				if(appName.equals(Constants.NOT_AVAILABLE))
					continue;
				String shortDesc = Utils.ResourcesHelper.getStringResourceByName(context,tag + "_" + RES_DESC);

				// Get drawables from @drawable resource
				int logo = Utils.ResourcesHelper.getDrawableResourceIdByName(context,tag + "_" + RES_LOGO);
				// A feature image is optional: if its lookup throws, the entry is still added with
				// -1.
				int featureText = -1;
				try {
					featureText = Utils.ResourcesHelper.getDrawableResourceIdByName(context, tag + "_" + RES_FEATURE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				App app = new App(packageName, appName, shortDesc, logo, featureText, isShow);
				appList.add(app);
			}
		}

		return appList;
	}
}

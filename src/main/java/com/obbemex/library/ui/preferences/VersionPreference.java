package com.obbemex.library.ui.preferences;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;

import com.obbemex.library.R;

public class VersionPreference extends Preference {
    private static final String ANDROID_NS ="http://schemas.android.com/apk/res/android";
    private static final String APPLICATION_NS = "http://schemas.android.com/apk/res-auto";

    private String mCompanyName;
    private String mAppName;

    public VersionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPackageName(context, attrs);
    }
    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPackageName(context, attrs);
    }

    public VersionPreference(Context context) {
        super(context);

        setPackageName(context, null);

    }

    /**
     * companyName and appName are read from the app's own namespace (the android namespace has no
     * appName attribute). Without attrs both keep their previous values, null on construction.
     */
    public void setPackageName(Context context,AttributeSet attrs)
    {
        if(attrs != null)
        {
            // Attributes are looked up by the app's own namespace URI, so they must be declared
            // with the res-auto prefix in XML.
            mCompanyName = attrs.getAttributeValue(APPLICATION_NS, "companyName");
            mAppName = attrs.getAttributeValue(APPLICATION_NS, "appName");
        }
        try {
            // The version name comes from this app's own package info. Any failure is printed, and
            // the title and summary are then left unset.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);

            String summary = context.getString(R.string.copyright,mCompanyName);
            // Example: appName "Wallet" with versionName "1.2" gives the title "Wallet v1.2".
            setTitle(mAppName + " v"+pInfo.versionName);
            setSummary(summary);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

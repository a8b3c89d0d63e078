/*
 * A PreferenceCategory whose every constructor calls setColor after super, which swaps in the
 * library's preference_category_layout in place of the default category layout.
 */
package com.obbemex.library.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.obbemex.library.R;

public class MyPreferenceCategory extends PreferenceCategory{

    /**
     * Four-argument form, available only from API level 21.
     */
    @TargetApi(21)
    public MyPreferenceCategory(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setColor(context);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColor(context);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(context);
    }

    public MyPreferenceCategory(Context context) {
        super(context);
        setColor(context);
    }

    /**
     * Only sets the layout resource; it is called from each constructor, so every instance uses
     * the custom layout.
     */
    public void setColor(Context context) {
        setLayoutResource(R.layout.preference_category_layout);
    }
}

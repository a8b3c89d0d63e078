/*
 * A small replacement for android.support.v4.preference.PreferenceFragment (a support-library add-on that
 * is not served here). Its only user, AutoLogoutPreferenceFragment, calls nothing but the support
 * Fragment's own lifecycle and getActivity(), so that is all it holds; the settings screen hosts its
 * preferences in AutoLogoutPreferenceActivity.
 */
package android.support.v4.preference;

import android.support.v4.app.Fragment;

public class PreferenceFragment extends Fragment {
}

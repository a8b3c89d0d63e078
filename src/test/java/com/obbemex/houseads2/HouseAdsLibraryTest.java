/*
 * Checks the house-ads library under Robolectric: the menu and ads views, the timer and cooling
 * launch gates, AppManager's rotation, and the splash activity. The views are built from attribute
 * sets and fill their children later, so their tests poll through waitFor, which also drains the
 * main looper where results are bound. The gate tests pass explicit times built from T0 and DAY
 * instead of reading a clock, so each case is repeatable. Splash subclasses are started through
 * startSplash, and LoadSplash.fail is static state that its test sets before each start.
 */
package com.obbemex.houseads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.houseads2.activities.ISplashScreenActivity;
import com.obbemex.houseads2.library.houseads.AppManager;
import com.obbemex.houseads2.library.houseads.CoolingDaysLaunchable;
import com.obbemex.houseads2.library.houseads.TimerLaunchable;
import com.obbemex.houseads2.model.ads.App;
import com.obbemex.houseads2.ui.ads.HandyAdsView;
import com.obbemex.houseads2.ui.common.HandyMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The house-ads library: HandyMenuView, HandyAdsView, the launch gates with AppManager, and
 * ISplashScreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsLibraryTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. The 24L literal keeps the product
     * and later multiples such as 10 * DAY in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Fixed base time for the gate tests. Every launch time is T0 plus whole days, so T0 + 3 * DAY
     * is exactly three days after the first launch.
     */
    private static final long T0 = 1_500_000_000_000L;

    /**
     * The views are built on the application wrapped in R.style.AppTheme, so their inflated
     * layouts see the app theme rather than a bare application context.
     */
    private Context themed() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    /** The views load on Rx's io thread and bind on the main looper: run both until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 rounds of 10 ms, about five seconds. Each round idles the main looper
        // so results posted there by the background load get bound before the condition is checked
        // again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    // Rows from the menu resource (the drawer's, as MenuItemsFragment uses it); a click reports the item's id.
    @Test
    public void handyMenuViewBuildsRowsAndReportsClickedId() throws Exception {
        // Points hmv_menu at the drawer menu resource. The view reads this attribute to know which
        // items to load.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hmv_menu, "@menu/menu_items_drawer").build();
        final HandyMenuView menu = new HandyMenuView(themed(), attrs);
        final List<Integer> clicked = new ArrayList<>();
        menu.setCallbacks((view, id) -> clicked.add(id));
        // The rows are added only after the background load, so the test waits for all five rather
        // than counting right after construction.
        waitFor(() -> menu.getChildCount() == 5);

        // Child 1 is the second row, expected to carry the more-settings label.
        LinearLayout row = (LinearLayout) menu.getChildAt(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_drawer_more_settings),
                ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // performClick runs the listener on this thread, so the id is already in clicked without
        // another wait.
        row.performClick();
        assertEquals(R.id.action_more_settings, (int) clicked.get(0));
    }

    @Test
    public void handyMenuViewGridReportsIdAndEmptyWithoutMenu() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hmv_menu, "@menu/menu_items_drawer")
                .addAttribute(R.attr.hmv_useGrid, "true").build();
        HandyMenuView menu = new HandyMenuView(themed(), attrs);
        final List<Integer> clicked = new ArrayList<>();
        menu.setCallbacks((view, id) -> clicked.add(id));
        // In grid mode the only child is a GridView that exists at once but gets its adapter only
        // after the load, which is why the wait checks the adapter and not the child count.
        final GridView grid = (GridView) menu.getChildAt(0);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(5, grid.getAdapter().getCount());
        // Position 4 is the fifth and last menu item. A null view is enough because only the
        // position is used to find the id.
        grid.performItemClick(null, 4, 0);
        assertEquals(R.id.item_stealth_mode, (int) clicked.get(0));

        // No hmv_menu: the load fails quietly and no row is added.
        HandyMenuView empty = new HandyMenuView(themed());
        // A failed load gives nothing to poll for, so the test sleeps a fixed 200 ms and idles
        // once before checking that no row appeared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, empty.getChildCount());
    }

    // The promoted apps of app_list.json as a list; a click reports the app.
    @Test
    public void handyAdsViewListsPromotedAppsAndReportsClick() throws Exception {
        // An empty attribute set gives the defaults: list mode and the light background.
        HandyAdsView ads = new HandyAdsView(themed(), Robolectric.buildAttributeSet().build());
        final List<App> clicked = new ArrayList<>();
        ads.setCallbacks(clicked::add);
        final ListView list = (ListView) ads.getChildAt(0);
        // Of the entries in app_list.json, three remain in the adapter, with Quick Notes first.
        waitFor(() -> list.getAdapter() != null);

        // This app's own entry and the one with show false are left out.
        assertEquals(3, list.getAdapter().getCount());
        // getView is called with no recycled view, so the adapter inflates and binds a new row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Quick Notes", ((TextView) row.findViewById(R.id.appName)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notes_short_desc),
                ((TextView) row.findViewById(R.id.appDesc)).getText().toString());

        list.performItemClick(row, 1, 0);
        assertEquals("com.example.houseads.todo", clicked.get(0).getPackageName());
    }

    @Test
    public void handyAdsViewDarkGrid() throws Exception {
        // hav_theme "dark" is expected to give a black background and white text, and hav_useGrid
        // swaps the list for a grid.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hav_theme, "dark")
                .addAttribute(R.attr.hav_useGrid, "true").build();
        HandyAdsView ads = new HandyAdsView(themed(), attrs);
        final GridView grid = (GridView) ads.getChildAt(0);
        waitFor(() -> grid.getAdapter() != null);

        assertEquals(Color.BLACK, ((ColorDrawable) ads.getBackground()).getColor());
        // Position 2 is the third promoted app.
        View cell = grid.getAdapter().getView(2, null, grid);
        TextView name = (TextView) cell.findViewById(R.id.appName);
        assertEquals("Expense Book", name.getText().toString());
        assertEquals(Color.WHITE, name.getCurrentTextColor());
    }

    // The timer gate opens after its launches and days (timer_setting.json: 5 launches, 3 days).
    @Test
    public void timerLaunchableShowsAfterLaunchesAndDays() throws Exception {
        // A one-element array lets the lambda increment a counter that the test can read
        // afterwards.
        final int[] shown = {0};
        TimerLaunchable timer = new TimerLaunchable(RuntimeEnvironment.getApplication());
        timer.setCallbacks(launcher -> shown[0]++);

        // Five launches at the same moment reach the launch count but not the three days, so
        // nothing shows until the launch at T0 + 3 * DAY.
        for (int i = 0; i < 5; i++) timer.launch(T0);
        assertEquals(0, shown[0]);
        timer.launch(T0 + 3 * DAY);
        assertEquals(1, shown[0]);
        // A new cycle counts from zero.
        timer.launch(T0 + 3 * DAY);
        assertEquals(1, shown[0]);
    }

    @Test
    public void timerLaunchableLimitAndDontShow() throws Exception {
        final int[] shown = {0};
        TimerLaunchable timer = new TimerLaunchable(RuntimeEnvironment.getApplication());
        timer.setCallbacks(launcher -> shown[0]++);
        long t = T0;
        // Each cycle makes four launches at t and a fifth three days later, which meets both
        // thresholds once. Then t moves on three days, so the next cycle starts at the previous
        // show time.
        for (int cycle = 0; cycle < 3; cycle++, t += 3 * DAY) {
            assertFalse(timer.isShowLimit());
            for (int i = 0; i < 4; i++) timer.launch(t);
            timer.launch(t + 3 * DAY);
        }
        assertEquals(3, shown[0]);
        // timer_setting.json allows 3 shows.
        assertTrue(timer.isShowLimit());

        // With dontShow set, even six launches ten days on show nothing. isShown still reports
        // true after the three earlier shows.
        timer.setDontShow(true);
        for (int i = 0; i < 6; i++) timer.launch(t + 10 * DAY);
        assertEquals(3, shown[0]);
        assertTrue(timer.isShown());
    }

    // Counting starts after the cooling days (cooling_launch_setting.json: 2 days, 4 launches).
    @Test
    public void coolingDaysLaunchableCountsAfterCooling() throws Exception {
        final int[] shown = {0};
        CoolingDaysLaunchable cooling = new CoolingDaysLaunchable(RuntimeEnvironment.getApplication());
        cooling.setCallbacks(launcher -> shown[0]++);

        // Launches during the first two days fall inside the cooling period and add nothing to the
        // count.
        for (int i = 0; i < 4; i++) cooling.launch(T0);
        assertEquals(0, shown[0]);
        // From T0 + 2 * DAY the cooling period has passed, so four launches open the gate once.
        for (int i = 0; i < 4; i++) cooling.launch(T0 + 2 * DAY);
        assertEquals(1, shown[0]);
        // Only the count restarts: the next 4 launches show again.
        for (int i = 0; i < 4; i++) cooling.launch(T0 + 2 * DAY);
        assertEquals(2, shown[0]);

        // dontShow stops the gate even though the four launches would otherwise show it a third
        // time.
        cooling.setDontShow(true);
        for (int i = 0; i < 4; i++) cooling.launch(T0 + 3 * DAY);
        assertEquals(2, shown[0]);
    }

    // AppManager cycles through the promoted apps and wraps around.
    @Test
    public void appManagerCyclesThroughApps() throws Exception {
        // The rotation starts at Quick Notes. Three increments bring it back there, so it holds
        // the same three promoted apps the list view shows.
        AppManager manager = new AppManager(RuntimeEnvironment.getApplication());
        assertEquals("Quick Notes", manager.getCurrentApp().getName());
        manager.incrementCurrent();
        assertEquals("Daily Tasks", manager.getCurrentApp().getName());
        manager.incrementCurrent();
        manager.incrementCurrent();
        assertEquals("Quick Notes", manager.getCurrentApp().getName());
    }

    /** A splash that hands over to Target after its delay. */
    public static class DelaySplash extends ISplashScreenActivity<Void> {
        /**
         * Only the target is overridden, so this splash keeps the base behaviour of waiting DELAY
         * and then starting Target.
         */
        @Override
        public Class getActivityToStart() {
            return Target.class;
        }
    }

    /** A splash that loads first and adds the result to the intent. */
    public static class LoadSplash extends ISplashScreenActivity<String> {
        /**
         * Static because Robolectric constructs the activity itself. The test sets the flag before
         * each start and must reset it, since it outlives a single test.
         */
        static boolean fail;
        /**
         * Holds the throwable passed to onError, so the test can wait until the failure has been
         * reported.
         */
        Throwable error;

        @Override
        public boolean isLoading() {
            return true;
        }

        @Override
        public String onLoad() {
            if (fail) throw new IllegalStateException("no data");
            return "loaded";
        }

        @Override
        public void onComplete(String s, Intent intent) {
            // onComplete receives the intent before it is started, so the loaded value reaches
            // Target as the "result" extra.
            intent.putExtra("result", s);
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        @Override
        public Class getActivityToStart() {
            return Target.class;
        }
    }

    /**
     * Empty activity that serves only as the component the splash screens start.
     */
    public static class Target extends Activity {
    }

    private static <T extends Activity> ActivityController<T> startSplash(Class<T> splash, Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // The splash class is registered with the shadow package manager before building. setup()
        // then takes the activity through create, start and resume.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, splash));
        return Robolectric.buildActivity(splash, intent).setup();
    }

    // After the delay the splash starts the named activity with its own extras and finishes.
    @Test
    public void splashStartsActivityAfterDelay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DelaySplash.class).putExtra("k", "v");
        DelaySplash splash = startSplash(DelaySplash.class, intent).get();
        // The splash is expected to lock itself to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());

        // Half of DELAY is not enough time, so nothing has started yet. The second half brings the
        // clock exactly to DELAY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ISplashScreenActivity.DELAY / 2));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ISplashScreenActivity.DELAY / 2));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Target.class.getName(), started.getComponent().getClassName());
        // The started intent carries the extras of the intent that launched the splash.
        assertEquals("v", started.getStringExtra("k"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeTheDelayStartsNothing() {
        ActivityController<DelaySplash> splash = startSplash(DelaySplash.class, null);
        // The activity is destroyed before the delay ends. Idling a full DELAY afterwards must
        // start nothing.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ISplashScreenActivity.DELAY));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void splashStartsAfterLoadOrStaysOnError() throws Exception {
        // Reset first, because the static flag may still hold a value from an earlier run.
        LoadSplash.fail = false;
        final LoadSplash splash = startSplash(LoadSplash.class, null).get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("loaded", shadowOf(splash).getNextStartedActivity().getStringExtra("result"));

        LoadSplash.fail = true;
        final LoadSplash failing = startSplash(LoadSplash.class, null).get();
        // The failing load reports through onError. The splash then starts nothing and does not
        // finish, so the user stays on it.
        waitFor(() -> failing.error != null);
        assertNull(shadowOf(failing).peekNextStartedActivity());
        assertFalse(failing.isFinishing());
    }
}

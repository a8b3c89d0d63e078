/*
 * Launches the app under Robolectric as a home launcher would, then records what the first screen
 * after the splash shows. The MAIN/LAUNCHER intent is resolved through the package manager and
 * made explicit, so the start helper can load the class named in its component. The main looper is
 * then advanced until the splash starts its successor, which is started the same way. The visible
 * texts of that window, and of any dialog showing over it, are printed by a depth-first walk. Both
 * windows are then drawn into one bitmap.
 */
package com.obbemex.passwalletfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a launcher would: resolves the manifest's MAIN/LAUNCHER activity, starts it,
 * lets the splash hand over, starts the screen it handed to, prints what that screen shows and
 * saves a picture of it to target/start.png. Not a test of the normal run; start it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSupport.MountedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Only the first match is used; with no launcher activity in the manifest, get(0) throws
		// IndexOutOfBoundsException.
		ActivityInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
		// Making the intent explicit gives it a component, which start() reads to load the
		// activity class.
		launch.setClassName(launcher.packageName, launcher.name);
		System.out.println("Launcher activity: " + launcher.name);

		Activity splash = start(launch);
		// Advances 700 ms of main-looper time so the splash's delayed hand-over runs; if nothing
		// was started by then, next is null and the following line fails.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Handed over to:    " + next.getComponent().getClassName());

		Activity screen = start(next);
		TestSupport.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already have been dismissed, so it counts only while it is still
		// showing.
		boolean dialogShown = dialog != null && dialog.isShowing();

		System.out.println("The screen shows:");
		printTexts(screen.getWindow().getDecorView());
		if (dialogShown) {
			System.out.println("In a dialog over it:");
			printTexts(dialog.getWindow().getDecorView());
		}

		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size as measured during setup(), so its layout must
		// already have run.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialogShown) {
			View dialogDecor = dialog.getWindow().getDecorView();
			// A translucent black wash (alpha 0x99, about 60%) over the screen stands in for the
			// dim a real dialog window puts behind itself.
			canvas.drawColor(0x99000000);
			// Centres the dialog: a 480-wide screen with a 400-wide dialog gives an x offset of
			// (480 - 400) / 2 = 40.
			canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f,
					(bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
			dialogDecor.draw(canvas);
		}
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: " + png.getAbsolutePath());
	}

	/**
	 * Loads the class named in the intent's component and runs it through create, start and
	 * resume. It throws ClassCastException if that class is not an Activity.
	 */
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void printTexts(View view) {
		// A view that is not shown skips its whole subtree, so hidden panels print nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString();
			// An empty EditText prints its hint in brackets, so blank input fields still appear in
			// the listing.
			if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) {
				text = "[" + tv.getHint() + "]";
			}
			// Text that is only whitespace is not printed.
			if (!text.trim().isEmpty()) {
				System.out.println("  " + text);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}

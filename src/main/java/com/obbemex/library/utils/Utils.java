/*
 * Groups small static helpers in nested classes: reading an asset as text, looking up resources by
 * name, pinning and releasing the screen orientation, loading typefaces from assets, reading theme
 * attributes and turning sp into pixels. Each helper works only from the Context or Activity it is
 * given, and the typeface cache is the only state kept between calls.
 */
package com.obbemex.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Surface;

import com.obbemex.houseads2.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers shared by the library views and activities.
 */
public class Utils {

    public static class AssetsHelper {
        /**
         * Reads a whole asset file as UTF-8 text.
         */
        public static String getStringFromAsset(Context context, String fileName) throws IOException {
            // The stream is opened before the try, so if open throws, the IOException goes
            // straight to the caller and close is never reached.
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads in 4096-byte chunks until read returns -1; a 10000-byte asset takes three
                // reads of 4096, 4096 and 1808 bytes.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decoding all collected bytes in one step keeps a multi-byte UTF-8 character
                // intact even when a chunk boundary splits it.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        }
    }

    public static class ResourcesHelper {
        /**
         * The string resource of that name, or Constants.NOT_AVAILABLE when there is none.
         */
        public static String getStringResourceByName(Context context, String name) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            // getIdentifier returns 0 when no such resource exists; this lookup answers with the
            // placeholder, while the two lookups below throw instead.
            return id == 0 ? Constants.NOT_AVAILABLE : context.getString(id);
        }

        /**
         * The id of the drawable of that name; throws Resources.NotFoundException when there is none.
         */
        public static int getDrawableResourceIdByName(Context context, String name) {
            return getIdentifier(context, name, "drawable");
        }

        /**
         * The id of the array of that name; throws Resources.NotFoundException when there is none.
         */
        public static int getArrayResourceByName(Context context, String name) {
            return getIdentifier(context, name, "array");
        }

        private static int getIdentifier(Context context, String name, String type) {
            int id = context.getResources().getIdentifier(name, type, context.getPackageName());
            // The message joins type and name, so a missing drawable called logo is reported as
            // drawable/logo.
            if (id == 0) throw new Resources.NotFoundException(type + "/" + name);
            return id;
        }
    }

    public static class OrientationHelper {
        /**
         * Fixes the activity in the orientation it is shown in now.
         */
        public static void lockCurrentOrientation(Activity activity) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Rotations 180 and 270 are the reverse of the orientation the device shows at 0 and 90.
            boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
            // The configuration picks portrait or landscape and the rotation only picks the
            // reversed variant; a landscape configuration at ROTATION_270 locks to
            // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
            if (portrait) {
                activity.setRequestedOrientation(reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        public static void unlockOrientation(Activity activity) {
            // Hands the choice back to the system, undoing lockCurrentOrientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static class TypefaceHelper {
        /**
         * Lives for the whole process and is keyed by font name, so once a font has loaded, later
         * calls reuse the same Typeface.
         */
        private static final Map<String, Typeface> sCache = new HashMap<>();

        /**
         * Loads assets/fonts/&lt;name&gt;.ttf once and keeps it for later calls.
         */
        public static Typeface get(Context context, String name) {
            // HashMap is not thread-safe, so lookup and put share one lock and two threads asking
            // for the same new font cannot both load it.
            synchronized (sCache) {
                Typeface typeface = sCache.get(name);
                if (typeface == null) {
                    // The name becomes a path, so Title loads fonts/Title.ttf.
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
                    sCache.put(name, typeface);
                }
                return typeface;
            }
        }
    }

    public static class AttributesHelper {
        public static int resolveColor(Context context, int attr, int fallback) {
            // With a one-element attribute array, index 0 is that attribute; the fallback comes
            // back when the theme gives it no value.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
            try {
                return a.getColor(0, fallback);
            } finally {
                // Recycling in finally hands the TypedArray back even when reading it throws.
                a.recycle();
            }
        }

        public static int resolveResId(Context context, int attr, int fallback) {
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
            try {
                return a.getResourceId(0, fallback);
            } finally {
                a.recycle();
            }
        }

        /**
         * The dimension in pixels.
         */
        public static int resolveDimension(Context context, int attr, int fallback) {
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
            try {
                // getDimensionPixelSize gives an integer pixel size, at least one pixel for a
                // non-zero dimension.
                return a.getDimensionPixelSize(0, fallback);
            } finally {
                a.recycle();
            }
        }
    }

    public static class SizeConversionHelper {
        public static int spToPx(Context context, float sp) {
            // applyDimension scales sp by the display's scaled density and Math.round rounds the
            // result, so 15sp at a scaled density of 1.5 gives 22.5, then 23.
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
        }
    }
}

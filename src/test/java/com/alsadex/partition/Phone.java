/*
 * Sets up what the app finds on a Robolectric phone and plays a user's taps. install adds partner
 * packages looked up through PApp's label table. save and saved use the per-slot preference files
 * that MainActivity reads. start sets the ABI and grants before it builds and idles MainActivity,
 * and pick taps an item of the list dialog shown last.
 */
package com.alsadex.partition;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsadex.partition.define.PApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: what a phone holds around the app (its ABI, the permissions granted, the partner
 * apps installed, the picks saved) and the taps a user makes.
 */
public final class Phone {
    public static final String SHARED = "com.alsadex.shared";
    public static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the partner app of a label of PApp's table. */
    public static void install(String label, String sharedUserId, int versionCode) {
        PackageInfo info = new PackageInfo();
        // A label missing from PApp.classmap throws NullPointerException here.
        info.packageName = PApp.classmap.get(label).packageName;
        info.sharedUserId = sharedUserId;
        info.versionCode = versionCode;
        // versionName is "v" plus the code, so 6000 gives v6000, the text a 64-bit slot shows.
        info.versionName = "v" + versionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Saves a pick as MainActivity does: slot is topactivity, middleactivity, bottomactivity or bottomsubactivity. */
    public static void save(String slot, String label) {
        // Each slot is its own preferences file, named like the key it holds.
        app().getSharedPreferences(slot, 0).edit().putString(slot, label).commit();
    }

    public static String saved(String slot) {
        // null means never saved, unlike the empty string that a reset saves.
        return app().getSharedPreferences(slot, 0).getString(slot, null);
    }

    /** Starts MainActivity on a 64-bit or 32-bit phone, with the phone permission and, if asked, storage. */
    public static MainActivity start(boolean arm64, boolean storage) {
        app().getApplicationInfo().nativeLibraryDir = arm64 ? "/data/app/lib/arm64" : "/data/app/lib/arm";
        // Grants add up within a test and nothing here revokes them, so a later start with storage
        // false still has storage if an earlier start granted it.
        shadowOf(app()).grantPermissions(READ_PHONE_NUMBERS);
        if (storage) shadowOf(app()).grantPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of the open app list dialog that names label. */
    public static void pick(String label) {
        ViewGroup tracks = ShadowDialog.getLatestDialog().findViewById(R.id.tracks);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            TextView item = tracks.getChildAt(i).findViewById(R.id.title);
            // endsWith matches items whose text ends in the label, and the first such item in list
            // order wins; 아이콘 does not match 아이콘B.
            if (item.getText().toString().endsWith(label)) {
                item.performClick();
                idle();
                return;
            }
        }
        // No matching item fails the test at once instead of tapping nothing.
        throw new AssertionError("no item " + label);
    }

    public static String text(TextView view) {
        return view.getText().toString();
    }
}

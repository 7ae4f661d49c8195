/*
 * Robolectric tests of the storage permission screen. open starts MainActivity without storage,
 * takes the activity-for-result intent it sends, and builds PermissionAct from that intent. Tests
 * then feed the permission result for request 209 by hand and check the button text, the perCheck
 * preference, what is requested next and where the button leads.
 */
package com.alsadex.partition.permission;

import static com.alsadex.partition.Phone.SHARED;
import static com.alsadex.partition.Phone.STORAGE;
import static com.alsadex.partition.Phone.app;
import static com.alsadex.partition.Phone.install;
import static com.alsadex.partition.Phone.save;
import static com.alsadex.partition.Phone.start;
import static com.alsadex.partition.Phone.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.alsadex.partition.MainActivity;
import com.alsadex.partition.R;
import com.alsadex.partition.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionActTest {
    /**
     * One result for each of the two storage permissions asked for.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private MainActivity main;
    private Intent request;

    /** Starts the app without storage access and opens the permission screen it asks for. */
    private PermissionAct open() {
        main = start(true, false);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PermissionAct.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionAct.class, request).setup().get();
    }

    private static String button(Activity act) {
        return text((Button) act.findViewById(R.id.confirmBtn));
    }

    @Test
    public void grantedStartsTheMainScreen() {
        install("아이콘", SHARED, 1);
        save("middleactivity", "아이콘");
        PermissionAct act = open();
        assertEquals("액세스 허용", button(act));
        assertArrayEquals(DEFINE.SAVEPERMISSIONS, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        // The grant is made before the callback so the real grant state matches the results passed
        // in.
        shadowOf(app()).grantPermissions(STORAGE);
        act.onRequestPermissionsResult(209, DEFINE.SAVEPERMISSIONS, GRANTED);
        assertEquals("콜마너분할 시작하기", button(act));

        // The start button finishes the screen and saves perCheck false; handed a cancelled result
        // and resumed, the main screen then shows its version and saved picks.
        act.findViewById(R.id.confirmBtn).performClick();
        assertTrue(act.isFinishing());
        assertFalse(SharedPrefUtil.getBoolean("perCheck", true));
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        main.onResume();
        assertEquals("3.7v", text(main.findViewById(R.id.tv_version)));
        assertEquals("아이콘", text(main.middle));
    }

    /**
     * On a first denial, the screen asks for PACKAGEPERMISSIONS next, still offers the start, adds
     * the storage notice, and leaves the save label's colour as it was.
     */
    @Test
    public void deniedOnFirstShowAsksForPackagesAndStillOffersStart() {
        PermissionAct act = open();
        TextView label = act.findViewById(R.id.save);
        int color = label.getCurrentTextColor();
        act.onRequestPermissionsResult(209, DEFINE.SAVEPERMISSIONS, DENIED);
        assertArrayEquals(DEFINE.PACKAGEPERMISSIONS, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        assertEquals("콜마너분할 시작하기", button(act));
        assertTrue(text(act.findViewById(R.id.msg2)).contains("저장 접근 권한을 부여하셔야 합니다."));
        assertEquals(color, label.getCurrentTextColor());
    }

    @Test
    public void deniedAfterFirstShowSendsToSettings() {
        // perCheck false marks the screen as shown before, so a denial sends the user to the app's
        // settings page and the screen stays open.
        SharedPrefUtil.putBoolean("perCheck", false);
        PermissionAct act = open();
        act.onRequestPermissionsResult(209, DEFINE.SAVEPERMISSIONS, DENIED);
        assertEquals("설정하러 가기", button(act));

        act.findViewById(R.id.confirmBtn).performClick();
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.alsadex.partition", settings.getDataString());
        assertFalse(act.isFinishing());
    }
}

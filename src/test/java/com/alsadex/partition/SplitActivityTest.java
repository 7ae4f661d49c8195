/*
 * Robolectric tests of the split screen. Each test saves picks and installs partners through
 * Phone; open then builds a fresh SplitActivity that reads them, swaps in a LocalActivityManager
 * that only records the intent a pane tap would embed, and returns the pane container. Tests tap
 * panes or send menu and back keys, then check panes, layout params, dialogs and broadcasts.
 */
package com.alsadex.partition;

import static com.alsadex.partition.Phone.SHARED;
import static com.alsadex.partition.Phone.app;
import static com.alsadex.partition.Phone.install;
import static com.alsadex.partition.Phone.save;
import static com.alsadex.partition.Phone.start;
import static com.alsadex.partition.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplitActivityTest {
    private SplitActivity split;
    /**
     * Holds the last intent a pane tried to embed; it stays null until a pane embeds, and tests
     * reset it to see whether a later tap embeds again.
     */
    private Intent embedded;

    /**
     * Opens the split screen. Robolectric's ActivityThread can't launch another package's activity
     * into a window, so the embedding is recorded here in place of the device's.
     */
    private LinearLayout open() {
        split = Robolectric.buildActivity(SplitActivity.class).setup().get();
        // Set after setup and before any tap, so every embedding goes through the recorder; the
        // window of a new Dialog is returned so the caller gets a real Window.
        split.mLocalActivityManager = new LocalActivityManager(split, false) {
            @Override
            public Window startActivity(String id, Intent intent) {
                embedded = intent;
                return new Dialog(split).getWindow();
            }
        };
        return split.findViewById(R.id.li_root_split);
    }

    private static LinearLayout.LayoutParams params(View pane) {
        return (LinearLayout.LayoutParams) pane.getLayoutParams();
    }

    /**
     * Two saved picks give two panes, each first showing a 클릭 text. A tap on an installed
     * partner's pane embeds the component from PApp's table with the IPartition and P1 extras and
     * replaces the text. G365 is first missing and then installed with no shared user id, and
     * neither tap embeds it.
     */
    @Test
    public void onePanePerSavedPickAndTapEmbedsThePartner() {
        install("아이콘", SHARED, 1);
        save("topactivity", "아이콘");
        save("middleactivity", "G365");
        LinearLayout root = open();
        assertEquals(2, root.getChildCount());
        assertEquals("클릭", text((TextView) ((LinearLayout) root.getChildAt(0)).getChildAt(0)));

        root.getChildAt(0).performClick();
        assertEquals(new ComponentName("com.idriver", "com.idriver.Order.OrderListAct"), embedded.getComponent());
        assertTrue(embedded.getBooleanExtra("IPartition", false));
        assertEquals("스마트D1", embedded.getStringExtra("P1"));
        assertFalse(((LinearLayout) root.getChildAt(0)).getChildAt(0) instanceof TextView);

        embedded = null;
        root.getChildAt(1).performClick();
        assertNull(embedded);
        install("G365", null, 1);
        root.getChildAt(1).performClick();
        assertNull(embedded);
    }

    /**
     * Three picks give three panes, and blanking the middle one gives none even though top and
     * bottom are saved. Adding a fourth pick then gives four, so the count follows which slots
     * hold picks, not just how many do.
     */
    @Test
    public void paneCountFollowsWhichPicksAreSaved() {
        save("topactivity", "아이콘");
        save("middleactivity", "아이콘B");
        save("bottomactivity", "아이콘C");
        assertEquals(3, open().getChildCount());
        save("middleactivity", "");
        assertEquals(0, open().getChildCount());
        save("bottomsubactivity", "G365");
        assertEquals(4, open().getChildCount());
    }

    /**
     * A partner already running as a task's top activity is not embedded: the tap shows a message
     * popup, a second tap keeps the same popup, and popbtn1 closes it.
     */
    @Test
    public void runningPartnerShowsOnePopupInsteadOfEmbedding() {
        install("아이콘", SHARED, 1);
        save("topactivity", "아이콘");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.idriver", "com.idriver.Order.OrderListAct");
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        View pane = open().getChildAt(0);
        pane.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(text(popup.findViewById(R.id.message)).startsWith("idriver-1  앱이\n단독으로 실행중입니다."));
        pane.performClick();
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertNull(embedded);
        popup.findViewById(R.id.popbtn1).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * The toggle state is stored, so a second MainActivity starts checked, and SplitActivity
     * passes it on as the fullscreen extra of the embedded intent.
     */
    @Test
    public void fullscreenToggleSurvivesRestartAndReachesEmbeddedIntent() {
        install("아이콘", SHARED, 1);
        MainActivity main = start(false, true);
        ToggleButton toggle = main.findViewById(R.id.fullScreenToggleBtn);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // Finishing the first screen shows that the state survives in storage and not in the
        // activity.
        main.finish();
        assertTrue(((ToggleButton) start(false, true).findViewById(R.id.fullScreenToggleBtn)).isChecked());

        save("topactivity", "아이콘");
        open().getChildAt(0).performClick();
        assertTrue(embedded.getBooleanExtra("fullscreen", false));
    }

    /**
     * The menu key opens a dialog with one button per pane, each labelled with its pick; with
     * three picks, the fourth button is invisible.
     */
    @Test
    public void menuKeyDialogFocusesOnePaneAndSplitsEqually() {
        save("topactivity", "아이콘");
        save("middleactivity", "아이콘B");
        save("bottomactivity", "아이콘C");
        LinearLayout root = open();
        split.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("아이콘C", text(menu.findViewById(R.id.negativeButton3)));
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.negativeButton4).getVisibility());

        // Focusing the second pane gives it the full height, and the other panes height 0 and
        // weight 0.
        menu.findViewById(R.id.negativeButton2).performClick();
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, params(root.getChildAt(1)).height);
        assertEquals(0, params(root.getChildAt(0)).height);
        assertEquals(0f, params(root.getChildAt(2)).weight, 0f);

        split.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The equal split gives weights 1.1, 1 and 1, so the first pane gets 1.1/3.1, about 35%,
        // and the others about 32% each.
        menu.findViewById(R.id.negativeButton5).performClick();
        assertEquals(1.1f, params(root.getChildAt(0)).weight, 0f);
        assertEquals(1f, params(root.getChildAt(1)).weight, 0f);
        assertEquals(1f, params(root.getChildAt(2)).weight, 0f);
    }

    /**
     * popbtn2 closes the exit dialog and stays on the screen; popbtn1 finishes the activity and
     * sends the Finish broadcast.
     */
    @Test
    public void backAsksBeforeLeaving() {
        save("topactivity", "아이콘");
        open();
        split.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.popbtn2).performClick();
        assertFalse(exit.isShowing());
        assertFalse(split.isFinishing());

        split.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.popbtn1).performClick();
        assertTrue(split.isFinishing());
        // Only the last broadcast is checked, so broadcasts sent earlier in the run don't matter.
        Intent last = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("com.alsadex.Partition.Finish", last.getAction());
    }
}

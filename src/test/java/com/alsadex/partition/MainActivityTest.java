/*
 * Robolectric tests of the main screen. Each test sets up the phone through Phone (ABI, grants,
 * partner packages, saved picks), starts MainActivity, taps slots and list items, and checks slot
 * texts, saved picks, dialogs, toasts and started intents. The user id checks read what the
 * Crashlytics stub logs, so they depend on that stub's log format.
 */
package com.alsadex.partition;

import static com.alsadex.partition.Phone.SHARED;
import static com.alsadex.partition.Phone.app;
import static com.alsadex.partition.Phone.idle;
import static com.alsadex.partition.Phone.install;
import static com.alsadex.partition.Phone.pick;
import static com.alsadex.partition.Phone.save;
import static com.alsadex.partition.Phone.saved;
import static com.alsadex.partition.Phone.start;
import static com.alsadex.partition.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alsadex.partition.define.PApp;
import com.alsadex.partition.util.AesCipherEcbApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the id from the last setUserId log line, because the loop lets later launches
     * overwrite earlier ones; it returns null if the app set none.
     */
    private static String userId() {
        String id = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            if (item.msg.startsWith("setUserId: ")) id = item.msg.substring("setUserId: ".length());
        }
        return id;
    }

    /**
     * Reads the title view of the dialog shown last, which is the one the latest tap opened.
     */
    private static String dialogTitle() {
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.title));
    }

    @Test
    public void launchShowsMainScreenAndSetsEncryptedUserId() {
        TelephonyManager phone = app().getSystemService(TelephonyManager.class);
        shadowOf(phone).setLine1Number("+821012345678");
        MainActivity main = start(true, true);
        // PApp's label table holds 11 partner entries.
        assertEquals(11, PApp.classmap.size());
        assertEquals("CALLMANER", text(main.findViewById(R.id.main_title)));
        assertEquals("3.7v", text(main.findViewById(R.id.tv_version)));
        String first = userId();
        // AES output is made of whole 16-byte blocks, so the decoded id length must divide by 16.
        assertEquals(0, Base64.decode(first, Base64.NO_WRAP).length % 16);
        // The number must not appear as it was given, so the id is encrypted and not merely
        // encoded.
        assertFalse(first.contains("1012345678"));

        // Changing the number and relaunching must change the id, so the id comes from the number
        // and is not fixed.
        shadowOf(phone).setLine1Number("+821087654321");
        start(true, true);
        assertNotEquals(first, userId());
    }

    @Test
    public void phoneNumberFallsBackToSimSerialThenToFailureText() throws Exception {
        TelephonyManager phone = app().getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimSerialNumber("8982301234567890");
        start(true, true);
        // With no line number set, the id must equal AesCipherEcbApp's output for the given
        // string, which ties the app's id to that helper.
        assertEquals(AesCipherEcbApp.encrypt("48982301234"), userId());

        // With neither a number nor a SIM serial, the id is the plain failure text, not encrypted.
        shadowOf(phone).setSimSerialNumber(null);
        start(true, true);
        assertEquals("폰번호 얻기 실패", userId());
    }

    /** The timeout interrupts a launch that waits for the grant; the launch then goes on late. */
    @Test(timeout = 30000)
    public void launchWithoutPhonePermissionAsksForItAndGoesOn() {
        // The launch must return within 25 seconds, under the 30-second timeout, so a launch that
        // waited for the missing phone grant fails here.
        long started = System.nanoTime();
        // Only storage is granted; READ_PHONE_NUMBERS is left out, so the app must ask for it.
        app().getApplicationInfo().nativeLibraryDir = "/data/app/lib/arm64";
        shadowOf(app()).grantPermissions(Phone.STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(System.nanoTime() - started < 25_000_000_000L);
        // The phone permission request uses code 4001, and the screen still shows the version
        // behind it.
        assertEquals(4001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("3.7v", text(main.findViewById(R.id.tv_version)));
    }

    /**
     * On 32-bit, only a partner installed under SHARED fills its slot; G365 under another shared
     * user id and 인성, not installed at all, both leave their slots blank.
     */
    @Test
    public void savedPicksComeBackOnlyWhenInstalledUnderTheAppsUserId32bit() {
        install("아이콘", SHARED, 1);
        install("G365", "com.other.shared", 1);
        save("middleactivity", "아이콘");
        save("bottomactivity", "G365");
        save("bottomsubactivity", "인성");
        MainActivity main = start(false, true);
        assertEquals("아이콘", text(main.middle));
        assertEquals("", text(main.bottom));
        assertEquals("", text(main.last));
    }

    /**
     * On 64-bit, a slot shows its label and versionName; code 6000 passes while 5000 shows the
     * update-needed text, and a partner under another shared id is dropped.
     */
    @Test
    public void savedPicksShowVersionOrUpdateNeeded64bit() {
        install("콜마너1 기사용", SHARED, 6000);
        install("콜마너2 기사용", SHARED, 5000);
        install("아이콘", "com.other.shared", 1);
        save("topactivity", "콜마너1 기사용");
        save("middleactivity", "콜마너2 기사용");
        save("bottomactivity", "아이콘");
        MainActivity main = start(true, true);
        assertEquals("콜마너1 기사용\nv6000", text(main.top));
        assertEquals("콜마너2 기사용\n 업데이트 필요", text(main.middle));
        assertEquals("", text(main.bottom));
    }

    /**
     * With only #1 installed the top slot shows it; once #2 is installed as well, #2 takes the
     * slot.
     */
    @Test
    public void topSlotTakesTheInstalledOneOfTheFirstTwo32bit() {
        install("콜마너(대리운전 기사전용#1)", SHARED, 6000);
        assertEquals("콜마너(대리운전 기사전용#1)", text(start(false, true).top));
        install("콜마너(대리운전 기사전용#2)", SHARED, 6000);
        assertEquals("콜마너(대리운전 기사전용#2)", text(start(false, true).top));
    }

    @Test
    public void pickingFillsSlotRefusesDuplicateAndDeleteMovesLaterPicksUp() {
        for (String label : new String[]{"아이콘", "아이콘B", "아이콘C"}) install(label, SHARED, 1);
        MainActivity main = start(false, true);
        // Filling the middle slot reveals the bottom one; the repeated pick is then refused, and
        // the title message names the slot that already holds it.
        main.middle.performClick();
        pick("아이콘");
        assertEquals("아이콘", text(main.middle));
        assertEquals(View.VISIBLE, main.bottom.getVisibility());

        main.bottom.performClick();
        pick("아이콘");
        assertEquals("아이콘는 두번재 항목과 중복됩니다..", text(main.title));
        assertEquals("", text(main.bottom));

        main.bottom.performClick();
        pick("아이콘B");
        main.last.performClick();
        pick("아이콘C");
        // Deleting the middle pick moves 아이콘B and 아이콘C up one slot each, then blanks the last slot
        // and hides it.
        main.middle.performClick();
        pick("삭제");
        assertEquals("아이콘B", text(main.middle));
        assertEquals("아이콘C", text(main.bottom));
        assertEquals("", text(main.last));
        assertEquals(View.GONE, main.last.getVisibility());
    }

    @Test
    public void deleteInLaterSlotsAndDuplicatesOfTheirNeighbours() {
        for (String label : new String[]{"아이콘", "아이콘B", "아이콘C"}) install(label, SHARED, 1);
        save("middleactivity", "아이콘");
        save("bottomactivity", "아이콘B");
        save("bottomsubactivity", "아이콘C");
        MainActivity main = start(false, true);
        // Here the duplicate sits in the third slot, and the message names that slot.
        main.last.performClick();
        pick("아이콘B");
        assertEquals("아이콘B는 세번재 항목과 중복됩니다..", text(main.title));
        assertEquals("", text(main.last));

        main.last.performClick();
        pick("아이콘C");
        // Deleting the bottom pick pulls the last slot's pick up into it; deleting again leaves it
        // blank, and deleting the middle pick then hides the bottom slot.
        main.bottom.performClick();
        pick("삭제");
        assertEquals("아이콘C", text(main.bottom));
        assertEquals("", text(main.last));

        main.bottom.performClick();
        pick("삭제");
        assertEquals("", text(main.bottom));
        main.middle.performClick();
        pick("삭제");
        assertEquals("", text(main.middle));
        assertEquals(View.GONE, main.bottom.getVisibility());
    }

    /**
     * 인성 is not installed, so picking it offers the store, where popbtn2 opens its market page and
     * the slot stays blank. G365 is installed under another shared user id, so picking it offers
     * to uninstall its package.
     */
    @Test
    public void missingPartnerOffersStoreAndForeignPartnerOffersUninstall() {
        install("콜마너(대리운전 기사전용#2)", SHARED, 6000);
        install("G365", "com.other.shared", 1);
        MainActivity main = start(false, true);
        main.middle.performClick();
        pick("인성");
        assertEquals("인성를 설치 하시겠습니까!.", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.popbtn2).performClick();
        // Lets work posted by the tap run before the started intent is read.
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=insung.newseoul", store.getDataString());
        assertEquals("", text(main.middle));

        main.middle.performClick();
        pick("G365");
        assertEquals("G365를 삭제 하시겠습니까!.", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.popbtn2).performClick();
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.kyo", uninstall.getDataString());
    }

    @Test
    public void installDialogsNoClearsSlot() {
        install("콜마너(대리운전 기사전용#2)", SHARED, 6000);
        MainActivity main = start(false, true);
        main.middle.performClick();
        pick("인성");
        // popbtn1 is the no button: the slot is cleared and nothing is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.popbtn1).performClick();
        assertEquals("", text(main.middle));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * On 64-bit, tapping a slot whose partner is at 5000 offers deletion instead of the list, and
     * popbtn1 closes that without showing the app list dialog; a slot at 6000 opens the list.
     */
    @Test
    public void tappingSlot64bitOffersDeleteForOldCallmanerElseTheList() {
        install("콜마너1 기사용", SHARED, 5000);
        install("콜마너2 기사용", SHARED, 6000);
        save("topactivity", "콜마너1 기사용");
        save("middleactivity", "콜마너2 기사용");
        MainActivity main = start(true, true);
        main.top.performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("콜마너1 기사용를 삭제 하시겠습니까!.", dialogTitle());
        delete.findViewById(R.id.popbtn1).performClick();
        assertNull(shadowOf(main).getDialogById(MainActivity.DIALOG_SHOWAPK));

        main.middle.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tracks));
    }

    @Test
    public void resetClearsSlotsTwoToFourAndSavesThat() {
        for (String label : new String[]{"아이콘", "아이콘B", "아이콘C"}) install(label, SHARED, 1);
        save("middleactivity", "아이콘");
        save("bottomactivity", "아이콘B");
        save("bottomsubactivity", "아이콘C");
        MainActivity main = start(false, true);
        // pickup1 blanks slots two to four and saves empty strings for them, while the top slot's
        // pick is saved as it is shown.
        main.findViewById(R.id.pickup1).performClick();
        for (TextView slot : new TextView[]{main.middle, main.bottom, main.last}) assertEquals("", text(slot));
        assertEquals("", saved("middleactivity"));
        assertEquals("", saved("bottomactivity"));
        assertEquals("", saved("bottomsubactivity"));
        assertEquals(text(main.top), saved("topactivity"));
    }

    /**
     * The pickup button saves the top and middle picks and starts SplitActivity; the top slot was
     * filled with the installed #2 without any tap.
     */
    @Test
    public void startSavesPicksAndOpensSplitScreen() {
        install("콜마너(대리운전 기사전용#2)", SHARED, 6000);
        install("아이콘", SHARED, 1);
        MainActivity main = start(false, true);
        main.middle.performClick();
        pick("아이콘");
        main.findViewById(R.id.pickup).performClick();
        assertEquals(SplitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("콜마너(대리운전 기사전용#2)", saved("topactivity"));
        assertEquals("아이콘", saved("middleactivity"));
    }

    /**
     * On 64-bit, a top partner at 5000 blocks the start with a toast and nothing is saved, so the
     * slot reads null rather than empty.
     */
    @Test
    public void startRefusesOldCallmaner64bit() {
        install("콜마너(대리운전 기사전용#1)", SHARED, 5000);
        MainActivity main = start(true, true);
        main.findViewById(R.id.pickup).performClick();
        assertEquals("콜마너 프로그램을 업데이트해야 실행이 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(saved("topactivity"));
    }
}

/*
 * Shows up to four other apps' activities stacked vertically in one screen, each inside its own
 * weighted pane. onCreate reads four activity keys from shared preferences, derives the pane count
 * from which keys are set, and builds that many panes. Tapping a pane looks up its AppInfo in
 * PApp.classmap. If the package is not already the top of a running task and declares a shared
 * user id, the activity is started through the LocalActivityManager and its decor view replaces
 * the pane's label. The menu key opens a managed dialog whose buttons enlarge one pane or restore
 * the split; the back key asks to confirm exit, and confirming broadcasts a finish action and
 * cancels three notifications.
 */
package com.alsadex.partition;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.alsadex.partition.define.PApp;
import com.alsadex.partition.model.AppInfo;
import com.alsadex.partition.util.SharedPrefUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Panes are built only for indexes below viewcnt, so a null layout field means that pane was never
 * created; every resize handler checks each field for null before touching it.
 */
public class SplitActivity extends ActivityGroup {
    /**
     * layout1 to layout4 hold the panes from top to bottom and are assigned in createTrack
     * according to the index it was given.
     */
    LinearLayout layout1, layout2, layout3, layout4;
    /**
     * Number of panes, from 0 to 4, set once in onCreate and read again by the menu and dialog
     * code to decide which entries to offer.
     */
    int viewcnt = 0;
    boolean topflag = false;
    boolean middleflag = false;
    boolean bottomflag = false;
    boolean bottomsubflag = false;

    /**
     * Keys into PApp.classmap read from shared preferences; an empty string means that slot is not
     * configured.
     */
    String top, middle, bottom, bottomsub;

    WindowManager.LayoutParams params;
    Handler handler = null;
    Thread thread = null;
    Context context = null;
    WindowManager wm = null;
    View callmaner1 = null;
    /**
     * Kept in a field so errorPopup can tell whether its previous dialog is still on screen and
     * return early instead of stacking a second one.
     */
    Dialog errorCustomDial = null;
    /**
     * Hosts the embedded activities; addActivity starts each one through it and takes the
     * resulting window's decor view.
     */
    LocalActivityManager mLocalActivityManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.manermenu);

        // Each key lives in its own preferences file whose name equals the key, as getactivity
        // reads it.
        top = getactivity("topactivity");
        middle = getactivity("middleactivity");
        bottom = getactivity("bottomactivity");
        bottomsub = getactivity("bottomsubactivity");
        context = this;

        mLocalActivityManager = getLocalActivityManager();
        setContentView(R.layout.manermenu);
        // Looked up after the second setContentView, so it belongs to the layout that is actually
        // shown.
        LinearLayout root_li = findViewById(R.id.li_root_split);

        // The pane count follows only middle, bottom and bottomsub; top is never tested. For
        // example, all three empty gives 1, and middle and bottom set with bottomsub empty gives
        // 3. Middle empty with bottom set and bottomsub empty matches no branch, so viewcnt stays
        // 0 and no pane is added.
        if (middle.equals("") == true && bottom.equals("") == true && bottomsub.equals("") == true) viewcnt = 1;
        else if (middle.equals("") == false && bottom.equals("") == true && bottomsub.equals("") == true) viewcnt = 2;
        else if (middle.equals("") == false && bottom.equals("") == false && bottomsub.equals("") == true) viewcnt = 3;
        else if (bottom.equals("") == false && bottomsub.equals("") == false) viewcnt = 4;
        // Panes are added in index order, so index 0 (top) is placed first and appears uppermost
        // in the root layout.
        for (int cnt = 0; cnt < viewcnt; cnt++) {
            root_li.addView(createTrack(cnt));
        }
        ImageView iv_back = findViewById(R.id.iv_start_back);
        // Glide loads the background image asynchronously into the shown view.
        Glide.with(this).load(R.drawable.intro_big_remove_title).into(iv_back);

        // Bound to the main looper, so testclick runs on the UI thread; messages with any what
        // other than 9192 are ignored.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 9192) {
                    testclick();
                }
            }
        };
    }

    //주제분할화면 Item part
    private LinearLayout createTrack(int cnt) {
        // Height 0 with weight 1 makes all panes share the root's height equally; with three panes
        // each gets a third.
        final LinearLayout socket = new LinearLayout(this);
        LinearLayout.LayoutParams LLparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        socket.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.actioniteservice, null));
        // Alpha runs from 0 to 255, so 100 leaves the background partly transparent.
        socket.getBackground().setAlpha(100);
        socket.setGravity(Gravity.CENTER);
        socket.setLayoutParams(LLparams1);

        TextView text = new TextView(this);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        text.setTextColor(0xFFfafafa);
        // Placeholder label shown until an app is embedded; addActivity removes it with
        // removeAllViews.
        text.setText("클릭");
        socket.addView(text);

        // createTrack is only called with 0 to 3, so the default branch with an empty key is never
        // taken from onCreate. The key is final because the click lambda below captures it.
        final String key;
        switch (cnt) {
            case 0:
                key = top;
                layout1 = socket;
                break;
            case 1:
                key = middle;
                layout2 = socket;
                break;
            case 2:
                key = bottom;
                layout3 = socket;
                break;
            case 3:
                key = bottomsub;
                layout4 = socket;
                break;
            default:
                key = "";
                break;
        }
        //보여주는 화면
        socket.setOnClickListener(target -> {
            AppInfo apk = PApp.classmap.get(key);
            // apkName is the label used in the popup text, while packageName is used for both the
            // task check and the launch.
            if (this.isRunningApp(apk.packageName)) {
                errorPopup(apk.apkName);
            } else {
                if (check(apk.packageName)) {
                    addActivity(socket, apk.packageName, apk.activityName, false);
                    topflag = true;
                }
            }
        });
        return socket;
    }

    /**
     * Results are only logged; super is not called and no request code is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("requestCode", "requestCode  " + requestCode);
    }

    /**
     * Starts activity class activityName of package packageName through the local activity manager
     * and places its decor view inside socket, replacing the socket's current children.
     */
    @SuppressWarnings("deprecation")
    public void addActivity(LinearLayout socket, String packageName, String activityName, boolean isMain) {
        // Any failure is printed and swallowed. If it happens before removeAllViews, the pane
        // keeps its current content.
        try {
            /*
              ComponentName remote 클래스 위치
              Intent intent 전달하고자 하는 데이터를 담아둘 인텐트
             */
            ComponentName remote = new ComponentName(packageName, activityName);
            Intent intent = new Intent();
            // Every launch carries NEW_TASK; one specific package additionally gets
            // RESET_TASK_IF_NEEDED.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (packageName.equals("insung.newseoul")) intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

            // These extras go on every launch. The package-specific branches below overwrite
            // PROG_LOGI_id and P1, because putExtra with an existing key replaces its value.
            intent.putExtra("check", true);
            intent.putExtra("IPartitionUse", true);
            intent.putExtra("IPartition", true);
            intent.putExtra("bRunInDual", true);
            intent.putExtra("VER", "4.4");
            intent.putExtra("PROG_LOGI_id", 1);
            intent.putExtra("dual", true);
            // The fullscreen extra comes from SharedPrefUtil, so the embedded app receives
            // whatever setting is stored at launch time.
            intent.putExtra("fullscreen", SharedPrefUtil.getFullsreen());
            intent.putExtra("P1", "스마트D1");
            intent.putExtra("P2", "아이콘");
            intent.putExtra("manerdual", true);

            // Three packages get PROG_LOGI_id 1, 2 and 3 with strProgType A, B and C respectively.
            // The final else-if branch adds nothing beyond the common extras.
            if (packageName.equals("com.logisoft.SmartAndroid1")) {
                intent.putExtra("PROG_LOGI_id", 1);
                intent.putExtra("P1", "스마트D1");
                intent.putExtra("strProgType", "A");
            } else if (packageName.equals("com.logisoft.SmartAndroid2")) {
                intent.putExtra("PROG_LOGI_id", 2);
                intent.putExtra("P1", "스마트D2");
                intent.putExtra("strProgType", "B");
            } else if (packageName.equals("com.logisoft.SmartAndroid3")) {
                intent.putExtra("PROG_LOGI_id", 3);
                intent.putExtra("P1", "스마트D3");
                intent.putExtra("strProgType", "C");
            } else if (packageName.equals("com.callmart.AngelDrv")) {

            }

            intent.setComponent(remote);

            // activityName is used as the embedded activity's id in the local activity manager, so
            // two panes that launch the same class use the same id.
            Window w = mLocalActivityManager.startActivity(activityName, intent);
            WindowManager.LayoutParams attr = w.getAttributes();
            // The window's own attributes are reused as the layout params for the pane, with the
            // type set to an ordinary application window.
            attr.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // Clearing the pane first leaves the decor view as its only child, whether the pane
            // held the placeholder or an earlier embedded view.
            socket.removeAllViews();
            socket.addView(w.getDecorView(), attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        try {
            // The resume action is broadcast before super.onResume; a failing broadcast is printed
            // and does not block the lifecycle call.
            sendBroadcast(new Intent("com.alsadex.Partition.Resume"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // Mirrors onResume: the pause action is broadcast before super.onPause.
            sendBroadcast(new Intent("com.alsadex.Partition.Pause"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Builds a tap at screen point (200, 200) as a down event followed by an up event that share
     * the same timestamps. The down must be sent before the up for the pair to count as a click;
     * any exception from injection is printed.
     */
    public void testclick() {
        Instrumentation inst = new Instrumentation();
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 200, 200, 0);
        MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 200, 200, 0);
        try {
            inst.sendPointerSync(downEvent);
            inst.sendPointerSync(upEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks at most the first seven running tasks, stopping at the first whose top activity class
     * name equals name.
     */
    public void checkactivity(String name) {
        Iterator<ActivityManager.RunningTaskInfo> i = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(7).iterator();
        while (i.hasNext()) {
            if (i.next().topActivity.getClassName().equals(name)) break;
        }
    }

    /**
     * Reads key backactivity from the preferences file of the same name and returns an empty
     * string when it is absent; onCreate and both menus depend on that empty default.
     */
    public String getactivity(String backactivity) {
        SharedPreferences prefs = getSharedPreferences(backactivity, Context.MODE_PRIVATE);
        return prefs.getString(backactivity, "");
    }

    /**
     * Returns true only when some running task's top activity belongs to packageName. A package
     * running only below the top of its task is not detected.
     */
    public boolean isRunningApp(String packageName) {
        ActivityManager m = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        m.getRunningAppProcesses();
        boolean bIsRunning = false;
        List<ActivityManager.RunningTaskInfo> appList = m.getRunningTasks(Integer.MAX_VALUE);

        // A null or empty task list leaves the result false.
        if (appList != null && appList.size() > 0) {
            int max = appList.size();
            for (int i = 0; i < max; i++) {
                if (packageName.equals(appList.get(i).topActivity.getPackageName())) {
                    bIsRunning = true;
                    break;
                }
            }
        }
        return bIsRunning;
    }

    //단독실행 막기
    public void errorPopup(String msg) {
        // An open popup makes the call return at once, so repeated taps on a pane show only one
        // dialog.
        LayoutInflater inflater = LayoutInflater.from(this);
        if (errorCustomDial != null && errorCustomDial.isShowing()) {
            return;
        }
        errorCustomDial = new Dialog(this, R.style.Dialog);
        View view = inflater.inflate(R.layout.alertdialog_custom, null);
        TextView textView = view.findViewById(R.id.message);
        Button btn1 = view.findViewById(R.id.popbtn1);
        Button btn2 = view.findViewById(R.id.popbtn2);

        btn1.setText("확인");
        // Reuses the two-button layout with the second button removed, leaving a single confirm
        // button.
        btn2.setVisibility(View.GONE);

        textView.setText(msg + "  앱이\n단독으로 실행중입니다.\n단독으로 실행된 " + msg + " 종료 후 실행 시켜주십시요.");
        errorCustomDial.setContentView(view);
        // x 0 and y -20 are applied at the setAttributes call below; with centre gravity, the
        // negative y lifts the dialog 20 pixels above centre.
        WindowManager.LayoutParams layoutParams = errorCustomDial.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -20;
        view.findViewById(R.id.popbtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorCustomDial.dismiss();
            }
        });
        // Not cancelable, so the back key and outside touches leave it open; only the confirm
        // button closes it.
        errorCustomDial.setCancelable(false);
        errorCustomDial.getWindow().setAttributes(layoutParams);
        errorCustomDial.getWindow().setGravity(Gravity.CENTER);
        errorCustomDial.show();
    }

    /**
     * Returns false for a null package name, one the package manager cannot find, or one that
     * declares no shared user id.
     */
    public boolean check(String packageName) {
        boolean check = false;
        if (packageName != null) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
                String sharedUserId = info.sharedUserId;
                // Only NameNotFoundException is caught; any other exception from the package
                // manager propagates to the caller.
                check = sharedUserId != null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return check;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single pane gets no menu entries. Entry titles are the stored preference values
        // themselves, while the first and last entries use fixed text.
        if (viewcnt > 1) {
            menu.add(0, 0, 0, "콜마너");
            menu.add(0, 1, 0, getactivity("middleactivity"));
            if (viewcnt > 2) menu.add(0, 2, 0, getactivity("bottomactivity"));
            if (viewcnt > 3) menu.add(0, 2, 0, getactivity("bottomsubactivity"));
            menu.add(0, 3, 0, "분할");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 0 to 2 give the chosen pane full height with weight 1 and shrink the others to 0 by
        // 0 with weight 0, so the chosen pane takes the whole screen.
        switch (item.getItemId()) {
            case 0:
                if (layout1 != null) {
                    LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    layout1.setLayoutParams(li);
                    if (layout2 != null) {
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0, 0);
                        layout2.setLayoutParams(params2);
                    }
                    if (layout3 != null) {
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0, 0);
                        layout3.setLayoutParams(params2);
                    }
                }
                break;
            case 1:
                if (layout2 != null) {
                    LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    layout2.setLayoutParams(li);
                    if (layout1 != null) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                        layout1.setLayoutParams(params1);
                    }
                    if (layout3 != null) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                        layout3.setLayoutParams(params1);
                    }

                }
                break;
            case 2:
                if (layout3 != null) {
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    layout3.setLayoutParams(ll);
                    if (layout1 != null) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                        layout1.setLayoutParams(params1);
                    }
                    if (layout2 != null) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                        layout2.setLayoutParams(params1);
                    }
                }
                break;
            // Restores the split with every pane at MATCH_PARENT height, top weighted 1.1 and the
            // rest 1. With MATCH_PARENT heights, LinearLayout spreads a negative leftover in
            // proportion to weight. With three panes in a 1000 px root, the leftover is -2000; top
            // ends near 1000 - 2000 × 1.1/3.1 ≈ 290 px and the other two near 355 px.
            case 3:
                if (layout1 != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.1f);
                    layout1.setLayoutParams(params);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                if (layout3 != null) layout3.setLayoutParams(params);
                if (layout2 != null) layout2.setLayoutParams(params);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // Every menu-key event, down or up, opens managed dialog 1 and is consumed here.
        if (code == KeyEvent.KEYCODE_MENU) {
            showDialog(1);
            return true;
        }
        // A back-key down opens the exit confirmation and is not passed to super. The back-key up
        // still falls through to super below.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (code == KeyEvent.KEYCODE_BACK)) {
            showAlertdlg("콜마너 분할", "종료 하시겠습니까.                                                               ");
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * For a view inside a DecorContext, the hosting activity is reached through reflection: the
     * mPhoneWindow field is read and its getContext is invoked. Reflection failures are printed
     * and null is returned. Any other context is cast directly, which throws ClassCastException
     * when it is not an Activity.
     */
    public Activity getActivity(View view) {

        Activity activity = null;

        if (view.getContext().getClass().getName().contains("com.android.internal.policy.DecorContext")) {
            try {
                Field field = view.getContext().getClass().getDeclaredField("mPhoneWindow");
                field.setAccessible(true);
                Object obj = field.get(view.getContext());
                Method m = obj.getClass().getMethod("getContext");
                activity = (Activity) m.invoke(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity = (Activity) view.getContext();
        }
        return activity;
    }

    public void showAlertdlg(String title, String msg) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this); //layout inflater 생성
            // A new dialog is built on each call; nothing here checks whether an earlier one is
            // still showing.
            final Dialog dialog = new Dialog(this, R.style.TitleDialog);
            View view = inflater.inflate(R.layout.alertdialog_custom, null); //layout인플레이션
            TextView textView = view.findViewById(R.id.message);  //객체찾기
            Button btn1 = view.findViewById(R.id.popbtn1);          //yes
            Button btn2 = view.findViewById(R.id.popbtn2);          //no
            textView.setText(msg);
            btn1.setText("예");
            btn2.setText("아니요");

            dialog.setContentView(view);
            dialog.setTitle(title);


            view.findViewById(R.id.popbtn1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Confirming exit broadcasts the finish action, cancels notification ids
                        // 999991, 999992 and 999993, then finishes this activity.
                        sendBroadcast(new Intent("com.alsadex.Partition.Finish"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(999991);
                    nm.cancel(999992);
                    nm.cancel(999993);

                    finish();
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.popbtn2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            // Not cancelable, so only the two buttons close the dialog.
            dialog.setCancelable(false);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        System.out.println("하아 1");
        LayoutInflater inflater = LayoutInflater.from(this);
        switch (id) {
            case 1:
                View view = inflater.inflate(R.layout.dialogcallmaner, null);
                AlertDialog.Builder buider = new AlertDialog.Builder(this);

                // All four pane buttons start hidden and are revealed according to viewcnt. With
                // one pane none of them shows; negativeButton5 keeps the visibility set in its
                // layout.
                view.findViewById(R.id.positiveButton1).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.negativeButton2).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.negativeButton3).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.negativeButton4).setVisibility(View.INVISIBLE);
                if (viewcnt > 1) {
                    ((Button) view.findViewById(R.id.positiveButton1)).setText("콜마너");
                    ((Button) view.findViewById(R.id.negativeButton2)).setText(getactivity("middleactivity"));
                    view.findViewById(R.id.positiveButton1).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.negativeButton2).setVisibility(View.VISIBLE);
                    if (viewcnt > 2) {
                        ((Button) view.findViewById(R.id.negativeButton3)).setText(getactivity("bottomactivity"));
                        view.findViewById(R.id.negativeButton3).setVisibility(View.VISIBLE);
                    }
                    if (viewcnt > 3) {
                        ((Button) view.findViewById(R.id.negativeButton4)).setText(getactivity("bottomsubactivity"));
                        view.findViewById(R.id.negativeButton4).setVisibility(View.VISIBLE);
                    }
                }

                // Each of the four pane buttons gives its pane full height, collapses the other
                // three to 0 by 0 and closes the dialog. dismissDialog keeps the dialog cached for
                // the next showDialog(1).
                view.findViewById(R.id.positiveButton1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (layout1 != null) {
                            LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            layout1.setLayoutParams(li);
                            if (layout2 != null) {
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout2.setLayoutParams(params2);
                            }
                            if (layout3 != null) {
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout3.setLayoutParams(params2);
                            }

                            if (layout4 != null) {
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout4.setLayoutParams(params2);
                            }
                        }
                        dismissDialog(1);
                    }
                });
                view.findViewById(R.id.negativeButton2).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (layout2 != null) {
                            LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            layout2.setLayoutParams(li);
                            if (layout1 != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout1.setLayoutParams(params1);
                            }
                            if (layout3 != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout3.setLayoutParams(params1);
                            }
                            if (layout4 != null) {
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout4.setLayoutParams(params2);
                            }
                        }
                        dismissDialog(1);
                    }
                });
                view.findViewById(R.id.negativeButton3).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (layout3 != null) {
                            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            layout3.setLayoutParams(ll);
                            if (layout1 != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout1.setLayoutParams(params1);
                            }
                            if (layout2 != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout2.setLayoutParams(params1);
                            }
                            if (layout4 != null) {
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout4.setLayoutParams(params2);
                            }
                        }
                        dismissDialog(1);
                    }
                });
                view.findViewById(R.id.negativeButton4).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (layout4 != null) {
                            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            layout4.setLayoutParams(ll);

                            if (layout1 != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout1.setLayoutParams(params1);
                            }
                            if (layout2 != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout2.setLayoutParams(params1);
                            }
                            if (layout3 != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0, 0);
                                layout3.setLayoutParams(params1);
                            }
                        }
                        dismissDialog(1);
                    }
                });

                // Restores the split in the same way as menu item 3, with top at weight 1.1 and
                // the rest at 1, but it also includes layout4.
                view.findViewById(R.id.negativeButton5).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (layout1 != null) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.1f);
                            layout1.setLayoutParams(params);
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        if (layout4 != null) layout4.setLayoutParams(params);
                        if (layout3 != null) layout3.setLayoutParams(params);
                        if (layout2 != null) layout2.setLayoutParams(params);
                        dismissDialog(1);
                    }
                });

                buider.setView(view);
                Dialog dialog = buider.create();
                // A touch outside closes the dialog, and the transparent window background lets
                // only the inflated layout be drawn.
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                return dialog;
        }
        return null;
    }
}

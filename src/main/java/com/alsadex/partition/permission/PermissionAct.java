/*
 * Full-screen, transparent activity that steps the user through storage permissions, launched for
 * a result from MainActivity. onCreate configures the window and layout, and setView then binds
 * views and immediately checks SAVEPERMISSIONS, so the system dialog can appear at once. Each
 * outcome comes back through onPerMissionListener, which rewrites the description and relabels the
 * button. onClick dispatches on the button's current text: start, open app settings, or recheck.
 * Returning from settings triggers another check.
 */
package com.alsadex.partition.permission;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.partition.MainActivity;
import com.alsadex.partition.R;

import java.util.Arrays;

public class PermissionAct extends BaseAct implements View.OnClickListener {

    /**
     * Static, so it is set by start and by a storage grant and stays visible across launches in
     * the process.
     */
    public static boolean mSavePer = false;
    String SAVEMSG = "콜마너를 설치하기 위한 필수 권한입니다.";

    public static final int PERMISSION_REQUEST_CODE = 9010;

    public static void start(MainActivity con, boolean savePer) {
        mSavePer = savePer;
        Intent in = new Intent(con, PermissionAct.class);
        // The settings round trip in onActivityResult reuses this same request code.
        con.startActivityForResult(in, PERMISSION_REQUEST_CODE);
    }

    private TextView permissionDecs;
    private TextView subDesc;
    private TextView saveStatus;

    private Button confirmBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Outside touches do not close it, and onBackPressed is empty, so the button is the
            // only way out.
            this.setFinishOnTouchOutside(false);
        }

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );

        this.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Must come before setContentView, since a window feature cannot be requested once content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.permission_act);


        // The window attributes are copied and reapplied after setContentView to force full width
        // and height again.
        WindowManager.LayoutParams l = new WindowManager.LayoutParams();

        Window win = getWindow();

        l.copyFrom(win.getAttributes());

        l.width = WindowManager.LayoutParams.MATCH_PARENT;
        l.height = WindowManager.LayoutParams.MATCH_PARENT;

        win.setAttributes(l);

        this.setView();

    }


    @Override
    public void onBackPressed() {

    }

    private void setView() {
        permissionDecs = findViewById(R.id.msg2);
        subDesc = findViewById(R.id.subDesc);

        saveStatus = findViewById(R.id.save);

        confirmBtn = findViewById(R.id.confirmBtn);

        confirmBtn.setText("액세스 허용");

        confirmBtn.setOnClickListener(this);


        // Called last because check may trigger onPerMissionListener synchronously, and that
        // callback needs every view already bound.
        init();
    }

    private void init() {
        String msg = "저장 : " + SAVEMSG;
        this.checkStatus();

        subDesc.setText(msg);
        this.check(SAVEPERMISSIONS);
    }


    String desc = "";
    String lastDesc = "";

    public void check(String... permissions) {
        // desc changes only for SAVEPERMISSIONS; for any other array the previous text stays.
        if (Arrays.equals(permissions, SAVEPERMISSIONS)) desc = SAVEMSG;
        permissionDecs.setText(desc);
        checkPermission(permissions);
    }

    private void checkStatus() {
        // Only ever applies the highlight colour and never clears it.
        if (mSavePer) saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onPerMissionListener(Boolean result, String[] data) {

        // On a storage grant, mSavePer becomes true and the tail sets the all-granted text and the
        // start label. On a denial after the first showing, it shows the settings guidance,
        // switches the button to the settings label and returns early.
        if (result) {
            if (Arrays.equals(data, SAVEPERMISSIONS)) {
                mSavePer = true;
            } else if (Arrays.equals(data, PACKAGEPERMISSIONS)) {
            }
        } else {

            showToast(SAVEMSG);

            if (MainActivity.mCon.isfirstShow) {
                if (Arrays.equals(data, SAVEPERMISSIONS)) {
                    lastDesc = " 저장";
                    // Chains to the package permissions. Their result re-enters this method with
                    // PACKAGEPERMISSIONS, where both branches are empty, so only the common tail
                    // runs.
                    check(PACKAGEPERMISSIONS);
                } else if (Arrays.equals(data, PACKAGEPERMISSIONS)) {
                }
            } else {
                String msg = "권한이 설정되지 않았습니다.\n 설정 > 어플리케이션(앱) >" + getString(R.string.app_name) + " 접근 권한을 부여하셔야 합니다.";
                permissionDecs.setText(msg);
                confirmBtn.setText("설정하러 가기");
                return;
            }
        }

        checkStatus();

        // Once set, lastDesc stays non-empty for the activity's lifetime, so the settings-guidance
        // text wins even after a later storage grant.
        if (mSavePer || !lastDesc.equals("")) {
            String msg = "모든 권한에 동의한 상태입니다. 콜마너분할을 시작해주세요.";

            if (!lastDesc.equals("")) {
                msg = "원할한 사용을 위해서 설정 > 어플리케이션(앱) >" + getString(R.string.app_name) + lastDesc + " 접근 권한을 부여하셔야 합니다.";
            }

            permissionDecs.setText(msg);


            confirmBtn.setText("콜마너분할 시작하기");
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.confirmBtn) {
            String text = confirmBtn.getText().toString();
            // The start label contains this substring and the settings label contains the next
            // one. The initial allow-access label contains neither, so a tap on it rechecks. Any
            // relabelling must keep these substrings.
            if (text.contains("시작")) {
                // Relies on the static MainActivity.mCon being set before this activity runs.
                MainActivity.mCon.saveShowPermission();
                finish();
            } else if (text.contains("설정")) {
                Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                appDetailsIntent.setData(uri);
                // Started for a result with PERMISSION_REQUEST_CODE, so returning from settings
                // goes through onActivityResult and rechecks storage.
                startActivityForResult(appDetailsIntent, PERMISSION_REQUEST_CODE);
            } else {
                this.check(SAVEPERMISSIONS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        trace(" requestcode = " + requestCode + ", ");
        // Only the shared code rechecks, covering the settings round trip started by onClick.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            this.check(SAVEPERMISSIONS);
        }
    }
}

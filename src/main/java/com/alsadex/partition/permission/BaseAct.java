/*
 * FragmentActivity base that adds toast, logging and a runtime-permission flow. checkPermission
 * stores the requested array. When every permission is already granted, or the device is below M,
 * it calls onPerMissionListener(true) at once; otherwise it asks the system.
 * onRequestPermissionsResult later reports through the same listener with the stored array.
 * Subclasses override onPerMissionListener to react, and Back finishes the activity.
 */
package com.alsadex.partition.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * 액티비티를 실행할때 공통으로 실행하는 부분
 */


public class BaseAct extends FragmentActivity implements DEFINE {
    //주어진 액티비티를 새 태스크로 실행하는 함수
    public static void start(Context con, Class cls) {
        Intent intent = new Intent(con, cls);
        // Needed because con may be a non-activity context, and starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        con.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //토스트를 보여주는 함수
    public void showToast(String msg) {
        // Skips null, empty, and strings of exactly one or three spaces; other whitespace-only
        // strings are still shown.
        if (msg == null || msg.equals("") || msg.equals(" ") || msg.equals("   ")) return;
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void onPerMissionListener(Boolean result, String[] data) {
    }

    private static final int PERMISSION = 209;
    /**
     * Kept so the asynchronous result callback reports the array the caller passed, not the one
     * the system hands back.
     */
    private String[] mPer;

    public void checkPermission(String... data) {
        mPer = data;
        // When something is missing, nothing is reported here; the outcome arrives later through
        // onRequestPermissionsResult.
        if (isCheckPermissions(data)) {
            onPerMissionListener(true, data);
        }
    }

    private boolean isCheckPermissions(String[] data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String per : data) {
                // At the first missing permission it requests the whole array, not just the
                // missing ones, and returns false so the caller waits.
                if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(data, PERMISSION);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial is reported for any request code, but success only for PERMISSION (209), so
        // grants under other codes produce no callback.
        boolean isGranted = isGranted(grantResults, permissions);
        if (!isGranted) {
            onPerMissionListener(false, mPer);
        } else if (requestCode == PERMISSION) {
            onPerMissionListener(true, mPer);
        }
    }

    /**
     * An empty grantResults array, as from a cancelled request, yields false.
     */
    private boolean isGranted(int[] grantResults, String[] permissions) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return grantResults.length > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void trace(Object... msg) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < msg.length; i++) {
            // Example: trace("a", 1) logs "a, 1" at error level, tagged with the runtime class's
            // simple name.
            sb.append(msg[i] + ((i == msg.length - 1) ? "" : ", "));
        }
        Log.e(getClass().getSimpleName(), sb.toString());
    }



    @Override
    public void onBackPressed() {
        // Finishes directly rather than calling super.onBackPressed.
        finish();
    }

}

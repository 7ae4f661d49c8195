/*
 * Runs the app's launch path in Robolectric from a plain main method. main sets the runner's jar
 * property, sends System.err to a file, runs the nested Start test through JUnit, prints each
 * failure's trace and exits with 0 or 1. Start sets the native library dir and grants permissions
 * first, so both are in place before the launch activity is created, and then resolves, builds and
 * idles that activity.
 */
package com.alsadex.partition;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.Result;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a phone's launcher does (PApp, then the launcher activity),
 * giving only what a phone gives and Robolectric lacks, and prints the main screen's texts.
 * Run with: mvn -q test-compile exec:java
 */
public class Launcher {
    public static void main(String[] args) {
        // A value given on the command line with -D is kept; only an unset property becomes false.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        try {
            // A phone sends an app's System.err to its log, not to the screen: so does this host.
            System.setErr(new PrintStream(new FileOutputStream("target/logcat.txt"), true));
        } catch (FileNotFoundException e) {
            // If the target folder is missing, the stream can't open and the run stops here.
            throw new RuntimeException(e);
        }
        // runClasses lets RunWith pick Robolectric's runner, so Start runs inside the emulated
        // Android environment.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        @SuppressWarnings("unchecked")
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // A phone installs the app with a native library dir of its ABI,
            app.getApplicationInfo().nativeLibraryDir = "/data/app/com.alsadex.partition/lib/arm64";
            // and the user grants the phone and storage permissions at the system's prompts.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);

            // The launch activity comes from the manifest rather than being named here, and is
            // loaded by class name; if the manifest has no launcher entry, launch is null and this
            // fails.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();
            // Runs the tasks the activity posted while starting, so the printed texts are the
            // settled ones.
            shadowOf(Looper.getMainLooper()).idle();

            for (int id : new int[]{R.id.main_title, R.id.tv_version, R.id.one, R.id.two, R.id.three, R.id.last}) {
                TextView view = activity.findViewById(id);
                System.out.println(activity.getResources().getResourceEntryName(id) + ": " + view.getText());
            }
        }
    }
}

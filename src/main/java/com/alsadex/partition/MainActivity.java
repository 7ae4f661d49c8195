/*
 * Lets the user fill four slots (top, middle, bottom, last) with apps, then saves the choices and
 * starts SplitActivity. An app is accepted only if it is installed and has this package's
 * sharedUserId. On 64-bit devices, names containing a fixed Korean marker text (the apps that the
 * CALLMANER_* constants govern) must also meet a minimum versionCode. onCreate detects 64-bit and
 * then either opens PermissionAct or runs init, which wires the views and a Handler; every slot
 * text change goes through sendMsg to that Handler. checkApp or checkApp64 restores saved slots
 * from SharedPreferences after init and on every onResume. activeView is the shared state that
 * tells the dialogs, the Handler and the list rows which slot is being edited.
 */
package com.alsadex.partition;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alsadex.partition.define.PApp;
import com.alsadex.partition.model.AppInfo;
import com.alsadex.partition.permission.DEFINE;
import com.alsadex.partition.permission.PermissionAct;
import com.alsadex.partition.util.AesCipherEcbApp;
import com.alsadex.partition.util.SharedPrefUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity
    implements View.OnClickListener
{
	/**
	 * Ids for showDialog and removeDialog, which onCreateDialog switches on. Calling removeDialog
	 * before showDialog forces the dialog to be rebuilt, so the list matches the current
	 * activeView.
	 */
	public static final int DIALOG_SHOWAPK = 9991, DIALOG_INSTALL = 9992, DIALOG_DELETE = 9993;
	public TextView top, middle, bottom, last;
	/**
	 * Handler codes. The handler also accepts 2 and the slot view ids R.id.one/two/three/last,
	 * which set that slot's text, so these small numbers must stay distinct from those ids.
	 */
	public final int MSG_INSTALL = 3, MSG_SHOW_ERROR_MESSGE = 5, MSG_SELECT_APP = 1;
	/**
	 * activeView must be set before showDialog or sendMsg(MSG_SELECT_APP), because the handler,
	 * the dialogs and the row clicks all write to it.
	 */
	public TextView title, activeView;
	/**
	 * Saved slot names loaded by checkApp and checkApp64. Each is reset to an empty string when
	 * the saved app no longer passes check.
	 */
	public String topApk, bottomap, middleapk, bottomapsub;
	public Context context;
	/**
	 * Filled in init from this package's PackageInfo. If the package declares no sharedUserId it
	 * becomes null, and then no installed app can compare equal in check or checkapk.
	 */
	public String sharedUserId = "";
	/**
	 * Assigned only when DIALOG_INSTALL or DIALOG_DELETE is built. save and writeFile skip it
	 * while it is null.
	 */
	ProgressBar progress;

	public String clickitemapk = "";
	Object lock = new Object();


	/**
	 * is64bit is set in onCreate before checkPermission, and init, onResume and onClick all branch
	 * on it. isCallmaner64bit is set true by appListUpdate64 and is never reset here.
	 */
	public boolean isfirstShow = false, is64bit = false, isCallmaner64bit = false;
	/**
	 * Set in onCreate and used by apkInstall as the Context for FileProvider.
	 */
	public static  MainActivity mCon;
	public Handler mHandelr;

	/**
	 * Minimum versionCode for marker-text apps on 64-bit devices. Below it the app is shown with a
	 * red update notice, or the delete dialog is offered.
	 */
	public static final int CALLMANER_MIN_VERSION = 5500;
	/**
	 * Stricter threshold used when the name is the marker text plus "N": exactly equal in
	 * clickAppList and appListUpdate64, but merely contained in the top slot check in onClick.
	 */
	public static final int CALLMANERN_MIN_VERSION = 6105;
	/**
	 * While false, checkApp and checkApp64 return at once, so no saved slot is restored.
	 */
	private boolean savePer = false;
	private boolean installPer;

	/**
	 * Writes false under "perCheck", so the next checkPermission reads isfirstShow as false.
	 */
	public void saveShowPermission()
	{
		SharedPrefUtil.putBoolean("perCheck", false);
	}

	/**
	 * Returns false on the first permission not granted. Below API 23 permissions are granted at
	 * install, so it returns true; an empty array also gives true.
	 */
	private boolean isCheckPermissions(String[] permissions)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for (String permission : permissions)
			{
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				{
					//권한이 없는 경우
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * When storage permissions are missing, init is deferred until onActivityResult receives
	 * PermissionAct.PERMISSION_REQUEST_CODE. installPer is only logged here.
	 */
	private void checkPermission()
	{
		isfirstShow = SharedPrefUtil.getBoolean("perCheck", true);
		savePer = isCheckPermissions(DEFINE.SAVEPERMISSIONS);
		installPer = isCheckPermissions(DEFINE.PACKAGEPERMISSIONS);

		Log.d("TAG", "checkPermission: " + savePer + " , " + isfirstShow + ", " + installPer);

		if (!savePer)
		{
			PermissionAct.start(MainActivity.this, savePer);
		}
		else
		{
			init();
		}
	}

	/**
	 * Adds a full-width button whose click throws a RuntimeException, so that crash reporting
	 * through Crashlytics can be exercised.
	 */
	private void testCrashTics(){
		Button btn = new Button(this);
		btn.setText("Test Crash");
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				throw new RuntimeException("Test Crash");
			}
		});

		addContentView(btn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Uses READ_PHONE_NUMBERS on API 30 and above, READ_PHONE_STATE below that. If getLine1Number
	 * throws, including on a null number, it falls back to "4" plus the first ten characters of
	 * the SIM serial. If that also throws, it returns an empty string.
	 */
	private String getPhoneNumber(){

		//퍼미션 체크
		String tmpPermission = android.Manifest.permission.READ_PHONE_STATE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			tmpPermission = android.Manifest.permission.READ_PHONE_NUMBERS;
		}

		if (ContextCompat.checkSelfPermission(this, tmpPermission) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "Not permission", Toast.LENGTH_LONG).show();
			ActivityCompat.requestPermissions(this, new String[]{tmpPermission}, 4001);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String line1Number = "";
		try {
			line1Number = telManager.getLine1Number();
			// Replaces the "+" and the next two digits with "0". For example, "+821012345678"
			// becomes "0" + "1012345678", giving "01012345678".
			if (line1Number.startsWith("+")) {
				line1Number = "0" + line1Number.substring(3);
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			try {
				line1Number = "4" + telManager.getSimSerialNumber().substring(0,10);
			} catch (Exception ex) {
				FirebaseCrashlytics.getInstance().recordException(ex);
			}
		}

		return line1Number;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Firebase is initialised before any Crashlytics call below. If getting or encrypting the
		// number throws, a fixed Korean fallback string becomes the user id instead.
		FirebaseApp.initializeApp(MainActivity.this);

		String phoneNumber = "";
		try {
			phoneNumber =  AesCipherEcbApp.encrypt(getPhoneNumber());
			FirebaseCrashlytics.getInstance().setUserId(phoneNumber);

		}catch (Exception e){
			phoneNumber = "폰번호 얻기 실패";
			FirebaseCrashlytics.getInstance().setUserId(phoneNumber);
		}

		ApplicationInfo info = getApplicationInfo();
		// The check is case-insensitive. A nativeLibraryDir ending in "/lib/arm64" sets is64bit;
		// one ending in "/lib/arm" leaves it false.
		if(info.nativeLibraryDir.toUpperCase().contains("ARM64") || info.nativeLibraryDir.toUpperCase().contains("X86_64")){
			is64bit = true;
		}else{
			is64bit = false;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ImageView ivBack = findViewById(R.id.iv_main_back);
		Glide.with(this)
				.load(R.drawable.intro_big_remove_title)
				.into(ivBack);

		TextView tv = findViewById(R.id.main_title);
		String str = "<font color=#00E32C>CALL</font><font color=#fafafa>MANER</font>";
		tv.setText(Html.fromHtml(str));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must be set before checkPermission, since init can lead to apkInstall, which reads mCon.
		mCon = MainActivity.this;

		checkPermission();
	}
	private ToggleButton fullScreenToggleBtn;
	/**
	 * Wires the fullscreen toggle, the two action buttons and the four slots, and builds the
	 * Handler. Any exception during setup is logged, and the saved slots are still restored at the
	 * end.
	 */
	private void init()
	{
		try
		{

			fullScreenToggleBtn = findViewById(R.id.fullScreenToggleBtn);
			// The toggle starts from the saved fullscreen preference, and each click writes its
			// new state back.
			fullScreenToggleBtn.setChecked(SharedPrefUtil.getFullsreen());
			fullScreenToggleBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SharedPrefUtil.saveFullscreen(fullScreenToggleBtn.isChecked());
				}
			});

			TextView tv= findViewById(R.id.tv_version);
			String version = "3.7v";
			tv.setText(version);

			findViewById(R.id.pickup).setOnClickListener(this);
			// An alpha of 100 out of 255 makes these backgrounds about 39% opaque.
			findViewById(R.id.pickup).getBackground().setAlpha(100);

			findViewById(R.id.pickup1).setOnClickListener(this);
			findViewById(R.id.pickup1).getBackground().setAlpha(100);

			findViewById(R.id.count).getBackground().setAlpha(100);
			title = findViewById(R.id.title);

			top = findViewById(R.id.one);
			top.getBackground().setAlpha(100);
			top.setOnClickListener(this);

			middle = findViewById(R.id.two);
			middle.getBackground().setAlpha(100);
			middle.setOnClickListener(this);

			bottom = findViewById(R.id.three);
			bottom.getBackground().setAlpha(100);
			bottom.setOnClickListener(this);

			last = findViewById(R.id.last);
			last.getBackground().setAlpha(100);
			last.setOnClickListener(this);

			context = this;

			// Created on the UI thread, so it uses the main looper. Messages are handled later, in
			// order, and activeView is read at delivery time, not when the message was sent.
			mHandelr = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String data = (String) msg.obj;
					switch (msg.what) {
						// Clears any earlier error text. On 64-bit, marker-text names get their
						// version line from appListUpdate64. checkapk then receives the bare name
						// and may open the install or delete dialog.
						case MSG_SELECT_APP:
							title.setText("");
							if (is64bit) {
								if (msg.obj.toString().contains("콜마너")) {
									appListUpdate64(activeView, data);
								} else {
									activeView.setText(data);
								}
							} else {
								activeView.setText(data);
							}
							checkapk(data);
							break;
						case 2:
							activeView.setText((String) msg.obj);
							break;
						// Looks up the first line of the slot text, clears the slot and opens the
						// store details page for that package. Exceptions, such as a name missing
						// from the map, are only logged.
						case MSG_INSTALL:
							try
							{
								AppInfo apk = PApp.classmap.get(getAppName(activeView.getText()));
								activeView.setText("");

								String pkgname = apk.packageName;
								Intent marketLaunch = new Intent(Intent.ACTION_VIEW);

								marketLaunch.setData(Uri.parse("market://details?id=" + pkgname));
								startActivity(marketLaunch);

							} catch (Exception e)
							{
								e.printStackTrace();
							}
							break;
						case MSG_SHOW_ERROR_MESSGE:
							title.setText((String) msg.obj);

							break;
						// apkInstall and writeFile send a slot id as the code, so the text, for
						// example "10240/25000", goes straight into that slot.
						case R.id.one:
							top.setText(data);
							break;
						case R.id.two:
							middle.setText(data);
							break;
						case R.id.three:
							bottom.setText(data);

							break;

						case R.id.last:
							last.setText(data);

							break;

					}
				}
			};

			try
			{
				// Read once here; check and the checkapk variants compare every installed app
				// against it.
				sharedUserId = getPackageManager().getPackageInfo(getPackageName(), 0).sharedUserId;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Runs even when setup above threw, so the slots are restored whenever init is reached.
		if(is64bit){
			checkApp64();
		}else{
			checkApp();
		}
	}

	/**
	 * True only if the name is a key of PApp.classmap, the package is installed and its
	 * sharedUserId equals ours. An unknown or uninstalled name gives false.
	 */
	public boolean check(String str) {
		boolean flag = false;
		try {
			AppInfo apk = PApp.classmap.get(str);
			if (apk != null) {
				PackageInfo pkg = getPackageManager().getPackageInfo(apk.packageName, 0);
				String appsharedid = pkg.sharedUserId;
				flag = appsharedid != null && appsharedid.equals(sharedUserId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * The name is used as given, without stripping a version line. Not installed opens
	 * DIALOG_INSTALL; installed with another sharedUserId opens DIALOG_DELETE. An unknown name or
	 * a null map does nothing.
	 */
	public void checkapk(CharSequence appname) {



		if (PApp.classmap == null) {
			return;
		}
		AppInfo apk = PApp.classmap.get(appname);

		if (apk != null) {
			PackageInfo pkg = null;
			String pkgname = apk.packageName;

			try {
				pkg = getPackageManager().getPackageInfo(pkgname, 0);
			} catch (PackageManager.NameNotFoundException e) {
				showDialog(DIALOG_INSTALL);
			}

			if (pkg != null) {
				String appsharedid = pkg.sharedUserId;
				if (appsharedid == null || !appsharedid.equals(sharedUserId)) {
					showDialog(DIALOG_DELETE);
				}
			}
		}
	}

	/**
	 * Same as checkapk, but the lookup uses the first line only. For marker-text names it also
	 * offers deletion when versionCode is below CALLMANER_MIN_VERSION, so one call can request the
	 * delete dialog twice.
	 */
	public void checkapk64(CharSequence appname) {



		if (PApp.classmap == null) {
			return;
		}

		AppInfo apk = PApp.classmap.get(getAppName(appname));

		if (apk != null) {
			PackageInfo pkg = null;
			String pkgname = apk.packageName;

			try {
				pkg = getPackageManager().getPackageInfo(pkgname, 0);
			} catch (PackageManager.NameNotFoundException e) {
				showDialog(DIALOG_INSTALL);
			}

			if (pkg != null) {
				String appsharedid = pkg.sharedUserId;
				if (appsharedid == null || !appsharedid.equals(sharedUserId)) {
					showDialog(DIALOG_DELETE);
				}
			}

			if(appname.toString().contains("콜마너")){
				if(pkg.versionCode < CALLMANER_MIN_VERSION){
					showDialog(DIALOG_DELETE);
				}
			}
		}
	}

	/**
	 * Slot text may carry a second line added by appListUpdate64. "Name\n2.1" becomes "Name", and
	 * text without a newline is returned whole.
	 */
	public String getAppName(CharSequence appname){

		String str = appname.toString();

		int index = str.indexOf("\n");

		if(index !=-1){
			str = str.substring(0, str.indexOf("\n"));
		}

		return str;
	}

	/**
	 * On 64-bit, a tap on a slot first re-checks the app already in it. An empty or unknown slot
	 * goes straight to the list. A marker-text app below its minimum gets the delete dialog
	 * instead. For example, versionCode 6000 fails for the exact "N" name (6000 < 6105) but passes
	 * for other marker names (6000 >= 5500).
	 */
	public void clickAppList(CharSequence appname){
		if (PApp.classmap == null) {
			return;
		}

		AppInfo apk = PApp.classmap.get(getAppName(appname));

		if (apk != null) {
			PackageInfo pkg = null;
			String pkgname = apk.packageName;

			try {
				pkg = getPackageManager().getPackageInfo(pkgname, 0);
			} catch (PackageManager.NameNotFoundException e) {
				showDialog(DIALOG_INSTALL);
			}

			if (pkg != null) {
				String appsharedid = pkg.sharedUserId;
				if (appsharedid == null || !appsharedid.equals(sharedUserId)) {
					showDialog(DIALOG_DELETE);
				}
			}

			int minversion = CALLMANER_MIN_VERSION;
			String str = getAppName(appname);
			if(str.equals("콜마너N")){
				minversion = CALLMANERN_MIN_VERSION;
			}

			if(str.contains("콜마너")){
				if(pkg.versionCode < minversion){
					showDialog(DIALOG_DELETE);
				}else{
					removeDialog(DIALOG_SHOWAPK);
					showDialog(DIALOG_SHOWAPK);
				}
			}else{
				removeDialog(DIALOG_SHOWAPK);
				showDialog(DIALOG_SHOWAPK);
			}
		}else{
			removeDialog(DIALOG_SHOWAPK);
			showDialog(DIALOG_SHOWAPK);
		}
	}

	/**
	 * Streams name.apk into the app's external files directory through writeFile, using `what` as
	 * the progress message code. Returns 0 on success; on a bad URL or an IOException it closes
	 * DIALOG_INSTALL and returns 1. It does blocking network I/O, which Android rejects on the
	 * main thread.
	 */
	public int save(String name, int what) {
		String urlStr = "https://apk.example/Android/partition_n/64bit/"  + name+".apk";
		Log.d("PARTITION", "save : " + urlStr + ", "+ isCheckPermissions(DEFINE.PACKAGEPERMISSIONS));
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlStr);

			urlConnection = (HttpURLConnection) url.openConnection();
			int lengthOfFile = urlConnection.getContentLength();

			BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

			if (progress != null) {
				progress.setMax(lengthOfFile);
			}

			// apkInstall reads the same path, so both must be given the same name.
			String apk = getExternalFilesDir(null).getAbsolutePath()+"/"+ name+".apk";
			File apkfile = new File(apk);

			OutputStream out = new BufferedOutputStream(new FileOutputStream(apkfile));

			writeFile(in, out, what, lengthOfFile);
			out.close();
			urlConnection.disconnect();

		} catch (MalformedURLException e) {
			Log.e("d", "save: " + e);
			removeDialog(DIALOG_INSTALL);

			return 1;
		} catch (IOException e) {
			Log.e("d", "save2: " + e);
			removeDialog(DIALOG_INSTALL);
			return 1;
		}

		return 0;
	}

	/**
	 * Copies in 10240-byte chunks and sends "total/length" after each chunk. A 25000-byte file
	 * sends "10240/25000", "20480/25000" and "25000/25000". The output is flushed here but closed
	 * by the caller.
	 */
	public void writeFile(InputStream in, OutputStream out, int what, int lengthOfFile) throws IOException {

		byte[] buffer = new byte[10240];
		int len = 0;
		int total = 0;
		while ((len = in.read(buffer)) != -1) {
			total += len;
			out.write(buffer, 0, len);

			sendMsg(what, total + "/" + lengthOfFile);

			if (progress != null) {
				progress.setProgress(total);
			}

		}
		out.flush();

		removeDialog(DIALOG_INSTALL);
	}
	/**
	 * Opens the system uninstall screen for the package. Removal happens only if the user confirms
	 * there.
	 */
	public void deleteapk(CharSequence pkgname) {
		Intent intent = new Intent(Intent.ACTION_DELETE);

		intent.setData(Uri.parse("package:" + pkgname));

		startActivity(intent);
	}

	/**
	 * First updates the slot through the handler and saves middle, bottom or last; the top slot is
	 * not saved here. On API 26 and above without install permission, it opens the unknown-sources
	 * settings (request 1234) instead of installing, so the user has to start again. Otherwise it
	 * sends ACTION_VIEW with a content URI from the "<package>.provider" authority and a read
	 * grant.
	 */
	public void apkInstall(String name, String appname, int what) {
		String apkDir = getExternalFilesDir(null).getAbsolutePath()+"/"+ name+".apk";

		File file = new File(apkDir);
		Log.d("PARTITION", "install" + apkDir + ", "+ file.exists());

		Uri uri =Uri.fromFile(file);



		try {
			sendMsg(what, appname);
			if (what == R.id.two) {
				savemiddle(appname);
			} else if (what == R.id.three) {
				savebottom(appname);
			} else if (what == R.id.last) {
				savebottomsub(appname);
			}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if(!getPackageManager().canRequestPackageInstalls()){
					startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
							.setData(Uri.parse(String.format("package:%s", getPackageName()))), 1234);
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW);

					i.setDataAndType(FileProvider.getUriForFile(mCon,
							mCon.getApplicationContext().getPackageName() + ".provider", new File(apkDir)), "application/vnd.android.package-archive");

					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(i);
				}
			}else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(uri, "application/vnd.android.package-archive");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					i.setDataAndType(FileProvider.getUriForFile(mCon,
							mCon.getApplicationContext().getPackageName() + ".provider", new File(apkDir)), "application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				startActivity(i);
			}
		}catch(Exception e){
			Log.e("tag", "apkInstall: " + e);
		}

	}

	/**
	 * All branches run inside one try. An exception from a package lookup, such as a marker-text
	 * slot whose package is missing, is only logged, and nothing starts.
	 */
	@Override
	public void onClick(View v) {

		try {
		switch (v.getId()) {
		case R.id.pickup:
			if(is64bit){
				// Top slot threshold: names containing the "N" variant need
				// CALLMANERN_MIN_VERSION, other marker names need CALLMANER_MIN_VERSION, and
				// anything else passes. For example, a top app at 6200 passes, but a middle app at
				// 5000 (< 5500) sets canStart false and shows the update toast.
				boolean isCM64 = false;
				if(getAppName((top.getText().toString())).contains("콜마너N")){
					AppInfo apk = PApp.classmap.get(getAppName(top.getText().toString()));
					PackageInfo pkg = getPackageManager().getPackageInfo(apk.packageName, 0);
					if(pkg.versionCode < CALLMANERN_MIN_VERSION){
						isCM64 = false;
					}else{
						isCM64 = true;
					}
				}else if(getAppName((top.getText().toString())).contains("콜마너")){
					AppInfo apk = PApp.classmap.get(getAppName(top.getText().toString()));
					PackageInfo pkg = getPackageManager().getPackageInfo(apk.packageName, 0);
					if(pkg.versionCode < CALLMANER_MIN_VERSION){
						isCM64 = false;
					}else{
						isCM64 = true;
					}
				}else{
					isCM64 = true;
				}

				boolean canStart = isCM64;
				if(getAppName((middle.getText().toString())).contains("콜마너")){
					AppInfo apk = PApp.classmap.get(getAppName(middle.getText().toString()));
					PackageInfo pkg = getPackageManager().getPackageInfo(apk.packageName, 0);
					if(pkg.versionCode < CALLMANER_MIN_VERSION){
						canStart = false;
					}
				}

				if(getAppName((bottom.getText().toString())).contains("콜마너")){
					AppInfo apk = PApp.classmap.get(getAppName(bottom.getText().toString()));
					PackageInfo pkg = getPackageManager().getPackageInfo(apk.packageName, 0);
					if(pkg.versionCode < CALLMANER_MIN_VERSION){
						canStart = false;
					}
				}

				if(getAppName((last.getText().toString())).contains("콜마너")){
					AppInfo apk = PApp.classmap.get(getAppName(last.getText().toString()));
					PackageInfo pkg = getPackageManager().getPackageInfo(apk.packageName, 0);
					if(pkg.versionCode < CALLMANER_MIN_VERSION){
						canStart = false;
					}
				}

				if(canStart){
					// Makes onResume finish this activity when the user returns. The slots are
					// saved with commit, so each write completes before the next line.
					mbPartitionStart = true;
					startActivity(new Intent(getApplication(), SplitActivity.class));
					savetop(top.getText().toString());
					savemiddle(middle.getText().toString());
					savebottom(bottom.getText().toString());
					savebottomsub(last.getText().toString());
				}else{
					Toast.makeText(this, "콜마너 프로그램을 업데이트해야 실행이 가능합니다.", Toast.LENGTH_LONG).show();
				}

			}else{
				startActivity(new Intent(getApplication(), SplitActivity.class));
				savetop(top.getText().toString());
				savemiddle(middle.getText().toString());
				savebottom(bottom.getText().toString());
				savebottomsub(last.getText().toString());
			}


			break;
		// Clears slots two to four and persists all four, keeping only the top choice.
		case R.id.pickup1:

			middle.setText("");
			bottom.setText("");
			last.setText("");


			savetop(top.getText().toString());
			savemiddle(middle.getText().toString());
			savebottom(bottom.getText().toString());
			savebottomsub(last.getText().toString());

			break;

		case R.id.one:
			if(is64bit){
				activeView = top;
				clickAppList(top.getText());
			}else{
				// On 32-bit the top slot is always forced to the marker name before it is checked
				// and the list is shown.
				top.setText("콜마너");
				activeView = top;
				checkapk("콜마너");
				removeDialog(DIALOG_SHOWAPK);
				showDialog(DIALOG_SHOWAPK);
			}
			break;
		case R.id.two:
			activeView = middle;
			if(is64bit){
				clickAppList(middle.getText());
			}else{
				removeDialog(DIALOG_SHOWAPK);
				showDialog(DIALOG_SHOWAPK);
			}
			break;
		case R.id.three:
			activeView = bottom;
			if(is64bit){
				clickAppList(bottom.getText());
			}else{
				removeDialog(DIALOG_SHOWAPK);
				showDialog(DIALOG_SHOWAPK);
			}
			break;
		case R.id.last:
			activeView = last;
			if(is64bit){
				clickAppList(last.getText());
			}else{
				// Unlike the other slots, this branch does not call removeDialog first, so an
				// existing list dialog is shown again as it was built.
				showDialog(DIALOG_SHOWAPK);
			}

			break;
		default:
			break;
		}

		}catch (Exception e){
			e.printStackTrace();
		}

	}



	/**
	 * Each id is built once and then reused until removeDialog is called. The list takes names
	 * from topapklist when activeView is top, otherwise from apklist, and getApkVal makes each
	 * row.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog popupwindow;
		LayoutInflater factory = LayoutInflater.from(this);

		switch (id) {
		case DIALOG_SHOWAPK:
			View view = factory.inflate(R.layout.showapklist, null);
			ViewGroup viewGroup= view.findViewById(R.id.tracks);

			String[] apks = null;
			if(activeView != top) {
				apks = getResources().getStringArray(R.array.apklist);
			}else{
				apks = getResources().getStringArray(R.array.topapklist);
			}

			for (int i = 0; i < apks.length; i++){
				viewGroup.addView(getApkVal(apks[i]));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setView(view);

			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);

			return alertDialog;

		// The progress bar stays hidden and the title shows the full slot text. popbtn1 cancels
		// and clears the slot; popbtn2 posts MSG_INSTALL, which opens the store page.
		case DIALOG_INSTALL:
			popupwindow = new Dialog(this, R.style.Dialog);
			view = factory.inflate(R.layout.alert_dialog_text_check, null);

			progress = view.findViewById(R.id.ID_PGB_RCVPER);
			progress.setVisibility(View.GONE);

			popupwindow.setContentView(view);

			TextView title = view.findViewById(R.id.title);

			title.setText( activeView.getText() +"를 설치 하시겠습니까!." );
			WindowManager.LayoutParams wmlp = popupwindow.getWindow().getAttributes();
			// A y of -20 shifts the centred dialog slightly. The offset takes effect only through
			// the setAttributes call before return.
			wmlp.x = 0;
			wmlp.y = -20;

			view.findViewById(R.id.popbtn1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_INSTALL);
					activeView.setText("");
				}
			});

			view.findViewById(R.id.popbtn2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_INSTALL);
					sendMsg(MSG_INSTALL, activeView.getText());
				}
			});

			popupwindow.getWindow().setAttributes(wmlp);
			popupwindow.getWindow().setGravity(Gravity.CENTER);
			return popupwindow;
		// popbtn1 closes the dialog, and on 64-bit it reopens the list for any slot except top so
		// another app can be chosen. popbtn2 starts uninstalling the slot app's package.
		case DIALOG_DELETE:
			popupwindow = new Dialog(this, R.style.Dialog);
			view = factory.inflate(R.layout.alert_dialog_text_check, null);

			progress = view.findViewById(R.id.ID_PGB_RCVPER);

			popupwindow.setContentView(view);
			title = view.findViewById(R.id.title);

			title.setText( getAppName(activeView.getText()) +"를 삭제 하시겠습니까!." );
			wmlp = popupwindow.getWindow().getAttributes();
			wmlp.x = 0;
			wmlp.y = -20;

			view.findViewById(R.id.popbtn1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(is64bit){
						removeDialog(DIALOG_DELETE);
						if(activeView != top) {
							showDialog(DIALOG_SHOWAPK);
						}
					}else{
						removeDialog(DIALOG_DELETE);
					}
				}
			});

			view.findViewById(R.id.popbtn2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInfo apk = PApp.classmap.get(getAppName(activeView.getText()));
					String pkgname = apk.packageName;

					deleteapk(pkgname);
					removeDialog(DIALOG_DELETE);
				}
			});

			popupwindow.getWindow().setAttributes(wmlp);
			popupwindow.getWindow().setGravity(Gravity.CENTER);
			return popupwindow;
		}
		return null;
	}

	/**
	 * Builds one list row. Every value except the removal entry must be a PApp.classmap key,
	 * because its packageName becomes the img source that imageGetter turns into the app icon.
	 */
	public View getApkVal(String val){

		Log.e("TAG", "getApkVal: " + val);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 새로운 레이아웃을 생성
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.action_item, null);

		TextView item = layout.findViewById(R.id.title);
		if(!val.equals("삭제")) {
			item.setText(Html.fromHtml("<img src=\"" + PApp.classmap.get(val).packageName + "\" width=10 height=10>" + "  " + val, imageGetter, null));
		}else{
			item.setText(val);
		}

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickitemapk = ((TextView)v).getText().toString();
				// Html.fromHtml turns the img tag into one object character and collapses the two
				// spaces into one. substring(2) therefore leaves just the app name.
				if(!val.equals("삭제")) clickitemapk = clickitemapk.substring(2);
				dismissDialog(DIALOG_SHOWAPK);
				// Picking for bottom while middle is empty moves the choice into middle, so slots
				// fill in order.
				if(activeView.getId() == bottom.getId() && middle.getText().equals("")){
					activeView = middle;
				}
				// The top slot has no duplicate check; a pick there is sent straight to the
				// handler and reveals bottom.
				if(activeView.getId() == top.getId()){
					sendMsg(MSG_SELECT_APP, clickitemapk);
					bottom.setVisibility(View.VISIBLE);

				}else if(activeView.getId() == middle.getId()){					
					
					// Removing from middle moves bottom up into middle and last up into bottom,
					// then hides last. If bottom was empty, middle is cleared and bottom is
					// hidden.
					if(clickitemapk.equals("삭제")){
						if(!bottom.getText().equals("")){
							activeView.setText(bottom.getText());
							bottom.setText("");
							if(!last.getText().equals("")){
								bottom.setText(last.getText());
								last.setText("");
								last.setVisibility(View.GONE);
							}
						}else{
							activeView.setText("");
							bottom.setVisibility(View.GONE);
						}
					}else if(top.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 첫번재 항목과 중복됩니다..");
						activeView.setText("");
					}else if(bottom.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 세번재 항목과 중복됩니다..");
						activeView.setText("");
					}else if(last.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 네번재 항목과 중복됩니다..");
						activeView.setText("");
					}else {
						sendMsg(MSG_SELECT_APP, clickitemapk);
						bottom.setVisibility(View.VISIBLE);
					}
				}else if(activeView.getId() == bottom.getId()){
					// Removing from bottom moves last up into bottom and always hides last.
					if(clickitemapk.equals("삭제")){
						if(!last.getText().equals("")) {
							activeView.setText(last.getText());
							last.setText("");
							last.setVisibility(View.GONE);
						}else{
							activeView.setText("");
							last.setVisibility(View.GONE);
						}
						
					}else if(top.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 첫번재 항목과 중복됩니다..");
						activeView.setText("");
					}else if(middle.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 두번재 항목과 중복됩니다..");
						activeView.setText("");
					}else if(last.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 네번재 항목과 중복됩니다..");
						activeView.setText("");
					}else {
						sendMsg(MSG_SELECT_APP, clickitemapk);
					}
					
				}else if(activeView.getId() == last.getId()){
					if(clickitemapk.equals("삭제")){
						activeView.setText("");

					}else if(top.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 첫번재 항목과 중복됩니다..");
						activeView.setText("");
					}else if(middle.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 두번재 항목과 중복됩니다..");
						activeView.setText("");
					}else if(bottom.getText().toString().contains(clickitemapk)){
						sendMsg(MSG_SHOW_ERROR_MESSGE, clickitemapk + "는 세번재 항목과 중복됩니다..");
						activeView.setText("");
					}else {
						sendMsg(MSG_SELECT_APP, clickitemapk);
					}

				}

			}
		});
		return layout;
	}

	/**
	 * Each slot uses its own preferences file, whose name is also the key. commit writes
	 * synchronously.
	 */
	public void saveactivity(String activity, String apkname){
		SharedPreferences pref = getSharedPreferences(activity, Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = pref.edit();

		edit.putString(activity, apkname);
		edit.commit();
	}

	/**
	 * Returns an empty string when the slot was never saved, which the restore methods treat as an
	 * empty slot.
	 */
	public String getactivity(String activity){
		return getSharedPreferences(activity, Context.MODE_PRIVATE).getString(activity, "");
	}

	/**
	 * Keeps only the first line, so a version suffix is never saved, and check can later find the
	 * name as a PApp.classmap key.
	 */
	public void savetop(String appname){
		int index = appname.indexOf("\n");

		if(index !=-1){
			appname = appname.substring(0, appname.indexOf("\n"));
		}	

		saveactivity("topactivity", appname);
	}
	
	public void savemiddle(String appname){
int index = appname.indexOf("\n");
		
		if(index !=-1){
			appname = appname.substring(0, appname.indexOf("\n"));
		}	
		
		saveactivity("middleactivity", appname);
	}
	
	public void savebottom(String appname){
int index = appname.indexOf("\n");
		
		if(index !=-1){
			appname = appname.substring(0, appname.indexOf("\n"));
		}	
		
		saveactivity("bottomactivity", appname);
	}
	
	public void savebottomsub(String appname){
		int index = appname.indexOf("\n");

		if(index !=-1){
			appname = appname.substring(0, appname.indexOf("\n"));
		}

		saveactivity("bottomsubactivity", appname);
	}
	
	public String gettop(){
		return getactivity("topactivity");		
	}
	
	public String getmiddle(){
		return getactivity("middleactivity");		
	}
	
	public String getbottom(){
		return getactivity("bottomactivity");		
	}

	public String getbottomsub(){
		return getactivity("bottomsubactivity");
	}
	   
    
	/**
	 * init must have run first, because mHandelr is created there. The message is queued and
	 * handled on the main thread after the caller returns.
	 */
	protected void sendMsg(int what, Object object) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = object;
		mHandelr.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores the slots again on each return, for example after an install or uninstall
		// screen, then closes this screen if SplitActivity was started.
		if(is64bit){
			checkApp64();
		}else{
			checkApp();
		}

		if(mbPartitionStart){
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1234 comes from the unknown-sources settings opened in apkInstall.
		if(requestCode == 1234 && resultCode == RESULT_OK){
			getPackageManager().canRequestPackageInstalls();
		}

		// Permissions are re-read whatever the resultCode. If they are still missing, init runs
		// but the restore methods return early.
		if(requestCode == PermissionAct.PERMISSION_REQUEST_CODE){
			savePer = isCheckPermissions(DEFINE.SAVEPERMISSIONS);
			init();
		}

	}

	/**
	 * Requires topapklist to have at least two entries. If neither passes check, apks[1] is sent
	 * through the handler, which may open the install or delete dialog. Otherwise the passing one
	 * is shown, with apks[1] preferred. An empty middle hides bottom and an empty bottom hides
	 * last (INVISIBLE keeps their space).
	 */
	private void checkApp() {
		if(!savePer) {
			return;
		}

		boolean f = false, s = false;

		String apks[] =getResources().getStringArray(R.array.topapklist);
		f = !(check(apks[0]));
		s = !(check(apks[1]));
		if(f && s){
			activeView=top;
			sendMsg(MSG_SELECT_APP, apks[1]);
		}else{
			if(!s){
				top.setText(apks[1]);
			}else if(!f){
				top.setText(apks[0]);
			}
		}
		middleapk = getmiddle();
		if(! middleapk.equals("")){
			f = check(middleapk);
			if(!f){
				middleapk="";
			}
		}else{
			bottom.setVisibility(View.INVISIBLE);
		}		
		bottomap = getbottom();
		if(! bottomap.equals("")){
			f = check(bottomap);
			if(!f){
				bottomap="";
			}
		}else{
			last.setVisibility(View.INVISIBLE);
		}

		bottomapsub = getbottomsub();
		if(!bottomapsub.equals("")){
			f = (check(bottomapsub));
			if(!f){
				bottomapsub = "";
			}
		}
		
		// Slots whose saved app failed check are written as empty strings here.
		middle.setText(middleapk);
		bottom.setText(bottomap);
		last.setText(bottomapsub);

	}

	/**
	 * Set when SplitActivity is started from the pickup button on 64-bit devices; onResume then
	 * finishes this activity.
	 */
	private boolean mbPartitionStart = false;
	/**
	 * An unknown name leaves the view unchanged, and an uninstalled one shows only the name. An
	 * app at or above its threshold shows the name plus versionName on a second line. One below
	 * its threshold gets a red update notice on the second line. For example, versionCode 5400
	 * under a plain marker name is below 5500, so it is shown in red.
	 */
	private void appListUpdate64(TextView textView, String appname){
		try {
			AppInfo apk = PApp.classmap.get(appname);
			if(apk == null){
				return;
			}

			PackageInfo pkg = getPackageManager().getPackageInfo(apk.packageName, 0);

			if(appname.equals("콜마너N")){
				if(pkg.versionCode < CALLMANERN_MIN_VERSION){
					String add = appname+"\n" + " 업데이트 필요";
					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(add);
					// The red span runs from the notice's first character to the end, so the name
					// line keeps its normal colour.
					spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),add.indexOf("업"),add.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(spannableStringBuilder);
				}else {
					textView.setText(appname + "\n" + pkg.versionName);
					isCallmaner64bit = true;
				}
			}else if(pkg.versionCode < CALLMANER_MIN_VERSION){
					String add = appname+"\n" + " 업데이트 필요";
					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(add);
					spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),add.indexOf("업"),add.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(spannableStringBuilder);
			}else {
				textView.setText(appname + "\n" + pkg.versionName);
				isCallmaner64bit = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			textView.setText(appname);
		}
	}

	/**
	 * Top comes from the saved name or, if none was saved, from topapklist[0]. If it fails check,
	 * it goes through MSG_SELECT_APP so the install or delete prompt appears. The other slots are
	 * written only when their saved app passes; a failing one leaves the view's earlier text.
	 */
	private void checkApp64() {
		if(!savePer) {
			return;
		}

		boolean f = false, s = false;

		topApk = gettop();
		
		if(topApk.equals("")){
			String apks[] =getResources().getStringArray(R.array.topapklist);
			f = (check(apks[0]));
			if(!f){
				activeView=top;
				sendMsg(MSG_SELECT_APP, apks[0]);
			}else{
				appListUpdate64(top, apks[0]);
			}

		}else{
			f = check(topApk);
			if(!f){
				activeView=top;
				sendMsg(MSG_SELECT_APP, topApk);
			}else{
				if(topApk.contains("콜마너")) {
					appListUpdate64(top, topApk);
				}else{
					top.setText(topApk);
				}
			}
		}

		middleapk = getmiddle();
		if(! middleapk.equals("")){
			f = check(middleapk);
			if(!f){
				middleapk="";
			}else{
				if(middleapk.contains("콜마너")) {
					appListUpdate64(middle, middleapk);
				}else{
					middle.setText(middleapk);
				}
			}
		}else{
			bottom.setVisibility(View.INVISIBLE);
		}
		bottomap = getbottom();
		if(! bottomap.equals("")){
			f = check(bottomap);
			if(!f){
				bottomap="";
			}else{
				if(bottomap.contains("콜마너")) {
					appListUpdate64(bottom, bottomap);
				}else{
					bottom.setText(bottomap);
				}
			}
		}else{
			last.setVisibility(View.INVISIBLE);
		}

		bottomapsub = getbottomsub();
		if(!bottomapsub.equals("")){
			f = (check(bottomapsub));
			if(!f){
				bottomapsub = "";
			}else{
				if(bottomapsub.contains("콜마너")) {
					appListUpdate64(last, bottomapsub);
				}else{
					last.setText(bottomapsub);
				}
			}
		}

	}
	/**
	 * The img source is a package name. If it cannot be resolved, the not_install drawable is used
	 * instead. Bounds are fixed at 50 by 50 pixels, regardless of the width and height attributes.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable d;
			try{
				d = getPackageManager().getApplicationIcon(source);
			}
			catch(Exception e){
				d = getResources().getDrawable(R.drawable.not_install);
			}
			d.setBounds(0, 0, 50, 50);
			return d;
		}
	};

	/**
	 * Only adds a log line after the normal finish.
	 */
	@Override
	public void finish() {
		super.finish();

		Log.e("dd", "finish: " );
	}
}

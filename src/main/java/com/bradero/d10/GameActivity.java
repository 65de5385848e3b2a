/*
 * Runs a native OpenGL ES game in a fullscreen activity and, before play, makes sure its expansion
 * data file is present. onCreate builds the view stack, derives the data file name from the
 * version code and gates the analytics and ad SDK setup behind GDPR consent. PrepareGame checks
 * for the data file and, if it is missing, goes to handleFileDownload. That method picks a path
 * from the network state and either starts DownloadFile or posts a handler message whose dialog
 * showYesNoMessage builds. The retry buttons in those dialogs lead back into handleFileDownload or
 * downloadFile. After native init, ndkGameInitialized replays purchases saved in preferences into
 * native code.
 */
package com.bradero.d10;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.appsflyer.AppsFlyerLib;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.bradero.gdpr.GDPRActivity;
import com.bradero.gdpr.GDPRConsent;
import com.google.android.vending.expansion.downloader.Helpers;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.io.File;

import org.bradero.lib.GF2Activity;
import org.bradero.lib.GF2EditText;
import org.bradero.lib.GF2GLSurfaceView;
import org.bradero.lib.GF2Renderer;
import org.bradero.util.Facebook;

/**
 * Fields such as handler, progressDialog, downloadingDone, m_DataFileName, externalOBBDir and the
 * HANDLER_* codes are not declared here and come from GF2Activity, so this class shares that state
 * with its base.
 */
public class GameActivity extends GF2Activity {
	protected AbsoluteLayout			m_MainView;
	private GF2GLSurfaceView			mGLView = null;
	/**
	 * Holds the running DownloadFile task. It is null until downloadFile starts one, and is reset
	 * to null when the data file already exists.
	 */
	private DownloadFile				downloadFileTask = null;

	private boolean						mQueryInventorySuccessful = false;
    private String globalId = "";


	static	{
		// The static block runs once when the class loads, before any instance exists, so the
		// native calls this activity makes can resolve.
		System.loadLibrary("d10gp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
		this.setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		
		Log.d("GameActivity", "OnCreate");

		base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		super.onCreate(savedInstanceState);
		Facebook.Init(this);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		int versionCode;
		try {
			// The same lookup appears in getCurrentVersionCode. A failed lookup falls back to
			// version 1, which gives main.1.<package>.obb.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("NameNotFoundException", "versionCode");
			versionCode = 1;
		}

		externalOBBDir = getApplicationContext().getObbDir().getAbsolutePath();
		// For example, version code 12 and package com.bradero.d10 give
		// main.12.com.bradero.d10.obb.
		m_DataFileName = "main" + "." + versionCode + "." + getPackageName() + ".obb";
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		
		// Devices that report no OpenGL ES support get finish() and no content view. Control still
		// falls through to the GDPR setup below.
		if (detectOpenGLESSupport()) {
			super.setPackageName(getApplication().getPackageName());

			// Init layout display------------------------------------------------------------------
			m_MainView = new AbsoluteLayout(this);
			m_MainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// The text field is added before the GL view, so the GL surface is laid over it in the
			// AbsoluteLayout and covers the same full area.
			GF2EditText textField = new GF2EditText(this);
			textField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			m_MainView.addView(textField);

			mGLView = new GF2GLSurfaceView(this);
			m_MainView.addView(mGLView);

			mGLView.setGF2Renderer(new GF2Renderer(this));
			mGLView.setTextField(textField);
			// Hide system bars ---------------------------------------------------------------------
			final Window window = this.getWindow();
			final View decorView = window.getDecorView();

			// With decor fitting turned off, the content draws under the system bars. The bars are
			// then hidden and come back only briefly after a swipe.
			androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false);
			final androidx.core.view.WindowInsetsControllerCompat controller = new androidx.core.view.WindowInsetsControllerCompat(window, decorView);
			controller.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars());
			controller.setSystemBarsBehavior(androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

			// Set layout on screen -----------------------------------------------------------------
			setContentView(m_MainView);
		}
		else {
			Log.d("activity", "don't support opengles");
			this.finish();
		}



		//GDPR consent
		GDPRConsent.getInstance().setup(getApplication());
		// With consent already valid, the SDKs start at once. Otherwise initAfterGDPR waits until
		// onActivityResult gets GDPR_CONSENT_OK.
		if (!GDPRConsent.getInstance().validate()) {
			GDPRConsent.getInstance().requestConsent(this);	
		}
		else {
			initAfterGDPR();
		}


	}

	/**
	 * Starts AppsFlyer with IMEI and Android ID collection turned off, then marks consent as given
	 * in each ad network SDK. It is called from onCreate or from onActivityResult, so every
	 * accepted consent result runs it again.
	 */
	private void initAfterGDPR() {


		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setCollectAndroidID(false);
		AppsFlyerLib.getInstance().start(getApplication());

		AppLovinPrivacySettings.setHasUserConsent(true, this);
		AppLovinPrivacySettings.setDoNotSell(true, this);

		InneractiveAdManager.setGdprConsent(true);

		InneractiveAdManager.setGdprConsentString("myGdprConsentString");

		InneractiveAdManager.setUSPrivacyString("1YNN");


		IronSource.setConsent(true);

		// Each consent key gets its own MetaData object, and each one is committed on its own.
		MetaData isMetaData = new MetaData(this);
		isMetaData.set("gdpr.consent", true);
		isMetaData.commit();

		isMetaData = new MetaData(this);
		isMetaData.set("privacy.consent", true);
		isMetaData.commit();


		VunglePrivacySettings.setGDPRStatus(true, "1.0.0");
		VunglePrivacySettings.setCCPAStatus(true);
	}
	
	@Override
	public void onStart() {
		Log.d("GameActivity", "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d("GameActivity", "onStop");
		super.onStop();
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 carries the GDPR outcome. The four result codes are checked one after
		// another: a refusal shows the declined dialog, ask-again reopens the request, and opt-out
		// is only logged.
		if (requestCode == 1) {
			if (resultCode == GDPRActivity.GDPR_CONSENT_OK) {
				Log.d(TAG, "[GDPR][BraderoGDPR] Received positive from the user! ");
				if (!globalId.isEmpty()) {
					GDPRConsent.getInstance().updateBackend(globalId);
				}
				initAfterGDPR();
			}
		
			if (resultCode == GDPRActivity.GDPR_CONSENT_NOK) {
				Log.d(TAG, "[GDPR][BraderoGDPR] User did not accept");
				GDPRConsent.getInstance().showUserDeclinedDialog(this);
			}
			
			if (resultCode == GDPRActivity.GDPR_OPT_OUT_OK) {
				Log.d(TAG, "[GDPR][BraderoGDPR] User opted out");
			}
			
			if (resultCode == GDPRActivity.GDPR_ASK_AGAIN_OK) {
				GDPRConsent.getInstance().requestConsent(this);
			}
		}
		// Facebook receives every activity result, the GDPR results included.
		Facebook.OnActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns the version code as text, for example "12", or "1" when the package lookup fails.
	 */
	public String getCurrentVersionCode() {
		int versionCode;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("NameNotFoundException", "versionCode");
			versionCode = 1;
		}
		return Integer.toString(versionCode);
	}

	@Override
	protected void ndkGameInitialized() {
		super.ndkGameInitialized();
		Log.d(TAG, "Starting setup.");
		
		SharedPreferences prefs = getSharedPreferencesForCurrentUser();

		if (prefs.getBoolean("com.d10gp.rest1_2", false)) {
			nativeAddBoughtPurchase("com.d10gp.rest1_2");
	    }
		if (prefs.getBoolean("com.d10gp.rest3_4", false)) {
			nativeAddBoughtPurchase("com.d10gp.rest3_4");
	    }
		if (prefs.getBoolean("com.d10gp.rest5_6", false)) {
			nativeAddBoughtPurchase("com.d10gp.rest5_6");
	    }
		if (prefs.getBoolean("com.d10gp.fullgame", false)) {
			nativeAddBoughtPurchase("com.d10gp.fullgame");
	    }
		inAppPurchaseSetup();

	}
	@Override
	protected void PrepareGame() {
		// Clears the task and leaves downloadingDone false. The file check runs only while no
		// progressDialog exists; otherwise the method returns with downloadingDone false.
		downloadFileTask	= null;
		downloadingDone = true;
		downloadingDone = false;

		if (progressDialog == null) {
			// Resolves the data file name against the expansion-file save location. A file already
			// there marks downloading as done without any network access.
			File fgameFile = new File(Helpers.generateSaveFileName(this, m_DataFileName));
			if (!fgameFile.exists()) {
				handleFileDownload(m_DataFileName);
			} else {
				downloadFileTask = null;
				downloadingDone = true;
			}
		}
	}
	
	/**
	 * Wi-Fi downloads straight away. Mobile data first asks the user (HANDLER_SHOW_NO_WIFI). No
	 * connection offers quit or retry (HANDLER_SHOW_NO_CONNECTION).
	 */
	private void handleFileDownload(String fileName) {
		
		// Keeps the screen on so the device does not sleep while the download is pending or
		// running.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Verifica tipul de conexiune
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device lacks, hence the null checks.
        // Wi-Fi is tried first, so mobile data is considered only when Wi-Fi is off.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) { // Wifi connection
	        downloadFile(fileName);
        }
		else {
			NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) { // Mobile connection	
				// Intreaba user daca vrea sa downloadeze fisierul
				Message m = Message.obtain(GF2Activity.handler, HANDLER_SHOW_NO_WIFI);
				GF2Activity.handler.sendMessage(m);
			} else {	// No connection
				// Intreaba user daca vrea sa mai incerce downloadul
				Message m = Message.obtain(GF2Activity.handler, HANDLER_SHOW_NO_CONNECTION);
				GF2Activity.handler.sendMessage(m);
			}
		}
	}

	@Override
	protected void showYesNoMessage(int message_type) {
		if(message_type == HANDLER_SHOW_NO_CONNECTION) {
			DialogInterface.OnClickListener ynListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	GF2Activity.terminateProcess();
			            break;
	
			        case DialogInterface.BUTTON_NEGATIVE:
			        	dialog.dismiss();
			        	handleFileDownload(m_DataFileName);
			            break;
			        }
			    }
			};
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_no_connection)).setPositiveButton(getString(R.string.text_quit), ynListener)
																					  .setNegativeButton(getString(R.string.text_retry), ynListener);
			builder.show();
			
			
		} else if (message_type == HANDLER_SHOW_NO_WIFI) {
			DialogInterface.OnClickListener ynListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:	// Yes
			            dialog.dismiss();
			        	downloadFile(m_DataFileName);
			            break;
	
			        case DialogInterface.BUTTON_NEGATIVE:	// No
			        	GF2Activity.terminateProcess();
			            break;
			        }
			    }
			};
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_no_wifi)).setPositiveButton(getString(R.string.text_yes), ynListener)
																					  .setNegativeButton(getString(R.string.text_no), ynListener);
			builder.show();
		} else if(message_type == HANDLER_SHOW_NOT_MOUNTED) {
			DialogInterface.OnClickListener ynListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_NEUTRAL:
			        	GF2Activity.terminateProcess();
			            break;
			        }
			    }
			};
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_not_mounted)).setNeutralButton(getString(R.string.text_quit), ynListener);
			builder.show();
		} else if(message_type == HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE) {
			DialogInterface.OnClickListener ynListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	dialog.dismiss();
			        	downloadFile(m_DataFileName);
			            break;
	
			        case DialogInterface.BUTTON_NEGATIVE:
			        	GF2Activity.terminateProcess();
			            break;
			        }
			    }
			};
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.text_not_enough_space)).setPositiveButton(getString(R.string.text_retry), ynListener)
																					  .setNegativeButton(getString(R.string.text_quit), ynListener);
			builder.show();
		}
	}
	/**
	 * Starts a new DownloadFile task with one empty string argument and keeps it in
	 * downloadFileTask.
	 */
	private void downloadFile(String fileName) {
		// The download starts only when external storage is mounted writable. Otherwise message
		// HANDLER_SHOW_NOT_MOUNTED leads to the quit dialog.
		if (sdCardAvailable()) {
			downloadFileTask = new DownloadFile();
			downloadFileTask.execute(new String[] {
					""});
		} else {
			Message m = Message.obtain(GF2Activity.handler, HANDLER_SHOW_NOT_MOUNTED);
			GF2Activity.handler.sendMessage(m);
		}
	}
	// Verifica existenta cartelei care contine fisierul de pe memoria SD
	private boolean sdCardAvailable() {
		// Returns true only for MEDIA_MOUNTED. Read-only storage falls through to false, because
		// the download has to write the file.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			// Card is present.
			return true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			
		}
		return false;
	}
	// start/pause
	@Override
    protected void onPause() {
		Log.d("GameActivity", "onPause");
        super.onPause();
        // The GL view is paused after the activity and resumed after it, so rendering follows the
        // activity lifecycle.
        mGLView.onPause();
    }
    
    @Override
    protected void onResume() {
    	Log.d("GameActivity", "onResume");
        super.onResume();
		mGLView.onResume();
    }
    
    private boolean detectOpenGLESSupport() {
        ActivityManager activityManager =
                (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion keeps the major version in its upper 16 bits, for example 0x20000 for
        // 2.0. Any nonzero value counts as support.
        return configurationInfo.reqGlEsVersion > 0;
    }
    
    @Override
    public void inAppPurchaseSetup(){
    }
    
	@Override
	public void inAppPurchaseRefreshInventory() {
    }
}

/*
 * Hosts a native game inside an Android activity that supports Google Play Games sign-in. onCreate
 * passes the asset manager to native code, builds the static music, sound and accelerometer
 * helpers, and installs a main-thread Handler that turns integer message codes into progress,
 * error and message dialogs. Native code reaches Android through static methods that look up the
 * live activity via mainActivity, and many of them hop to the UI thread. The inner DownloadFile
 * task runs a license check to get an expansion file URL, then downloads that file to a .tmp file
 * and renames it, reporting each stage to the handler. onCreate must run before any static helper
 * is used, because handler, mainActivity, the players, the accelerometer and minfo are all
 * assigned there.
 */
package org.bradero.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.initUI;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.apptentive.android.sdk.Apptentive;
import com.bradero.d10gp.R;
import com.bradero.ghsdk.BradeRoSdk;
import com.google.android.gms.games.Games;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The constructor is protected, so the class is used through a subclass. The hooks PrepareGame,
 * showYesNoMessage, inAppPurchaseSetup and inAppPurchaseRefreshInventory have empty bodies here.
 */
@SuppressLint({"HandlerLeak", "InlinedApi"})
public class GF2Activity extends BaseGameActivity {

    static final int RC_REQUEST = 10001;

    // Passed unchanged to LicenseChecker in DownloadFile. No value is assigned to it in this
    // class, so it has to be set before the task runs.
    protected String base64EncodedPublicKey;

    // Written by setPackageName and read back by getGF2PackageName.
    private static String packageName;

    // Values of msg.what for handler. 3001 runs PrepareGame, 1000 to 1006 drive the download
    // dialogs, and 1007 to 1011 below open dialogs.
    public static final int MESSAGE_PrepareGame = 3001;
    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_UPDATE_NO_CONNECTION = 1003;
    public static final int MESSAGE_DOWNLOAD_CANCELED = 1004;
    public static final int MESSAGE_CONNECTING_STARTED = 1005;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1006;
    // HANDLER_SHOW_DIALOG carries a DialogMessage in msg.obj. The other HANDLER_SHOW_* codes are
    // passed on as the type argument of showYesNoMessage.
    public static final int HANDLER_SHOW_DIALOG = 1007;
    public static final int HANDLER_SHOW_NO_CONNECTION = 1008;
    public static final int HANDLER_SHOW_NO_WIFI = 1009;
    public static final int HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE = 1010;
    public static final int HANDLER_SHOW_NOT_MOUNTED = 1011;
    // Created in onCreate on the main thread and null until then. The download task,
    // showMessageBox and rendererInitialized all post to it from other contexts.
    static public Handler handler;

    // These static helpers are replaced each time onCreate runs, and the static wrappers near the
    // end of the class delegate to them.
    private static GF2Music backgroundMusicPlayer = null;
    private static GF2Sound soundPlayer = null;
    private static GF2Accelerometer accelerometer = null;
    // Filled once in onCreate. getAvailableMemory, getMemoryThreshold and isLowOnMemory read this
    // snapshot, not current values.
    private static ActivityManager.MemoryInfo minfo = null;
    private static AssetManager assetManager = null;
    // Taken from Helpers.getSaveFilePath in onCreate. DownloadFile creates this directory before
    // it writes the data file.
    private static String externalFilesDir = null;

    // A weak reference, so the static field does not keep the activity alive. get() returns null
    // after collection; inAppPurchase*Static, showBrowser, isOnWifiConnection and
    // getCurrentLanguage check for that.
    public static WeakReference<GF2Activity> mainActivity = null;

    private AudioManager audio;

    // Expansion file name. It builds the save path through Helpers.generateSaveFileName and is
    // shown in the downloading dialog.
    public static String m_DataFileName = "";
    public static String externalOBBDir = "";

    public static String TAG = "GF2Activity";

    protected GF2Activity() {
        // Asks BaseGameActivity for the Games client only.
        super(BaseGameActivity.CLIENT_GAMES);
    }

    private void showDialog(String caption, String message) {
        // The OK listener does nothing; AlertDialog closes itself when a button is clicked.
        new AlertDialog.Builder(this)
                .setTitle(caption)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .create()
                .show();
    }

    // Called by the handler with one of the HANDLER_SHOW_NO_CONNECTION, NO_WIFI,
    // NOT_ENOUGH_FREE_SPACE or NOT_MOUNTED codes.
    protected void showYesNoMessage(int type) {
        return;
    }

    // Opens the connection on the first call and caches it in m_Connection. Later calls and
    // DownloadFile reuse that same connection, even when a different filename is passed. On any
    // exception it posts a general error and returns 0.
    public long getFileSize(String filename) {
        long fileSize = 0;

        try {
            if (m_Connection == null) {
                URL url = new URL(filename);
                m_Connection = url.openConnection();
                m_Connection.setUseCaches(false);
            }

            // URLConnection.getContentLength gives -1 when the server sends no length, and that
            // value is returned as is.
            fileSize = m_Connection.getContentLength();
        } catch (Exception e) {
            // The failure is reported to the user through the handler, not thrown, so the caller
            // sees 0.
            String mErrorMessage = getString(R.string.error_message_general);
            Message m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, mErrorMessage);
            handler.sendMessage(m);
        }

        return fileSize;
    }

    //****************************JNI FUNCTIONS
    //****************
//IAB JNI
    protected static native void nativePurchasePriceAdded(String sku, String price, String currency);

    protected static native void nativePurchaseInitialized();

    protected static native void nativePurchaseSucceed(String sku);

    protected static native void nativePurchaseFailed(String sku);

    protected static native void nativeAddBoughtPurchase(String sku);

    // Called from setPackageName with the full path of the APK.
    private static native void nativeSetPaths(String apkFilePath);

    protected static native void nativeInitializeAndroid();

    // Called early in onCreate, before the audio and accelerometer helpers are built.
    private static native void nativeOnCreate(AssetManager assetManager);

    // Receives the Games player id from onSignInSucceeded, never null.
    protected static native void nativeOnGameCenterLoginSucceed(String userName);

    protected static native void nativeOnGameCenterLoginFailed();

    protected static native void nativeOnCloudLoad(byte[] data);


    // Returns true when native code consumed the key. dispatchKeyEvent then stops before its
    // volume handling.
    protected static native boolean nativeDispatchKeyEvent(int action, int code);

    //****************
    //****************************END JNI FUNCTIONS

    public static void updateAchievement(String achievementId, float percentComplete) {
        // Runs on the UI thread. A percentage below 100 does nothing, and 100 or more unlocks the
        // achievement, so 99.9 leaves it locked. Nothing happens unless the player is signed in.
        final GF2Activity activity = mainActivity.get();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isSignedIn()) {
                    if (percentComplete < 100) {
                    } else {
                        Games.Achievements.unlock(activity.getApiClient(), achievementId);
                    }
                }
            }
        });
    }

    // RC_UNUSED is the request code for the achievements screen. Its result goes through
    // onActivityResult like any other.
    public static final int RC_RESOLVE = 5000;
    public static final int RC_UNUSED = 5001;

    public static void showAchievementWindow() {
        final GF2Activity activity = mainActivity.get();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity.isSignedIn()) {
                    // Opens the Games achievements screen only when signed in; otherwise the call
                    // is silently dropped.
                    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getApiClient()), RC_UNUSED);
                }
            }
        });
    }

    public static void postStartSignIn() {
        final GF2Activity activity = mainActivity.get();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Starts an interactive sign-in only if the player is not already signed in.
                if (!activity.isSignedIn())
                        activity.beginUserInitiatedSignIn();
            }
        });
    }

    public static void postStartSignOut() {
        final GF2Activity activity = mainActivity.get();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Signs out only after a sign-in callback has set m_GooglePlayInitialized and the
                // player is still signed in.
                if (activity.isSignedIn() && activity.m_GooglePlayInitialized) {
                    activity.signOut();
                }
            }
        });
    }

    public static boolean gameCircleIsConnected() {
        // Both queries dereference mainActivity.get() directly, so the activity must still be
        // alive when they are called.
        return mainActivity.get().isSignedIn();
    }

    public static boolean gameCircleIsInitialized() {
        return mainActivity.get().m_GooglePlayInitialized;
    }

    // Set true by both sign-in callbacks. It means an attempt has finished, not that it succeeded.
    private boolean m_GooglePlayInitialized = false;

    @Override
    public void onSignInSucceeded() {
        m_GooglePlayInitialized = true;
        // The player id is what native code gets as the user name. null becomes "" so native code
        // never gets null.
        String userName = Games.Players.getCurrentPlayerId(getApiClient());
        if (userName == null)
            userName = "";

        nativeOnGameCenterLoginSucceed(userName);
    }

    @Override
    public void onSignInFailed() {
        // Native code is told of the failure before the flag is set. On success the flag is set
        // first.
        nativeOnGameCenterLoginFailed();
        m_GooglePlayInitialized = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // BradeRoSdk gets the result first. Only results it does not handle reach
        // BaseGameActivity.
        if (BradeRoSdk.onActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // The back key is never consumed here; volume keys adjust the music stream.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super.dispatchKeyEvent is never called, so keys reach only native code and the volume
        // handling below.
        int keyCode = event.getKeyCode();

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // The action is passed along, so native code sees key-down and key-up as separate
            // events.
            if (nativeDispatchKeyEvent(event.getAction(), keyCode))
                return true;

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // STREAM_MUSIC matches the stream chosen with setVolumeControlStream in onCreate.
                // FLAG_SHOW_UI shows the system volume panel.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            }
        }

        return false;
    }

    // Set true by the handler on MESSAGE_DOWNLOAD_COMPLETE.
    public boolean downloadingDone = false;

    // Inner task that reads and writes the outer fields m_Url, m_Connection and m_ObtainUrlState.
    // sUrl[0] only labels the connecting dialog; the real download URL comes from the license
    // policy.
    public class DownloadFile extends AsyncTask<String, Integer, String> {

        public PowerManager.WakeLock wl = null;

        @SuppressLint("InlinedApi")
        @Override
        protected String doInBackground(String... sUrl) {
            String mErrorMessage = null;
            // The first report opens the connecting spinner. The handler shortens the label to 15
            // characters plus "..." if it is longer than 16.
            Message topLevelMessage = Message.obtain(handler, MESSAGE_CONNECTING_STARTED, 0, 0, sUrl[0]);
            handler.sendMessage(topLevelMessage);

            // Placeholder salt; supply the app's own 20 random bytes
            byte[] SALT = new byte[]{
                    0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0
            };

            String androidId = Settings.Secure.getString(GF2Activity.this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final APKExpansionPolicy policy = new APKExpansionPolicy(GF2Activity.this,
                    new AESObfuscator(SALT, getPackageName(), androidId));

            // Clears the policy's stored state before the check runs.
            policy.resetPolicy();

            LicenseChecker m_Checker = new LicenseChecker(GF2Activity.this, policy,
                    base64EncodedPublicKey);

            // Each callback writes a code to m_ObtainUrlState, and the loop after this call spins
            // until the value is positive. 1 means go ahead, 2 means not enough space, 20000 plus
            // the reason means denied, and 1000000 plus the error code means an application error.
            m_Checker.checkAccess(new LicenseCheckerCallback() {
                @Override
                public void allow(int reason) {
                    // Takes the first expansion URL the license server returned.
                    m_Url = policy.getExpansionURL(0);
                    // getAvailableSpaceInBytes returns -1 here, so the first test fails,
                    // getFileSize is not called, and the state becomes 1.
                    if (getAvailableSpaceInBytes() > 0 && getFileSize(m_Url) > getAvailableSpaceInBytes()) {
                        m_ObtainUrlState = 2;
                    } else {
                        m_ObtainUrlState = 1;
                    }
                }

                @Override
                public void applicationError(int errorCode) {
                    // For example, error code 3 gives state 1000003.
                    m_ObtainUrlState = 1000000 + errorCode;
                }

                @Override
                public void dontAllow(int reason) {
                    // Reason 256 gives state 1 like allow, without setting m_Url. Any other reason
                    // is shifted into the 20000 range; reason 5 gives 20005.
                    if (reason == 256)
                        m_ObtainUrlState = 1;
                    else m_ObtainUrlState = reason + 20000;
                }
            });
            while ((m_ObtainUrlState) <= 0) ;

            // Any state above 1 is a failure. 2 opens the free-space dialog, 1000000 and above
            // shows an application error, and the rest shows a denial. State 1000003, for example,
            // shows "4. application error1000003".
            if (m_ObtainUrlState > 1) {
                mErrorMessage = getString(R.string.error_message_bad_url);

                if (m_ObtainUrlState == 2) {
                    Message m = Message.obtain(handler, HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE, 0, 0, null);
                    handler.sendMessage(m);
                } else if (m_ObtainUrlState >= 1000000) {
                    mErrorMessage = "4. application error";
                    mErrorMessage += m_ObtainUrlState;
                    Message m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, mErrorMessage);
                    handler.sendMessage(m);
                } else {
                    mErrorMessage = "3. don't allow: ";
                    mErrorMessage += m_ObtainUrlState;

                    Message m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, mErrorMessage);
                    handler.sendMessage(m);
                }
            } else {
                try {
                    // Reuses the connection opened by getFileSize, if there is one.
                    if (m_Connection == null) {
                        URL url = new URL(m_Url);
                        m_Connection = url.openConnection();           // Opening a connection to the url
                        m_Connection.setUseCaches(false);
                    }

                    // The size is reported in whole kilobytes, and progress is reported the same
                    // way so both scales match. 5,242,880 bytes gives 5120. An unknown length of
                    // -1 gives 0, because integer division truncates toward zero.
                    int fileLength = m_Connection.getContentLength(); // Get the size of the file
                    int trueFileLength = fileLength / 1024; // Truncate it to kilobytes

                    String saveFilePath = Helpers.generateSaveFileName(GF2Activity.this, m_DataFileName);
                    // The data goes to a .tmp file, so the final name appears only after the whole
                    // file has been read.
                    File file = new File(saveFilePath + ".tmp");

                    Message m = Message.obtain(handler, MESSAGE_DOWNLOAD_STARTED, trueFileLength, 0, m_DataFileName);
                    handler.sendMessage(m);

                    InputStream input = new BufferedInputStream(m_Connection.getURL().openStream());
                    // The save directory is created before the output file is opened.
                    File saveDir = new File(externalFilesDir);
                    saveDir.mkdirs();

                    OutputStream output;
                    try {
                        // If the file cannot be opened, the input is closed and the exception
                        // rethrown, so the outer catch reports file-not-found.
                        output = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        input.close();
                        throw e;
                    }

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    boolean downloadFailed = false;

                    try {
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // Progress is the total in whole kilobytes. publishProgress delivers
                            // it to onProgressUpdate on the main thread.
                            publishProgress((int) (total / 1024));
                            output.write(data, 0, count);
                            // Sleeps 1 ms per 1 KB chunk. An InterruptedException here is caught
                            // below and counted as a failure.
                            Thread.sleep(1);
                        }
                    } catch (Exception e) {
                        // A read, write or sleep failure only sets the flag, so the streams below
                        // are still closed. The partial .tmp file is left in place.
                        Log.e("%s", e.toString());
                        downloadFailed = true;
                    }

                    // An IOException from flush or close skips both branches below and reaches the
                    // general catch.
                    output.flush();
                    output.close();
                    input.close();

                    if (!downloadFailed) {
                        // Renames the .tmp file to the final name before the completion message is
                        // sent.
                        file.renameTo(new File(saveFilePath));
                        m = Message.obtain(handler, MESSAGE_DOWNLOAD_COMPLETE);
                        handler.sendMessage(m);
                    } else {
                        String mMessage = getString(R.string.error_message_bad_url);
                        m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, mMessage);
                        handler.sendMessage(m);
                    }
                } catch (MalformedURLException e) {
                    // Each exception type maps to its own user message, all sent as
                    // MESSAGE_ENCOUNTERED_ERROR.
                    mErrorMessage = getString(R.string.error_message_bad_url);
                    Message m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, mErrorMessage);
                    handler.sendMessage(m);
                } catch (FileNotFoundException e) {
                    mErrorMessage = getString(R.string.error_message_file_not_found);
                    Message m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, mErrorMessage);
                    handler.sendMessage(m);
                } catch (Exception e) {
                    mErrorMessage = getString(R.string.error_message_general);
                    Message m = Message.obtain(handler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, mErrorMessage);
                    handler.sendMessage(m);
                }
            }

            // Results reach the UI only through handler messages, so the returned value carries
            // nothing.
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Sets the bar on the dialog made for MESSAGE_DOWNLOAD_STARTED. That message is sent
            // before the first publishProgress, from the same thread, to the main thread's queue,
            // so the dialog exists first.
            progressDialog.setProgress(progress[0]);
        }


    }

    // Set by the license allow callback and read when the connection is first opened.
    protected String m_Url = null;
    // Shared by getFileSize and DownloadFile and never reset to null, so once it is open every
    // later download uses the same URL.
    private URLConnection m_Connection = null;

    private ArrayList<LinearLayout> m_Views = new ArrayList<LinearLayout>();
    private float m_Density = 0;

    // Names the SharedPreferences file used by getSharedPreferencesForCurrentUser; it starts as
    // "Test".
    private String m_CurrentUser = "Test";
    // 0 until the license callback writes its code. See the codes set in DownloadFile.
    protected Integer m_ObtainUrlState = 0;

    protected void ndkGameInitialized() {
        // Sends the "game_launch" event through logSignificantEvent.
        logSignificantEvent("game_launch");
    }

    public static void showMessageBox(final String title, final String message) {
        // Can be called from any thread; the handler shows the dialog on the main thread.
        handler.sendMessage(Message.obtain(handler, HANDLER_SHOW_DIALOG, new DialogMessage(title, message)));
    }

    /**
     * Exits the game and terminates the process.
     */
    public static void terminateProcess() {
        // Kills the process at once, so no lifecycle callbacks run after it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected ProgressDialog progressDialog = null;

    // Clears the field after dismissing, so the handler cases that build a new dialog never reuse
    // an old one.
    public void dismissCurrentProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Runs on the main thread when rendererInitialized posts MESSAGE_PrepareGame.
    protected void PrepareGame() {

    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    public void displayMessage(String message) {
        if (message != null) {
            // The toast uses the activity in mainActivity rather than this instance.
            Toast.makeText(mainActivity.get(), message, Toast.LENGTH_SHORT).show();
        }
    }

    String getCurrentUser() {
        return m_CurrentUser;
    }

    void setCurrentUser(String user) {
        m_CurrentUser = user;
    }

    protected SharedPreferences getSharedPreferencesForCurrentUser() {
        // Each user name gets its own private preferences file, so calling setCurrentUser switches
        // which file is read and written.
        return getSharedPreferences(m_CurrentUser, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // The accelerometer is paused only if native code turned it on. onResume uses the same
        // flag to restore it.
        if (accelerometerEnabled)
            accelerometer.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (accelerometerEnabled)
            accelerometer.enable();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, asks for write access to external storage with request code 255
            // if it is not granted yet.
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        255);
            }
        }

        // Allows at most one automatic sign-in attempt.
        getGameHelper().setMaxAutoSignInAttempts(1);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        externalFilesDir = Helpers.getSaveFilePath(this);
        assetManager = getAssets();
        // Native code gets the asset manager before the rest of the setup runs.
        nativeOnCreate(assetManager);

        minfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Fills the minfo snapshot once, for the static memory queries.
        activityManager.getMemoryInfo(minfo);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Initialize the accelerometer
        accelerometer = new GF2Accelerometer(this);
        backgroundMusicPlayer = new GF2Music(this);
        soundPlayer = new GF2Sound(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        GF2Bitmap.setContext(this);

        // From here on, static helpers can reach this activity.
        mainActivity = new WeakReference<GF2Activity>(this);

        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here, so every case below runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_PrepareGame:
                        PrepareGame();
                        break;
                    // Closes the download dialog, asks GF2GLSurfaceView.mainView to redraw, and
                    // records that the download is done.
                    case MESSAGE_DOWNLOAD_COMPLETE:
                        dismissCurrentProgressDialog();
                        GF2GLSurfaceView.mainView.invalidate();
                        downloadingDone = true;
                        break;
                    case MESSAGE_DOWNLOAD_STARTED:
                        if ((msg.obj != null) && (msg.obj instanceof String)) {
                            // arg1 is the file size in kilobytes from DownloadFile, used as the
                            // bar maximum.
                            int maxBytes = msg.arg1;
                            String filenameToDisplay = (String) msg.obj;
                            String mTitle = getString(R.string.progress_dialog_title_downloading);
                            String mMessage = getString(R.string.progress_dialog_message_prefix_downloading) + " " + filenameToDisplay;

                            // Removes the connecting spinner before the progress bar replaces it.
                            dismissCurrentProgressDialog();

                            progressDialog = new ProgressDialog(GF2Activity.this);
                            progressDialog.setTitle(mTitle);
                            progressDialog.setMessage(mMessage);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgress(0);
                            progressDialog.setMax(maxBytes);
                            progressDialog.setCancelable(false);
                            // Clicking Cancel closes the progress dialog and asks for
                            // confirmation; the download task keeps running meanwhile. Yes kills
                            // the process, and No re-shows the same progress dialog.
                            progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.text_cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case DialogInterface.BUTTON_POSITIVE:
                                                            terminateProcess();
                                                            break;

                                                        case DialogInterface.BUTTON_NEGATIVE:
                                                            dialog.dismiss();
                                                            progressDialog.show();
                                                            break;
                                                    }
                                                }
                                            };
                                            AlertDialog.Builder builder = new AlertDialog.Builder(GF2Activity.this);
                                            builder.setMessage(getString(R.string.text_are_you_sure))
                                                    .setPositiveButton(getString(R.string.text_yes), dialogClickListener)
                                                    .setNegativeButton(getString(R.string.text_no), dialogClickListener);

                                            builder.show();
                                        }
                                    });

                            progressDialog.show();
                        }
                        break;

                    // No action is taken for this code or for MESSAGE_UPDATE_NO_CONNECTION.
                    case MESSAGE_UPDATE_PROGRESS_BAR:
                        if (progressDialog != null) {

                        }
                        break;

                    case MESSAGE_UPDATE_NO_CONNECTION:

                        break;

                    // Retitles the current progress dialog and turns its button into Quit, which
                    // kills the process. progressDialog must not be null when this arrives.
                    case MESSAGE_DOWNLOAD_CANCELED:
                        String mMessage = getString(R.string.user_message_download_canceled);
                        displayMessage(mMessage);

                        progressDialog.setTitle(getString(R.string.text_canceled));
                        progressDialog.setMessage(mMessage);
                        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.text_quit),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        terminateProcess();
                                    }
                                });

                        break;

                    case MESSAGE_CONNECTING_STARTED:
                        if ((msg.obj != null) && (msg.obj instanceof String)) {
                            String filenameToDisplay = (String) msg.obj;

                            // A 20-character name becomes its first 15 characters plus "..." (18
                            // characters). A name of exactly 16 characters is kept whole.
                            if (filenameToDisplay.length() > 16) {
                                filenameToDisplay = filenameToDisplay.substring(0, 15) + "...";
                            } else {
                                // The filename is at most 16 characters. No need to resize
                            }

                            String mTitle = getString(R.string.progress_dialog_title_connecting);
                            // mMessage was declared in the MESSAGE_DOWNLOAD_CANCELED case; all
                            // cases share one switch scope, so this assigns that variable.
                            mMessage = getString(R.string.progress_dialog_message_prefix_connecting)
                                    + " " + filenameToDisplay;

                            dismissCurrentProgressDialog();

                            progressDialog = new ProgressDialog(GF2Activity.this);
                            progressDialog.setTitle(mTitle);
                            progressDialog.setMessage(mMessage);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(false);

                            progressDialog.show();
                        }

                        break;

                    // Shows a toast and turns the current progress dialog into an error dialog
                    // with a Quit button. This expects the spinner or bar that DownloadFile opened
                    // first to still be there.
                    case MESSAGE_ENCOUNTERED_ERROR:
                        if ((msg.obj != null) && (msg.obj instanceof String)) {
                            mMessage = (String) msg.obj;
                            displayMessage(mMessage);

                            progressDialog.setTitle(getString(R.string.text_error));
                            progressDialog.setMessage(mMessage);
                            progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.text_quit),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            terminateProcess();
                                        }
                                    });
                        }

                        break;

                    case HANDLER_SHOW_DIALOG:
                        // msg.obj must be a DialogMessage here, as showMessageBox sends it.
                        showDialog(((DialogMessage) msg.obj).title, ((DialogMessage) msg.obj).message);
                        break;

                    case HANDLER_SHOW_NO_CONNECTION:
                        // Passes each HANDLER_SHOW_* code on to the showYesNoMessage hook.
                        showYesNoMessage(HANDLER_SHOW_NO_CONNECTION);
                        break;

                    case HANDLER_SHOW_NO_WIFI:
                        showYesNoMessage(HANDLER_SHOW_NO_WIFI);
                        break;

                    case HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE:
                        showYesNoMessage(HANDLER_SHOW_NOT_ENOUGH_FREE_SPACE);
                        break;

                    case HANDLER_SHOW_NOT_MOUNTED:
                        showYesNoMessage(HANDLER_SHOW_NOT_MOUNTED);
                        break;
                }
            }
        };


        // Built last, after handler and mainActivity are set.
        new initUI(this);
    }

    // Stores the package name, finds the full path of its APK, and passes that path to native
    // code. An unknown package ends in a RuntimeException.
    protected void setPackageName(String packageName) {
        GF2Activity.packageName = packageName;
        ApplicationInfo ai;
        PackageManager packageManager = getApplication().getPackageManager();

        try {
            ai = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        String apkPath = ai.sourceDir; // APK file full path
        Log.w("apk path", apkPath);
        nativeSetPaths(apkPath);
    }

    public static void InAppPurchaseBuy(String label) {

    }

    public static void inAppPurchaseSetupStatic() {
        Log.d(TAG, "inAppPurchaseSetupStatic() called..");
        final GF2Activity activity = mainActivity.get();

        if (activity != null) {
            // Posts to the UI thread. If the activity has been collected, the call is silently
            // skipped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.inAppPurchaseSetup();
                }
            });
        }
    }

    public static void inAppPurchaseRefreshInventoryStatic() {
        final GF2Activity activity = mainActivity.get();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.inAppPurchaseRefreshInventory();
                }
            });
        }
    }

    public void inAppPurchaseSetup() {

    }

    public void inAppPurchaseRefreshInventory() {
    }

    protected void rendererInitialized(GL10 gl) {

        // Posts instead of calling PrepareGame directly, so the game setup runs on the handler's
        // main thread.
        handler.sendMessage(Message.obtain(handler, MESSAGE_PrepareGame));
    }

    public static void end() {
        // Releases both audio helpers. The static wrappers below must not be used again until
        // onCreate builds new ones.
        backgroundMusicPlayer.end();
        soundPlayer.end();
    }

    /**
     * Plays an Audio file as a background music.
     *
     * @param fileName:  background audio file name (or path) to be played
     * @param isLooping: Whether repeat playing the audio or not
     */
    public static void playBackgroundMusic(String fileName, boolean isLooping) {
        backgroundMusicPlayer.playBackgroundMusic(fileName, isLooping);
    }

    public static void preloadBackgroundMusic(String filePath) {
        backgroundMusicPlayer.preloadBackgroundMusic(filePath);
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static void rewindBackgroundMusic() {
        backgroundMusicPlayer.rewindBackgroundMusic();
    }

    public static boolean isBackgroundMusicPlaying() {
        return backgroundMusicPlayer.isBackgroundMusicPlaying();
    }

    public static void stopBackgroundMusic() {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void setBackgroundVolume(float volume) {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    public static float getBackgroundVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static int playEffect(String fileName, boolean isLooping) {
        // The returned id is the handle that pauseEffect, resumeEffect and stopEffect take.
        return soundPlayer.playEffect(fileName, isLooping);
    }

    public static void pauseEffect(int id) {
        soundPlayer.pauseEffect(id);
    }

    public static void resumeEffect(int id) {
        soundPlayer.resumeEffect(id);
    }

    public static void stopEffect(int id) {
        soundPlayer.stopEffect(id);
    }

    public static void preloadEffect(String fileName) {
        soundPlayer.preloadEffect(fileName);
    }

    public static void unloadEffect(String fileName) {
        soundPlayer.unloadEffect(fileName);
    }

    public static void pauseAllEffects() {
        soundPlayer.pauseAllEffects();
    }

    public static void resumeAllEffects() {
        soundPlayer.resumeAllEffects();
    }

    public static void stopAllEffects() {
        soundPlayer.stopAllEffects();
    }

    public static void setEffectsVolume(float volume) {
        soundPlayer.setEffectsVolume(volume);
    }

    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }


    public static String getOsVersion() {
        // Returns the os.version system property, not the Android release number.
        return System.getProperty("os.version");
    }

    public static String getDataFileName() {
        return m_DataFileName;
    }

    public static String getExternalFilesDir() {
        return externalFilesDir;
    }

    public static int getAndroidVersion() {
        return 14;
    }

    public static String getGF2PackageName() {
        return packageName;
    }


    public static void showBrowser(String url) {
        // The intent is built before the null check. Starting it from an activity context needs no
        // new-task flag.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        Context context = mainActivity.get();

        if (context != null)
            context.startActivity(i);
    }


    public static boolean isNetworkConnectionPresent() {
        // Returns true whenever a default network exists. NetworkInfo is not checked for an actual
        // connection.
        ConnectivityManager cm =
                (ConnectivityManager) mainActivity.get().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return false;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    public static boolean isOnWifiConnection() {
        GF2Activity activity = mainActivity.get();

        if (activity != null) {
            ConnectivityManager connManager =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The Wi-Fi info can be null, for example on devices without Wi-Fi, so it is checked
            // before isConnected.
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if ((mWifi != null) && mWifi.isConnected())
                return true;
        }

        return false;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildDevice() {
        return Build.DEVICE;
    }

    public static String getBuildProduct() {
        return Build.PRODUCT;
    }

    public static int getBuildVersionSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBuildVersionInc() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getCurrentLanguage() {
        GF2Activity activity = mainActivity.get();
        if (null == activity) {
            // If the activity is gone the fallback is "English"; otherwise the value comes from
            // the language_code string resource.
            return "English";
        }

        return activity.getString(R.string.language_code);
    }


    public static void logSignificantEvent(String event) {
        Log.w(TAG, "Apptentive:: app event: " + event);
        // Passes the event name to Apptentive.engage with the current activity.
        Apptentive.engage(mainActivity.get(), event);
    }

    public static void appsFlyerLogLevelComplete(int level) {
        Log.w(TAG, "AppsFlyer:: level complete event: " + level);
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_level", level);
        // Records the level number under af_level in an af_level_achieved event.
        AppsFlyerLib.getInstance().trackEvent(mainActivity.get(), "af_level_achieved", eventValues);
    }

    // Remembers whether native code enabled the accelerometer, so onPause and onResume can pause
    // and restore it.
    private static boolean accelerometerEnabled = false;

    public static void enableAccelerometer() {
        accelerometerEnabled = true;
        accelerometer.enable();
    }

    public static void disableAccelerometer() {
        accelerometerEnabled = false;
        accelerometer.disable();

    }

    @SuppressLint("NewApi")
    private static long getAvailableSpaceInBytes() {
        // The -1 result makes the allow callback skip its free-space comparison.
        return -1L;
    }


    public static boolean showRatingFlowIfConditionsAreMet() {
        // Sends the engagement event and always returns false, whatever the event leads to.
        Apptentive.engage(mainActivity.get(), "showRatingFlowIfConditionsAreMet");

        return false;
    }

    public static void cloudLoadData() {
    }

    public static void cloudSaveData(byte[] data) {
    }

    public static long getAvailableMemory() {
        // These read the snapshot taken in onCreate, so they do not change while the app runs.
        return minfo.availMem;
    }

    public static long getMemoryThreshold() {
        return minfo.threshold;
    }

    public static boolean isLowOnMemory() {
        return minfo.lowMemory;
    }
}

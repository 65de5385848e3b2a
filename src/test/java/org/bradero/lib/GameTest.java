/*
 * Robolectric tests that launch GameActivity as a device would. Each test checks one duty through
 * the log lines written under per-service tags, through shadow state, and through the dialogs
 * shown. idle() flushes main-looper work, glSync() waits for GL-thread work, and AsyncTask work
 * waits in a paused executor until runAll. Before each test the renderer's static flags are reset
 * and the OBB folder is emptied, so every test starts as a fresh launch without an expansion file.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.bradero.d10.GameActivity;
import com.bradero.gdpr.GDPRActivity;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.bradero.util.Facebook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The game's jobs, through GameActivity as a device starts it; the engine is the stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * AsyncTask work is held here and runs only when a test calls runAll, so background work
	 * starts at a point the test chooses, as in missingExpansionFile.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void newProcess() throws Exception {
		// The renderer's flags live for the process; each test is a fresh start of the game.
		for (String flag : new String[] { "initialized", "downloadedAndinitialized" }) {
			Field field = GF2Renderer.class.getDeclaredField(flag);
			field.setAccessible(true);
			// The flags are static fields, so the owner passed is null.
			field.setBoolean(null, false);
		}
		// This must run before any launch so that AsyncTasks started by the activity land in the
		// paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Every test starts on a device whose OpenGL ES check passes;
		// finishesOnADeviceWithoutOpenGlEs overrides this with 0.
		device(0x20000);
	}

	/** The device's part: an OpenGL ES version, mounted storage with an OBB folder. */
	static void device(int glEsVersion) {
		ConfigurationInfo info = new ConfigurationInfo();
		// Passing 0 makes the launch finish, as finishesOnADeviceWithoutOpenGlEs checks.
		info.reqGlEsVersion = glEsVersion;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(info);
		ShadowEnvironment.addExternalDir("sdcard");
		// Mounted storage is the default; missingExpansionFileWithStorageNotMountedOffersQuit
		// switches it off after this runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The OBB folder outlives a test here: each test starts without an expansion file.
		for (File file : RuntimeEnvironment.getApplication().getObbDir().listFiles()) {
			file.delete();
		}
	}

	static ActivityController<GameActivity> launch() {
		// setup drives create, start, postCreate, resume and visible, so the views are laid out
		// and sized before idle flushes posted work.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		idle();
		return controller;
	}

	/** The GL thread's part: the surface is created, the handler runs, the next frame is drawn. */
	static GF2Renderer firstFrames() {
		// mainView is the last GF2GLSurfaceView built, so this reaches the view of the activity
		// launched most recently.
		GF2Renderer renderer = GF2GLSurfaceView.mainView.mRenderer;
		renderer.onSurfaceCreated(null, null);
		idle();
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		return renderer;
	}

	/** Starts the game with its expansion file in place and the engine initialised. */
	static ActivityController<GameActivity> launchWithEngine() throws Exception {
		ActivityController<GameActivity> controller = launch();
		GameActivity activity = controller.get();
		// An empty file is enough here; only its name, built by the downloader helper from
		// GF2Activity.m_DataFileName, has to match.
		File data = new File(Helpers.generateSaveFileName(activity, GF2Activity.m_DataFileName));
		data.getParentFile().mkdirs();
		data.createNewFile();
		// The frames run only after the file exists, so the renderer finds it when the surface is
		// created.
		firstFrames();
		return controller;
	}

	static void idle() {
		// Runs everything queued on the main looper, including work posted from the GL thread such
		// as opening the keyboard.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the GL thread has run what was queued before. */
	static void glSync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// This works because queueEvent runs events in order. The 5-second bound turns a stalled
		// GL thread into a failed assertion instead of a hang.
		GF2GLSurfaceView.mainView.queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		// ShadowLog keeps the messages for a tag in call order, which the index-based checks below
		// rely on.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static List<String> engine() {
		// The engine side writes each native call as one line under this tag, for example
		// "nativeRender".
		return log("d10gp");
	}

	static Object field(Object owner, Class<?> type, String name) throws Exception {
		// getDeclaredField finds only fields declared by type itself, not inherited ones, so the
		// declaring class must be passed.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void startsFullScreenWithTheGlViewOverTheTextField() {
		GameActivity activity = launch().get();

		// The content frame holds one layout with its children in drawing order: the text field
		// first, then the GL view drawn over it.
		ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(main.getChildAt(0) instanceof GF2EditText);
		assertTrue(main.getChildAt(1) instanceof GF2GLSurfaceView);
		assertEquals("main.12.com.bradero.d10.obb", GF2Activity.getDataFileName());
		int flags = activity.getWindow().getAttributes().flags;
		// Both flags are masked out of the window flags, so other flags the activity sets don't
		// affect the check.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertTrue(engine().contains("nativeSetPaths " + activity.getApplicationInfo().sourceDir));
		assertTrue(engine().contains("nativeOnCreate assets"));
	}

	@Test
	public void finishesOnADeviceWithoutOpenGlEs() {
		device(0);
		// create alone is enough: with version 0 the activity is already finishing when onCreate
		// returns.
		assertTrue(Robolectric.buildActivity(GameActivity.class).create().get().isFinishing());
	}

	/** The consent screen's part: answers with the button pressed (or cancels), hands the result back. */
	static void answerConsent(GameActivity game, int button) {
		// The consent screen is started for a result, so the test drives it as its own activity
		// built from the captured intent.
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(GDPRActivity.class.getName(), request.getComponent().getClassName());
		GDPRActivity screen = Robolectric.buildActivity(GDPRActivity.class, request).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A button of 0 means no button: cancel takes the dialog's cancel path instead of a click.
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		idle();
		// The consent screen's result code is delivered back as if the system returned it; idle
		// then runs what the game posts in response.
		shadowOf(game).receiveResult(request, shadowOf(screen).getResultCode(), null);
		idle();
	}

	@Test
	public void consentAcceptedSetsUpTheSdksNowAndAtTheNextStart() {
		answerConsent(launch().get(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(log("AppsFlyer").contains("start com.bradero.d10"));
		assertTrue(log("UnityAds").contains("commit {privacy.consent=true}"));
		assertTrue(log("Vungle").contains("setCCPAStatus true"));

		// Clearing the log makes the next checks see only the second launch.
		ShadowLog.clear();
		GameActivity later = launch().get();
		// At the second launch the stored answer is applied without asking again, so nothing is
		// requested with the first launch's request code.
		assertNotEquals(1, shadowOf(later).getNextStartedActivityForResult().requestCode);
		assertTrue(log("IronSource").contains("setConsent true"));
	}

	@Test
	public void consentDeclinedOptedOutOrPutOff() {
		GameActivity game = launch().get();
		answerConsent(game, AlertDialog.BUTTON_NEGATIVE);
		// A decline shows a follow-up dialog in the game activity with the declined text.
		assertEquals(game.getString(com.bradero.gdpr.R.string.gdpr_declined),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		game = launch().get();
		// Cancelling and the neutral button both leave the SDK unstarted, so no line appears under
		// the tag checked below.
		answerConsent(game, 0);
		answerConsent(game, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(log("AppsFlyer").isEmpty());
	}

	@Test
	public void expansionFileInPlaceStartsTheEngineWithStoredPurchases() throws Exception {
		// Purchases are stored as booleans in the preferences the launch reads; only entries set
		// to true reach the engine.
		RuntimeEnvironment.getApplication().getSharedPreferences("Test", Context.MODE_PRIVATE).edit()
				.putBoolean("com.d10gp.rest3_4", true).putBoolean("com.d10gp.fullgame", true)
				.putBoolean("com.d10gp.rest1_2", false).apply();
		launchWithEngine();

		GF2GLSurfaceView view = GF2GLSurfaceView.mainView;
		// This guards the next assertion: nativeInit must get the laid-out size, not 0 by 0.
		assertTrue(view.getWidth() > 0);
		assertTrue(engine().contains("nativeInit " + view.getWidth() + " " + view.getHeight()));
		assertTrue(engine().contains("nativeAddBoughtPurchase com.d10gp.rest3_4"));
		assertTrue(engine().contains("nativeAddBoughtPurchase com.d10gp.fullgame"));
		assertFalse(engine().contains("nativeAddBoughtPurchase com.d10gp.rest1_2"));
		assertTrue(log("Apptentive").contains("engage game_launch"));
		assertTrue(engine().contains("nativeRender"));
	}

	static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks exactly the given type as connected and the other as disconnected; a type that is
		// neither, such as -1, leaves both disconnected.
		for (int each : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			NetworkInfo.State state = each == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
			shadowOf(manager).setNetworkInfo(each, ShadowNetworkInfo.newInstance(
					each == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					each, 0, true, state));
		}
	}

	/**
	 * Launches and lets the renderer find no expansion file. It then runs the queued background
	 * work and the main-looper work that work posts, and returns the message of the latest dialog.
	 */
	private String missingExpansionFile() {
		launch();
		firstFrames();
		background.runAll();
		idle();
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void missingExpansionFileOnWifiEndsInTheLicenceRefusal() {
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals("3. don't allow: " + (0x0231 + 20000), missingExpansionFile());
	}

	@Test
	public void missingExpansionFileWithoutWifiAsksOrOffersRetry() {
		Context app = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(app.getString(com.bradero.d10.R.string.text_no_wifi), missingExpansionFile());

		network(-1);
		assertEquals(app.getString(com.bradero.d10.R.string.text_no_connection), missingExpansionFile());
		AlertDialog noConnection = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button tries again: while the network is still down, a new dialog with the
		// same message replaces the old one.
		noConnection.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotEquals(noConnection, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(com.bradero.d10.R.string.text_no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void missingExpansionFileWithStorageNotMountedOffersQuit() {
		network(ConnectivityManager.TYPE_WIFI);
		// This is set after device() has run in newProcess, so only this test runs with storage
		// unmounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(RuntimeEnvironment.getApplication().getString(com.bradero.d10.R.string.text_not_mounted),
				missingExpansionFile());
	}

	static MotionEvent touch(int action, float... xy) {
		// Pointer ids equal their index and xy holds pairs, so touch(ACTION_MOVE, 11, 21, 31, 41)
		// gives pointer 0 at 11,21 and pointer 1 at 31,41.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, meta and button state are 0, x and y precision are 1, and
		// device id, edge flags, source and flags are 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnceItIsInitialised() throws Exception {
		launch();
		// Before the engine is initialised, the touch is queued and run but must not reach the
		// engine.
		GF2GLSurfaceView.mainView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6));
		glSync();
		assertFalse(engine().contains("nativeTouchesBegin 0:5,6"));

		launchWithEngine();
		GF2GLSurfaceView view = GF2GLSurfaceView.mainView;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// The pointer index sits in the action's upper bits, here index 1, so getActionIndex picks
		// the second pointer and only that pointer is reported as begun.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12, 22));
		glSync();
		List<String> engine = engine();
		// Positions are counted from the first begin, so earlier log lines don't matter; each
		// later line must follow directly.
		int first = engine.indexOf("nativeTouchesBegin 0:10,20");
		assertEquals("nativeTouchesBegin 1:30,40", engine.get(first + 1));
		assertEquals("nativeTouchesMove 0:11,21 1:31,41", engine.get(first + 2));
		assertEquals("nativeTouchesEnd 1:31,41", engine.get(first + 3));
		assertEquals("nativeTouchesCancel 0:12,22", engine.get(first + 4));
	}

	@Test
	public void keysGoToTheEngineFirstAndVolumeKeysChangeTheMusicStream() {
		GameActivity activity = launch().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = 5;
		// A known starting volume lets the test see each key move it by exactly one step.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

		// Volume keys are consumed after the engine has seen them, and they change the music
		// stream.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(engine().contains("nativeDispatchKeyEvent 0 " + KeyEvent.KEYCODE_VOLUME_UP));

		// Back is not consumed and does not reach the engine, which leaves it to the default
		// handling.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(engine().contains("nativeDispatchKeyEvent 0 " + KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void textEntryEditsTheEngineText() throws Exception {
		GameActivity activity = launchWithEngine().get();
		GF2Renderer renderer = GF2GLSurfaceView.mainView.mRenderer;
		String before = renderer.getContentText();
		// openIMEKeyboard is called on the GL thread as the engine would call it; glSync waits for
		// that call, and idle runs the post that opens the field.
		GF2GLSurfaceView.mainView.queueEvent(GF2GLSurfaceView::openIMEKeyboard);
		glSync();
		idle();

		GF2EditText field = (GF2EditText) ((ViewGroup) GF2GLSurfaceView.mainView.getParent()).getChildAt(0);
		assertTrue(field.isFocused());
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		assertEquals(before, field.getText().toString());
		// The field's limit comes from the renderer's maximum text length, which is 32 here.
		assertEquals(32, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());

		// Typing "ab" and then deleting the last character sends two inserts and one backward
		// delete, so the engine ends with one added "a".
		field.append("ab");
		field.getText().delete(field.length() - 1, field.length());
		glSync();
		assertEquals(before + "a", renderer.getContentText());

		// onEditorAction on the view goes to the listener the field set on itself, so this
		// exercises Done as the keyboard sends it.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		glSync();
		assertTrue(engine().contains("nativeInsertText \n"));
		// Done also closes the keyboard, and that close runs directly on this thread.
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void backgroundMusicPlaysPausesAndStops() {
		launch();
		// Registers 60 seconds of media for the path so the shadow player can prepare it; an
		// unknown path would fail to load.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/theme.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Preloading prepares the player without starting it.
		GF2Activity.preloadBackgroundMusic("/music/theme.ogg");
		assertFalse(GF2Activity.isBackgroundMusicPlaying());
		GF2Activity.playBackgroundMusic("/music/theme.ogg", true);
		assertTrue(GF2Activity.isBackgroundMusicPlaying());
		GF2Activity.pauseBackgroundMusic();
		assertFalse(GF2Activity.isBackgroundMusicPlaying());
		GF2Activity.resumeBackgroundMusic();
		assertTrue(GF2Activity.isBackgroundMusicPlaying());
		GF2Activity.stopBackgroundMusic();
		assertFalse(GF2Activity.isBackgroundMusicPlaying());
		// Rewind after stop prepares the player again and plays from the start.
		GF2Activity.rewindBackgroundMusic();
		assertTrue(GF2Activity.isBackgroundMusicPlaying());
		GF2Activity.setBackgroundVolume(0.25f);
		assertEquals(0.25f, GF2Activity.getBackgroundVolume(), 0);
		// end releases the player, so playing reports false even though looping was on.
		GF2Activity.end();
		assertFalse(GF2Activity.isBackgroundMusicPlaying());
	}

	@Test
	public void soundEffectsPlayOnTheirOwnStreams() throws Exception {
		launch();
		// Preloading first means playEffect reuses the cached sound id.
		GF2Activity.preloadEffect("/sfx/hit.ogg");
		int stream = GF2Activity.playEffect("/sfx/hit.ogg", false);
		assertNotEquals(0, stream);
		// The sound player is a static field of GF2Activity, so the owner is null; the pool is
		// read out so its shadow can report which path played.
		Object sound = field(null, GF2Activity.class, "soundPlayer");
		SoundPool pool = (SoundPool) field(sound, GF2Sound.class, "mSoundPool");
		assertTrue(shadowOf(pool).wasPathPlayed("/sfx/hit.ogg"));

		GF2Activity.setEffectsVolume(0.5f);
		assertEquals(0.5f, GF2Activity.getEffectsVolume(), 0);
	}

	@Test
	public void accelerometerReadingsReachTheEngineAndPauseWithTheActivity() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before launch so that the accelerometer lookup finds it.
		shadowSensors.addSensor(accelerometer);
		ActivityController<GameActivity> controller = launch();

		GF2Activity.enableAccelerometer();
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).setTimestamp(1).build());
		// The line holds only the three axis values; the timestamp is not part of it.
		assertTrue(engine().contains("nativeOnSensorChanged 1 2 3"));

		// Pausing the activity unregisters the listener, and resuming registers it once again
		// because the accelerometer was enabled.
		controller.pause();
		assertTrue(shadowSensors.getListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowSensors.getListeners().size());
		GF2Activity.disableAccelerometer();
		assertTrue(shadowSensors.getListeners().isEmpty());
	}

	@Test
	public void pauseAndResumeReachTheEngine() throws Exception {
		// pause and then resume queue handleOnPause and handleOnResume on the GL thread in that
		// order; glSync waits for both.
		launchWithEngine().pause().resume();
		glSync();
		List<String> engine = engine();
		// indexOf proves that resume ran after pause; the second check fails when the pause line
		// is missing, since -1 would pass the first.
		assertTrue(engine.indexOf("nativeOnResume") > engine.indexOf("nativeOnPause"));
		assertTrue(engine.indexOf("nativeOnPause") >= 0);
	}

	@Test
	public void playGamesSignIn() {
		GameActivity activity = launch().get();
		// Without a signed-in player, the launch reports a failed login to the engine.
		assertTrue(engine().contains("nativeOnGameCenterLoginFailed"));
		assertTrue(GF2Activity.gameCircleIsInitialized());

		// This update comes before sign-in and is not sent, as the single unlock logged below
		// shows.
		GF2Activity.updateAchievement("first_win", 100);
		GF2Activity.postStartSignIn();
		idle();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
				new Intent().putExtra(BaseGameActivity.EXTRA_PLAYER_ID, "player-7"));
		assertTrue(engine().contains("nativeOnGameCenterLoginSucceed player-7"));
		assertTrue(GF2Activity.gameCircleIsConnected());

		// A value below 100 unlocks nothing; 100 unlocks, and only that one line is logged.
		GF2Activity.updateAchievement("half_way", 99);
		GF2Activity.updateAchievement("first_win", 100);
		idle();
		assertEquals(1, log("Games").size());
		assertEquals("unlock first_win for player-7", log("Games").get(0));

		// Sign-out is posted to the main looper, so idle must run before the check.
		GF2Activity.postStartSignOut();
		idle();
		assertFalse(GF2Activity.gameCircleIsConnected());
	}

	@Test
	public void facebookLoginAnswersReachTheEngineCallback() throws Exception {
		GameActivity activity = launch().get();
		// LoginJni is private; the long passed in comes back in the engine's callback line
		// together with true or false.
		Method loginJni = Facebook.class.getDeclaredMethod("LoginJni", long.class);
		loginJni.setAccessible(true);

		loginJni.invoke(null, 77L);
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-1"));
		assertTrue(engine().contains("nativeLoginCallback 77 true"));
		assertTrue(Facebook.IsLoggedIn());
		assertEquals("fb-1", Facebook.GetUserId());

		loginJni.invoke(null, 78L);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertTrue(engine().contains("nativeLoginCallback 78 false"));

		Facebook.Logout();
		assertFalse(Facebook.IsLoggedIn());
	}

	@Test
	public void facebookTracksLevelsAboveZeroAndPurchases() {
		launch();
		// Level 0 is not logged, so exactly one logEvent line is expected.
		Facebook.TrackLevelCompleted(0);
		Facebook.TrackLevelCompleted(3);
		Facebook.TrackPurchase("com.d10gp.fullgame", 0.99, "EUR");
		List<String> facebook = log("Facebook");
		// The lines are read from the end so that anything logged earlier under the tag doesn't
		// matter.
		assertEquals("logEvent fb_mobile_level_achieved Bundle[{fb_level=3}]", facebook.get(facebook.size() - 2));
		assertEquals("logPurchase 0.99 EUR", facebook.get(facebook.size() - 1));
		assertEquals(1, facebook.stream().filter(line -> line.startsWith("logEvent")).count());
	}

	@Test
	public void messageBoxShowsADialogWithOk() {
		launch();
		GF2Activity.showMessageBox("Saved", "Your game was saved.");
		// The dialog is created on the main looper, so idle must run before it exists.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(dialog).getTitle());
		assertEquals("Your game was saved.", shadowOf(dialog).getMessage());
		assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void deviceFactsAndBrowser() {
		GameActivity activity = launch().get();
		assertEquals(14, GF2Activity.getAndroidVersion());
		assertEquals("com.bradero.d10", GF2Activity.getGF2PackageName());
		assertEquals("English", GF2Activity.getCurrentLanguage());
		assertEquals("12", activity.getCurrentVersionCode());
		assertEquals(activity.getObbDir().getPath(), GF2Activity.getExternalFilesDir());
		// Without a call to network(), the connection present is not Wifi.
		assertTrue(GF2Activity.isNetworkConnectionPresent());
		assertFalse(GF2Activity.isOnWifiConnection());

		GF2Activity.showBrowser("https://example.org/help");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/help", browser.getDataString());
	}

	@Test
	public void eventsReachTheirServices() {
		launch();
		GF2Activity.logSignificantEvent("level_up");
		GF2Activity.appsFlyerLogLevelComplete(4);
		// The rating flow is requested and logged, but it reports that it did not show.
		assertFalse(GF2Activity.showRatingFlowIfConditionsAreMet());
		assertTrue(log("Apptentive").contains("engage level_up"));
		assertTrue(log("Apptentive").contains("engage showRatingFlowIfConditionsAreMet"));
		assertTrue(log("AppsFlyer").contains("trackEvent af_level_achieved {af_level=4}"));
	}

	@Test
	public void framesSleepToTheAnimationInterval() {
		launch();
		GF2Renderer renderer = GF2GLSurfaceView.mainView.mRenderer;
		// The interval is static, so the finally block restores it and keeps other tests at 60
		// frames per second.
		GF2Renderer.setAnimationInterval(0.1);
		try {
			renderer.onSurfaceCreated(null, null);
			long start = System.nanoTime();
			renderer.onDrawFrame(null);
			// Twice the time left of a 100 ms frame.
			assertTrue(System.nanoTime() - start > 150000000L);
		} finally {
			GF2Renderer.setAnimationInterval(1.0 / 60);
		}
	}
}

/*
 * Launches the game activity on a simulated device under Robolectric, draws one extra GL frame by
 * hand, then prints the log and which activity or dialog the game brought up.
 */
package org.bradero.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.bradero.d10.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as a phone would and prints its log and what it shows:
 * mvn -q test -Dtest=StartGame. The device reports OpenGL ES 2 and mounted storage; the GL
 * thread's part (surface created, frames drawn) is played here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		GameTest.device(0x20000);
		GameActivity game = GameTest.launch().get();
		GF2Renderer renderer = GameTest.firstFrames();
		renderer.onDrawFrame(null);
		GameTest.idle();

		// Null means no activity was started for result, and that case is printed as none.
		ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
		System.out.println("Activity asked for: " + (asked == null ? "none" : asked.intent.getComponent().getShortClassName()));
		// Gives the last dialog shown in this test, or null if none was shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog showing: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
	}
}

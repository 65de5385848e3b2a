/*
 * Connects an Android GLSurfaceView render thread to native game code. Surface creation and the
 * first frames start native initialization, after which each frame calls the native renderer and
 * then sleeps to pace frames near the animation interval. Static flags record whether native init
 * has run. The touch, key, text and lifecycle handlers forward to native code only after that;
 * before it they do nothing or return an empty string or zero. The activity's ndkGameInitialized
 * hook is called once per process, on the first native init.
 */
package org.bradero.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GF2Renderer implements GLSurfaceView.Renderer {

	// ===========================================================
	// Constants
	// ===========================================================

	private final static long NANOSECONDSPERSECOND = 1000000000L;
	private final static long NANOSECONDSPERMILLISECOND = 1000000;
	/**
	 * Default frame interval of 1/60 s; the cast truncates 16,666,666.67 to 16,666,666 ns.
	 */
	private static long animationInterval = (long) (1.0 / 60 * GF2Renderer.NANOSECONDSPERSECOND);

	// ===========================================================
	// Fields
	// ===========================================================

	private GF2Activity mActivity;
	/**
	 * Static size handed to nativeInit; it stays 100x100 until setScreenWidthAndHeight is called.
	 */
	public static int screenWidth = 100;
	public static int screenHeight = 100;
	/**
	 * System.nanoTime of the previous frame, taken before that frame's sleep.
	 */
	private long last;
	/**
	 * Static, so it outlives any single renderer instance; it gates every native call below.
	 */
	private static boolean initialized = false;
	/**
	 * Keeps ndkGameInitialized to a single call even when native init is repeated for a recreated
	 * surface.
	 */
	private static boolean downloadedAndinitialized = false;

	// ===========================================================
	// Constructors
	// ===========================================================

	public GF2Renderer(final GF2Activity activity) {
		this.mActivity = activity;
	}
	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static void setAnimationInterval(final double interval) {
		// Takes seconds; for example, 0.033 becomes 33,000,000 ns.
		GF2Renderer.animationInterval = (long) (interval * GF2Renderer.NANOSECONDSPERSECOND);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		// On the first surface the activity decides when to start; on a later surface native init
		// runs again straight away with the stored size.
		if (!initialized) {
			this.mActivity.rendererInitialized(gl10);
		} else {
			doNativeInit();
		}
		// Restarts frame timing so the first frame's interval counts from surface creation.
		this.last = System.nanoTime();
	}
	
	/**
	 * Both callers run on the render thread; the size used is whatever the static fields hold at
	 * that moment.
	 */
	public void doNativeInit(){
		nativeInit(GF2Renderer.screenWidth, GF2Renderer.screenHeight);
		if (!downloadedAndinitialized) {
			mActivity.ndkGameInitialized();
			downloadedAndinitialized = true;
		}
        initialized = true;	
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		// Until init, frames render nothing unless the activity's downloadingDone flag is set, in
		// which case init and the first render happen on this frame.
		if (initialized) {
			nativeRender();
		} else if (mActivity.downloadingDone) {
			doNativeInit();
			nativeRender();
		}
		long now = System.nanoTime();
		long interval = now - this.last;

		// Sleeps twice the remaining time, in whole milliseconds. For a 6 ms frame at 60 fps:
		// (16,666,666 − 6,000,000) × 2 / 1,000,000 = 21 ms.
		if (interval < GF2Renderer.animationInterval) {
			try {
				// Prevent Java VM to consume CPU
				Thread.sleep((GF2Renderer.animationInterval - interval) * 2
						/ GF2Renderer.NANOSECONDSPERMILLISECOND);
			} catch (Exception e) { }
		}
		// Because now is taken before the sleep, the next frame's interval includes this sleep.
		this.last = now;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void handleActionDown(int id, float x, float y) {
		// Events that arrive before native init are dropped, not queued.
		if(initialized){
			nativeTouchesBegin(id, x, y);		
		}
	}

	public void handleActionUp(int id, float x, float y) {
		if(initialized){
			nativeTouchesEnd(id, x, y);
		}
	}

	/**
	 * Cancel and move carry parallel arrays of pointer ids and coordinates for all pointers
	 * involved.
	 */
	public void handleActionCancel(int[] id, float[] x, float[] y) {
		if(initialized){
			nativeTouchesCancel(id, x, y);
		}
	}

	public void handleActionMove(int[] id, float[] x, float[] y) {
		if(initialized){
			nativeTouchesMove(id, x, y);
		}
	}

	public void handleKeyDown(final int keyCode) {
		if(initialized){
			nativeKeyDown(keyCode);
		}
	}

	public String getContentText() {
		return initialized ? nativeGetContentText() : "";
	}

	public void handleInsertText(final String text) {
		if(initialized){
			nativeInsertText(text);
		}
	}

	public void handleDeleteBackward() {
		if(initialized){
			nativeDeleteBackward();
		}
	}

	public int getMaxTextLength() {
		return initialized ? nativeGetMaxTextLength() : 0;
	}
	
	public void handleOnPause () 
	{
		if (initialized) 
		{
			nativeOnPause();	
		}
	}	
	
	public void handleOnResume () 
	{
		if (initialized) 
		{
			nativeOnResume();	
		}
	}	
	
	/**
	 * Only stores the size; it reaches native code at the next nativeInit.
	 */
	public void setScreenWidthAndHeight(int width, int height) {
		GF2Renderer.screenWidth = width;
		GF2Renderer.screenHeight = height;
	}

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native void nativeTouchesBegin(final int id, final float x, final float y);
	private static native void nativeTouchesEnd(final int id, final float x, final float y);
	private static native void nativeTouchesMove(final int[] id, final float[] x, final float[] y);
	private static native void nativeTouchesCancel(final int[] id, final float[] x, final float[] y);
	public static native void nativeInit(int w, int h);
	private static native void nativeRender();
	private static native boolean nativeKeyDown(int keyCode);
	private static native void nativeInsertText(final String text);
	private static native void nativeDeleteBackward();
	private static native String nativeGetContentText();
	private static native int nativeGetMaxTextLength();
	private static native void nativeOnPause ();
	private static native void nativeOnResume ();
	
}

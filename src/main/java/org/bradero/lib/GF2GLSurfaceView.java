/*
 * Hosts the GL rendering and routes UI-thread input to the renderer. Touch, pause, resume and
 * keyboard edits are queued with queueEvent, so the renderer handles them on the GL thread.
 * Keyboard open and close requests from the engine are posted back to the UI thread. The view
 * built last becomes mainView, so the static keyboard methods need a view that already has its
 * renderer and text field set.
 */
package org.bradero.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GF2GLSurfaceView extends GLSurfaceView {

	/**
	 * The view the game draws in; the static keyboard calls and the download-complete handler
	 * reach it here.
	 */
	public static GF2GLSurfaceView mainView;

	GF2Renderer mRenderer;
	private GF2EditText mTextField;

	public GF2GLSurfaceView(final Context context) {
		super(context);
		// Requests an OpenGL ES 2 context; GLSurfaceView requires this call before setRenderer.
		setEGLContextClientVersion(2);
		setFocusableInTouchMode(true);
		mainView = this;
	}

	public void setGF2Renderer(final GF2Renderer renderer) {
		mRenderer = renderer;
		// setRenderer starts the GL thread and may be called only once per view, so this method
		// may be too.
		setRenderer(renderer);
	}

	public void setTextField(final GF2EditText textField) {
		mTextField = textField;
		textField.setGLView(this);
	}

	/**
	 * Called by the engine on the GL thread: the field takes the engine's text and the keyboard
	 * opens on the UI thread.
	 */
	public static void openIMEKeyboard() {
		// Both values are read on the calling thread before the post, so the field gets the
		// engine's text as it was when the engine asked.
		final String text = mainView.mRenderer.getContentText();
		final int maxLength = mainView.mRenderer.getMaxTextLength();
		mainView.post(new Runnable() {
			@Override
			public void run() {
				mainView.mTextField.open(text, maxLength);
			}
		});
	}

	public static void closeIMEKeyboard() {
		mainView.post(new Runnable() {
			@Override
			public void run() {
				mainView.mTextField.close();
			}
		});
	}

	@Override
	public void onPause() {
		// The renderer's pause is queued before super.onPause so that it reaches the GL thread
		// before that thread pauses.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public void onResume() {
		// The order is reversed on resume: the GL thread must be running again before the queued
		// handler can run.
		super.onResume();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		mRenderer.setScreenWidthAndHeight(w, h);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int count = event.getPointerCount();
		// The values are copied now because the framework may reuse the MotionEvent once this
		// method returns, before the GL thread runs the event.
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// The pointer that went down or up; moves and cancels carry every pointer.
		final int index = event.getActionIndex();
		final int action = event.getActionMasked();

		queueEvent(new Runnable() {
			@Override
			public void run() {
				switch (action) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						mRenderer.handleActionDown(ids[index], xs[index], ys[index]);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						mRenderer.handleActionUp(ids[index], xs[index], ys[index]);
						break;

					case MotionEvent.ACTION_MOVE:
						mRenderer.handleActionMove(ids, xs, ys);
						break;

					case MotionEvent.ACTION_CANCEL:
						mRenderer.handleActionCancel(ids, xs, ys);
						break;
				}
			}
		});
		return true;
	}
}

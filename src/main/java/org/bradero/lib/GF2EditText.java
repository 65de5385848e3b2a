/*
 * Bridges the soft keyboard to the engine. The GL view opens the field with the engine's current
 * text. onTextChanged turns each edit into backward deletes and inserts that are queued on the GL
 * thread. close hands focus back to the GL view. setGLView must be called before any edit or
 * close, because both go through that view.
 */
package org.bradero.lib;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The text field under the GL view that takes the keyboard's input for the engine: each character
 * typed goes to the engine, each deletion too, and Enter sends "\n" and closes the keyboard.
 */
public class GF2EditText extends EditText implements TextView.OnEditorActionListener {

	private GF2GLSurfaceView mGLView;
	/** True while the keyboard is open for the engine: only then do changes reach it. */
	private boolean mOpen = false;

	public GF2EditText(final Context context) {
		super(context);
		setSingleLine();
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setOnEditorActionListener(this);
	}

	void setGLView(final GF2GLSurfaceView glView) {
		mGLView = glView;
	}

	void open(final String text, final int maxLength) {
		// The engine's own text is not typed, so it is set while the field is still closed.
		mOpen = false;
		// A maxLength of 0 or less removes any length limit; a positive one, for example 32, stops
		// the field from taking a 33rd character.
		setFilters(maxLength > 0 ? new InputFilter[] { new InputFilter.LengthFilter(maxLength) } : new InputFilter[0]);
		setText(text);
		setSelection(length());
		mOpen = true;
		requestFocus();
		inputMethodManager().showSoftInput(this, 0);
	}

	void close() {
		mOpen = false;
		inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
		mGLView.requestFocus();
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		super.onTextChanged(s, start, before, count);
		if (!mOpen) {
			return;
		}
		// Example: typing "d" after "abc" gives start 3, before 0, count 1, so only "d" is
		// inserted; a backspace gives before 1, count 0, so only one delete is sent.
		final String inserted = s.subSequence(start, start + count).toString();
		// The inserted text is copied into a String here because the field's CharSequence can
		// change before the GL thread runs the event.
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Deletes go first so that a replaced selection loses its old characters before
				// the new ones arrive.
				for (int i = 0; i < before; i++) {
					mGLView.mRenderer.handleDeleteBackward();
				}
				if (inserted.length() > 0) {
					mGLView.mRenderer.handleInsertText(inserted);
				}
			}
		});
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				mGLView.mRenderer.handleInsertText("\n");
			}
		});
		close();
		return true;
	}
}

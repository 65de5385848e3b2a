/*
 * Holds one context in a static field shared by every caller; each setContext call replaces
 * whatever was stored before.
 */
package org.bradero.lib;

import android.content.Context;

/** Keeps the context that the engine's bitmap work uses. */
public class GF2Bitmap {

	private static Context sContext;

	public static void setContext(final Context context) {
		sContext = context;
	}
}

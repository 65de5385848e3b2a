/*
 * Immutable pair of title and message text, both set once by the constructor and read directly.
 */
package org.bradero.lib;

/** The title and message of a message box that the engine asks for (HANDLER_SHOW_DIALOG). */
public class DialogMessage {

	public final String title;
	public final String message;

	public DialogMessage(final String title, final String message) {
		this.title = title;
		this.message = message;
	}
}

/* Stand-in for the legacy Facebook SDK's dialog error (sign-in is not rebuilt here). */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}

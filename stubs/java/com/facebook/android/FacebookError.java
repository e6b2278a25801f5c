/* Stand-in for the legacy Facebook SDK's error (sign-in is not rebuilt here). */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private final int errorCode;
	private final String errorType;

	public FacebookError(String message, String errorType, int errorCode) {
		super(message);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public int getErrorCode() { return errorCode; }
	public String getErrorType() { return errorType; }
}

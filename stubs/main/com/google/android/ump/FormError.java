// Stand-in for Google's User Messaging Platform form error (com.google.android.ump.FormError).
package com.google.android.ump;

public final class FormError {
	public final int errorCode;
	public final String message;

	public FormError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	/**
	 * Unlike the real FormError, this stub has no getErrorCode(); the error code is the public
	 * field instead.
	 */
	public String getMessage() {
		return message;
	}
}

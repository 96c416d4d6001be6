/*
 * Base result of an API call, carrying raw content, two timestamps and an error state. An
 * errorCode of -1 means no error, and codes 200 to 299 count as authentication errors. The create
 * factories build anonymous subclass instances for error cases. A new response starts with
 * cachedUntil equal to its creation time.
 */
package com.cynezo.android.eve.api;

import java.io.StringWriter;

public abstract class EveResponse {
	private static final int	INVALID_KEYS_MIN	= 200;
	private static final int	INVALID_KEYS_MAX	= 299;
	private int					errorCode			= -1;
	private String				errorMessage		= null;
	private byte				content[]			= null;
	private long				dateTime;
	private long				cachedUntil;

	public EveResponse() {
		dateTime = System.currentTimeMillis();
		cachedUntil = dateTime;
	}

	public static EveResponse create(int errorCode) {
		EveResponse resp = new EveResponse() {
		};
		resp.errorCode = errorCode;
		resp.setErrorMessage("error " + errorCode);
		return resp;
	}

	/**
	 * Sets errorCode 0, so hasError is true but hasAuthenticationError is false. The message taken
	 * from getLocalizedMessage is then replaced by the stack trace text, one frame per line.
	 */
	public static EveResponse create(Throwable e) {
		EveResponse resp = new EveResponse() {
		};
		resp.errorCode = 0;
		if (e != null) {
			resp.setErrorMessage(e.getLocalizedMessage());
			StringWriter stringw = new StringWriter();
			for (StackTraceElement elem : e.getStackTrace()) {
				stringw.append(elem.toString() + "\n");
			}

			resp.setErrorMessage(stringw.toString());
		} else {
			resp.setErrorMessage("Null Exception.");
		}
		return resp;
	}

	public final long getCachedUntil() {
		return cachedUntil;
	}

	public final byte[] getContent() {
		return content;
	}

	public final long getDateTime() {
		return dateTime;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * For example, 203 counts as an authentication error, while 500 and the no-error value -1 do
	 * not.
	 */
	public final boolean hasAuthenticationError() {
		return errorCode >= INVALID_KEYS_MIN && errorCode <= INVALID_KEYS_MAX;
	}

	public final boolean hasError() {
		return errorCode != -1;
	}

	public final void setCachedUntil(long cached) {
		cachedUntil = cached;
	}

	public final void setContent(byte content[]) {
		this.content = content;
	}

	public final void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public final void setErrorCode(int errCode) {
		errorCode = errCode;
	}

	public void setErrorMessage(String errMsg) {
		errorMessage = errMsg;
	}
}

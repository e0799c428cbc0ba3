package com.elrivo.adwoad;

import java.io.Serializable;

/**
 * Why no ad came: a code the ad server answered (negative) or one the SDK met (30: no or broken
 * answer, 36: the creative's resources failed, 37: the daily show limit is reached), with its name.
 */
public final class ErrorCode implements Serializable {
	private final int errorCode;
	private final String errorString;

	public ErrorCode(int errorCode, String errorString) {
		this.errorCode = errorCode;
		this.errorString = errorString;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final String toString() {
		return errorCode + " " + errorString;
	}
}

// Stand-in for the Qiniu upload result: HTTP status (0 when no answer) and the error text, if any.
package com.qiniu.android.http;

public class ResponseInfo {

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	/** Whether the upload succeeded: an HTTP 200 answer without error. */
	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}

// Stand-in for the Qiniu upload result: HTTP status (0 when no answer) and the error text, if any.
package com.qiniu.android.http;

public class ResponseInfo {

	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}

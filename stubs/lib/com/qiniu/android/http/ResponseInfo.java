// Stand-in for the Qiniu upload result: HTTP status (0 when no answer) and the error text, if any.
package com.qiniu.android.http;

public class ResponseInfo {

	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	/** 上传成功：状态 200 且没有错误 */
	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}

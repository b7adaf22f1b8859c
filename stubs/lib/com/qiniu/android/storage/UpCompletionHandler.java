// Stand-in for the Qiniu upload callback: called once per upload on the main thread.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

	/** response 为服务器返回的 JSON，失败时为 null */
	void complete(String key, ResponseInfo info, JSONObject response);
}

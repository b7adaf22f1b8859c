// Stand-in for the AndBase string response listener: the four callbacks of one request, all run on the
// main thread by AbHttpUtil; each does nothing unless overridden.
package com.ab.http;

public class AbStringHttpResponseListener {

	/** 请求开始前 */
	public void onStart() {
	}

	/** 2xx 应答，content 为应答正文 */
	public void onSuccess(int statusCode, String content) {
	}

	/** 其他状态码或网络错误；error 不为 null，带有说明 */
	public void onFailure(int statusCode, String content, Throwable error) {
	}

	/** 成功或失败之后最后调用 */
	public void onFinish() {
	}
}

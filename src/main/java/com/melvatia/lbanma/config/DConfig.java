/*
 * Builds the API endpoint from a server root held in a system property, and builds base request
 * parameters that carry the method name and the session.
 */
package com.melvatia.lbanma.config;

import com.ab.http.AbRequestParams;

/**
 * 服务器地址配置
 */
public class DConfig {

	/**
	 * 服务器地址：系统属性 lbanma.server，默认本机桩服务器（每次调用时读取）
	 */
	public static String getServer() {
		// The property is read on every call, so changing it at runtime affects later requests.
		return System.getProperty("lbanma.server", "http://127.0.0.1:8089");
	}

	/**
	 * 接口地址
	 */
	public static String getUrl() {
		return getServer() + "/f/api";
	}

	/**
	 * 带接口名和会话的请求参数
	 */
	public static AbRequestParams getAbRequestParams(String method) {
		AbRequestParams params = new AbRequestParams();
		params.put("method", method);
		params.put("sessionId", Macro.sessionId);
		return params;
	}
}

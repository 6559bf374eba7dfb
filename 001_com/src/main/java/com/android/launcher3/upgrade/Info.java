/*
 * Base class for server requests built on Volley. A subclass starts its request through access on
 * a RequestQueue, receives the JSON reply or error through the listener interfaces, and turns a
 * reply into a ResponseInfo with parseResponseJson. The server base URL comes from ExternalConfig
 * with a default, and the register, upgrade and operation endpoints are appended to it.
 */
package com.android.launcher3.upgrade;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.Logger;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Info implements Response.ErrorListener,
		Response.Listener<JSONObject> {
	private Logger.LogTag TAG = new Logger.LogTag("Info");

	public static final String URL_LOCAL = "http://10.0.1.194:8001/v1/";

	public static final String URL = ExternalConfig.getString(
			"config_upgrade_ip", "http://api.launcher.example/v1/");
	public static final String UrlRegister = URL + "user/register";
	public static final String UrlUpgrade = URL + "upgrade/last_version";
	public static final String UrlAd = URL + "operation/config";
	
	public static final String Sdk = "launcher_sdk";
	public static final String Vern = "launcher_vern";
	public static final String Verc = "launcher_verc";
	public static final String Reg = "launcher_reg";
	public static final String Lang = "launcher_lang";
	
	public static final String ACTION_SYNC_OPERATION_POINT = "ziwa.intent.action.SYNC_OPERATION_POINT";

	// 上下文
	protected Context mContext;

	abstract void access(RequestQueue mVqQueue);

	// 解析响应JSON
	abstract ResponseInfo parseResponseJson(JSONObject jsonObject)
			throws JSONException;

	/**
	 * Removes every entry with a null key or value and returns false if any was removed; for
	 * example, {a=1, b=null} becomes {a=1} and returns false. Removal goes through the iterator to
	 * avoid a ConcurrentModificationException.
	 */
	public final boolean filterNotNull(Map<String, String> mParam) {
		boolean result = true;
		for (Iterator<Map.Entry<String, String>> iterator = mParam.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, String> mParEntry = iterator.next();
			if (null == mParEntry.getKey() || null == mParEntry.getValue()) {
				iterator.remove();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Any exception while parsing yields 0 instead of propagating.
	 */
	public static long parseDateAsEpoch(String dateString) {
		try {
			return DateUtils.parseDate(dateString).getTime();
		} catch (Exception e) {
		}
		return 0;
	}

	public final String checkString(String value) {
		return value;
	}
}

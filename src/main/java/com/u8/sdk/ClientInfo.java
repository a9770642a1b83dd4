/*
 * Singleton that answers channel settings and device facts by reading U8SDK's settings and stored
 * activity, so U8SDK.init must have run before any method here is called. getClientInfo gathers
 * the device id, model, OS release and version name into one JSON text.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;

/**
 * 客户端信息：渠道配置与设备信息。
 */
public class ClientInfo {

	private static ClientInfo instance = null;

	/**单例**/
	private ClientInfo(){}
	public static ClientInfo getInstance() {
		if(instance == null) {
			instance = new ClientInfo();
		}
		return instance;
	}

	/**设备号：IMEI，没有时用ANDROID_ID**/
	public String getDeviceId() {
		// This is the activity stored by U8SDK.init; before init it is null.
		Activity context = U8SDK.getInstance().getContext();
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (deviceId == null) {
			// ANDROID_ID is the fallback when the phone reports no device id.
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null: when neither id is available the result is an empty string.
		return deviceId == null ? "" : deviceId;
	}

	public String getPartnerId() {
		return U8SDK.getInstance().getCurrChannel();
	}

	public String getPartnerName() {
		return U8SDK.getInstance().getChannelName();
	}

	public String getM_subPartnerName() {
		return U8SDK.getInstance().getSetting("sub_channel");
	}

	public String getSDKId() {
		return U8SDK.getInstance().getSetting("sdk_id");
	}

	public String getPromotion() {
		return U8SDK.getInstance().getPromotion();
	}

	/**游戏版本名**/
	public String getVersionName() {
		Activity context = U8SDK.getInstance().getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version name stands for a package the manager can't find.
			return "";
		}
	}

	/**设备信息，JSON文本**/
	public String getClientInfo() {
		// Each call reads the device id and version again, so the text reflects the current
		// values.
		JSONObject info = new JSONObject();
		info.put("deviceId", getDeviceId());
		info.put("model", Build.MODEL);
		info.put("osVersion", Build.VERSION.RELEASE);
		info.put("versionName", getVersionName());
		return info.toJSONString();
	}
}

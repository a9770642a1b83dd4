/*
 * Singleton holding the game activity, the settings from the sdk_config.properties asset and the
 * logged-in user's token. init must run first: before it, getContext is null and every setting
 * lookup is null. The named getters are fixed keys into the same settings.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.verify.UToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class U8SDK {

	private static final String SETTINGS = "sdk_config.properties";

	private static U8SDK instance = null;
	private Activity context;
	private Properties settings = new Properties();
	private String sdkExtension;
	/**
	 * Honor writes it after each login attempt and in Logout; null means no signed-in player.
	 */
	private UToken tokenData;

	/**单例**/
	private U8SDK(){}
	public static U8SDK getInstance() {
		if(instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	/**游戏启动时调用：保存Activity并读取配置**/
	public void init(Activity context) {
		this.context = context;
		// A missing or unreadable file is only logged and leaves the settings empty.
		// Properties.load reads ISO-8859-1, so other characters must be written as unicode
		// escapes.
		try (InputStream in = context.getAssets().open(SETTINGS)) {
			settings.load(in);
		} catch (IOException e) {
			Log.e("U8SDK", "can't read " + SETTINGS, e);
		}
	}

	public Activity getContext() {
		return context;
	}

	/**配置文件中的一项，没有时为null**/
	public String getSetting(String name) {
		// Returns null for a key the file lacks, e.g. bi_url when it is unset.
		return settings.getProperty(name);
	}

	public String getAppID() {
		return getSetting("app_id");
	}

	public String getAppKey() {
		return getSetting("app_key");
	}

	public String getAuthURL() {
		return getSetting("auth_url");
	}

	public String getCurrChannel() {
		return getSetting("channel_id");
	}

	public String getChannelName() {
		return getSetting("channel_name");
	}

	public String getPromotion() {
		return getSetting("promotion");
	}

	public String getSDKVersionCode() {
		return getSetting("sdk_version_code");
	}

	public void setSDKExtension(String extension) {
		this.sdkExtension = extension;
	}

	/**登录成功后的用户信息，未登录时为null**/
	public UToken getUToken() {
		return tokenData;
	}

	public void setUToken(UToken token) {
		this.tokenData = token;
	}
}

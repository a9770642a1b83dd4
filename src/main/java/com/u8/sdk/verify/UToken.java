/*
 * Login result passed to Lua and kept by U8SDK. The no-argument constructor is the failure case
 * with every text null; the full constructor sets suc true.
 */
package com.u8.sdk.verify;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录结果：成功时带用户信息，失败时为空
 */
public class UToken {

	private boolean suc;
	private String userID;
	private String sdkUserID;
	private String username;
	private String sdkUserName;
	private String token;
	private String extension;

	/**登录失败**/
	public UToken(){
		this.suc = false;
	}

	public UToken(String userID, String sdkUserID, String username, String sdkUserName, String token, String extension){
		this.suc = true;
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.username = username;
		this.sdkUserName = sdkUserName;
		this.token = token;
		this.extension = extension;
	}

	public boolean isSuc() {
		return suc;
	}

	public String getUserID() {
		return userID;
	}

	/**交给Lua的登录数据**/
	public String toJsonString() {
		JSONObject json = new JSONObject();
		// By default fastjson leaves out null values, so a failed token becomes {"suc":false} and
		// Lua finds no userID key.
		json.put("suc", suc);
		json.put("userID", userID);
		json.put("sdkUserID", sdkUserID);
		json.put("username", username);
		json.put("sdkUserName", sdkUserName);
		json.put("token", token);
		json.put("extension", extension);
		return json.toJSONString();
	}
}

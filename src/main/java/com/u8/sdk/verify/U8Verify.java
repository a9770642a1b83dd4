/*
 * Builds signed JSON requests to the auth server and reads its replies: lifecycle status reports
 * (create, pause, resume), login verification, order creation and device registration. Each URL is
 * U8SDK's auth URL plus one of the path fields below. Each signature joins values with "#",
 * appends the app key and takes the lowercase MD5 hex. Lifecycle reports are handed to
 * U8HttpUtils.pushData and startThread with no reply read here, while auth, payBegin and
 * sendDeviceInfo block on httpGet and return what they parse. auth stores the server's userID in
 * the shared accountId that later lifecycle reports send, so reports made before any login reply
 * carry an empty accountId.
 */
package com.u8.sdk.verify;

import android.text.TextUtils;
import android.util.Log;

import com.u8.sdk.ClientInfo;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.utils.U8HttpUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class U8Verify {

	/**
	 * Paths appended to the auth URL; url_device_on serves all three lifecycle reports.
	 */
	private static String url_device = "/device";
	private static String url_login = "/login";
	private static String url_begin_pay = "/begin_pay";
	private static String url_device_on = "/device_on";
	/**
	 * Server-assigned user ID from the last login reply, written only by getAccountId; it stays ""
	 * until then.
	 */
	private static String accountId = "";
	/**
	 * Most recent PayParams built by payBegin, replaced on every call even when the order request
	 * later fails.
	 */
	private static PayParams u8data = new PayParams();
	private static String TAG = "U8SDK";
	private static UserExtraData U8extraData;
	
    /**
     * Sends a status "create" report. roleId, level and vip come from U8Pay's current PayParams
     * when one exists. The signed string is built from every field present at that moment.
     */
    public static void LYTCountInit(){
		
    	String Authurl = U8SDK.getInstance().getAuthURL();
		
		try {
			if (Authurl!= null) {
				JSONObject parms = new JSONObject();
				// The +"" turns a null into the text "null", so those fields are always present.
				// deviceId, partnerId and subtype are put as they are, and putOpt skips a null
				// value, which drops that key from both the body and the signature.
				parms.putOpt("appId", U8SDK.getInstance().getAppID()+"");
				parms.putOpt("deviceId", ClientInfo.getInstance().getDeviceId());
				parms.putOpt("osType","android");
				parms.putOpt("partnerId",ClientInfo.getInstance().getPartnerId());
				parms.putOpt("loginType", ClientInfo.getInstance().getSDKId()+"");
				parms.putOpt("partnerName", ClientInfo.getInstance().getPartnerName()+"");
				parms.putOpt("promotion",ClientInfo.getInstance().getPromotion() +"");
				parms.putOpt("status", "create");
				parms.putOpt("gameVersion", ClientInfo.getInstance().getVersionName() +"");
				parms.putOpt("lytVersion", "1.0");
				// With no PayParams yet, roleId, level and vip are each sent as "0".
				parms.putOpt("roleId", U8Pay.getInstance().getPayParams()==null ? "0" :(U8Pay.getInstance().getPayParams().getRoleId()+""));
				parms.putOpt("accountId", accountId+"");
				parms.putOpt("level", U8Pay.getInstance().getPayParams()==null? "0" :(U8Pay.getInstance().getPayParams().getRoleLevel()+""));
				parms.putOpt("vip", U8Pay.getInstance().getPayParams()==null ? "0" :(U8Pay.getInstance().getPayParams().getVip()+""));
				parms.putOpt("subtype", ClientInfo.getInstance().getM_subPartnerName());
				String url = U8SDK.getInstance().getAuthURL() + url_device_on;
		         
                StringBuilder builder = new StringBuilder();
				// The array is sized before "sign" is added, so sign is never part of the string
				// it signs.
				String[] keys = new String[parms.length()];
		        int i=0;
		        Iterator<String> it = parms.keys();
		        while (it.hasNext()) {
		            String key =  it.next();
		            keys[i++] = key;
		        }
		        // Values are joined in the natural String order of their keys, not insertion
		        // order. For example, if only appId "7" and osType "android" were present with app
		        // key K, the signed text would be "7#android#K".
		        Arrays.sort(keys);
		        
		        for(String key: keys) {
		            // getString returns the string form of any stored value, and it throws for a
		            // missing key. Every key here came from the object itself, so it cannot throw.
		            builder.append(parms.getString(key)).append("#");
		        }

		        builder.append(U8SDK.getInstance().getAppKey());
		        parms.putOpt("sign", EncryptUtils.md5(builder.toString()).toLowerCase());
		        
		        Log.d("U8DK", "---------LYTCountInit -----create::"+parms.toString());
				// The body is handed over and startThread is called. Nothing about the reply
				// reaches this method.
				U8HttpUtils.pushData(url,parms.toString());
				U8HttpUtils.startThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * Same payload and signing as LYTCountInit, with status "pause". A field added to one of the
     * three lifecycle methods must be added to all of them to keep the reports uniform.
     */
    public static void LYTOnPause(){
		
    	String Authurl = U8SDK.getInstance().getAuthURL();
		
		try {
			if (Authurl!= null) {
				JSONObject parms = new JSONObject();
				parms.putOpt("appId", U8SDK.getInstance().getAppID()+"");
				parms.putOpt("deviceId", ClientInfo.getInstance().getDeviceId());
				parms.putOpt("osType","android");
				parms.putOpt("partnerId",ClientInfo.getInstance().getPartnerId());
				parms.putOpt("loginType", ClientInfo.getInstance().getSDKId()+"");
				parms.putOpt("partnerName", ClientInfo.getInstance().getPartnerName()+"");
				parms.putOpt("promotion",ClientInfo.getInstance().getPromotion() +"");
				parms.putOpt("status", "pause");
				parms.putOpt("gameVersion", ClientInfo.getInstance().getVersionName() +"");
				parms.putOpt("lytVersion", "1.0");
				parms.putOpt("roleId", U8Pay.getInstance().getPayParams()==null ? "0" :(U8Pay.getInstance().getPayParams().getRoleId()+""));
				parms.putOpt("accountId", accountId+"");
				parms.putOpt("level", U8Pay.getInstance().getPayParams()==null? "0" :(U8Pay.getInstance().getPayParams().getRoleLevel()+""));
				parms.putOpt("vip", U8Pay.getInstance().getPayParams()==null ? "0" :(U8Pay.getInstance().getPayParams().getVip()+""));
				parms.putOpt("subtype", ClientInfo.getInstance().getM_subPartnerName());
				String url = U8SDK.getInstance().getAuthURL() + url_device_on;
		         
                StringBuilder builder = new StringBuilder();
				String[] keys = new String[parms.length()];
		        int i=0;
		        Iterator<String> it = parms.keys();
		        while (it.hasNext()) {
		            String key =  it.next();
		            keys[i++] = key;
		        }
		        Arrays.sort(keys);
		        
		        for(String key: keys) {
		            builder.append(parms.getString(key)).append("#");
		        }

		        builder.append(U8SDK.getInstance().getAppKey());
		        parms.putOpt("sign", EncryptUtils.md5(builder.toString()).toLowerCase());
		        
		        Log.d("U8DK", "---------LYTCountInit -----pause::"+parms.toString());
				U8HttpUtils.pushData(url,parms.toString());
				U8HttpUtils.startThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	 
    /**
     * Same payload and signing as LYTCountInit, with status "resume".
     */
    public static void LYTOnResume(){
		
    	String Authurl = U8SDK.getInstance().getAuthURL();
		
		try {
			if (Authurl!= null) {
				JSONObject parms = new JSONObject();
				parms.putOpt("appId", U8SDK.getInstance().getAppID()+"");
				parms.putOpt("deviceId", ClientInfo.getInstance().getDeviceId());
				parms.putOpt("osType","android");
				parms.putOpt("partnerId",ClientInfo.getInstance().getPartnerId());
				parms.putOpt("loginType", ClientInfo.getInstance().getSDKId()+"");
				parms.putOpt("partnerName", ClientInfo.getInstance().getPartnerName()+"");
				parms.putOpt("promotion",ClientInfo.getInstance().getPromotion() +"");
				parms.putOpt("status", "resume");
				parms.putOpt("gameVersion", ClientInfo.getInstance().getVersionName() +"");
				parms.putOpt("lytVersion", "1.0");
				parms.putOpt("roleId", U8Pay.getInstance().getPayParams()==null ? "0" :(U8Pay.getInstance().getPayParams().getRoleId()+""));
				parms.putOpt("accountId", accountId+"");
				parms.putOpt("level", U8Pay.getInstance().getPayParams()==null? "0" :(U8Pay.getInstance().getPayParams().getRoleLevel()+""));
				parms.putOpt("vip", U8Pay.getInstance().getPayParams()==null ? "0" :(U8Pay.getInstance().getPayParams().getVip()+""));
				parms.putOpt("subtype", ClientInfo.getInstance().getM_subPartnerName());
				String url = U8SDK.getInstance().getAuthURL() + url_device_on;
		         
                StringBuilder builder = new StringBuilder();
				String[] keys = new String[parms.length()];
		        int i=0;
		        Iterator<String> it = parms.keys();
		        while (it.hasNext()) {
		            String key =  it.next();
		            keys[i++] = key;
		        }
		        Arrays.sort(keys);
		        
		        for(String key: keys) {
		            builder.append(parms.getString(key)).append("#");
		        }

		        builder.append(U8SDK.getInstance().getAppKey());
		        parms.putOpt("sign", EncryptUtils.md5(builder.toString()).toLowerCase());
		        
		        Log.d("U8DK", "---------LYTCountInit -----resume::"+parms.toString());
				U8HttpUtils.pushData(url,parms.toString());
				U8HttpUtils.startThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Verifies a login with the server and returns a UToken. It never returns null: failures of
	 * any kind give an empty UToken.
	 */
	public static UToken auth(String account) {
    	Log.d(TAG, "---------------- Auth begin.... account:" + account);
    	UToken uToken = null;
    	try {
    		JSONObject parms = new JSONObject();
    		parms.putOpt("appId", U8SDK.getInstance().getAppID()+"");
    		parms.putOpt("account", account);
    		parms.putOpt("client_info", ClientInfo.getInstance().getClientInfo());
    		parms.putOpt("partner_id", U8SDK.getInstance().getCurrChannel());
    		parms.putOpt("partner_name", ClientInfo.getInstance().getPartnerName());
    		StringBuilder builder = new StringBuilder();
    		// Unlike the lifecycle reports, this signature uses a fixed field order rather than
    		// sorted keys: account, appId, client_info, partner_id, partner_name, then the app
    		// key. For example, account "u1" and appId 5 give
    		// "u1#5#<clientInfo>#<channel>#<partnerName>#<appKey>".
    		builder.append(account).append("#")
				   .append(U8SDK.getInstance().getAppID()+"").append("#")
				   .append(ClientInfo.getInstance().getClientInfo()).append("#")
				   .append(U8SDK.getInstance().getCurrChannel()).append("#")
				   .append(ClientInfo.getInstance().getPartnerName()).append("#")
				   .append(U8SDK.getInstance().getAppKey());

    		parms.putOpt("sign", EncryptUtils.md5(builder.toString()).toLowerCase());
    		
    		Map<String, String> params = new HashMap<String,String>();

			// The signed JSON travels as a single "data" parameter of the GET request.
			params.put("data", parms.toString());
			
    		String url = U8SDK.getInstance().getAuthURL() + url_login;

			String resultString = U8HttpUtils.httpGet(url, params);
			Log.d(TAG, "------------- Auth end.");
			
			// accountId is updated from the raw reply before the result code is checked. A reply
			// without userID leaves the previous value in place.
			getAccountId(resultString);
			uToken = parseAuthResult(resultString);

		} catch (Exception e) {
			e.printStackTrace();
			uToken = new UToken();
		}
    	return uToken;
	}

	/**
	 * Copies userID from a JSON reply into accountId. If the text is not JSON or lacks userID, the
	 * exception is printed and accountId is left as it was.
	 */
	public static void getAccountId(String resultString){
		if (resultString != null|| !TextUtils.isEmpty(resultString)) {
			try {
				JSONObject jsonObject = new JSONObject(resultString);
				accountId = jsonObject.getString("userID");
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Turns the login reply into a UToken. An empty reply, a code other than 100, or any of the
	 * six user fields missing all give an empty UToken.
	 */
	private static UToken parseAuthResult(String resultString) {
		Log.d(TAG, "---------------- Auth parseAuthResult. authResult:" + resultString);
		UToken token = null;
		
		if (resultString == null|| TextUtils.isEmpty(resultString)) {
			token = new UToken();
			return token;
		}

		try {
			JSONObject jsonObject = new JSONObject(resultString);
			
			int code = jsonObject.getInt("code");
			// sdk_extension is passed to U8SDK whenever the reply has it, even if the code then
			// marks the login as failed.
			boolean isHasExtension = jsonObject.has("sdk_extension");
			Log.d(TAG, "---------------- Auth parseAuthResult. isHasExtension:" + isHasExtension);
			if (isHasExtension) {
				Log.d(TAG, "---------------- Auth parseAuthResult. isHasExtension:111 " + isHasExtension);

				String extension = "";
				if (jsonObject.getString("sdk_extension") != null) {
					extension = jsonObject.getString("sdk_extension");
				}
				
				U8SDK.getInstance().setSDKExtension(extension);
			}
			
			// 100 is the only success code here. Order replies use 0 instead.
			if (code != 100) {
				Log.d(TAG, "auth failed. the code is " + code);
				token = new UToken();
			}
			else{
				String userID = jsonObject.getString("userID");
				String sdkUserID = jsonObject.getString("sdkUserID");
				String username = jsonObject.getString("username");
				String sdkUserName = jsonObject.getString("sdkUserName");
				String opensdkToken = jsonObject.getString("token");
				String userExtra = jsonObject.getString("extension");

				token = new UToken(userID, sdkUserID, username, sdkUserName, opensdkToken, userExtra);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			token = new UToken();
		}
		

		return token;
	}
	
	
	/**
	 * Fills the given PayParams from the order reply and returns that same object. It returns null
	 * on an empty reply, a nonzero code, any missing field, or a cp_order mismatch.
	 */
	private static PayParams parsePayOrderResult(PayParams payParams,String resultString) {
		Log.d(TAG, "---------------- pay parsePayOrderResult. result:" + resultString);
		PayParams data = payParams;
		if (resultString != null&& !TextUtils.isEmpty(resultString)) {
			try {
				JSONObject jsonObject = new JSONObject(resultString);
				// A reply with code 0 must carry cp_order, notify_url, payid, extension and
				// productId. Otherwise getString throws and the result is null.
				int code = jsonObject.getInt("code");
				if (code == 0) {
					//获取返回参数，并封装起来
					String cp_order = jsonObject.getString("cp_order");
					String notify_url = jsonObject.getString("notify_url");
					String payid = jsonObject.getString("payid");
					String extension = jsonObject.getString("extension");
					String productId = jsonObject.getString("productId");
					Log.d(TAG, "pay order. notify_url:" + notify_url + " payid:" + payid +"  productID : " + productId);		
					
					//如果sup_type等于1，获取lytPayWebViewUrl
					if(jsonObject.has("sup_type") && jsonObject.getString("sup_type").equals("1")){
						 	
						 	String supType = jsonObject.getString("sup_type");
						 	Log.d("U8DK", "pay order.  supType :" + supType);
						 	// In this branch extension must itself be JSON text. trade_data and
						 	// purchase_token are optional inside it and stay null when absent.
						 	JSONObject exToJson = new JSONObject(extension);
						 	
							//获取trade_data的值 ，为游天堂SDK H5支付地址
							String tradeData = null;
							if(exToJson.has("trade_data")){
								tradeData = exToJson.getString("trade_data");	
							}
							
							String purchaseToken = null;
							if(exToJson.has("purchase_token")){
								purchaseToken = exToJson.getString("purchase_token");
							}

		                 	Log.d("U8DK", "pay order. tradeData:" + tradeData + " supType: " + supType + " purchaseToken: "+purchaseToken);
		                 	Log.d("U8DK", "data.getOrderID():" + data.getOrderID());	
		                 	Log.d("U8DK", "cp_order:" + cp_order);
		                 
		                 	// The check compares the order ID the client sent with the one the
		                 	// server echoes. It must run before setOrderID below, which overwrites
		                 	// the client ID with the server's payid.
		                 	if(cp_order.equals(data.getOrderID()))
							{
		                 		data.setLytPayWebViewUrl(tradeData);
		                 		data.setSup_type(supType);
		                 		data.setPurchaseToken(purchaseToken);
		    				}else{
		                 		Log.e("U8DK", "11111pay order failed. some param invalid. result:" + resultString);	
		                 		return null;				
		    				}
						}

					// These values overwrite what the caller sent. After this, getOrderID returns
					// the server payid, not the cp_order.
					data.setPayNotifyUrl(notify_url);
					data.setOrderID(payid);
					data.setExtension(extension);
					data.setProductId(productId);
				} 
				else{
					Log.d(TAG, "pay order failed. result:" + resultString);
					data = null;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				data = null;
			}
		}
		else {
			Log.d(TAG, "parsePayOrderResult. is null." );
			data = null;
		}
		
		return data;
	}
	

	/**
	 * Parses the caller's JSON string into a PayParams, posts a signed order request and returns
	 * the filled PayParams. It returns null on any failure.
	 */
	public static PayParams payBegin(String payParams) {
		
		Log.d(TAG, "---------------- pay begin." + payParams);
		
		PayParams data =new PayParams();

		try {
			 data.setJsonString(payParams);
			 // u8data is set before the request, so it holds the parsed input even when the order
			 // fails.
			 u8data = data;
			
			 JSONObject jsonobject = new JSONObject();
			 jsonobject.putOpt("appId",U8SDK.getInstance().getAppID()+"");
			 // The account sent is the userID of the token U8SDK currently holds.
			 jsonobject.putOpt("account", U8SDK.getInstance().getUToken().getUserID());

			 jsonobject.putOpt("role_id",data.getRoleId());
			 jsonobject.putOpt("partner_id", ClientInfo.getInstance().getPartnerId());
			 jsonobject.putOpt("channel_type", ClientInfo.getInstance().getPartnerName());
			 jsonobject.putOpt("commodity_id", data.getProductId());
			 jsonobject.putOpt("product_name", data.getProductName());
			 jsonobject.putOpt("role_name", data.getRoleName());
			 jsonobject.putOpt("role_level", data.getRoleLevel());
			 jsonobject.putOpt("price", data.getPrice());
			 jsonobject.putOpt("buy_num", data.getBuyNum());
			 jsonobject.putOpt("coin_num", data.getCoinNum());
			 jsonobject.putOpt("rate", data.getRatio());
			 jsonobject.putOpt("currency_type", data.getCurrencyType());
			 jsonobject.putOpt("server_id", data.getServerId());
			 jsonobject.putOpt("cp_url", data.getPayNotifyUrl());
			 jsonobject.putOpt("cp_order", data.getOrderID());
			 jsonobject.putOpt("extension", data.getExtension());
			 jsonobject.putOpt("cp_extension", data.getCPExtension());			
             Log.d(TAG, "-----------11111111111111111-----" + U8SDK.getInstance().getPromotion());
 		     // promotion is read from U8SDK here, while the lifecycle reports read it from
 		     // ClientInfo.
 		     jsonobject.putOpt("promotion", U8SDK.getInstance().getPromotion());
 		     
	
 		     Log.d(TAG, "-----------22222222222222222-----");
			 Log.d(TAG, "-----------22222222222222222-----"+ ClientInfo.getInstance().getM_subPartnerName());

			 jsonobject.putOpt("subtype", ClientInfo.getInstance().getM_subPartnerName());
			 Log.d(TAG, "-----------33333333333333333-----");
			 jsonobject.putOpt("o_version", "1.0");
			 jsonobject.putOpt("t_version", "1.0");
			 
	

			 StringBuilder builder = new StringBuilder();
			 
			 // Signing matches the lifecycle reports: sorted keys, "#"-joined values, then the app
			 // key. Fields whose getter returns null are skipped by putOpt, so they are neither
			 // sent nor signed. Numeric values are signed in their string form.
			 String[] keys = new String[jsonobject.length()];
			 int i=0;
			 Iterator<String> it = jsonobject.keys();
			 while (it.hasNext()) {
			    String key =  it.next();
			    keys[i++] = key;
			 }
			 Arrays.sort(keys);
			 
			 for(String key: keys) {
			    builder.append(jsonobject.getString(key)).append("#");
			 }

			 builder.append(U8SDK.getInstance().getAppKey());

			 jsonobject.putOpt("sign", EncryptUtils.md5(builder.toString()).toLowerCase());
			 

			 Map<String, String> params = new HashMap<String,String>();
			 params.put("data", jsonobject.toString());
			 
			 String url = U8SDK.getInstance().getAuthURL() + url_begin_pay;
			 
			 String result = U8HttpUtils.httpGet(url, params);
			 Log.d(TAG, "---------------- pay end." + "url:" + url + " params:" + params);
			 // parsePayOrderResult returns either this same data object, now updated from the
			 // reply, or null.
			 data = parsePayOrderResult(data,result);
		   
		} 	catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}
	
	
	
	
	/**
	 * Registers the device with the server and returns the raw reply text without parsing it. It
	 * returns null if building or sending the request throws.
	 */
	public static String sendDeviceInfo() {
    	Log.d(TAG, "-------------- Send device info begin.... ");
    	String resultString = null;
    	try {
    		JSONObject parms = new JSONObject();
    		parms.putOpt("appId", U8SDK.getInstance().getAppID()+"");
    		parms.putOpt("appVersion", U8SDK.getInstance().getSDKVersionCode());
    		parms.putOpt("client_info", ClientInfo.getInstance().getClientInfo());
    		StringBuilder builder = new StringBuilder();
    		// This signature uses a fixed order: appId, SDK version code, client_info, then the
    		// app key.
    		builder.append(U8SDK.getInstance().getAppID()+"").append("#")
				   .append(U8SDK.getInstance().getSDKVersionCode()+"").append("#")
				   .append(ClientInfo.getInstance().getClientInfo()).append("#")
				   .append(U8SDK.getInstance().getAppKey());

    		parms.putOpt("sign", EncryptUtils.md5(builder.toString()).toLowerCase());
    		
			Map<String, String> params = new HashMap<String,String>();

			params.put("data", parms.toString());
			
    		String url = U8SDK.getInstance().getAuthURL() + url_device;
			Log.d(TAG, "------------ Send device info  params . " + params.toString());
			resultString = U8HttpUtils.httpGet(url, params);
			Log.d(TAG, "------------ Send device info end. ");

		} catch (Exception e) {
			e.printStackTrace();
			resultString = null;
		}
    	return resultString;
	}
	
	
	/**
	 * Stores the given UserExtraData in the static U8extraData, replacing any earlier value.
	 */
	public static void setU8extraData(UserExtraData extraData) {
		U8extraData = extraData;
	}
	
}

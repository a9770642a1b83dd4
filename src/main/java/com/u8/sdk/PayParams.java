/*
 * Order data that travels from Lua's JSON text to the pay plugin. setJsonString fills the sixteen
 * order fields from JSON, and getJsonString writes the same sixteen keys back, so those fields
 * round-trip. The three fields after them change only through their setters and never appear in
 * the JSON text.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数：游戏的订单，下单后加上服务器返回的信息。
 * 文本项默认为空串，不为null。
 */
public class PayParams {

	private String productId = "";
	private String productName = "";
	/**
	 * Integer amounts; in the test order, price 6, ratio 10 and coinNum 60 arrive as ints, and a
	 * missing key leaves 0.
	 */
	private int price;
	private int buyNum;
	private int coinNum;
	private int ratio;
	private String currencyType = "";
	private String serverId = "";
	private String roleId = "";
	private String roleName = "";
	private String roleLevel = "";
	private String vip = "";
	private String payNotifyUrl = "";
	private String orderID = "";
	private String extension = "";
	private String cpExtension = "";

	/**
	 * Neither JSON method touches these, so an object refilled by setJsonString keeps whatever
	 * they held; they start as empty strings.
	 */
	private String lytPayWebViewUrl = "";
	private String sup_type = "";
	/**
	 * In the web pay flow, purchaseToken is what the pay page receives through setParams.
	 */
	private String purchaseToken = "";

	/**订单JSON，setJsonString读回**/
	public String getJsonString() {
		// The keys are fixed and non-null, so put does not throw here; a field set to null is
		// removed from the text rather than written.
		JSONObject json = new JSONObject();
		try {
			json.put("productId", productId);
			json.put("productName", productName);
			json.put("price", price);
			json.put("buyNum", buyNum);
			json.put("coinNum", coinNum);
			json.put("ratio", ratio);
			json.put("currencyType", currencyType);
			json.put("serverId", serverId);
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("roleLevel", roleLevel);
			json.put("vip", vip);
			json.put("payNotifyUrl", payNotifyUrl);
			json.put("orderID", orderID);
			json.put("extension", extension);
			json.put("cpExtension", cpExtension);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void setJsonString(String jsonString) throws JSONException {
		// Throws JSONException when the text is not a JSON object; since parsing happens before
		// any assignment, the object is then left unchanged.
		JSONObject json = new JSONObject(jsonString);
		// optString and optInt never throw: a missing key gives "" or 0, optInt also converts a
		// numeric string ("6" becomes 6), and optString turns a number into text (12 becomes
		// "12").
		productId = json.optString("productId");
		productName = json.optString("productName");
		price = json.optInt("price");
		buyNum = json.optInt("buyNum");
		coinNum = json.optInt("coinNum");
		ratio = json.optInt("ratio");
		currencyType = json.optString("currencyType");
		serverId = json.optString("serverId");
		roleId = json.optString("roleId");
		roleName = json.optString("roleName");
		roleLevel = json.optString("roleLevel");
		vip = json.optString("vip");
		payNotifyUrl = json.optString("payNotifyUrl");
		orderID = json.optString("orderID");
		extension = json.optString("extension");
		cpExtension = json.optString("cpExtension");
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getPrice() {
		return price;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public int getRatio() {
		return ratio;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public String getServerId() {
		return serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getVip() {
		return vip;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getCPExtension() {
		return cpExtension;
	}

	public String getLytPayWebViewUrl() {
		return lytPayWebViewUrl;
	}

	public void setLytPayWebViewUrl(String lytPayWebViewUrl) {
		this.lytPayWebViewUrl = lytPayWebViewUrl;
	}

	public String getSup_type() {
		return sup_type;
	}

	public void setSup_type(String sup_type) {
		this.sup_type = sup_type;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
}

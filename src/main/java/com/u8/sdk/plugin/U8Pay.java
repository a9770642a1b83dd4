/*
 * Singleton that runs a payment: pay sends the order JSON to U8Verify.payBegin on a background
 * thread. The result then picks either the LYTPayLayout web page (sup_type "1") or the loaded pay
 * plugin. The returned PayParams is kept for getPayParams, which LYTPayLayout reads once it
 * starts.
 */
package com.u8.sdk.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8SDK;
import com.u8.sdk.impl.SimpleDefaultPay;
import com.u8.sdk.plugin.LYTPay.LYTPayLayout;
import com.u8.sdk.verify.U8Verify;

public class U8Pay {
	
	private static U8Pay instance = null;
	private IPay payPlugin;
	
	private ProgressDialog loadingDialog = null;
	private PayParams payParams;
	private static String curPayId;
	/**单例**/
	private U8Pay(){}
	/**
	 * Created on the first call; every later call returns the same object.
	 */
	public static U8Pay getInstance() {
		if(instance == null) {
			instance = new U8Pay();
		}
		return instance;
	}
	
	/**加载插件**/
	public void init() {
		// 2 = pay plugin type
		payPlugin = (IPay)PluginFactory.getInstance().initPlugin(2);
		// When plugin type 2 cannot be loaded, SimpleDefaultPay is used, so after init payPlugin
		// is never null.
		if(payPlugin == null) {
			payPlugin = new SimpleDefaultPay();
		}
	}
	
	/**是否支持特定方法**/
	public boolean isSupport(String method) {
		if(payPlugin == null) {
			return false;
		}else {
			return payPlugin.isSupportMethod(method);
		}
	}
	
	/**支付：先向服务器下单**/
	public void pay(PayParams data) {
		Log.d("U8SDK", "---------------- pay get new order begin.");
	    String orderJson = data.getJsonString();
	    new PayTask().execute(orderJson);
	}
	
	public void doBeginPay(PayParams data) {
		Log.d("U8SDK", "---------------- pay send info to partner.");
		// Before init, payPlugin is null and this does nothing.
		if(payPlugin != null) {
			if (data == null) {
				Log.d("U8SDK", "---------------- pay data is null.");
				return;
			}
			payPlugin.pay(data);
		}
	}
    
	class PayTask extends AsyncTask<String, Void, PayParams> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(U8SDK.getInstance().getContext(),  "正在支付，请稍后...");
		}

		@Override
		protected PayParams doInBackground(String... params) {
			return U8Verify.payBegin(params[0]);
		}

		@Override
		protected void onPostExecute(PayParams data)
		{
			hideProgressDialog(U8SDK.getInstance().getContext());
			// Stored before branching so that LYTPayLayout, started below, reads this order
			// through getPayParams.
			payParams = data;
			Log.e("U8SDK", "------------LYTPAY--pay_begin-------   onPostExecute payParams : " + payParams);
			Log.e("U8SDK", "------------LYTPAY--pay_begin-------   onPostExecute data : " + data);
			// A null result goes to doBeginPay, which logs and returns without paying.
			if (data == null) {
				doBeginPay(data);
			}
			else{
				Log.e("U8SDK", "------------LYTPAY--000000000000000011111111111");
				try{
					Log.e("U8SDK", "------------LYTPAY--0000000000000000");
					// A null sup_type throws here and is caught, so neither path runs.
					if (data.getSup_type().equals("1")) {
						Log.e("U8SDK", "------------LYTPAY--111111111111111");
						showPayListLayout(data.toString());
						curPayId = data.getOrderID();
					}
					else{
						doBeginPay(data);
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		}
	}
	

	
	private void hideProgressDialog(Activity context) {

		if (null != loadingDialog) {

			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	private void showProgressDialog(Activity activity, String message) {
		
		if (null == loadingDialog) {

			loadingDialog = new ProgressDialog(activity);

			loadingDialog.setIndeterminate(true);
			// Unlike the LYTPayLayout dialog, the user can cancel this one; cancelling only closes
			// it and does not stop the order request.
			loadingDialog.setCancelable(true);
			loadingDialog.setMessage(message);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			loadingDialog.show();
		}
	}
	
	public String getCurrentPayId(){
		return curPayId;
	}
	
	public void setCurrentPayId(String payId){
		curPayId = payId;
	}
	
	public PayParams getPayParams(){
		return this.payParams;
	}
	/**
	 * Starts LYTPayLayout from the SDK context with no extras; the data argument is not read, and
	 * the page gets its order from getPayParams.
	 */
	public void showPayListLayout(String data){
		Intent intent = new Intent(U8SDK.getInstance().getContext(), LYTPayLayout.class);
		U8SDK.getInstance().getContext().startActivity(intent);

	}
	


}

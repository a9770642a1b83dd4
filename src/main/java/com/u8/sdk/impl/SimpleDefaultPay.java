/*
 * Fallback pay plugin that takes no money and only tells the player so with a toast.
 */
package com.u8.sdk.impl;

import android.widget.Toast;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

import java.lang.reflect.Method;

/**
 * 没有渠道支付插件时使用：不收款，并告诉玩家未支付
 */
public class SimpleDefaultPay implements IPay {

	@Override
	public boolean isSupportMethod(String methodName) {
		// Public methods include those inherited from Object, so pay and toString answer true and
		// exit answers false.
		for (Method method : getClass().getMethods()) {
			if (method.getName().equals(methodName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void pay(PayParams data) {
		Toast.makeText(U8SDK.getInstance().getContext(),
				"Not paid: no pay channel for " + data.getProductName(), Toast.LENGTH_LONG).show();
	}
}

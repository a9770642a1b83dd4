/*
 * Contract for a pay plugin: ask which methods it supports, then pay an order.
 */
package com.u8.sdk;

/**
 * 支付插件
 */
public interface IPay {

	/**是否支持特定方法**/
	boolean isSupportMethod(String methodName);

	void pay(PayParams data);
}

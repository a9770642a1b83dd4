/*
 * Creates plugin objects from class names taken from U8SDK's settings.
 */
package com.u8.sdk;

import android.util.Log;

public class PluginFactory {

	private static PluginFactory instance = null;

	/**单例**/
	private PluginFactory(){}
	public static PluginFactory getInstance() {
		if(instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	/**创建配置项 plugin_类型 所指的插件类；没有配置或无法创建时返回null**/
	public Object initPlugin(int type) {
		// The key is plugin_ followed by the type number, e.g. type 1 reads plugin_1; an unset key
		// gives null.
		String className = U8SDK.getInstance().getSetting("plugin_" + type);
		if (className == null) {
			return null;
		}
		try {
			// The class needs an accessible no-argument constructor. Any reflection failure,
			// including an exception thrown by that constructor, is logged and answered with null,
			// and the caller does its own cast.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			Log.e("U8SDK", "can't create plugin " + className, e);
			return null;
		}
	}
}

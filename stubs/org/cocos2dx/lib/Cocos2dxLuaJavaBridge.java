/*
 * Stand-in for the game engine's Lua bridge (Cocos2d-x). There is no Lua here: each call is logged
 * under the tag "Lua", so a run shows what Lua receives.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Lua", "call " + luaFunctionId + " " + value);
        // Always 0 in this stub, where Cocos2d-x returns what its native Lua call returns.
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        // Only logs, where Cocos2d-x frees the Lua function reference.
        Log.i("Lua", "release " + luaFunctionId);
        return 0;
    }
}

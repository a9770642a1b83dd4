/*
 * Role data from the game, filled field by field by fastjson from Lua's JSON.
 */
package com.u8.sdk;

/**
 * 游戏交给SDK的角色数据
 */
public class UserExtraData {

	public int dataType;
	public String roleID;
	public String roleName;
	public String roleLevel;
	public String serverID;
	public String serverName;
	public int moneyNum;
}

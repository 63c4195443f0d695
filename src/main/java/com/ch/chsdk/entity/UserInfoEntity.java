/*
 * Public mutable holder for the account ID, name and token, plus the current role's ID, name,
 * level and server.
 */
package com.ch.chsdk.entity;

public class UserInfoEntity {
	public long UserID;
	public String UserName;
	public String Token;
	public String RUserID;
	
	public long RoleID;
	public String RoleName;
	public int Level;
	public String ServerNo;
	public String ServerName;
	public long GRoleID;
}

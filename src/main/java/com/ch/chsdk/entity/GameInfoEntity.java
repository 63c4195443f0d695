/*
 * Plain holder for the orientation flag and the game and currency display names.
 */
package com.ch.chsdk.entity;

public class GameInfoEntity {
	public boolean isLandScape = true;
	public String GName = "游戏";// 游戏名称
	public String GMName = "金币";// 游戏货币名称
}

/*
 * Empty game-info holder with only a no-argument constructor.
 */
package com.belnedor.sdk.base.info;

/**
 * 游戏信息（注册、绑定窗口持有，目前不带字段）
 */
public class GameInfo {

	public GameInfo() {
	}
}

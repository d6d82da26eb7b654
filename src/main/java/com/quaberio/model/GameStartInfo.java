/*
 * Plain bean for the values that go with a game start: game and channel ids, device id, a phone
 * parameter and a phone number, all unchecked strings.
 */
package com.quaberio.model;

/**
 * 游戏启动信息, 随 GAME_START 发出
 */
public class GameStartInfo {
	private String gameId;
	private String channelId;
	private String imei;
	private String phoneParam;
	/**
	 * phonenum is the one field this bean has that AdCountInfo lacks.
	 */
	private String phonenum;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPhoneParam() {
		return phoneParam;
	}

	public void setPhoneParam(String phoneParam) {
		this.phoneParam = phoneParam;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
}

/*
 * Plain bean for one count report, pairing an int picture id with channel, game, device and
 * phone-parameter strings, none of which are validated or defaulted beyond Java's null and zero.
 */
package com.quaberio.model;

/**
 * 广告展示/点击统计
 */
public class AdCountInfo {
	private int pictureId;
	private String channelId;
	private String gameId;
	private String imei;
	private String phoneParam;

	public int getPictureId() {
		return pictureId;
	}

	public void setPictureId(int pictureId) {
		this.pictureId = pictureId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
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
}

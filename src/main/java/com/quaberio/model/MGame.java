/*
 * Plain bean for one entry of a more-games list: a name, a download count, version text, and URL
 * strings for the package and icon, none checked.
 */
package com.quaberio.model;

/**
 * 更多游戏列表中的一个游戏
 */
public class MGame {
	private String gameName;
	/**
	 * A long, so counts above Integer.MAX_VALUE are kept.
	 */
	private long downnum;
	private String gameVersion;
	private String downurl;
	private String iconurl;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public long getDownnum() {
		return downnum;
	}

	public void setDownnum(long downnum) {
		this.downnum = downnum;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
}

/*
 * Plain bean for one ad image that GGView downloads from downlandUrl, shows, and opens jumpUrl for
 * on a click.
 */
package com.quaberio.model;

/**
 * 一张广告图片
 */
public class Picture {
	/**
	 * GGView sends this id to the client each time the picture is shown and each time it is
	 * clicked.
	 */
	private int id;
	private String pictureName;
	private String downlandUrl;
	private String jumpUrl;
	/**
	 * GGView multiplies this by 1000L and uses it as the delay in milliseconds before its next
	 * step, so 5 means five seconds and 0 means no wait.
	 */
	private int showTime;
	/**
	 * GGView moves on to the next picture only when this equals 1; any other value leaves the
	 * current image up.
	 */
	private int showNextPic;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}

	public String getDownlandUrl() {
		return downlandUrl;
	}

	public void setDownlandUrl(String downlandUrl) {
		this.downlandUrl = downlandUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public int getShowNextPic() {
		return showNextPic;
	}

	public void setShowNextPic(int showNextPic) {
		this.showNextPic = showNextPic;
	}
}

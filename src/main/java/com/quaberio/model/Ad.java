/*
 * Holds the picture list that GGView cycles through; a fresh Ad has an empty list rather than
 * null.
 */
package com.quaberio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告: GAME_START 应答里的图片列表
 */
public class Ad {
	private List<Picture> pics = new ArrayList<Picture>();

	public List<Picture> getPics() {
		return pics;
	}

	public void setPics(List<Picture> pics) {
		this.pics = pics;
	}
}

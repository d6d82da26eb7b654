/*
 * Plain mutable row bean with no checks; LeaderboardTest reads these back from the first board's
 * list adapter and compares getName and getContent.
 */
package com.meldatix.billing.top;

/**
 * 排行榜一行: rank, name, value and VIP flag (1 = VIP).
 */
public class TopItemInfo {
	private int number;
	private String name;
	/**
	 * A long, so scores past the int range still fit.
	 */
	private long content;
	private int isvip;

	public void setNumber(int number) { this.number = number; }
	public int getNumber() { return number; }
	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setContent(long content) { this.content = content; }
	public long getContent() { return content; }
	public void setIsvip(int isvip) { this.isvip = isvip; }
	public int getIsvip() { return isvip; }
}

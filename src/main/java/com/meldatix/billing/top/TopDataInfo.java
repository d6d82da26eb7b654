/*
 * Static store shared by Control and the leaderboard screens: setTopData writes rows,
 * receiveGetTop overwrites every other field with each fetched answer, and readers use the
 * getters. There are no instances; each value is one process-wide slot, so a new answer replaces
 * the previous one field by field.
 */
package com.meldatix.billing.top;

import java.util.List;

/**
 * 排行榜数据: the board count the game set and the last fetched answer. A board's list is null when
 * the answer had no such board; a self number of -1 means the user is not on that board.
 */
public class TopDataInfo {
	/**
	 * Written only through setRows, which Control.setTopData calls.
	 */
	private static int rows; // 榜单数 (1-3)
	private static String userName;
	private static int isvip; // 1 = VIP
	/**
	 * Filled from the answer's "online" value, 0 when there is no answer.
	 */
	private static int column; // 在线人数
	private static List<TopItemInfo> oneList, twoList, threeList;
	/**
	 * Start at -1 so a board reads as "not on it" before any answer, the same default
	 * receiveGetTop uses.
	 */
	private static int oneSelfNum = -1, twoSelfNum = -1, threeSelfNum = -1;
	private static long oneSelfContent, twoSelfContent, threeSelfContent;

	public static void setRows(int value) { rows = value; }
	public static int getRows() { return rows; }
	public static void setUserName(String value) { userName = value; }
	public static String getUserName() { return userName; }
	public static void setIsvip(int value) { isvip = value; }
	public static int getIsvip() { return isvip; }
	public static void setColumn(int value) { column = value; }
	public static int getColumn() { return column; }

	public static void setOneList(List<TopItemInfo> value) { oneList = value; }
	public static List<TopItemInfo> getOneList() { return oneList; }
	public static void setTwoList(List<TopItemInfo> value) { twoList = value; }
	public static List<TopItemInfo> getTwoList() { return twoList; }
	public static void setThreeList(List<TopItemInfo> value) { threeList = value; }
	public static List<TopItemInfo> getThreeList() { return threeList; }

	public static void setOneSelfNum(int value) { oneSelfNum = value; }
	public static int getOneSelfNum() { return oneSelfNum; }
	public static void setTwoSelfNum(int value) { twoSelfNum = value; }
	public static int getTwoSelfNum() { return twoSelfNum; }
	public static void setThreeSelfNum(int value) { threeSelfNum = value; }
	public static int getThreeSelfNum() { return threeSelfNum; }

	public static void setOneSelfContent(long value) { oneSelfContent = value; }
	public static long getOneSelfContent() { return oneSelfContent; }
	public static void setTwoSelfContent(long value) { twoSelfContent = value; }
	public static long getTwoSelfContent() { return twoSelfContent; }
	public static void setThreeSelfContent(long value) { threeSelfContent = value; }
	public static long getThreeSelfContent() { return threeSelfContent; }
}

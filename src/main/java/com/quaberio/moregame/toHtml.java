/*
 * Builds a whole HTML page as one string from a list of entries. It starts with the head markup,
 * adds one copy of the row template per entry with its placeholders filled, then adds the closing
 * tags. convert fills rows from MGame download data, and updataGame fills them from
 * ApplicationInfo update data with a local icon path. Both pass entry text through escapeHtml.
 * saveStringToFile writes such a string to a file.
 */
package com.quaberio.moregame;

import com.quaberio.check.ApplicationInfo;
import com.quaberio.model.MGame;
import com.quaberio.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class toHtml {
	
	/**
	 * Opens the html and body elements that mHtmlEnd closes, and defines the STYLE1 to STYLE3
	 * classes the row template uses.
	 */
	private static final String mHtmlHead="<!DOCTYPE HTML PUBLIC "
			+ "\"-//W3C//DTD HTML 4.01 Transitional//EN\" "
			+ "\"http://www.w3.org/TR/html4/loose.dtd\">"
			+ "<html>"
			+ "<head>"
			+ "<meta http-equiv=\"Content-Type\" "
			+ "content=\"text/html; charset=UTF-8\">"
			+ "<style type=\"text/css\">"
			+ "<!--"
			+ ".STYLE1 {font-size: 14px;font-weight: bold;font-family: \"宋体\";}"
			+ ".STYLE2 {font-size: 12px;color: #999999;font-family: \"宋体\";}"
			+ ".STYLE3 {font-size: 12px;color: #EF712D;font-family: \"宋体\";}"
			+ "-->"
			+ "</style>"
			+ "</head>"
			+ "<body>";
	/**
	 * String.replace swaps every occurrence of a placeholder, so the two ##i## slots, the cell
	 * value and the onClick argument, both get the row index.
	 */
	private static final String mHtmlItem="<table width=\"100%\" height=\"80\" "
			+ "border=\"0\" background=\"##imgbg##\">"
			+ "<tr >"
			+ "<td width=\"7%\" rowspan=\"2\">"
			+ "<div align=\"center\">"
			+ "<img src=\"##imgurl##\" width=\"60\" height=\"60\">"
			+ "</div></td>"
			+ "<td width=\"68%\" height=\"35\" valign=\"bottom\">"
			+ "<span class=\"STYLE1\">##title##</span></td>"
			+ "<td width=\"26%\" rowspan=\"2\" value=\"##i##\" onClick=\"demo.clickDownLoad(##i##)\">"
			+ "<div align=\"right\" class=\"STYLE3\" >##str##</div></td>"
			+ "<td width=\"1%\" rowspan=\"2\">"
			+ "<div align=\"left\">"
			+ "<img src=\"##imgurl2##\" width=\"13\" height=\"19\">"
			+ "</div></td>"
			+ "</tr>"
			+ "<tr>"
			+ "<td valign=\"top\">"
			+ "<span class=\"STYLE2\">##num##</span></td>"
			+ "</tr>"
			+ "</table>";
	private static final String mHtmlEnd="</body>"
			+ "</html>";

	/**
	 * Any exception while building, such as a null list failing at size(), is printed, and the
	 * method returns null rather than a partial page.
	 */
	public static String convert(String path, List<MGame> moregames) {
	    try {
	    	String  mhtmlitem=mHtmlHead;
	    	for(int i=0;i<moregames.size();i++)
	    	{
	    		MGame mgame=moregames.get(i);
    			String mid=mHtmlItem;
    			// Even indexes 0, 2, 4… get one background and odd ones get the other, so the rows
    			// alternate.
    			if(i%2==0){
    			mid=mid.replace("##imgbg##", "file:///android_asset/sdk_item_bg.png");
    			}else{
    				mid=mid.replace("##imgbg##", "file:///android_asset/mg_btn_personal_w.png");
    			}
    			mid=mid.replace("##imgurl##", escapeHtml(mgame.getIconurl()))
    			.replace("##imgurl2##", "file:///android_asset/list_go_detail.png");
    			
    			mid=mid.replace("##title##", escapeHtml(mgame.getGameName()));
    			
    			// The whole sentence is escaped after concatenation; for example, downnum 35 gives
    			// "已有35下载该游戏！".
    			mid=mid.replace("##num##", escapeHtml("已有"+mgame.getDownnum()+"下载该游戏！"))
    			.replace("##str##", "立即下载 ");
    			// Clicking the third row calls demo.clickDownLoad(2), so the caller maps the index
    			// back to its position in moregames.
    			mid=mid.replace("##i##", String.valueOf(i));
    			mhtmlitem+=mid;
	    	}
	    	mhtmlitem+=mHtmlEnd;
	    	return mhtmlitem;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	/**
	 * Same row layout and null-on-exception handling as convert, but the button text invites an
	 * update.
	 */
	public static String updataGame(List<ApplicationInfo> gamelist) {
	    try {
	    	String  mhtmlitem=mHtmlHead;
	    	for(int i=0;i<gamelist.size();i++)
	    	{
	    		ApplicationInfo mgame=gamelist.get(i);
	    			String mid=mHtmlItem;
	    			if(i%2==0){
	    			mid=mid.replace("##imgbg##", "file:///android_asset/sdk_item_bg.png");
	    			}else{
	    				mid=mid.replace("##imgbg##", "file:///android_asset/mg_btn_personal_w.png");
	    			}
	    			String path="file://" + Tools.ALBUM_PATH
							+ mgame.appName + ".png";
	    			mid=mid.replace("##imgurl##", escapeHtml(path))
	    			.replace("##imgurl2##", "file:///android_asset/list_go_detail.png");
	    			
	    			mid=mid.replace("##title##", escapeHtml(mgame.appName));
	    			
	    			// String concatenation turns a null newVersionName into the text "null".
	    			mid=mid.replace("##num##", escapeHtml("最新版本"+mgame.newVersionName))
	    			.replace("##str##", "立即更新  ");
	    			mid=mid.replace("##i##", String.valueOf(i));
	    			mhtmlitem+=mid;
	    	}
	    	mhtmlitem+=mHtmlEnd;
	    	return mhtmlitem;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	// Escapes text before it is placed into the page markup
	private static String escapeHtml(String text){
		// Null passes straight through.
		if(text==null){
			return null;
		}
		// The ampersand must be replaced first; otherwise the "&" inside "&lt;" and the other
		// entities would be escaped again. For example, "<a&b>" becomes "&lt;a&amp;b&gt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * Creates missing parent directories, then overwrites any existing file. It returns false
	 * after an IOException.
	 */
	public static boolean saveStringToFile(String savePath,String item){
		try {
			 File f = new File(savePath);
		        // Parent directories are created only when the target does not exist yet, and the
		        // result of mkdirs is not checked.
		        if (!f.exists()) {
		            File parent = f.getParentFile();
		            if (parent != null) {
		                parent.mkdirs();
		            }
		            System.out.println("write!");
		        }
		// try-with-resources closes the stream even if write throws, and that IOException reaches
		// the outer catch, which returns false.
		try (FileOutputStream fos=new FileOutputStream(savePath)) {
			// getBytes uses the platform default charset, which is UTF-8 on Android, the same
			// charset the page head declares.
			fos.write(item.getBytes());
			fos.flush();
		}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}

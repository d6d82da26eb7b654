/*
 * Shows one to three leaderboards in a single screen, one ListView per board, with tab buttons
 * when there is more than one board. onCreate binds the views and starts a background thread that
 * passes the player's values to Control.sendPutTop, requests board data through Control.sendGetTop
 * and Control.receiveGetTop, then posts message 1 to mHandler. On the UI thread, mHandler reads
 * the boards from TopDataInfo, fills the header labels, builds one adapter per board holding its
 * first five entries, and shows the board at topId. "Load more" appends five more entries after a
 * two-second delay. The static keyLock and topId are shared by the click listener, the delayed
 * task and the handler.
 */
package com.meldatix.billing.top;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldatix.billing.control.Control;
import com.meldatix.billing.modle.Debug;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.nxyk.R;

/**
 * The class holds anonymous Handler subclasses as fields, and this annotation silences the lint
 * warning about them.
 */
@SuppressLint("HandlerLeak")
public class TopListView extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Each of these lists backs one adapter and holds only the entries loaded so far, a prefix of
	 * the matching TopDataInfo board. handleMessage clears them before rebuilding, because
	 * initializeAdapter only appends.
	 */
	private List<TopItemInfo> one_list = new ArrayList<TopItemInfo>(); // 第一榜
	private List<TopItemInfo> two_list = new ArrayList<TopItemInfo>(); // 第二榜
	private List<TopItemInfo> three_list = new ArrayList<TopItemInfo>(); // 第三榜

	/**
	 * Set in onCreate before the loader thread starts. It is the Context for adapters and dialogs,
	 * the target of finish, and the scroll listener of every list.
	 */
	private static TopListView topListView; // 此类

	/**
	 * Index of the shown board, 0 to 2. onCreate resets it to 0. The tab clicks, onScroll and the
	 * delayed "load more" task read it to pick a board.
	 */
	private static int topId; // 全局 排行榜
	
	/** (上，中，下) 三个 View */
	private RelativeLayout[] topButton; 
	/**
	 * These ID arrays are indexed by board, and only the first TopDataInfo.getRows() entries are
	 * read, so getRows() must not exceed their length of 3.
	 */
	private final static int[] topButtonId = {R.id.btn_one_top, 
											  R.id.btn_two_top, 
											  R.id.btn_three_top}; 
	
	/** 排行榜，三个标签 */
	private ImageView[] topTabBg;
	private final static int[] topTabBgId = {R.id.bg_one_top, 
											 R.id.bg_two_top, 
											 R.id.bg_three_top}; 
	
	/** 显示排行榜，顶部的 View */
	private LinearLayout topLast;
	
	/** 当前登录名称，是否VIP，排名  */
	private TextView user_name; 
	private TextView user_isvip; 
	private TextView user_number; 
	
	/** 当前登录，榜单数值 */
	private TextView user_numerical; 
	
	/** 当前在线人数 */
	private TextView online; 

	/**
	 * Sized to getRows() in onCreate. Each entry stays null until handleMessage builds it, which
	 * is why the tab clicks check it for null.
	 */
	private static TopItemAdapter[] topItemAdapter;
	private ListView[] listView;
	private final static int[] listViewId = {R.id.one_list_view, 
											 R.id.two_list_view,
											 R.id.three_list_view}; 

	private View loadMoreView;
	private FrameLayout[] loadMoreFrame; // 每个列表自己的底部容器
	private Button loadMoreButton; // 查看更多按钮
	private Button loadOverText; // 加载完毕按钮
	private Button loadingText; // 加载中按钮

	private ProgressBar progressBar; // 按钮加载进度条
	private ProgressBar listProgressBar; // 整个进度条
	
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Page size: the first fill of each board and every "load more" add at most this many entries.
	 */
	private int visibleItemCount = 5; // 每次增加的量

	/** 按键点击锁，用于事件过滤；解决排行榜数据同步（共享全局变量）问题 */
	private static boolean keyLock = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_list_view);
		Debug.Log_t("TopListView", "onCreate", "打开View。。。");

		// Stored before the thread starts, because the handler and click code use it as their
		// Context.
		topListView = TopListView.this;
		
		// topId is static and outlives the activity, so each opening starts again on the first
		// board.
		setTopId(0);
		topLast = (LinearLayout) findViewById(R.id.top_last);
		
		// Inflated once with no parent, and later placed into the shown list's footer frame by
		// setListView.
		loadMoreView = getLayoutInflater().inflate(R.layout.top_load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.load_more_btn);
		loadOverText = (Button) loadMoreView.findViewById(R.id.load_over_btn);
		loadingText = (Button) loadMoreView.findViewById(R.id.loading_btn);
		progressBar = (ProgressBar) loadMoreView.findViewById(R.id.progressBar);
		listProgressBar = (ProgressBar) findViewById(R.id.list_view_progressBar);
		
		// Every footer part stays hidden until a board's data decides which one to show.
		loadMoreButton.setVisibility(View.GONE);
		loadOverText.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		
		Button closeButton = (Button) this.findViewById(R.id.break_btn);
		
		topItemAdapter = new TopItemAdapter[TopDataInfo.getRows()];
		
		// With several boards the tab buttons are shown. With one board the top strip is hidden
		// and only the first tab background exists, so setListView must only be called with rows
		// of 1 there.
		if (TopDataInfo.getRows() > 1) {
			
			// 显示标签
			topButton = new RelativeLayout[TopDataInfo.getRows()];
			topTabBg = new ImageView[TopDataInfo.getRows()];
			for (int i = 0; i <  TopDataInfo.getRows(); i++) {
				
				topButton[i] = (RelativeLayout) findViewById(TopListView.topButtonId[i]);
				topButton[i].setVisibility(View.VISIBLE);
				topTabBg[i] = (ImageView) findViewById(TopListView.topTabBgId[i]);
				
				Log.e("", "topTabBg[" + i + "] = " + topTabBg[i]);
			}
		} else {
			topLast.setVisibility(View.GONE);
			topTabBg = new ImageView[] { (ImageView) findViewById(R.id.bg_one_top) };
		}
		
		user_name = (TextView) findViewById(R.id.top_user_name);
		user_isvip = (TextView) findViewById(R.id.top_user_isvip);
		user_number = (TextView) findViewById(R.id.top_user_number);
		user_numerical = (TextView) findViewById(R.id.top_user_numerical);
		
		online = (TextView) findViewById(R.id.online);
		
		// 添加显示列表
		listView = new ListView[TopDataInfo.getRows()];
		loadMoreFrame = new FrameLayout[TopDataInfo.getRows()];
		for (int i = 0; i <  TopDataInfo.getRows(); i++) {
			
			listView[i] = (ListView) findViewById(TopListView.listViewId[i]);
			// The same footer view and its buttons serve every board, so footer state always
			// reflects the last board updated. A view has one parent: each list gets its own
			// footer frame, and setListView moves the footer into the shown board's frame.
			loadMoreFrame[i] = new FrameLayout(this);
			listView[i].addFooterView(loadMoreFrame[i]);
		}
		
		// 监听点击事件
		loadMoreButton.setOnClickListener(click);
		closeButton.setOnClickListener(click);
		if (TopDataInfo.getRows() > 1) {
			
			for (int i = 0; i <  TopDataInfo.getRows(); i++) {
				
				topButton[i].setOnClickListener(click);
			}
		}
		
		// 加载数据，并显示数据
		keyLock = true;
		listProgressBar.setVisibility(View.VISIBLE);
		new Thread(runnable).start();
	} // End onCreate

	public static void setTopId(int id) {
		
		TopListView.topId = id;
	}
	public static int getTopId() {
		
		return TopListView.topId;
	}
	
	// 数据更新
	private void setChangedList(int tab, List<TopItemInfo> dataList) {
		
		// 在 UI线程里更新 UI
		topItemAdapter[tab].notifyDataSetChanged();
		// Footer state comes from the adapter count against the full board. An empty adapter hides
		// everything. If every entry is loaded it shows "load over": 12 of 12 loaded gives that.
		// Otherwise it shows "load more": 10 of 12 loaded gives that.
		if (topItemAdapter[tab].getCount() == 0) {

			loadMoreButton.setVisibility(View.GONE);
			loadOverText.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

		} else if (topItemAdapter[tab].getCount() >= dataList.size()) {

			loadMoreButton.setVisibility(View.GONE);
			loadOverText.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

		} else {

			loadMoreButton.setVisibility(View.VISIBLE);
			loadOverText.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	} // End setChangedList

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		int itemLastIndex = topItemAdapter[TopListView.getTopId()].getCount() - 1;
		int lastIndex = itemLastIndex + 1; // 数据集最后一项的索引
	} // End onScrollStateChanged

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		Log.e("onScroll", "totalItemCount = " + totalItemCount);
		
		// totalItemCount includes the footer row, hence the +1. A board of 7 entries with all 7 in
		// the adapter gives 8 >= 8, so the footer switches to "load over".
		switch (TopListView.getTopId()) {
		case 0:
			if (totalItemCount >= TopDataInfo.getOneList().size() + 1) {

				loadMoreButton.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				loadOverText.setVisibility(View.VISIBLE);
				
				Debug.Log_t("TopListView", "", "############## 数据全部加载完 1 ##############");
			}
			break;
		case 1:
			if (totalItemCount >= TopDataInfo.getTwoList().size() + 1) {

				loadMoreButton.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				loadOverText.setVisibility(View.VISIBLE);
				
				Debug.Log_t("TopListView", "", "############## 数据全部加载完 2 ##############");
			}
			break;
		case 2:
			if (totalItemCount >= TopDataInfo.getThreeList().size() + 1) {

				loadMoreButton.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				loadOverText.setVisibility(View.VISIBLE);
				
				Debug.Log_t("TopListView", "", "############## 数据全部加载完 3 ##############");
			}
			break;
		default:
			break;
		}
	} // End onScroll

	/**
	 * 初始化，添加数据和适配器
	 */
	@SuppressLint("UseValueOf")
	private void initializeAdapter(List<TopItemInfo> dataList, int tab) {
		
		int dataCount; // 首次加载到适配器的数据量
		
		// dataCount is the smaller of the board size and the page size: 12 entries give 5, and 3
		// entries give 3.
		if (dataList.size() > visibleItemCount)  {
			dataCount = visibleItemCount;
		} else {
			dataCount = dataList.size();
		}
		Log.v("", "topItemAdapter.length = " + topItemAdapter.length);
		switch (tab) {
		case 0:
			// Copies entries 0 to dataCount-1 of the board into the adapter's own list, so the
			// adapter starts with the board's first page.
			for (int i = 1; i <= dataCount; i++) { // 将List源里的信息，加载到适配器
				one_list.add(dataList.get(i - 1));
			}
			topItemAdapter[tab] = new TopItemAdapter(topListView, one_list);
			break;
		case 1:
			for (int i = 1; i <= dataCount; i++) { 
				two_list.add(dataList.get(i - 1));
			}
			topItemAdapter[tab] = new TopItemAdapter(topListView, two_list);
			break;
		case 2:
			for (int i = 1; i <= dataCount; i++) { 
				three_list.add(dataList.get(i - 1));
			}
			topItemAdapter[tab] = new TopItemAdapter(topListView, three_list);
			break;

		default:
			break;
		}
		// Boards are built in order, so after the loop the shared footer shows the state of the
		// last board built.
		showFooterByCount(tab);
	} // End initializeAdapter

	/** 加载更多数据 */
	private void loadMoreData(int tab, int visibleItemCount, List<TopItemInfo> dataList) {

		// The adapter count is where the next page starts. With 12 entries and 5 shown, 5+5 <= 12
		// adds entries 6 to 10. The next tap finds 10+5 > 12 and adds only 11 and 12. Each index i
		// maps to list position i-1.
		int dataCount = topItemAdapter[tab].getCount();

		Debug.Log_t("TopListView", "initializeAdapter", "count = " + dataCount);
		Debug.Log_t("TopListView", "initializeAdapter", "visibleItemCount = " + visibleItemCount);
		Debug.Log_t("TopListView", "initializeAdapter", "Control.dateList.size() = " + dataList.size());

		if (dataCount + visibleItemCount <= dataList.size()) {
			
			for (int i = dataCount + 1; i <= dataCount + visibleItemCount; i++) {
				
				topItemAdapter[tab].addTopItem(dataList.get(i - 1)); // 添加刷新完后的数据源
			}
			
		} else { // 最后一屏
			
			for (int i = dataCount + 1; i <= dataList.size(); i++) {
				
				topItemAdapter[tab].addTopItem(dataList.get(i - 1)); // 添加刷新完后的数据源
			}
		}

		// Refreshes the list and sets the footer to "load more" or "load over" from the new count.
		setChangedList(tab, dataList);
	} // End loadMoreData

	/** 根据适配器中的数量，显示或隐藏底部按钮 */
	private void showFooterByCount(int tab) {

		// Any non-empty adapter shows "load more", even when the whole board already fits. The
		// board then switches to "load over" only on the next onScroll or setChangedList.
		if (topItemAdapter[tab].getCount() > 0) {
			
			loadMoreButton.setVisibility(View.VISIBLE);
			loadOverText.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {

			loadMoreButton.setVisibility(View.GONE);
			loadOverText.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	} // End showFooterByCount

	/** 显示点击榜的信息 */
	private void setListView(int rows, int tId) {
		
		Log.e("setListView", "tab = " + rows);
		Log.e("setListView", "id = " + tId);
		
		// Only index tId is shown. A tId outside 0 to rows-1 hides every board. The footer must be
		// removed from its old frame first, or addView throws, because the view still has a
		// parent.
		for (int i = 0; i < rows; i++) {
			
			if (i == tId) {
				topTabBg[i].setVisibility(View.VISIBLE);
				listView[i].setVisibility(View.VISIBLE);
				if (loadMoreView.getParent() != null) {
					((ViewGroup) loadMoreView.getParent()).removeView(loadMoreView);
				}
				loadMoreFrame[i].addView(loadMoreView);
			} else {
				topTabBg[i].setVisibility(View.GONE);
				listView[i].setVisibility(View.GONE);
			}
		}
	} // End setListView

	/** 加载数据 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {

			String json;

			Debug.Log_t("TopListView", "Runnable", "**********加载数据**********");
			Debug.Log_t("TopListView", "Runnable", "TopDataInfo.getRows() = " + TopDataInfo.getRows());
			
			// The row count picks the sendPutTop form with one, two or three board values. Other
			// counts skip that call, but the board request below still runs.
			switch (TopDataInfo.getRows()) {
			case 1:
				
				json = Control.sendPutTop(Control.getGameId(), 
										  Control.getImei(), 
										  Control.getUserName(), 
										  Control.getOneContent(), 
										  Control.getLevel(), 
										  Control.getIsVip());
				
				Control.setPutTopData(json);
				
				break;
			case 2:
				
				json = Control.sendPutTop(Control.getGameId(), 
						  				  Control.getImei(), 
						                  Control.getUserName(), 
						                  Control.getOneContent(), 
						                  Control.getTwoContent(), 
						                  Control.getLevel(), 
						                  Control.getIsVip());
				
				Control.setPutTopData(json);
				
				break;
			case 3:
				
				json = Control.sendPutTop(Control.getGameId(), 
						                  Control.getImei(), 
						                  Control.getUserName(), 
						                  Control.getOneContent(), 
						                  Control.getTwoContent(), 
						                  Control.getThreeContent(), 
						                  Control.getLevel(), 
						                  Control.getIsVip());
				
				Control.setPutTopData(json);
				
				break;

			default:
				break;
			}
			
			// Runs on every row count. handleMessage later reads the boards from TopDataInfo, not
			// from this string.
			json = Control.getTopData(Control.sendGetTop(Control.getGameId(), Control.getUserName()));
			Control.receiveGetTop(json);
			
			debugRunnable();

			// UI work cannot run on this thread, so message 1 hands control to mHandler, which was
			// created with the activity on the UI thread.
			Message msg = new Message(); // 在子线程发送消息
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}; // End Runnable

	/** 处理按钮点击事件 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.load_more_btn: // 查看更多 
				// keyLock makes a second tap during the two-second delay a no-op. The footer shows
				// "loading" with its spinner until the task runs.
				if (keyLock == false) {

					Debug.Log_t("TopListView", "onClick", "**********查看更多**********");
					keyLock = true;

					loadMoreButton.setVisibility(View.GONE);
					loadOverText.setVisibility(View.GONE);
					loadingText.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);

					// The task runs through handler on the UI thread after 2000 ms. It reads topId
					// at run time and passes the TopDataInfo board that matches it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							switch (TopListView.getTopId()) {
							case 0:
								loadMoreData(TopListView.getTopId(), visibleItemCount, TopDataInfo.getOneList());
								break;
							case 1:
								loadMoreData(TopListView.getTopId(), visibleItemCount, TopDataInfo.getTwoList());
								break;
							case 2:
								loadMoreData(TopListView.getTopId(), visibleItemCount, TopDataInfo.getThreeList());
								break;
							default:
								break;
							}

							// Cleared only after the entries are added, so taps are accepted again
							// only once the list is updated.
							keyLock = false;

							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}, 2000);
				}
				break;

			// Top 标签
			case R.id.btn_one_top: //排行榜，第一个按钮
				// While keyLock is set the whole click is skipped, topId included, so a pending
				// "load more" still adds to the shown board.
				if (keyLock == false) {
					setTopId(0);
					
					// Values are shown only when online and this board was received and its list
					// built. Otherwise the labels are reset to their bare captions.
					if (Control.isNetwork(topListView) && TopDataInfo.getOneList() != null && topItemAdapter[0] != null) {
						
						Debug.Log_t("TopListView", "onClick", "********** 排行榜 1 **********");

						user_name.setText(getResources().getString(R.string.str_my_name) + TopDataInfo.getUserName());
						// An isvip value of 1 shows "yes"; any other value shows "no".
						user_isvip.setText(getResources().getString(R.string.str_my_isvip) + (TopDataInfo.getIsvip() == 1 ? "yes" : "no"));

						// A rank of -1 means the player is not on this board, and the "out of
						// board" caption replaces the rank.
						if (TopDataInfo.getOneSelfNum() == -1) {
							user_number.setText(getResources().getString(R.string.str_out_top));
						} else {
							user_number.setText(getResources().getString(R.string.str_my_top) + TopDataInfo.getOneSelfNum());
						}
						
						user_numerical.setText(getResources().getString(R.string.str_one_my_numerical) + TopDataInfo.getOneSelfContent());

						// The footer is shared, so it is refreshed here to reflect this board
						// rather than the last board updated.
						setChangedList(getTopId(), TopDataInfo.getOneList());

					} else {
						Debug.Log_t("TopListView", "onClick", "********** 排行榜 1 **********");

						user_name.setText(getResources().getString(R.string.str_my_name));
						user_isvip.setText(getResources().getString(R.string.str_my_isvip));
						user_number.setText(getResources().getString(R.string.str_my_top));
						
						user_numerical.setText(getResources().getString(R.string.str_one_my_numerical));
					}
					// Runs on both branches, so the tab switches even when the labels were reset.
					setListView(TopDataInfo.getRows(), getTopId());
				}
				break;
			case R.id.btn_two_top: //排行榜，第二个按钮
				if (keyLock == false) {
					setTopId(1);
					
					if (Control.isNetwork(topListView) && TopDataInfo.getTwoList() != null && topItemAdapter[1] != null) {

						Debug.Log_t("TopListView", "onClick", "********** 排行榜 2 **********");
						
						user_name.setText(getResources().getString(R.string.str_my_name) + TopDataInfo.getUserName());
						user_isvip.setText(getResources().getString(R.string.str_my_isvip) + (TopDataInfo.getIsvip() == 1 ? "yes" : "no"));

						if (TopDataInfo.getTwoSelfNum() == -1) {
							user_number.setText(topListView.getResources().getString(R.string.str_out_top));
						} else {
							user_number.setText(topListView.getResources().getString(R.string.str_my_top) + TopDataInfo.getTwoSelfNum());
						}
						
						user_numerical.setText(topListView.getResources().getString(R.string.str_two_my_numerical) + TopDataInfo.getTwoSelfContent());

						setChangedList(getTopId(), TopDataInfo.getTwoList());

					} else {
						Debug.Log_t("TopListView", "onClick", "********** 排行榜 2 **********");

						user_name.setText(getResources().getString(R.string.str_my_name));
						user_isvip.setText(getResources().getString(R.string.str_my_isvip));
						user_number.setText(topListView.getResources().getString(R.string.str_my_top));
						
						user_numerical.setText(topListView.getResources().getString(R.string.str_two_my_numerical));
					}
					setListView(TopDataInfo.getRows(), getTopId());
				}
				break;
			case R.id.btn_three_top: //排行榜，第三个按钮
				if (keyLock == false) {
					setTopId(2);
					
					if (Control.isNetwork(topListView) && TopDataInfo.getThreeList() != null && topItemAdapter[2] != null) {

						Debug.Log_t("TopListView", "onClick", "********** 排行榜 3 **********");
						
						user_name.setText(getResources().getString(R.string.str_my_name) + TopDataInfo.getUserName());
						user_isvip.setText(getResources().getString(R.string.str_my_isvip) + (TopDataInfo.getIsvip() == 1 ? "yes" : "no"));
						
						if (TopDataInfo.getThreeSelfNum() == -1) {
							user_number.setText(topListView.getResources().getString(R.string.str_out_top));
						} else {
							user_number.setText(topListView.getResources().getString(R.string.str_my_top) + TopDataInfo.getThreeSelfNum());
						}
						
						user_numerical.setText(topListView.getResources().getString(R.string.str_three_my_numerical) + TopDataInfo.getThreeSelfContent());

						setChangedList(getTopId(), TopDataInfo.getThreeList());

					} else {
						Debug.Log_t("TopListView", "onClick", "********** 排行榜 3 **********");

						user_name.setText(getResources().getString(R.string.str_my_name));
						user_isvip.setText(getResources().getString(R.string.str_my_isvip));
						user_number.setText(topListView.getResources().getString(R.string.str_my_top));
						
						user_numerical.setText(topListView.getResources().getString(R.string.str_three_my_numerical));
					}
					setListView(TopDataInfo.getRows(), getTopId());
				}
				break;

			case R.id.break_btn: // 返回游戏
				
				Debug.Log_t("TopListView", "onClick", "**********返回游戏**********");
				// Closes this activity only; the thread and handlers are not stopped here.
				topListView.finish();
				break;
			}
		}
	}; // End click

	/** 处理消息队列 */
	@SuppressWarnings("unused")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				
				// Cleared before any adapter is built, because initializeAdapter appends to these
				// lists and a second message would otherwise repeat entries.
				one_list.clear();
				two_list.clear();
				three_list.clear();
				
				// When offline, a dialog shows, the labels reset, and no adapter is built, so
				// every entry of topItemAdapter stays null.
				if (!Control.isNetwork(topListView)) {
					
					Control.showSinglePortraitDialog(topListView, 
													 R.string.dialog_title,
						 	 						 R.string.dialog_unet, 
						 	 						 -1, 
						 	 						 -1, 
						 	 						 -1);

					user_name.setText(getResources().getString(R.string.str_my_name));
					user_isvip.setText(getResources().getString(R.string.str_my_isvip));
					user_number.setText(getResources().getString(R.string.str_my_top));
					
					user_numerical.setText(getResources().getString(R.string.str_one_my_numerical));
				} else {
					
					// A missing first board counts as no board data at all, even if later boards
					// arrived.
					if (TopDataInfo.getOneList() != null) {
						
						user_name.setText(getResources().getString(R.string.str_my_name) + TopDataInfo.getUserName());
						user_isvip.setText(getResources().getString(R.string.str_my_isvip) + (TopDataInfo.getIsvip() == 1 ? "yes" : "no"));
						
						if (TopDataInfo.getOneSelfNum() == -1) {
							user_number.setText(getResources().getString(R.string.str_out_top));
						} else {
							user_number.setText(getResources().getString(R.string.str_my_top) + TopDataInfo.getOneSelfNum());
						}
						
						user_numerical.setText(getResources().getString(R.string.str_one_my_numerical) + TopDataInfo.getOneSelfContent());
						
						// The online count shown is TopDataInfo.getColumn().
						online.setText("当前在线：" + TopDataInfo.getColumn() + "人");
						
						// A later board that the answer lacks is shown as an empty board.
						if (TopDataInfo.getTwoList() == null) {
							TopDataInfo.setTwoList(new ArrayList<TopItemInfo>());
						}
						if (TopDataInfo.getThreeList() == null) {
							TopDataInfo.setThreeList(new ArrayList<TopItemInfo>());
						}
						
						// Builds the boards in index order up to getRows(). Indexes above 2 match
						// no case and build nothing.
						for (int i = 0; i < TopDataInfo.getRows(); i++) {
							
							switch (i) {
							case 0:
								initializeAdapter(TopDataInfo.getOneList(), i);
								break;
							case 1:
								initializeAdapter(TopDataInfo.getTwoList(), i);
								break;
							case 2:
								initializeAdapter(TopDataInfo.getThreeList(), i);
								break;

							default:
								break;
							}
						}
						
						// Adapters are attached only after every board is built. The activity is
						// each list's scroll listener, and onScroll picks the board by topId.
						for (int i = 0; i < TopDataInfo.getRows(); i++) {
							listView[i].setAdapter(topItemAdapter[i]);
							listView[i].setOnScrollListener(topListView);
						}
						
					} else {
						
						Control.showSinglePortraitDialog(topListView, 
														 R.string.dialog_title,
							 	 						 R.string.dialog_not_had_top_data, 
							 	 						 -1, 
							 	 						 -1, 
							 	 						 -1);
						
						user_name.setText(getResources().getString(R.string.str_my_name));
						user_isvip.setText(getResources().getString(R.string.str_my_isvip));
						user_number.setText(getResources().getString(R.string.str_my_top));
						
						user_numerical.setText(getResources().getString(R.string.str_one_my_numerical));
					}
				} // End !isNetwork
				
				// Runs on every path, so the spinner hides and keyLock clears even when offline
				// or without data.
				setListView(TopDataInfo.getRows(), getTopId());
				keyLock = false;
				listProgressBar.setVisibility(View.GONE);
				
				break;
			}

		} // End handleMessage
	}; //End mHandler

	/** 用于延时加载更多数据 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();

	/** Debug Runnable */
	private void debugRunnable() {

		// Called on the loader thread after the fetch. It logs rank, name, value and VIP flag of
		// every entry in each received board, and logs a null line for any board that is missing.
		if (TopDataInfo.getOneList() != null) {
			for (int i = 0; i < TopDataInfo.getOneList().size(); i++) {
				Debug.Log_t("TopListView", "debugRunnable",
						"一榜名次：" + TopDataInfo.getOneList().get(i).getNumber() + 
						" , 用户ID：" + TopDataInfo.getOneList().get(i).getName() + 
						" , 一榜数据：" + TopDataInfo.getOneList().get(i).getContent() + 
						" , vip：" + TopDataInfo.getOneList().get(i).getIsvip());
			}
		} else {
			Debug.Log_t("TopListView", "debugRunnable", "Control.one_list = null");
		}
		if (TopDataInfo.getTwoList() != null) {
			for (int i = 0; i < TopDataInfo.getTwoList().size(); i++) {
				Debug.Log_t("TopListView", "debugRunnable",
						"二榜名次：" + TopDataInfo.getTwoList().get(i).getNumber() + 
						" , 用户ID：" + TopDataInfo.getTwoList().get(i).getName() + 
						" , 二榜数据：" + TopDataInfo.getTwoList().get(i).getContent() + 
						" , vip：" + TopDataInfo.getTwoList().get(i).getIsvip());
			}
		} else {
			Debug.Log_t("TopListView", "debugRunnable", "Control.two_list = null");
		}
		if (TopDataInfo.getThreeList() != null) {
			for (int i = 0; i < TopDataInfo.getThreeList().size(); i++) {
				Debug.Log_t("TopListView", "debugRunnable",
						"三榜名次：" + TopDataInfo.getThreeList().get(i).getNumber() + 
						" , 用户ID：" + TopDataInfo.getThreeList().get(i).getName() + 
						" , 三榜数据数：" + TopDataInfo.getThreeList().get(i).getContent() + 
						" , vip：" + TopDataInfo.getThreeList().get(i).getIsvip());
			}
		} else {
			Debug.Log_t("TopListView", "debugRunnable",
					"Control.three_list = null");
		}
	} // End debugRunnable
}

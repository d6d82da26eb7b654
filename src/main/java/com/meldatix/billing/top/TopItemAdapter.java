/*
 * Feeds a list widget from TopItemInfo entries: getCount and getItem read the list directly, and
 * getView fills one top_item row with the entry's number, name, content and VIP icon.
 */
package com.meldatix.billing.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.cocos2dx.nxyk.R;

/**
 * 排行榜适配器: one top_item row per entry of the list it was given (the list is shared, not
 * copied).
 */
public class TopItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TopItemInfo> list;

	public TopItemAdapter(Context context, List<TopItemInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** Appends a row; the caller refreshes the view with notifyDataSetChanged. */
	public void addTopItem(TopItemInfo item) {
		// Adds to the list the caller passed in, so the caller's own list grows too.
		list.add(item);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Rows have no stable ids, so the position serves as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled in full, including the VIP icon's visibility, so nothing from
		// its earlier entry shows through.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.top_item, parent, false);
		}
		TopItemInfo item = list.get(position);
		((TextView) convertView.findViewById(R.id.number_three_text)).setText(String.valueOf(item.getNumber()));
		((TextView) convertView.findViewById(R.id.name_three)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.content_three)).setText(String.valueOf(item.getContent()));
		// Shown only when isvip is exactly 1; any other value hides it.
		convertView.findViewById(R.id.isvip_three_img).setVisibility(item.getIsvip() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

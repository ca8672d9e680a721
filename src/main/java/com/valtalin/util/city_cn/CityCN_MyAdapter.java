/*
 * Feeds the held list of city rows to a spinner, inflating city_db_item for each row and filling
 * in both the name and the code.
 */
package com.valtalin.util.city_cn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtalin.tingxiebao.R;

import java.util.List;

/**
 * Shows the names of city database rows in a spinner.
 */
public class CityCN_MyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, so changes to the caller's list show up after notifyDataSetChanged.
	 */
	private List<CityCN_MyListItem> mList;

	public CityCN_MyAdapter(Context context, List<CityCN_MyListItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused, and only its two texts are reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.city_db_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textViewName)).setText(mList.get(position).getName());
		((TextView) convertView.findViewById(R.id.textViewPcode)).setText(mList.get(position).getPcode());
		return convertView;
	}
}

package com.zennolor.avc.diga.theaterremote2014.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.avc.diga.theaterremote2014.util.DeviceInfo;

/**
 * The search list's rows: the unit's name, then its model and address. The int given is the
 * list's id, not a row layout, so the rows are drawn here.
 */
public class DeviceListAdapter extends ArrayAdapter<DeviceInfo> {

	public DeviceListAdapter(Context context, int listId) {
		super(context, listId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		DeviceInfo di = getItem(position);
		((TextView)row.findViewById(android.R.id.text1)).setText(di.mDeviceName);
		((TextView)row.findViewById(android.R.id.text2)).setText(di.mSimpleName + "  " + di.mIPAddress);
		return row;
	}
}

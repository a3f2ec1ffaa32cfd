/*
 * Adapter that binds each CustomItem to a list_single row, filling its title, text and icon views.
 */
package com.samsung.dct.sta.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.dct.retailagent.library.R;

/**
 * Rows of a title, a text and an icon (list_single), as DeviceInfoActivity fills them.
 */
public class CustomList extends ArrayAdapter<CustomList.CustomItem> {
	private final Activity context;

	public CustomList(final Activity context, final CustomItem[] items) {
		super(context, R.layout.list_single, items);
		this.context = context;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A row the ListView hands back for reuse is kept instead of inflating a new one;
		// inflating with the parent but attachToRoot false gives the parent's layout params
		// without adding the row.
		final View rowView = convertView != null ? convertView
				: context.getLayoutInflater().inflate(R.layout.list_single, parent, false);
		// All three views are set on every call, so a reused row never shows the previous item's
		// values.
		final CustomItem item = getItem(position);

		((TextView) rowView.findViewById(R.id.item_title)).setText(item.mTitle);
		((TextView) rowView.findViewById(R.id.item_txt)).setText(item.mText);
		((ImageView) rowView.findViewById(R.id.appIcon)).setImageResource(item.mImageId);
		return rowView;
	}

	/**
	 * One row: mImageId is a drawable resource.
	 */
	public static class CustomItem {
		public String mTitle;
		public String mText;
		public int mImageId;
	}
}

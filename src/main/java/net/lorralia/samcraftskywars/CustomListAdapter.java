/*
 * Feeds a list its rows from two parallel arrays: getView fills a list_row layout with the text
 * and image resource found at the same position. The superclass is given itemname, so that array's
 * length sets the row count, and imgid needs at least as many entries.
 */
package net.lorralia.samcraftskywars;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The leaderboard's rows: each shows its picture and its text in a list_row.
 */
public class CustomListAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] itemname;
	private final Integer[] imgid;

	public CustomListAdapter(Activity context, String[] itemname, Integer[] imgid) {
		super(context, R.layout.list_row, itemname);
		this.context = context;
		this.itemname = itemname;
		this.imgid = imgid;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row passed in by the list is refilled as it is; a new one is inflated only
		// when there is none.
		if (view == null) {
			view = context.getLayoutInflater().inflate(R.layout.list_row, parent, false);
		}
		((TextView) view.findViewById(R.id.item)).setText(itemname[position]);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(imgid[position]);
		return view;
	}
}

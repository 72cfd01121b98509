/*
 * Shows a list of strings, one per row in the adapter_readymsg layout, reusing recycled rows
 * through a holder that keeps the single TextView. getItem and getItemId both return the position,
 * so callers read the string from their own list.
 */
package com.lorneto.canak101okey.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorneto.canak101okey.R;

import java.util.ArrayList;

public class ReadyMessageAdapter extends BaseAdapter {

	private Context	context;
	private ArrayList<String> messages;

	public ReadyMessageAdapter(Context context, ArrayList<String> messages) {

		this.context = context;
		this.messages = messages;

	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Inflates and caches the label only when there is no recycled row; each call then sets the
	 * label to the message at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.adapter_readymsg, parent, false);

			holder = new ViewHolder();

			initViews(convertView, holder);

			convertView.setTag(holder);

		}
		else

			holder = (ViewHolder) convertView.getTag();

		String message = messages.get(position);

		holder.label.setText(message);

		return convertView;

	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		// Always false, so an empty list still counts as having content.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	private void initViews(View convertView, ViewHolder holder) {

		holder.label = (TextView) convertView.findViewById(R.id.mtv);


	}

	private static class ViewHolder {

		private TextView label;

	}

}

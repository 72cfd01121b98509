/*
 * Lists the players at the table by name, one TextView per row. Each row's label carries two tags
 * set at bind time: the default tag holds the player's userId and the tag keyed by R.id.title
 * holds the PlayerItem. Tapping a name other than the user's own fuid opens that player's profile
 * in the game fragment and asks the server for profile details.
 */
package com.lorneto.canak101okey.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.tasks.InitialTask;

import java.util.ArrayList;

public class PlayersAdapter extends BaseAdapter {

	private Context				context;
	private ArrayList<PlayerItem> players;

	public PlayersAdapter(Context context, ArrayList<PlayerItem> players) {

		this.context = context;
		this.players = players;

	}

	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the PlayerItem.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.adapter_masadakiler, parent, false);

			holder = new ViewHolder();

			initViews(convertView, holder);
			// Reads the player bound to this row from the view tags, so a recycled row opens the
			// profile of its current player; the tag holds the current userId.
			holder.nameLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String bid = (String) v.getTag();
						if (bid != null && InitialTask.initialData != null && InitialTask.initialData.data != null &&
								InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.fuid != null) {
							if (!InitialTask.initialData.data.userInfo.fuid.equals(bid)) {
								Fragment_Game _fragment_game = (Fragment_Game) SplashActivity.getInstance().findFragment("GAME_FRAGMENT");
								// Clears the fragment's preferences before the profile view is
								// shown.
								if (_fragment_game.preferences != null)
									_fragment_game.preferences = null;
								PlayerItem tapped = (PlayerItem) v.getTag(R.id.title);
								_fragment_game.showPlayerProfile(new PlayerItem(tapped.name, tapped.userId));
								// The request uses the userId from the default tag and is sent
								// after the profile view is opened.
								ServerMessages.sendGetProfileDetails(bid);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			convertView.setTag(holder);

		}
		else

			holder = (ViewHolder) convertView.getTag();

		PlayerItem item = players.get(position);

		holder.nameLabel.setText(item.name);
		// The default tag and the keyed tag are separate slots, so setting one leaves the other in
		// place. Both are rewritten on every bind so that recycled rows point at their current
		// player.
		holder.nameLabel.setTag(item.userId);
		holder.nameLabel.setTag(R.id.title, item);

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

		holder.nameLabel = (TextView) convertView.findViewById(R.id.title);

	}

	private static class ViewHolder {

		private TextView	nameLabel;

	}

}

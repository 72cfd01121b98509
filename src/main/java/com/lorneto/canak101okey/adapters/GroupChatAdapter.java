/*
 * Shows ChatItem objects in one row layout, binding HTML-rendered message text, the sender's
 * avatar, a VIP badge, the sender's name and the time. Tapping an avatar opens a player profile in
 * the game fragment, unless the avatar's tag equals the logged-in user's fuid. The list is kept by
 * reference, so changes the caller makes to it are read on the next getView.
 */
package com.lorneto.canak101okey.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CircleImageView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.AvatarLoader;

import java.util.ArrayList;

public class GroupChatAdapter extends BaseAdapter {

	private Context					context;
	private ArrayList<ChatItem>		chats;

	public GroupChatAdapter(Context context, ArrayList<ChatItem> chats) {

		this.context = context;
		this.chats = chats;

	}

	/**
	 * Returns false even with no chats, so the list view never switches to its empty view.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ChatItem, so callers index chats themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_group_chat, parent, false);
			holder = new ViewHolder();
			initViews(convertView, holder);
			final ViewHolder rowHolder = holder;
			// The listener is attached once per inflated row and reads the row's current position
			// from its holder, which is updated on every bind.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String bid = (String) v.getTag();
						// Acts only when every level of the initial data is loaded and the tag
						// differs from the user's own fuid.
						if (bid != null && InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.fuid != null) {
							if (!InitialTask.initialData.data.userInfo.fuid.equals(bid)) {
								Fragment_Game _fragment_game = (Fragment_Game) SplashActivity.getInstance().findFragment("GAME_FRAGMENT");
								if (_fragment_game != null && _fragment_game.preferences != null)
									_fragment_game.preferences = null;
								_fragment_game.showPlayerProfile(new PlayerItem(chats.get(rowHolder.position).getSenderName(), chats.get(rowHolder.position).getSenderId()));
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
		bind(position, holder);
		holder.position = position;
		// The tag holds the sender name, which the click handler compares with the user's fuid.
		holder.avatar.setTag(chats.get(position).getSenderName());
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
	public boolean hasStableIds() {
		// Ids equal positions, so an id names a position, not a message, once the list changes.
		return true;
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
		holder.vipIcon = (ImageView) convertView.findViewById(R.id.ivVIP);
		holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivUserPicture);
		holder.title = (MynetTextView) convertView.findViewById(R.id.title);
		holder.message = (MynetTextView) convertView.findViewById(R.id.msg);
		holder.time = (MynetTextView) convertView.findViewById(R.id.time);
	}

	private void bind(int index, ViewHolder holder) {
		// Html.fromHtml renders markup in the message. GONE takes the VIP icon out of the layout
		// for non-VIP senders.
		holder.message.setText(Html.fromHtml(chats.get(index).getMessage()));
		AvatarLoader.displaySenderAvatar(chats.get(index), holder.avatar);
		holder.vipIcon.setVisibility(chats.get(index).isVip() ? View.VISIBLE : View.GONE);
		holder.title.setText(chats.get(index).getSenderName());
		holder.time.setText(chats.get(index).getTime());
	}

	private static class ViewHolder {

		private MynetTextView	message;
		private MynetTextView	time;
		private MynetTextView	title;
		private ImageView		vipIcon;
		private CircleImageView	avatar;
		private int				position;

	}

}

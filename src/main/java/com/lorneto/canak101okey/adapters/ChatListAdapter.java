/*
 * Binds a list of chat entries to rows that each hold a summary layout and a hidden action panel.
 * Tapping a row's overlay button fades the summary out and the panel in, closes any row opened
 * before, and schedules the panel to fold back after three seconds on one shared Handler. Action
 * buttons find their entry through the list position written into their view id or tag on every
 * bind. Blocking and chat deletion write through ActiveAndroid models, and deleteChat also removes
 * the entry from the shared list.
 */
package com.lorneto.canak101okey.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.models.ShowChatList;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.sqllite.PrivateChatBlockList;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.utility.AvatarLoader;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list itself, not a copy: deleteChat removes entries from it, and every row
	 * position indexes into it.
	 */
	List<ShowChatList> chatList;

	private LayoutInflater inflater;

	/**
	 * Created on the first row tap, in a click handler on the UI thread, and reused for every
	 * delayed collapse.
	 */
	private Handler handler = null;
	/**
	 * The one pending collapse task; only the most recently opened row has one.
	 */
	private Runnable hideRunnable;
	/**
	 * Shared by all rows, so each tap reassigns their listeners before starting them.
	 */
	private Animation fadeIn;
	private Animation fadeOut;

	private String ownFuid;
	private String authKey;

	/**
	 * Indices of rows with an open action panel; each tap clears it before adding, so it holds at
	 * most one entry.
	 */
	private ArrayList<Integer> clickedPositions = new ArrayList<Integer>();

	public ChatListAdapter(Context context, List<ShowChatList> chatList,
			String fuid, String authKey) {
		this.ownFuid = fuid;
		this.authKey = authKey;
		this.chatList = chatList;
		this.context = context;

		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
	}

	@Override
	public int getCount() {
		return chatList != null ? chatList.size() : 0;
	}

	public ShowChatList getChat(int position) {
		return chatList != null ? chatList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's hashCode, or 0 when there is no list.
		return chatList != null ? chatList.get(position).hashCode() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getChat(position);
	}


    @Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		final ViewHolder holderRef;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_friends, parent,
					false);

			holder = new ViewHolder();
			holder.baseLayout = (RelativeLayout) convertView
					.findViewById(R.id.base);
			holder.fakeButton = (Button) convertView.findViewById(R.id.btnFake);
			holder.clickedLayout = (LinearLayout) convertView
					.findViewById(R.id.clicked);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.userMlText = (TextView) convertView
					.findViewById(R.id.mtvUserML);
			holder.newMessageFrame = (FrameLayout) convertView
					.findViewById(R.id.flNewMessage);
			holder.newMessageText = (TextView) convertView
					.findViewById(R.id.mtvNewMessage);
			holder.userPictureImage = (ImageView) convertView
					.findViewById(R.id.ivUserPicture);
			holder.blockImage = (ImageView) convertView
					.findViewById(R.id.ivUserBlock);
			holder.vipImage = (ImageView) convertView.findViewById(R.id.ivVIP);
			holder.onlineDotImage = (MynetImageView) convertView
					.findViewById(R.id.uc_nokta);

			holder.mlSendImage = (MynetImageView) convertView
					.findViewById(R.id.mivMlGonder);
			holder.addFriendImage = (MynetImageView) convertView
					.findViewById(R.id.mivFriendEkle);
			holder.removeFriendImage = (MynetImageView) convertView
					.findViewById(R.id.mivFriendCikar);
			holder.blockButtonImage = (MynetImageView) convertView
					.findViewById(R.id.mivEngelle);
			holder.blockText = (TextView) convertView
					.findViewById(R.id.tvEngelle);
			holder.chatImage = (MynetImageView) convertView
					.findViewById(R.id.mivSohbet);
			holder.clearImage = (MynetImageView) convertView
					.findViewById(R.id.mivTemizle);
			holder.goToImage = (MynetImageView) convertView
					.findViewById(R.id.mivYaninaGit);

			holder.mlSendLayout = (LinearLayout) convertView
					.findViewById(R.id.llMlGonder);
			holder.friendAddLayout = (LinearLayout) convertView
					.findViewById(R.id.llFriendEkle);
			holder.friendRemoveLayout = (LinearLayout) convertView
					.findViewById(R.id.llFriendCikar);
			holder.blockLayout = (LinearLayout) convertView
					.findViewById(R.id.llEngelle);
			holder.chatLayout = (LinearLayout) convertView
					.findViewById(R.id.llSohbet);
			holder.clearLayout = (LinearLayout) convertView
					.findViewById(R.id.llTemizle);
			holder.goToLayout = (LinearLayout) convertView
					.findViewById(R.id.llYaninaGit);

			// Reads the entry index from the button id and the holder from its tag, both set at
			// bind time. It then either deletes the stored block record and hides the block icon,
			// or saves a new record and shows the icon, keeping the entry's flag in step.
			holder.blockButtonImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int id = view.getId();

					try {
						ViewHolder holder = (ViewHolder) view.getTag();
						ShowChatList c = chatList.get(id);
						if (c.isBlocked()) {
							PrivateChatBlockList prlToBlock = PrivateChatBlockList
									.findByFriendAndMe(c.getFuid(), ownFuid);
							if (prlToBlock != null) {
								prlToBlock.delete();
								holder.blockImage.setVisibility(View.GONE);
								chatList.get(id).setIsBlocked(false);

								trackAction("Engel Kaldır");
							}
						} else {
							PrivateChatBlockList blockList = new PrivateChatBlockList(
									ownFuid, c.getFuid());
							blockList.save();
							holder.blockImage.setVisibility(View.VISIBLE);
							chatList.get(id).setIsBlocked(true);

							trackAction("Engelle");
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}

				}
			});

			// The tag holds the boxed position set during binding, and deleteChat removes that
			// entry.
			holder.clearImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int tag = (Integer) view.getTag();
					deleteChat(tag);
				}
			});

			// Sends a friend request for the entry at the id's position with the stored auth key,
			// then shows a confirmation dialog.
			holder.addFriendImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						int id = view.getId();
						ServerMessages.sendFriendRequest(chatList.get(id)
								.getFuid(), authKey);
						GameUtils.showSimpleDialog(context, "ARKADAŞLIK",
								"Arkadaşlık isteği gönderildi.", true);

						trackAction("Arkadaş Ekle");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.goToImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				}
			});

			holder.userPictureImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				}
			});

			// Final copy for the animation callbacks; it is the holder of the same view whose
			// overlay button owns the listener below.
			holderRef = holder;

			holder.fakeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final int id = view.getId();

					try {
						int realPosition = id;

						// Closes any previously open row: clears its flag and resets the row view,
						// whether it is on screen or freshly built by getViewForPosition.
						if (clickedPositions.size() > 0) {
							for (Integer pos : clickedPositions) {
								chatList.get(pos).setIsClicked(false);

								View v = getViewForPosition(pos,
										(ListView) parent);
								v.findViewById(R.id.base)
										.setVisibility(View.VISIBLE);
								v.findViewById(R.id.clicked)
										.setVisibility(View.GONE);
							}

							clickedPositions.clear();
						}

						clickedPositions.add(realPosition);
						chatList.get(id).setIsClicked(true);

						// The panel fade-in starts as soon as the summary fade-out begins, so the
						// two fades overlap instead of running one after the other.
						fadeOut.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								fadeIn.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
										holderRef.clickedLayout
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
									}

								});

								holderRef.clickedLayout.startAnimation(fadeIn);
								holderRef.baseLayout.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}

						});

						holderRef.baseLayout.startAnimation(fadeOut);

						// Cancels the previous row's pending collapse, so only this row's timer
						// stays queued.
						if (handler != null) {
							handler.removeCallbacks(hideRunnable);
						}

						// Collapse the action row again after a short delay
						hideRunnable = new Runnable() {
							@Override
							public void run() {
								// Runs the reverse swap, summary fading in as the panel fades out,
								// and clears the flag so later binds show the summary.
								chatList.get(id).setIsClicked(false);

								fadeOut.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(
											Animation animation) {
										fadeIn.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
												holderRef.baseLayout
														.setVisibility(View.VISIBLE);
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
											}
										});

										holderRef.baseLayout
												.startAnimation(fadeIn);
										holderRef.clickedLayout
												.setVisibility(View.GONE);
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
									}
								});

								holderRef.clickedLayout.startAnimation(fadeOut);
							}
						};

						if (handler == null) {
							handler = new Handler();
						}
						// Example: a tap at time T schedules the collapse for T + 3000 ms; another
						// tap before then cancels it above and schedules its own.
						handler.postDelayed(hideRunnable, TimeUnit.SECONDS.toMillis(3));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShowChatList c = chatList.get(position);

		// These ids and tags carry the position into the listeners made at inflate time, so they
		// must be reset on every bind of a recycled view.
		holder.fakeButton.setTag(convertView);
		holder.fakeButton.setId(position);

		holder.blockButtonImage.setTag(holder);
		holder.blockButtonImage.setId(position);

		holder.clearImage.setTag(position);

		holder.addFriendImage.setId(position);
		holder.goToImage.setId(position);
		holder.userPictureImage.setId(position);

		// The entry with fuid "1" gets no tap overlay and no online dot, shows its full name and
		// uses the premium image when one is set.
		if (c.getFuid().equals("1")) {
			holder.fakeButton.setVisibility(View.GONE);
			holder.onlineDotImage.setVisibility(View.GONE);
		} else {
			holder.fakeButton.setVisibility(View.VISIBLE);
			holder.onlineDotImage.setVisibility(View.VISIBLE);
		}

		if (c.getIsOnline() == 1) {
			holder.onlineDotImage.setImageResource(R.drawable.active);
		} else {
			holder.onlineDotImage.setImageResource(R.drawable.noactive);
		}

		if (c.isBlocked()) {
			holder.blockImage.setVisibility(View.VISIBLE);
			holder.blockText.setText("Kaldır");
		} else {
			holder.blockImage.setVisibility(View.GONE);
			holder.blockText.setText("Engelle");
		}

		if (c.getIsVip() == 1) {
			holder.vipImage.setVisibility(View.VISIBLE);
		} else {
			holder.vipImage.setVisibility(View.INVISIBLE);
		}

		// Example: "abcdefghij" becomes its first 8 characters plus "..", giving "abcdefgh..";
		// texts of 8 or fewer characters stay as they are.
		if (!c.getLastMessage().equals("")) {
			String lastMessage = c.getLastMessage();

			if (lastMessage.length() > 8) {
				lastMessage = lastMessage.substring(0, 8).concat("..");
			}

			holder.userMlText.setText(lastMessage);
		} else {
			holder.userMlText.setText("");
		}

		holder.clearLayout.setVisibility(View.VISIBLE);

		if (c.getUnReadMessageCount() > 0) {
			holder.newMessageFrame.setVisibility(View.VISIBLE);
			holder.newMessageText.setText(String.valueOf(c
					.getUnReadMessageCount()));
		} else {
			holder.newMessageText.setText("");
			holder.newMessageFrame.setVisibility(View.GONE);
		}

		// Alternates row shading: even positions get white and odd positions get black, both at
		// alpha 0x59, about 35%.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.parseColor("#59FFFFFF"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#59000000"));
		}

		// Restores the panel state from the entry flag, so a recycled view never keeps another
		// entry's open panel.
		if (c.isClicked()) {
			holder.baseLayout.setVisibility(View.GONE);
			holder.clickedLayout.setVisibility(View.VISIBLE);
		} else {
			holder.baseLayout.setVisibility(View.VISIBLE);
			holder.clickedLayout.setVisibility(View.GONE);
		}

		// Example: "Ali Veli Can" becomes "Ali V." and a one-word name is kept. With a double
		// space, arr[1] is empty, so substring throws and the full name is used.
		String text = "";
		try {
			text = c.getfName();

			String[] arr = text.split(" ");

			if (arr.length > 1 && (arr[0] != null && arr[1] != null)) {
				text = arr[0] + " " + arr[1].substring(0, 1).toUpperCase()
						+ ".";
			}
		} catch (Exception e) {
			text = c.getfName();
		}

		if (c.getFuid().equals("1")) {
			holder.nameText.setText(c.getfName());
		} else {
			holder.nameText.setText(text);
		}
		
		// Fuids starting with "999" get the guest icon; other entries except "1" load their
		// picture through AvatarLoader.displayFacebookPicture.
		if (!c.getFuid().startsWith("999")){
			if (c.getFuid().equals("1")) {
				if (InitialTask.initialData.data.authorize != null 
						&& InitialTask.initialData.data.authorize.premium != null
						&& InitialTask.initialData.data.authorize.premium.imageURL != null) {
					AvatarLoader.displayImage(InitialTask.initialData.data.authorize.premium.imageURL, holder.userPictureImage);
				} else {
					holder.userPictureImage.setImageResource(R.drawable.musteri_hizmetleri_aktif);
				}
			} else {
				AvatarLoader.displayFacebookPicture(c.getFuid(), holder.userPictureImage);
			}
		} else {
			holder.userPictureImage.setImageResource(R.drawable.guest_icon);
		}

		return convertView;
	}

	/**
	 * Deletes the chat history, then the chat record, in one transaction that is marked successful
	 * only when no exception occurs. The finally block ends the transaction, clears the selection,
	 * removes the entry and refreshes, so the row leaves the list even if the database step
	 * failed.
	 */
	public void deleteChat(int position) {
		try {
			ActiveAndroid.beginTransaction();
			PrivateChatList chat = PrivateChatList.findByFriendAndMe(chatList
					.get(position).getFuid(), ownFuid);
			if (chat != null) {
				PrivateChatHistory.deleteByChat(chat.getId());
				chat.delete();
			}
			ActiveAndroid.setTransactionSuccessful();

			trackAction("Temizle");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ActiveAndroid.endTransaction();
			// The selection is cleared before removal because its stored indices would point at
			// shifted entries afterwards.
			clearSelection();

			chatList.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Drops the old selection, whose indices refer to the previous list; it does not call
	 * notifyDataSetChanged.
	 */
	public void setChatList(List<ShowChatList> chatList) {
		clearSelection();
		this.chatList = chatList;
	}

	/**
	 * Example: first visible 10 with 5 children covers positions 10 to 14; pos 12 returns child 2,
	 * while pos 20 returns a new, detached view built by the adapter.
	 */
	public View getViewForPosition(int pos, ListView listView) {
		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition = firstPosition + listView.getChildCount() - 1;

		if (pos < firstPosition || pos > lastPosition) {
			return listView.getAdapter().getView(pos, null, listView);

		} else {
			int childIndex = pos - firstPosition;
			View v = listView.getChildAt(childIndex);
			return v;
		}
	}

	/**
	 * Cancels the pending collapse and clears the flags of open rows; views keep their current
	 * look until they are next bound.
	 */
	public void clearSelection() {
		if (handler != null) {
			handler.removeCallbacks(hideRunnable);
		}

		if (clickedPositions != null) {
			if (clickedPositions.size() > 0) {
				for (Integer pos : clickedPositions) {
					chatList.get(pos).setIsClicked(false);
				}
				clickedPositions.clear();
			}
		}
	}

	private void trackAction(String label) {
	}

	/**
	 * Caches a row's child views in the row's tag, so rebinding skips findViewById.
	 */
	static class ViewHolder {
		RelativeLayout baseLayout;
		LinearLayout clickedLayout;
		TextView nameText;
		FrameLayout newMessageFrame;
		TextView newMessageText;
		TextView userMlText;
		ImageView userPictureImage;
		Button fakeButton;
		ImageView vipImage;
		MynetImageView onlineDotImage;
		ImageView blockImage;

		MynetImageView mlSendImage;
		MynetImageView addFriendImage;
		MynetImageView removeFriendImage;
		MynetImageView chatImage;
		MynetImageView blockButtonImage;
		MynetImageView clearImage;
		MynetImageView goToImage;

		LinearLayout mlSendLayout;
		LinearLayout friendAddLayout;
		LinearLayout friendRemoveLayout;
		LinearLayout chatLayout;
		LinearLayout blockLayout;
		LinearLayout clearLayout;
		LinearLayout goToLayout;
		TextView blockText;
	}

}

/*
 * Renders chat rows from a database cursor in four layouts, chosen per row from the "isSended" and
 * "sender" columns and the JSON stored in the "message" column. getItemViewType and newView apply
 * the same rules, so a recycled view matches the layout bindView expects. The four layouts are a
 * banned row (isSended -2), the user's own message, a game-result row from sender "1" whose JSON
 * has a non-empty "ticket", and any other received message. Ratings chosen on game-result rows
 * live in the adapter's ratings map keyed by ticket, and the give-rank button submits the stored
 * value through SplashActivity.
 */
package com.lorneto.canak101okey.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatCursorAdapter extends CursorAdapter {

	private LayoutInflater	inflater	= null;
	private String userId;
	private String defaultName, userName;
	/**
	 * Maps a ticket string to a rating from 1 to 5, and an entry is removed when its bar returns
	 * to 0. The map is held by the adapter rather than the view, so a rating survives recycling
	 * and bindView restores it on the next bind.
	 */
	HashMap<String, Integer> ratings = new HashMap<String, Integer>();


	/**
	 * userId is compared with the "sender" column to detect the user's own messages. userName is
	 * shown on those rows, and defaultName on received rows whose message cannot be read as the
	 * expected JSON.
	 */
	public ChatCursorAdapter(Context context, Cursor c, String defaultName, String userName, String userId) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		this.defaultName = defaultName;
		this.userName = userName;
		this.userId = userId;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		// The banned check comes first, so a banned row never uses the sender-based layouts, even
		// when the user sent it.
		if (cursor.getInt(cursor.getColumnIndex("isSended")) == -2) {

			View v = inflater.inflate(R.layout.view_chat_banned, parent, false);
			holder.message = (TextView) v.findViewById(R.id.msg);
			v.setTag(holder);
			return v;
		}

		else if (cursor.getString(cursor.getColumnIndex("sender"))
				.equals(userId)) {

			View v = inflater.inflate(R.layout.view_chat_to, parent, false);
			holder.who = (TextView) v.findViewById(R.id.who);
			holder.message = (TextView) v.findViewById(R.id.msg);
			holder.time = (TextView) v.findViewById(R.id.time);
			holder.sentStatus = (ImageView) v.findViewById(R.id.ivSended);
			// Hidden when inflated; bindView later changes only its image, not its visibility.
			holder.sentStatus.setVisibility(View.GONE);
			v.setTag(holder);
			return v;

		} else {


			try {
				JSONObject json = new JSONObject(cursor.getString(cursor
								.getColumnIndex("message")));
				// getString throws when "ticket" is absent, which sends the row to the catch block
				// and the plain received layout.
				String ticket = json.getString("ticket");

			// Only sender "1" with a non-empty ticket gets the game-result layout; other senders
			// fall through to the received layout.
			if (cursor.getString(cursor.getColumnIndex("sender")).equals("1")) {
				if (ticket != null && !ticket.equals("")) {


					View v = inflater.inflate(R.layout.view_chat_finish, parent, false);

					holder.message = (TextView) v.findViewById(R.id.msg);
					holder.ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
					holder.giveRank = (ImageView) v.findViewById(R.id.give_rank);
					holder.ratingText = (TextView) v.findViewById(R.id.mtvRatingText);
					holder.oylaLabel = (TextView) v.findViewById(R.id.tvOyla);

					// On API 21 and above the whole progress drawable is tinted. Older versions
					// cast it to LayerDrawable and color only its third layer with SRC_ATOP.
					if (MynetApplication.sdkVersion >= 21)
						DrawableCompat.setTint(holder.ratingBar.getProgressDrawable(), Color.parseColor("#eeeeee"));
					else {
						LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
						stars.getDrawable(2).setColorFilter(Color.parseColor("#eeeeee"), PorterDuff.Mode.SRC_ATOP);
					}
					// The listener is attached once per inflated view and reads the row's JSON
					// from the bar's tag, which bindView sets, so a recycled view writes under its
					// current row's ticket. The (int) cast truncates, so 3.5 is stored as 3.
					// Values outside 0 to 5 match no case and change nothing. setRating in
					// bindView also fires this listener, writing the same value back.
					holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						@Override
						public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
							try {
								JSONObject json = (JSONObject) ratingBar.getTag();
								String ticket = json.getString("ticket");
								switch ((int) v) {
									case 1:
										holder.ratingText.setText("Kötü !");
										ratings.put(ticket, 1);
										break;
									case 2:
										holder.ratingText.setText("Eh İşte !");
										ratings.put(ticket, 2);
										break;
									case 3:
										holder.ratingText.setText("Orta !");
										ratings.put(ticket, 3);
										break;
									case 4:
										holder.ratingText.setText("iyi!");
										ratings.put(ticket, 4);
										break;
									case 5:
										holder.ratingText.setText("Süper !");
										ratings.put(ticket, 5);
										break;
									case 0:
										holder.ratingText.setText("");
										ratings.remove(ticket);
										break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Reads "id" (the row's _id, added in bindView) and "ticket" from the button's
					// tag. Feedback is sent only when a rating is stored for that ticket; a
					// missing key is printed and nothing is sent.
					holder.giveRank.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {

								JSONObject json = (JSONObject) v.getTag();
								String id = json.getString("id");
								String ticket = json.getString("ticket");
								if (id != null && SplashActivity.getInstance() != null && ratings.containsKey(ticket)) {
									SplashActivity.getInstance().submitGameFeedback(id, ticket, ratings.get(ticket));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					v.setTag(holder);
					return v;

				} else {

					View v = inflater.inflate(R.layout.view_chat_from, parent, false);
					holder.who = (TextView) v.findViewById(R.id.who);
					holder.message = (TextView) v.findViewById(R.id.msg);
					holder.time = (TextView) v.findViewById(R.id.time);
					holder.message.setTag(json);
					v.setTag(holder);
					return v;
				}

			} else {
					View v = inflater.inflate(R.layout.view_chat_from, parent, false);
					holder.who = (TextView) v.findViewById(R.id.who);
					holder.message = (TextView) v.findViewById(R.id.msg);
					holder.time = (TextView) v.findViewById(R.id.time);
					v.setTag(holder);
					return v;

				}


			} catch (JSONException e) {

				// Rows whose message is not JSON, or has no "ticket", use the plain received
				// layout.
				View v = inflater.inflate(R.layout.view_chat_from, parent, false);
				holder.who = (TextView) v.findViewById(R.id.who);
				holder.message = (TextView) v.findViewById(R.id.msg);
				holder.time = (TextView) v.findViewById(R.id.time);
				v.setTag(holder);
				return v;

			}

		}

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();

		CharSequence text = null;

		if (cursor.getInt(cursor.getColumnIndex("isSended")) == -2) {

			text = cursor.getString(cursor.getColumnIndex("message"));

		} else if (cursor.getString(cursor.getColumnIndex("sender")).equals(
				userId)) {

			text = cursor.getString(cursor.getColumnIndex("message"));
			holder.who.setText(userName);


			// "creatingdate" holds epoch milliseconds stored as a string and is parsed before
			// formatting.
			holder.time.setText(formatDate(Long.valueOf(cursor.getString(cursor
					.getColumnIndex("creatingdate")))));


			// isSended 1 shows the tick, -1 shows the cancel icon, and any other value, such as 0,
			// shows the wait icon.
			if (cursor.getInt(cursor.getColumnIndex("isSended")) == 1)
				holder.sentStatus.setImageResource(R.drawable.tick);

			else if (cursor.getInt(cursor.getColumnIndex("isSended")) == -1)
				holder.sentStatus.setImageResource(R.drawable.cancel_message);
			else {
				holder.sentStatus.setImageResource(R.drawable.wait);
			}

		} else {

			try {

				JSONObject obj = new JSONObject(cursor.getString(cursor
						.getColumnIndex("message")));

				if (obj != null) {
					// Adds the row's _id to the same object that is tagged on the rating bar and
					// button, so the click handler can send it with the feedback.
					obj.put("id",
							cursor.getString(cursor.getColumnIndex("_id")));
					// getString throws if "name", "ticket" or "msg" is missing, and the catch
					// block then shows the raw message with defaultName.
					String who = obj.getString("name");
					String ticket = obj.getString("ticket");
					String msg = obj.getString("msg");;

					if (cursor.getString(cursor.getColumnIndex("sender"))
							.equals("1") && ticket != null && !ticket.equals("")) {

						// The game-result layout has no name or time views, so this branch only
						// shows or hides the rating controls. When they are shown, the bar is set
						// to the stored rating for the ticket, or 0 if none is stored.
						if (obj.getBoolean("give_ranks")) {

							holder.ratingBar.setTag(obj);
							holder.giveRank.setTag(obj);

							holder.ratingBar.setVisibility(View.VISIBLE);
							holder.giveRank.setVisibility(View.VISIBLE);
							holder.ratingText.setVisibility(View.VISIBLE);
							holder.oylaLabel.setVisibility(View.VISIBLE);
							if (ratings.containsKey(ticket))
								holder.ratingBar.setRating(ratings.get(ticket));
							else
								holder.ratingBar.setRating(0);
							text = msg;
						} else {
							holder.ratingBar.setVisibility(View.GONE);
							holder.giveRank.setVisibility(View.GONE);
							holder.ratingText.setVisibility(View.GONE);
							holder.oylaLabel.setVisibility(View.GONE);
							text = msg;
						}

					} else {
						holder.time.setText(formatDate(Long.valueOf(cursor.getString(cursor.getColumnIndex("creatingdate")))));
						holder.who.setText(who);
						text = msg;
					}
				} else {
					holder.time.setText(formatDate(Long.valueOf(cursor.getString(cursor
							.getColumnIndex("creatingdate")))));
					holder.who.setText(defaultName);
					text = cursor.getString(cursor.getColumnIndex("message"));
				}

			} catch (Exception e) {
				// Game-result holders have no time or name view, so these fields are set only when
				// the holder has them.
				if (holder.time != null) {
					holder.time.setText(formatDate(Long.valueOf(cursor.getString(cursor
							.getColumnIndex("creatingdate")))));
					holder.who.setText(defaultName);
				}
				text = cursor.getString(cursor.getColumnIndex("message"));
			}

		}

		holder.message.setText(text);

	}

	/**
	 * Compares the calendar day of the timestamp in the default time zone with today and with
	 * yesterday. Today gives "HH:mm", such as "14:05". Yesterday gives "Dün" joined to the time
	 * with no space, such as "Dün09:30". Anything else gets the full day/month/year and time
	 * pattern.
	 */
	public static String formatDate(long date) {
		SimpleDateFormat fullFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Calendar calCom = Calendar.getInstance();
		calCom.setTimeInMillis(date);
		Calendar calNow = Calendar.getInstance();
		Calendar calYesterday = Calendar.getInstance();
		// add() rolls the month and year over, so on the first day of a month yesterday still
		// matches the last day of the previous month.
		calYesterday.add(Calendar.DAY_OF_MONTH, -1);

		if (calNow.get(Calendar.YEAR) == calCom.get(Calendar.YEAR)
				&& calNow.get(Calendar.MONTH) == calCom.get(Calendar.MONTH)
				&& calNow.get(Calendar.DAY_OF_MONTH) == calCom.get(Calendar.DAY_OF_MONTH)) {
			return format.format(calCom.getTime());
		} else {
			if (calYesterday.get(Calendar.YEAR) == calCom.get(Calendar.YEAR)
					&& calYesterday.get(Calendar.MONTH) == calCom.get(Calendar.MONTH)
					&& calYesterday.get(Calendar.DAY_OF_MONTH) == calCom.get(Calendar.DAY_OF_MONTH)) {
				return "Dün" + format.format(calCom.getTime());
			} else {
				return fullFormat.format(calCom.getTime());
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// getMessageType returns 0 to 3, so every value stays below this count, as ListView
		// requires.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {

		// CursorAdapter.getItem moves the shared cursor to position and returns it, so the type is
		// read from that row.
		Cursor cursor = (Cursor) this.getItem(position);

		return getMessageType(cursor);
	}

	// Must match the layout choice made in newView
	private int getMessageType(Cursor cursor) {

		// Sent is 0, game is 1, received is 2 and banned is 3.
		int MESSAGE_TYPE_GAME = 1;
		int MESSAGE_TYPE_SENT = 0;
		int MESSAGE_TYPE_RECIEVED = 2;
		int MESSAGE_TYPE_BANN = 3;


		String sender = cursor.getString(cursor.getColumnIndex("sender"));

		if (cursor.getInt(cursor.getColumnIndex("isSended")) == -2)
			return MESSAGE_TYPE_BANN;

		else if (sender.equals(userId)) {

			return MESSAGE_TYPE_SENT;
		} else {


			try {


				JSONObject obj = new JSONObject(cursor.getString(cursor
						.getColumnIndex("message")));

				String ticket = obj.getString("ticket");

				if (sender.equals("1") && ticket != null && !ticket.equals("")) {
					return MESSAGE_TYPE_GAME;
				} else {
					return MESSAGE_TYPE_RECIEVED;
				}


			}catch (JSONException e){}

			// Reached when the message is not JSON or has no ticket, so the row counts as
			// received.
			return MESSAGE_TYPE_RECIEVED;

		}

	}

	/**
	 * Which fields are set depends on the layout: sentStatus only on own-message rows, the rating
	 * fields only on game-result rows. All others stay null.
	 */
	public static class ViewHolder {
		private ImageView sentStatus;
		private TextView who;
		private TextView message;
		private TextView time;
		private RatingBar ratingBar;
		private TextView ratingText;
		private TextView oylaLabel;
		private ImageView giveRank;
	}
}

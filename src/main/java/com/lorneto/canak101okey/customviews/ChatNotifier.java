package com.lorneto.canak101okey.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneto.canak101okey.listeners.ChatNotificationListener;
import com.lorneto.canak101okey.models.ChatNotification;

import java.util.List;

/**
 * Banner for chat messages that arrive from other users while a chat is open. It shows the head
 * of the given queue inside the container, with the number of unread messages still queued, and
 * removes it from the queue after a few seconds; it goes on while entries remain. Tapping the
 * banner hands its notification to the listener. The queue is shared with the caller, which adds
 * to it under synchronized(queue); every read and removal here takes the same lock.
 */
public class ChatNotifier {

	/**
	 * Each entry stays on screen this long unless it is tapped.
	 */
	private static final long DISPLAY_MILLIS = 3000;

	private final Context context;
	private final FrameLayout container;
	private final ChatNotificationListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because isShowing may be called from other threads. It is written under the queue
	 * lock.
	 */
	private volatile boolean showing = false;
	/**
	 * This is the caller's own list and also the lock object.
	 */
	private List<ChatNotification> queue;
	private ChatNotification current;

	private View banner;
	private TextView senderText;
	private TextView messageText;
	private TextView countText;

	private final Runnable showNextRunnable = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};

	private final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			advance();
		}
	};

	public ChatNotifier(Context context, FrameLayout container, ChatNotificationListener listener) {
		this.context = context;
		this.container = container;
		this.listener = listener;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Starts showing the queue from its head. May be called from any thread; the views are
	 * touched on the main thread only.
	 */
	public void showNotifications(List<ChatNotification> notifications) {
		// A null or empty queue leaves the notifier as it was.
		if (notifications == null) {
			return;
		}
		synchronized (notifications) {
			if (notifications.isEmpty()) {
				return;
			}
			queue = notifications;
			showing = true;
		}
		// A pending dismissal is cancelled, so the head gets a full DISPLAY_MILLIS after a
		// restart.
		handler.removeCallbacks(dismissRunnable);
		handler.post(showNextRunnable);
	}

	private void showNext() {
		ChatNotification head;
		int count;
		// The head and count are read under the lock; the views are set outside it.
		synchronized (queue) {
			if (queue.isEmpty()) {
				showing = false;
				head = null;
				count = 0;
			} else {
				head = queue.get(0);
				count = queue.size();
			}
		}
		if (head == null) {
			removeBanner();
			return;
		}
		current = head;
		ensureBanner();
		senderText.setText(head.getSenderName());
		messageText.setText(head.getMessage());
		if (count > 1) {
			countText.setText(String.valueOf(count));
			countText.setVisibility(View.VISIBLE);
		} else {
			countText.setVisibility(View.GONE);
		}
		// The banner is reused and added only while detached.
		if (banner.getParent() == null) {
			container.addView(banner);
		}
		container.setVisibility(View.VISIBLE);
		handler.removeCallbacks(dismissRunnable);
		handler.postDelayed(dismissRunnable, DISPLAY_MILLIS);
	}

	/**
	 * Drops the shown notification from the queue, then shows the next one or hides the banner.
	 * showing is cleared under the queue lock, so a notification added meanwhile is either seen
	 * here or makes the caller start the notifier again.
	 */
	private void advance() {
		handler.removeCallbacks(dismissRunnable);
		boolean more;
		synchronized (queue) {
			// The head is removed only if it is the entry shown. An entry the caller changed
			// meanwhile is not dropped.
			if (!queue.isEmpty() && queue.get(0) == current) {
				queue.remove(0);
			}
			more = !queue.isEmpty();
			if (!more) {
				showing = false;
			}
		}
		current = null;
		if (more) {
			showNext();
		} else {
			removeBanner();
		}
	}

	private void removeBanner() {
		if (banner != null && banner.getParent() != null) {
			container.removeView(banner);
		}
	}

	private void ensureBanner() {
		if (banner != null) {
			return;
		}
		int pad = dp(8);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#E6263238"));
		layout.setPadding(pad, pad, pad, pad);
		layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		senderText = new TextView(context);
		senderText.setTextColor(Color.parseColor("#FFE082"));
		senderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		senderText.setTypeface(Typeface.DEFAULT_BOLD);
		senderText.setSingleLine(true);
		senderText.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(senderText);

		messageText = new TextView(context);
		messageText.setTextColor(Color.WHITE);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		messageText.setSingleLine(true);
		messageText.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(messageText);

		countText = new TextView(context);
		countText.setTextColor(Color.WHITE);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		countText.setTypeface(Typeface.DEFAULT_BOLD);
		countText.setGravity(Gravity.CENTER);
		countText.setBackgroundColor(Color.parseColor("#D32F2F"));
		countText.setMinWidth(dp(22));
		countText.setPadding(dp(5), dp(2), dp(5), dp(2));
		LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		countParams.leftMargin = pad;
		layout.addView(countText, countParams);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// current is saved before advance clears it. The listener gets the tapped entry
				// after the banner has moved on.
				ChatNotification tapped = current;
				advance();
				if (tapped != null && listener != null) {
					listener.onChatNotification(tapped);
				}
			}
		});
		banner = layout;
	}

	private int dp(int value) {
		// Example: 8 dp at density 2.0 gives 16 px.
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}
}

/*
 * Shows a chat message as a speech bubble in a popup window at given window coordinates, then
 * closes it automatically after 2000 ms. The constructor does all the work: it inflates the
 * bubble, picks a background by direction, and shows it at once. A Handler then calls dismiss on
 * the thread that built the popup.
 */
package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.utility.Utils;

/**
 * Chat bubble popup that shows a table chat message and dismisses itself after two seconds.
 */
public class ChatBubblePopup {
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the popup,
     * normally the UI thread.
     */
    private Handler handler;
    private PopupWindow popupWindow;
    private Activity activity;
    private View bubbleView;
    /**
     * One bubble drawable for each of the four compass directions, chosen in the constructor.
     */
    private final int bubbleLeft = R.drawable.chat_bubble_left;
    private final int bubbleRight = R.drawable.chat_bubble_right;
    private final int bubbleUp = R.drawable.chat_bubble_up;
    private final int bubbleDown = R.drawable.chat_bubble_down;

    public ChatBubblePopup(View parentView, Direction popupDirection, String chatMessage, int x, int y, View.OnClickListener chatBubbleOnClickListener, Activity activity) {

        Context context = parentView.getContext();
        handler = new Handler();
        popupWindow = new PopupWindow(context);
        // The inflated bubble supplies its own background drawable, so the popup window has none.
        popupWindow.setBackgroundDrawable(null);
        this.activity = activity;

        bubbleView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_chat, null);

        // Any other Direction value keeps whatever background the popup_chat layout defines.
        switch (popupDirection) {
            case NORTH:
                bubbleView.setBackgroundResource(bubbleUp);
                break;
            case EAST:
                bubbleView.setBackgroundResource(bubbleRight);
                break;
            case WEST:
                bubbleView.setBackgroundResource(bubbleLeft);
                break;
            case SOUTH:
                bubbleView.setBackgroundResource(bubbleDown);
                break;
            default:
                break;
        }

        // The caller's listener receives taps on the whole bubble, not only on its text.
        bubbleView.setOnClickListener(chatBubbleOnClickListener);

        ((CustomFontTextView) bubbleView.findViewById(R.id.chatBubbleText)).setText(chatMessage);
        popupWindow.setContentView(bubbleView);
        popupWindow.setAnimationStyle(R.style.ChatBubbleAnimationStyle);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A fresh PopupWindow is never already showing, so in practice only the finishing-activity
        // check can skip the show and the timer.
        if (!popupWindow.isShowing() && !this.activity.isFinishing()) {
            // With NO_GRAVITY, x and y are taken as offsets from the top-left of the parent view's
            // window.
            popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * This can run twice, once from the 2000 ms timer and once from a caller, so it checks
     * isShowing first. Any exception from the window is logged and not rethrown.
     */
    public void dismiss() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception ex) {
            Utils.logError("ChatPopup", "Error on dismissing chat popup: " + ex.getMessage());
        }
    }
}

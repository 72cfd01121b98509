/*
 * Backs a ListView of friends. getView inflates a row only when no recycled view is passed in, and
 * only then attaches the click listeners and stores a FriendViewHolder as the row's tag. On every
 * call it rebinds visibility, texts and images, and writes the position into each clickable view's
 * id or tag so the listeners can find the friend. Tapping a row's fakeButton fades its base layout
 * out and its action layout in, records the position in clickedPositions and the friend's
 * isClicked flag, and schedules a Handler runnable that fades the row back after three seconds.
 * Because rows are recycled, getView restores the open or closed layout from isClicked, and
 * resetSelection and setFriends clear that state. The action icons block or unblock through the
 * local block list, send a game request, go to the friend, or remove the friend and make the
 * owning fragment reload.
 */
package com.lorneto.canak101okey.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.fragments.Fragment_Friends;
import com.lorneto.canak101okey.fragments.Fragment_Salondakiler;
import com.lorneto.canak101okey.game.RoundState;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.sqllite.PrivateChatBlockList;
import com.lorneto.canak101okey.utility.AvatarLoader;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FriendsAdapter extends BaseAdapter {

    /**
     * Positions whose row shows the action layout. Each fakeButton tap clears the list and then
     * adds one position, and resetSelection empties it, so it never holds more than one entry.
     */
    private ArrayList<Integer> clickedPositions = new ArrayList<Integer>();
    /**
     * After a removal, loadFriends is called only when this is a Fragment_Friends or a
     * Fragment_Salondakiler.
     */
    private Fragment fragment;
    /**
     * Package-private and may be null. getCount, getFriend and getItemId treat null as an empty
     * list, but getView and the listeners index it directly.
     */
    List<FacebookFriend> friends;
    private String senderName = "";
    private String origin = "";
    /**
     * The current user's fuid. It is the owner side of block-list rows, and a "999" prefix on it
     * hides the invite layout.
     */
    private String myFuid = "";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Loaded once in the constructor and shared by all rows. Each use assigns a new listener
     * before startAnimation, so the callbacks act on the holder of the latest start.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Created on the first fakeButton tap, so it is bound to the looper of the thread that runs
     * the click. It carries the pending hideRunnable.
     */
    private Handler handler = null;
    /**
     * The latest revert task. A new tap and resetSelection cancel only this one before replacing
     * or clearing, so no more than one revert is ever pending.
     */
    private Runnable hideRunnable;

    @Override
    public Object getItem(int i) {
        return getFriend(i);
    }

    public FriendsAdapter(Context context, Fragment fragment, List<FacebookFriend> friends, String fuid, String senderName, String origin) {
        this.fragment = fragment;
        this.myFuid = fuid;
        this.senderName = senderName;
        this.origin = origin;
        this.friends = friends;

        this.context = context;

        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size() : 0;
    }

    public FacebookFriend getFriend(int i) {
        return friends != null ? friends.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the friend object's hashCode. With a null list every id is 0.
        return friends != null ? friends.get(i).hashCode() : 0;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        FriendViewHolder holder = null;


        if (view == null) {
            view = inflater.inflate(R.layout.adapter_friends, viewGroup, false);

            holder = new FriendViewHolder();

            holder.baseLayout = ((RelativeLayout) view.findViewById(R.id.base));
            holder.fakeButton = ((Button) view.findViewById(R.id.btnFake));
            holder.clickedLayout = ((LinearLayout) view.findViewById(R.id.clicked));
            holder.nameText = ((TextView) view.findViewById(R.id.name));
            holder.mlText = ((TextView) view.findViewById(R.id.mtvUserML));
            holder.blockText = ((TextView) view.findViewById(R.id.tvEngelle));
            holder.mlText.setTextColor(Color.parseColor("#fb9702"));

            holder.userPicture = ((ImageView) view.findViewById(R.id.ivUserPicture));
            holder.blockIcon = ((ImageView) view.findViewById(R.id.ivUserBlock));
            holder.vipIcon = ((ImageView) view.findViewById(R.id.ivVIP));

            holder.spotImage = ((MynetImageView) view.findViewById(R.id.uc_nokta));
            holder.mlSendIcon = ((MynetImageView) view.findViewById(R.id.mivMlGonder));
            holder.addFriendIcon = ((MynetImageView) view.findViewById(R.id.mivFriendEkle));
            holder.removeFriendIcon = ((MynetImageView) view.findViewById(R.id.mivFriendCikar));
            holder.blockButtonIcon = ((MynetImageView) view.findViewById(R.id.mivEngelle));
            holder.chatIcon = ((MynetImageView) view.findViewById(R.id.mivSohbet));
            holder.cleanIcon = ((MynetImageView) view.findViewById(R.id.mivTemizle));
            holder.goToIcon = ((MynetImageView) view.findViewById(R.id.mivYaninaGit));

            holder.mlSendLayout = ((LinearLayout) view.findViewById(R.id.llMlGonder));
            holder.addFriendLayout = ((LinearLayout) view.findViewById(R.id.llFriendEkle));
            holder.removeFriendLayout = ((LinearLayout) view.findViewById(R.id.llFriendCikar));
            holder.blockLayout = ((LinearLayout) view.findViewById(R.id.llEngelle));
            holder.chatLayout = ((LinearLayout) view.findViewById(R.id.llSohbet));
            holder.cleanLayout = ((LinearLayout) view.findViewById(R.id.llTemizle));
            holder.goToLayout = ((LinearLayout) view.findViewById(R.id.llYaninaGit));

        /* ML - GONDER */

            holder.mlSendIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = ((Integer) v.getTag()).intValue();

                    try {
                        if (GameRequestDialog.canShow()) {
                            GameRequestContent content = new GameRequestContent.Builder()
                                    .setMessage(senderName + " sizi Örnek Oyun oynamaya davet ediyor.")
                                    .setTo(friends.get(id).getFuid())
                                    .build();

                            GameRequestDialog.show((Activity)context, content);

                            trackAction("ML Gönder");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.userPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        /* ENGELLE */
        holder.blockButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                try {
                    FriendViewHolder currentHolder = (FriendViewHolder) v.getTag();

                    FacebookFriend currentFriend = friends.get(id);

                    if (currentFriend.isBlocked()) {
                        // Returns null when no block-list row exists. In that case only the icon
                        // and the in-memory flag are cleared.
                        PrivateChatBlockList block = PrivateChatBlockList.findByFriendAndMe(currentFriend.getFuid(), myFuid);
                        if (block != null) {
                            block.delete();
                        }

                        currentHolder.blockIcon.setVisibility(View.GONE);

                        friends.get(id).setIsBlocked(false);

                        trackAction("Engel Kaldır");
                    } else {
                        PrivateChatBlockList newBlock = new PrivateChatBlockList(myFuid, currentFriend.getFuid());
                        newBlock.save();

                        currentHolder.blockIcon.setVisibility(View.VISIBLE);

                        friends.get(id).setIsBlocked(true);

                        trackAction("Engelle");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /* YANINA GİT */

            holder.goToIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = v.getId();

                        FacebookFriend currentFriend = friends.get(position);

                        RoundState.setToken(currentFriend.getFuid());
                        RoundState.setActive(true);

                        GameUtils.goToFriend(currentFriend.getFuid(), context);

                        trackAction("Yanına Git");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            /* ARKADAŞLIKTAN ÇIKAR */

            holder.removeFriendIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();

                    try {
                        FacebookFriend currentFriend = friends.get(id);

                        ServerMessages.sendRemoveFriend(currentFriend.getFuid());

                        // The loop stops after the first match, so removing by index inside it
                        // never skips an element. Any later entries with the same fuid stay.
                        for (int i = 0; i < GameState.getInstance().facebookFriends.size(); i++) {
                            if (GameState.getInstance().facebookFriends.get(i).getFuid().equals(currentFriend.getFuid())) {
                                GameState.getInstance().facebookFriends.remove(i);
                                break;
                            }
                        }

                        GameUtils.showSimpleDialog(context, "ARKADAŞLIK", "Arkadaş listenizden silinmiştir", true);

                        // Cancels the pending revert and clears isClicked before the reload, so
                        // the reloaded list does not open a row from the old positions.
                        resetSelection();

                        if (fragment instanceof Fragment_Friends) {
                            ((Fragment_Friends) fragment).loadFriends();
                        } else if (fragment instanceof Fragment_Salondakiler) {
                            ((Fragment_Salondakiler) fragment).loadFriends();
                        }

                        trackAction("Arkadaşlıktan Çıkar");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            /* STUB BUTTON */

            final FriendViewHolder viewHolder = holder;

            // Example: with row 2 open and row 5 tapped, row 2's friend is unflagged and its view
            // is set back to base. clickedPositions becomes [5], row 5's friend is flagged, and
            // row 5 fades from base to the action layout.
            holder.fakeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int clickedPosition = v.getId();
                    try {
                        if (clickedPositions.size() > 0) {
                            for (Integer p : clickedPositions) {
                                friends.get(p).setIsClicked(false);

                                // Casts the parent to ListView. For a position that is off screen,
                                // getViewAt builds a new view that is never shown. The cleared
                                // isClicked flag is what fixes that row on its next bind.
                                View otherView = getViewAt(p.intValue(), (ListView) viewGroup);

                                otherView.findViewById(R.id.base).setVisibility(View.VISIBLE);
                                otherView.findViewById(R.id.clicked).setVisibility(View.GONE);
                            }

                            clickedPositions.clear();
                        }

                        clickedPositions.add(clickedPosition);
                        friends.get(clickedPosition).setIsClicked(true);

                        // The action layout fades in from the start of the fade-out, not its end.
                        // Both fades run together and the base layout is hidden at once.
                        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        viewHolder.clickedLayout.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                viewHolder.clickedLayout.startAnimation(fadeInAnimation);
                                viewHolder.baseLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        viewHolder.baseLayout.startAnimation(fadeOutAnimation);

                        // Cancels the previous tap's timer so it cannot close the row that was
                        // just opened.
                        if (handler != null)
                            handler.removeCallbacks(hideRunnable);

                        // Switches the row back to its normal layout after a delay
                        hideRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Skips the revert if the list has shrunk during the delay.
                                    // Example: after tapping position 4, a reload to 3 friends
                                    // gives 2 >= 4, which is false, so nothing runs.
                                    if (friends.size() - 1 >= clickedPosition) {
                                        // The position stays in clickedPositions. The next tap or
                                        // resetSelection removes it.
                                        friends.get(clickedPosition).setIsClicked(false);

                                        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                        viewHolder.baseLayout.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });

                                                viewHolder.baseLayout.startAnimation(fadeInAnimation);
                                                viewHolder.clickedLayout.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        viewHolder.clickedLayout.startAnimation(fadeOutAnimation);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        if (handler == null) {
                            handler = new Handler();
                        }
                        // TimeUnit turns 3 seconds into 3000 ms.
                        handler.postDelayed(hideRunnable, TimeUnit.SECONDS.toMillis(3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            view.setTag(holder);
        } else {
            holder = (FriendViewHolder) view.getTag();
        }

        FacebookFriend currentFriend = friends.get(i);

        // fakeButton's tag holds the row view, and its id carries the position.
        holder.fakeButton.setTag(view);
        holder.fakeButton.setId(i);

        holder.blockButtonIcon.setTag(holder);
        holder.blockButtonIcon.setId(i);

        holder.removeFriendIcon.setId(i);

        holder.mlSendIcon.setTag(Integer.valueOf(i));

        holder.goToIcon.setId(i);
        holder.userPicture.setId(i);

        // Online means exactly 1. Any other value shows the inactive dot. goToLayout is made
        // visible only when currentScreen is set and is not GAME.
        if (currentFriend.getIsOnline() == 1) {

            if (SplashActivity.currentScreen != null && SplashActivity.currentScreen != SplashActivity.ScreenType.GAME) {
                holder.goToLayout.setVisibility(View.VISIBLE);
            }

            holder.spotImage.setImageResource(R.drawable.active);
        } else {
            holder.goToLayout.setVisibility(View.GONE);

            holder.spotImage.setImageResource(R.drawable.noactive);
        }

        if (currentFriend.isBuddy()) {
            holder.removeFriendLayout.setVisibility(View.VISIBLE);
            holder.removeFriendIcon.setVisibility(View.VISIBLE);
        } else {
            holder.removeFriendLayout.setVisibility(View.GONE);
            holder.removeFriendIcon.setVisibility(View.GONE);
        }

        // If formatMoneyText throws, the money text is left blank and the row still renders.
        try {
            holder.mlText.setText(GameUtils.formatMoneyText(currentFriend.getMoney()));
        } catch (Exception e) {
            holder.mlText.setText("");
        }

        if (currentFriend.isBlocked()) {
            holder.blockIcon.setVisibility(View.VISIBLE);
            holder.blockText.setText("Kaldır");
        } else {
            holder.blockIcon.setVisibility(View.GONE);
            holder.blockText.setText("Engelle");
        }

        if (currentFriend.getIsVip() == 1) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.INVISIBLE);
        }

        holder.mlSendLayout.setVisibility(View.VISIBLE);

        // The invite layout shows only when neither fuid starts with "999" and the friend's online
        // value is exactly 0.
        if (!currentFriend.getFuid().startsWith("999") && !myFuid.startsWith("999") && currentFriend.getIsOnline() == 0) {
            holder.mlSendLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mlSendLayout.setVisibility(View.GONE);
        }

        // Alternates translucent white and translucent black backgrounds for even and odd
        // positions.
        if (i % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#59FFFFFF"));
        } else {
            view.setBackgroundColor(Color.parseColor("#59000000"));
        }

        // A recycled view may still show another position's state, so the open or closed layout is
        // always reset from the friend's flag.
        if (friends.get(i).isClicked()) {
            holder.baseLayout.setVisibility(View.GONE);
            holder.clickedLayout.setVisibility(View.VISIBLE);
        } else {
            holder.baseLayout.setVisibility(View.VISIBLE);
            holder.clickedLayout.setVisibility(View.GONE);
        }

        // Shortens a name of two or more words to the first word plus the second word's initial,
        // so "Ann Lee Smith" becomes "Ann L.". A single word is kept. If this throws, for example
        // on a double space where splits[1] is empty, the raw name is used.
        String userName = "";

        try {
            userName = currentFriend.getfName();
            String splits[] = userName.split(" ");

            if (splits.length > 1 && splits[0] != null && splits[1] != null) {
                userName = splits[0] + " " + splits[1].substring(0, 1).toUpperCase() + ".";
            }
        } catch (Exception e) {
            userName = currentFriend.getfName();
        }

        holder.nameText.setText(userName);

        // Fuids that start with "999" get the bundled guest_icon instead of a loaded picture.
        if (!currentFriend.getFuid().startsWith("999")) {
            AvatarLoader.displayFriendPicture(currentFriend, holder.userPicture);
        } else {
            holder.userPicture.setImageResource(R.drawable.guest_icon);
        }

        return view;
    }

    /**
     * Clears the selection first, because clickedPositions indexes the old list. It does not call
     * notifyDataSetChanged, so callers must refresh the view themselves.
     */
    public void setFriends(List<FacebookFriend> newFriends) {
        resetSelection();

        this.friends = newFriends;
    }

    /**
     * Per-row cache of the looked-up subviews, stored as the row view's tag.
     */
    static class FriendViewHolder {
        RelativeLayout baseLayout;

        Button fakeButton;
        LinearLayout clickedLayout;
        TextView nameText, mlText, blockText;
        ImageView userPicture, blockIcon, vipIcon;
        MynetImageView spotImage, mlSendIcon, addFriendIcon, removeFriendIcon, blockButtonIcon, chatIcon, cleanIcon, goToIcon;
        LinearLayout mlSendLayout, addFriendLayout, removeFriendLayout, blockLayout, chatLayout, cleanLayout, goToLayout;
    }

    /**
     * Example: with first visible position 10 and 6 children, positions 10 to 15 are on screen and
     * position 12 maps to child 2. Any other position gets a new view built by the list's adapter.
     */
    public View getViewAt(int position, ListView lv) {
        final int firstPosition = lv.getFirstVisiblePosition();
        final int lastPosition = firstPosition + lv.getChildCount() - 1;
        return position >= firstPosition && position <= lastPosition
                ? lv.getChildAt(position - firstPosition)
                : lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Cancels the pending revert, unflags each recorded friend and empties the list. Views are not
     * touched, so the closed layout appears only after a rebind. Exceptions, such as an index past
     * the list's end, are printed and ignored.
     */
    public void resetSelection() {
        try {
            if (handler != null && hideRunnable != null) {
                handler.removeCallbacks(hideRunnable);
            }

            if (clickedPositions != null && clickedPositions.size() > 0) {
                for (Integer p : clickedPositions) {
                    friends.get(p).setIsClicked(false);
                }

                clickedPositions.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackAction(String action) {
    }
}

package com.lorneto.canak101okey.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.adjust.sdk.Adjust;
import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomDialog;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.game.RoundState;
import com.lorneto.canak101okey.game.SeatOrder;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.GameRate;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.models.SitATableItem;
import com.lorneto.canak101okey.popup.ComplaintDialog2;
import com.lorneto.canak101okey.popup.CreateTableDialog;
import com.lorneto.canak101okey.popup.InviteToTablePopup;
import com.lorneto.canak101okey.popup.MessagePopup;
import com.lorneto.canak101okey.popup.OthersProfilePopup;
import com.lorneto.canak101okey.popup.PopupCross;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.ScorePopup;
import com.lorneto.canak101okey.popup.TableChatDialog;
import com.lorneto.canak101okey.popup.WarningPopup;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketListener;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.utility.AnimationUtils2;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.storage.PreferenceStore;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Fragment_Game extends Fragment_Base {
    private static Fragment_Game instance;
    private FrameLayout centerFrame;
    private ImageView tableImage;
    private SeatOrder gameSession;
    private OthersProfilePopup profilePopup2;
    private CreateTableDialog gamePopup;
    private ScorePopup actionPopup;
    private WarningPopup alertPopup;
    private MessagePopup alertPopup2;
    private Handler handler;
    private ArrayList<TileView> handTiles;
    private ArrayList<TileView> groupTableTiles;
    private ArrayList<TileView> discardTiles;
    private View discardUpButton;
    private View bottomPlayer;
    private InviteToTablePopup closablePopup;
    private boolean flagCZ;
    private View animatedView;
    private MynetImageView avatarImage;
    private TableChatDialog confirmPopup;
    private FrameLayout frameContainer;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout2;
    private TextView statusText;
    private RatingBar ratingBar;
    private RadioGroup optionGroup;
    private ProgressBar progressBar2;
    private RelativeLayout countInfoLayout;
    private ImageView statusImage;
    private boolean flagR;
    private boolean flagU;
    private boolean flagV;
    private boolean canDiscard2;
    private boolean animating;
    private boolean asAudience;
    private boolean flagCf;
    private int currentSide;
    private int groupTurnSnapshot;
    private int bottomCount;
    private int lastSelectedIndex;
    private Resources resources;
    private boolean flagDd;
    private CustomDialog canakToolTip;
    private CustomDialog dialogViewN;
    int index;
    public PreferenceStore preferences;
    private SocketListener serverClient;

    // Result codes the server sends back for a user action
    private enum ActionResult {
        NONE(-1),
        SEND_USER_ACTION(0),
        COULDNT_OPEN_HAND(1),
        ADD_CARD_TO_PER(2),
        ADD_NEW_PER_AFTER_OPEN(3),
        SWAP_OKEY(4),
        OPEN_HAND_IMMEDIATELY(5),
        GIVE_BACK_SOUTH(6),
        TILE_NOT_BELONGS_TO_HAND(7);

        private int code;

        ActionResult(int code) {
            this.code = code;
        }

        /**
         * Maps a server result code to its constant by linear scan; any code not in the table,
         * including negatives other than -1, falls back to NONE rather than throwing.
         */
        public static ActionResult fromCode(int value) {
            ActionResult[] results = values();
            int length = results.length;
            ActionResult result;
            for (int i = 0; i < length; i++) {
                result = results[i];
                if (result.code == value) {
                    return result;
                }
            }
            result = NONE;
            return result;
        }
    }

    /**
     * Runs the header slide animation and flips the toggle's selected state only when the
     * animation ends, so the state always matches where the header finished.
     */
    private class SelectionAnimationListener implements Animation.AnimationListener {
        private View view;

        SelectionAnimationListener(View toggle) {
            view = toggle;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view is still in its old state here: a selected toggle means the header just
            // slid up out of sight, so the overlay is hidden.
            if (view.isSelected()) {
                Fragment_Game.instance.animatedOverlay.setVisibility(View.GONE);
            }
            view.setSelected(!view.isSelected());
            // Clearing this flag is what lets toggleHeader accept the next tap; if onAnimationEnd
            // never runs, the header stays locked.
            Fragment_Game.instance.animating = false;
            Fragment_Game.instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Setting the flag at animation start makes toggleHeader ignore taps while a slide is
            // running.
            Fragment_Game.instance.animatedOverlay.setVisibility(View.VISIBLE);
            Fragment_Game.instance.animating = true;
        }
    }

    public void onPhotoClicked(View view) {
        // Profile taps do nothing while the discard-up button is showing.
        if (discardUpButton.getVisibility() == View.VISIBLE) return;

        PlayerItem playerItem = null;
        switch (view.getId()) {
            case R.id.tableBottomUserPhoto:
                // The bottom seat is only looked up when its player view is visible, so an empty
                // bottom seat shows no profile.
                if (bottomPlayer.getVisibility() == View.VISIBLE)
                    playerItem = getPlayerAtSeat(Direction.SOUTH);
                break;
            case R.id.tableLeftUserPhoto:
                playerItem = getPlayerAtSeat(Direction.WEST);
                break;
            case R.id.tableRightUserPhoto:
                playerItem = getPlayerAtSeat(Direction.EAST);
                break;
            case R.id.tableTopUserPhoto:
                playerItem = getPlayerAtSeat(Direction.NORTH);
                break;
        }

        // Bot players have no profile, so tapping a bot photo does nothing.
        if (playerItem != null && !playerItem.isItBot())
            showPlayerProfile(playerItem);
    }

    public void showProfilePopup(ProfileItem profileItem, final ArrayList<ChatItem> chatItems) {
        // The complaint dialog needs the initial data loaded; without it only an error toast is
        // shown.
        if (InitialTask.initialData != null && InitialTask.initialData.data != null) {
            new ComplaintDialog2(profileItem, getActivity(), new PopupListener() {
                    @Override
                    public void onShown() {
                        super.onShown();
                    }
                    @Override
                    public void onDismissed(DialogInterface dialog) {
                        super.onDismissed(dialog);
                    }
                }, chatItems).show();
        } else
            showToast("Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz.");
    }

    public void onScoreClicked() {
        FlurryAgent.logEvent("Oyun Sayfasi Score Butonuna Basildi");
        if (!GameState.getInstance().tableInfo.isTableSinglePlay) {
            showTablePopup();
        } else {
            showToast(getString(R.string.toast_single_game));
        }
    }

    /**
     * The botSit buttons set flagV before sitting, the sitTable buttons leave it as it was; an
     * unmatched id passes a null seat to initGameSession.
     */
    public void onSitClicked(View view) {
        Direction seat = null;

        switch (view.getId()) {
            case R.id.botSitTop:
                seat = Direction.NORTH;
                flagV = true;
                break;
            case R.id.botSitLeft:
                seat = Direction.WEST;
                flagV = true;
                break;
            case R.id.botSitRight:
                seat = Direction.EAST;
                flagV = true;
                break;
            case R.id.botSitBottom:
                seat = Direction.SOUTH;
                flagV = true;
                break;
            case R.id.sitTableTop:
                seat = Direction.NORTH;
                break;
            case R.id.sitTableLeft:
                seat = Direction.WEST;
                break;
            case R.id.sitTableRight:
                seat = Direction.EAST;
                break;
            case R.id.sitTableBottom:
                seat = Direction.SOUTH;
                break;
        }
        initGameSession(seat, flagV);
    }

    /**
     * A spectator always leaves straight away; only a seated player with no bot at the table,
     * flagV, canDiscard2 and flagU in the right state, and the count info hidden, is asked to
     * confirm first.
     */
    public void onBackPressed() {
        FlurryAgent.logEvent("Oyun Sayfasi Masadan Kalk- Geri Butonuna Basildi");
        if (asAudience) {
            leaveGame(false);
        } else {
            if (canDiscard2) {
                if (!hasBotPlayer() && !flagV) {
                    if (flagU && countInfoLayout.getVisibility() != View.VISIBLE) {
                        new WarningPopup(getActivity(), new PopupListener() {
                            @Override
                            public void onResult(boolean status) {
                                super.onResult(status);
                                // The popup result can arrive after the fragment is detached, so
                                // leaving is skipped then.
                                if (isAdded()) {
                                    if (status) leaveGame(false);
                                }
                            }
                        }, getString(R.string.popup_warning_left_table), getString(R.string.popup_warning_sure)).show();
                    } else {
                        leaveGame(false);
                    }
                } else {
                    leaveGame(false);
                }
            } else {
                leaveGame(false);
            }
        }
    }

    /**
     * Undoes the last t.size() tile groups: removes their tiles from the table or discard area,
     * returns them to the hand, drops the same number of entries from the end of tableGroups, and
     * restores the saved counter.
     */
    private void applyTileGroups(ArrayList<GroupTiles> t, boolean write) {
        if (write) {
            TileUtils.clearLastTiles(groupTableTiles, t.size());
        } else {
            TileUtils.clearLastTilesWithNeighbors(discardTiles, t.size());
        }
        TileUtils.restoreGroups(handTiles, t);
        // Each pass removes the last entry, so tableGroups must hold at least t.size() groups or
        // remove(-1) throws.
        for (int i = 0; i < t.size(); i++) {
            GameState.getInstance().tableGroups.remove(GameState.getInstance().tableGroups.size() - 1);
        }
        if (write) {
            currentSide = groupTurnSnapshot;
        } else {
            bottomCount = lastSelectedIndex;
        }
    }

    /**
     * Sends each group in its own message, one per group, rather than all groups in one request.
     */
    private void sendGroupsToServer(ArrayList<GroupTiles> controlPer) {
        int tableId = GameState.getInstance().tableInfo.tableId;
        // The local player is always drawn at SOUTH, so the seat is translated to the server's
        // seat before sending.
        Direction seat = translateSeat(Direction.SOUTH);
        for (int i = 0; i < controlPer.size(); i++) {
            ArrayList<GroupTiles> per = new ArrayList<>();
            per.add(controlPer.get(i));
            ServerMessages.sendAddNewPerAfterOpen(tableId, seat, groupsToString(per));
            per.clear();
        }
    }

    private void sendTileAction(Tile tile) {
        // The okey state is refreshed before the tile key is built and sent.
        refreshOkeyState();
        ServerMessages.sendAddCardToPer(GameState.getInstance().tableInfo.tableId, translateSeat(Direction.SOUTH), buildTileKey(tile));
    }

    public void toggleHeader(View view) {
        // Taps are dropped while a slide is running; see SelectionAnimationListener.
        if (animating) {
            return;
        }

        int height = resources.getDimensionPixelSize(R.dimen.table_header_height);

        // A selected toggle slides the header up by its full height (0 to -height over 300 ms);
        // otherwise it slides back down to 0.
        if (view.isSelected()) {
            AnimationUtils2.animate(animatedView, AnimationUtils2.AnimationType.Y, 0, -height, 300, new DecelerateInterpolator(), new SelectionAnimationListener(view));
        } else {
            AnimationUtils2.animate(animatedView, AnimationUtils2.AnimationType.Y, -height, 0, 300, new DecelerateInterpolator(), new SelectionAnimationListener(view));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("tablegrid", "OYNA ON RESUME");
        Adjust.onResume();
        FlurryAgent.logEvent("Oyun Sayfasi Acildi");
        // The socket listener is re-attached on every resume, so server messages reach this
        // fragment again after it returns to the front.
        SocketManager.getInstance().setListener(serverClient);
        // Both delayed tasks run 100 ms later and check isAdded first, because the fragment may be
        // gone by then.
        if (flagDd) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        sendSitATable();
                        ServerMessages.sendStartGame("dummy");
                    }
                }
            }, 100);
        }

        centerFrame.requestFocus();

        // The flag is cleared before posting so the sit is restored only once, not on every
        // resume.
        if (flagCZ) {
            flagCZ = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && getActivity() != null) {
                        try {
                            initTableInfo();
                            SitATableItem sitATable = new SitATableItem(GameSession.tableId, Direction.fromValue(GameSession.side), InitialTask.initialData.data.userInfo.fuid, false);
                            // The seat order is built from the saved side before resetTableAndSide
                            // clears it, so this order of steps must be kept.
                            gameSession = new SeatOrder(Direction.fromValue(GameSession.side));
                            GameSession.resetTableAndSide();

                            onSitATable(sitATable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && getActivity() != null)
                                            Toast.makeText(getActivity(), "Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            leaveGame(false);
                        }
                    }
                }
            }, 100);
        }
        // Round state is reset and made inactive on every resume, whatever branch ran above.
        RoundState.reset();
        RoundState.setActive(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        SplashActivity.getInstance().hideProgress();
        dismissPopups();
    }

    /**
     * The rating bar is shown if no rating was ever saved (-1) or if the last one is more than one
     * calendar month old; for example, a rating saved on the 15th shows again after the 15th of
     * the next month.
     */
    private void checkRatingDue() {
        long rateTime = SplashActivity.getInstance().preferences.getLong2("GAME_RATING");
        if (rateTime != -1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(rateTime);
            c.add(Calendar.MONTH, 1);

            Calendar now = Calendar.getInstance();
            if (now.getTimeInMillis() > c.getTimeInMillis())
                setupRatingBar();
        } else {
            setupRatingBar();
        }
    }

    private void setupRatingBar() {
        setRatingVisible(true);
        final ArrayList<GameRate> highRates = new ArrayList<GameRate>();
        final ArrayList<GameRate> lowRates = new ArrayList<GameRate>();
        highRates.add(new GameRate("Sohbet", "sohbet"));
        highRates.add(new GameRate("Eğlenceli", "sohbet"));
        highRates.add(new GameRate("Uzun Süre", "uzun_zaman"));
        highRates.add(new GameRate("Arkadaşlarım", "arkadas"));
        lowRates.add(new GameRate("Şirket", "sirket"));
        lowRates.add(new GameRate("Hile", "hile"));
        lowRates.add(new GameRate("Kazanamadım", "kazanamama"));
        lowRates.add(new GameRate("Küfür", "kufur"));
        lowRates.add(new GameRate("Diğer", "diger"));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
                ratingBar.setIsIndicator(true);
                // The bar is locked at once so a second change can't send again; the one-second
                // delay lets the chosen stars show before the bar changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Ratings of 3 or less get the low-rating reasons, 7 or more the high
                        // ones, and those in between are sent with no follow-up question.
                        if (rating <= 3) {
                            submitRating(rating, lowRates);
                        } else if (rating >= 7) {
                            submitRating(rating, highRates);
                        } else {
                            submitRating(rating, null);
                        }
                    }
                }, 1000);
            }
        });
    }

    private void submitRating(final float rating, final ArrayList<GameRate> rateOptions) {
        progressBar2.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);
        bottomLayout2.setVisibility(View.GONE);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("fuid", InitialTask.initialData.data.userInfo.fuid);
        hashMap.put("rate", String.valueOf(rating));

        GameUtils.sendPostRequestWithCallback("http://app-ratings.example/rating.php", hashMap, new GameUtils.ResponseCallback() {
            @Override
            public void onSuccess(final String response) {
                // The callback can arrive after the fragment is detached, so it is checked both
                // here and again on the UI thread.
                if (!isAdded() || getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getActivity() == null) return;
                        // The rating time is saved only when the server replies exactly
                        // "&status=done" after trimming; any other reply hides the bar and the
                        // user is asked again next time.
                        if (response.trim().equals("&status=done")) {
                            Calendar c = Calendar.getInstance();
                            SplashActivity.getInstance().preferences.saveLong("GAME_RATING", c.getTimeInMillis());
                            // A null options list means no follow-up question, so the bar closes
                            // right after a successful send.
                            if (rateOptions == null) {
                                setRatingVisible(false);
                            } else {
                                if (rating <= 3) {
                                    statusText.setText(getResources().getString(R.string.giving_why_rate_no));
                                } else if (rating >= 7) {
                                    statusText.setText(getResources().getString(R.string.giving_why_rate));
                                }
                                progressBar2.setVisibility(View.GONE);
                                topLayout.setVisibility(View.GONE);
                                bottomLayout2.setVisibility(View.VISIBLE);
                                View.OnClickListener onClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The reason sent is the tag of the tapped radio button,
                                        // which holds the GameRate id.
                                        HashMap<String, String> hashMap = new HashMap<String, String>();
                                        hashMap.put("fuid", InitialTask.initialData.data.userInfo.fuid);
                                        hashMap.put("fBack", String.valueOf(v.getTag()));
                                        GameUtils.sendPostRequestWithCallback("http://app-ratings.example/rating.php", hashMap, null);
                                        setRatingVisible(false);
                                    }
                                };
                                for (GameRate r : rateOptions) {
                                    RadioButton radio = new RadioButton(SplashActivity.getInstance());
                                    radio.setGravity(Gravity.CENTER);
                                    // An empty StateListDrawable hides the default radio circle;
                                    // the custom drawable on the left is shown instead.
                                    radio.setButtonDrawable(new StateListDrawable());
                                    radio.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.canakradiobtn), null, null, null);
                                    radio.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen._5sdp));
                                    radio.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen._10sdp));
                                    radio.setText(r.getTxt());
                                    radio.setTag(r.getId());
                                    radio.setTextColor(Color.parseColor("#FFFFFF"));
                                    radio.setOnClickListener(onClickListener);

                                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                    params.gravity = Gravity.CENTER;
                                    optionGroup.addView(radio, params);
                                }
                            }
                        } else {
                            setRatingVisible(false);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                if (!isAdded() || getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getActivity() == null) return;
                        setRatingVisible(false);
                    }
                });
            }
        });
    }

    private void setRatingVisible(boolean show) {
        if (show) {
            // On SDK 11 and below the bar is moved by its top margin and not animated; above 11 it
            // slides over 800 ms between -60sdp and 0.
            if (MynetApplication.sdkVersion > 11) {
                ObjectAnimator camposition = ObjectAnimator.ofFloat(frameContainer, "translationY", getResources().getDimension(R.dimen._minus60sdp), 0);
                camposition.setDuration(800);
                camposition.start();
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameContainer.getLayoutParams();
                params.topMargin = 0;
                frameContainer.setLayoutParams(params);
            }
            frameContainer.setVisibility(View.VISIBLE);
        } else {
            if (MynetApplication.sdkVersion > 11) {
                ObjectAnimator camposition = ObjectAnimator.ofFloat(frameContainer, "translationY", 0, getResources().getDimension(R.dimen._minus60sdp));
                camposition.setDuration(800);
                camposition.start();

                // Hiding waits for the slide-up to end, so the frame stays visible while it moves.
                camposition.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        frameContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameContainer.getLayoutParams();
                params.topMargin = (int) getResources().getDimension(R.dimen._minus60sdp);
                frameContainer.setLayoutParams(params);

                frameContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When flagCf is set, leaving the game starts another quick play: through the table
        // fragment if there is one, otherwise after 300 ms through the room fragment or a fresh
        // quick play.
        if (flagCf) {
            Fragment_Table table = (Fragment_Table) SplashActivity.getInstance().findFragment("TABLE_FRAGMENT");
            if (table != null) {
                table.setAutoQuickPlay(true);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Fragment_Room room = (Fragment_Room) SplashActivity.getInstance().findFragment("ROOM_FRAGMENT");
                        if (room != null) {
                            room.roomEntryPending = true;
                            GameSession.startLoading();
                        } else {
                            SplashActivity.getInstance().startQuickPlay();
                        }
                    }
                }, 300);
            }
        }

        SplashActivity.getInstance().loadingOverlay.hide();
        ImageLoader.getInstance().clearMemoryCache();

        // The static instance is cleared here, so SelectionAnimationListener must not fire after
        // detach or it will hit a null instance.
        instance = null;

        dismissPopups();

        SplashActivity.cancelBonusTimer();

        boolean rog = SplashActivity.getInstance().preferences.getBoolean2("returnOfGame");
        int whenOpen = SplashActivity.getInstance().preferences.getInt2("WhenOpenCampain");

        Log.v("whenOpenCampain", String.valueOf(whenOpen));

        // The return-of-game popup shows on every third detach (counts 0, 3, 6, ...) when the
        // preference is on; the count goes up on every detach either way.
        if (rog && whenOpen % 3 == 0) {
            new PopupCross(SplashActivity.getInstance(), PopupCross.PopupCrossMode.ReturnOfGame).show();
        }

        whenOpen++;
        SplashActivity.getInstance().preferences.saveInt("WhenOpenCampain", whenOpen);
    }

    /**
     * Popups are dismissed on the UI thread; this does nothing if the fragment has no activity.
     */
    private void dismissPopups() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (profilePopup2 != null && profilePopup2.isShowing()) {
                        profilePopup2.dismiss();
                    }
                    if (gamePopup != null && gamePopup.isShowing())
                        gamePopup.dismiss();
                    if (actionPopup != null && actionPopup.isShowing())
                        actionPopup.dismiss();
                    if (alertPopup != null && alertPopup.isShowing())
                        alertPopup.dismiss();
                    if (alertPopup2 != null && alertPopup2.isShowing()) {
                        alertPopup2.dismiss();
                    }
                    if (closablePopup != null && closablePopup.isShowing())
                        closablePopup.dismiss();
                    if (confirmPopup != null && confirmPopup.isShowing())
                        confirmPopup.dismiss();
                    disposeLoaders();
                }
            });
        }
    }

    private void disposeLoaders() {
        try {
            // Both dialogs are dismissed and cleared only when both are set; if just one is set,
            // it is left alone.
            if (canakToolTip != null && dialogViewN != null) {
                canakToolTip.dismiss();
                dialogViewN.dismiss();
                canakToolTip = null;
                dialogViewN = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs the app's main menu screen: it wires the landing buttons, footer links and side chat button
 * to the lobby, quick play, open-table and popup flows, and reacts to socket replies while the
 * menu is the current screen. onActivityCreated sets up the views and, when the OTHER_INIT
 * preference is true, runs a startup chain covering billing, socket connect, the daily bonus and
 * rate prompt, push, local reminders, cross promotions, awards and the permission prompt. onResume
 * installs socketListener on the shared SocketManager, so quick play, table opening and audience
 * join replies are routed here, while GameSession, GameState and RoundState hold the game state
 * shared with other screens. A header money change is shown as a floating text that flies to the
 * header, followed by a counting animation. Much of the data comes from the static
 * InitialTask.initialData and the SplashActivity singleton.
 */
package com.lorneto.canak101okey.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.listeners.BaseCallback;
import com.lorneto.canak101okey.listeners.ViewUpdater;
import com.lorneto.canak101okey.customviews.CustomDialog;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.game.RoundState;
import com.lorneto.canak101okey.models.DirectQuickPlay;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.OpenTableItem;
import com.lorneto.canak101okey.models.Permissions;
import com.lorneto.canak101okey.models.PopupCrossData;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.models.RoomStatuInfo;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.SystemMessageItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.UserItem;
import com.lorneto.canak101okey.popup.ComplaintDialog;
import com.lorneto.canak101okey.popup.DailyBonusPopup;
import com.lorneto.canak101okey.popup.DailyWebViewPopup;
import com.lorneto.canak101okey.popup.HowToPopup;
import com.lorneto.canak101okey.popup.InfoPopup;
import com.lorneto.canak101okey.popup.PermissionsPopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.RatePopup;
import com.lorneto.canak101okey.popup.RetryPopup;
import com.lorneto.canak101okey.popup.TableOpenPopup;
import com.lorneto.canak101okey.push.PushRegistrar;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketListener;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.AnimationUtils2;
import com.lorneto.canak101okey.utility.AwardManager;
import com.lorneto.canak101okey.utility.CrossPromotionManager;
import com.lorneto.canak101okey.utility.GameMessageType;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.InterstitialAdManager;
import com.lorneto.canak101okey.utility.LocalPushReceiver;
import com.lorneto.canak101okey.utility.PermissionChecker;
import com.lorneto.canak101okey.utility.PushHandler;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.lorneto.canak101okey.utility.ToolTipHelper;
import com.lorneto.canak101okey.utility.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: bindClickListeners registers it on the three landing buttons and
 * the three footer views, and onClick dispatches on the view id.
 */
public class Fragment_MainMenu extends Fragment_Base implements View.OnClickListener {
    /**
     * Replaced on each createInstance call. The money-animation guards require it to be non-null,
     * and the OPEN_TABLE_NEW error branch passes it to the GameUtils dialog helpers.
     */
    private static Fragment_MainMenu sInstance;
    private RetryPopup retryPopup;
    /**
     * Static, so the selected state of the contact icon outlives this fragment instance;
     * setWebViewSelected sets it, openContactUs clears it, and onActivityCreated copies it onto
     * the icon.
     */
    public static boolean webViewSelected = false;
    /**
     * Static and true only until the first onActivityCreated finishes; it chooses the staggered
     * entrance animation over showing the buttons at once.
     */
    public static boolean firstLaunch = true;


    /**
     * Container that the floating money-change text is added to and removed from in
     * showMoneyChange.
     */
    private FrameLayout rootLayout;

    private ImageView chooseLobbyButton, quickPlayButton, openTableButton;
    private RelativeLayout footerInfo, footerContactUs;
    private CustomFontTextView infoText;
    private RelativeLayout footerHowTo;
    private ImageView webViewIcon;
    private SessionPreferences prefs;
    /**
     * Kept so the manager created in showCrossPromotion stays referenced after the method returns.
     */
    public CrossPromotionManager crossPromotionTimer;
    /**
     * Belongs to the activity layout; it anchors the cross tooltip, and checkOpenAdsCross reads
     * its visibility.
     */
    public FrameLayout crossPromotionView;

    private CustomFontTextView moneyText;

    private FrameLayout chatButton, newMessageBadge;
    private MynetTextView newMessageText;
    private MynetImageView friendsChatIcon;

    private Handler handler;
    /**
     * Entrance timings in milliseconds: quick play slides in at 500, lobby at 750, open table at
     * 1000, and the player count swaps in at 500.
     */
    private final int delayShort = 500;
    private final int delayMedium = 750;
    private final int delayLong = 1000;

    public static Fragment_MainMenu createInstance() {
        sInstance = new Fragment_MainMenu();
        return sInstance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mainmenu, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Root of this fragment's layout; showMoneyChange adds its temporary text here.
        this.rootLayout = (FrameLayout) view.findViewById(R.id.root);

        chooseLobbyButton = (ImageView) view.findViewById(R.id.landingChooseLobby);
        quickPlayButton = (ImageView) view.findViewById(R.id.landingQuickPlay);
        openTableButton = (ImageView) view.findViewById(R.id.landingOpenTable);
        footerInfo = (RelativeLayout) view.findViewById(R.id.landingFooterInfo);
        footerContactUs = (RelativeLayout) view.findViewById(R.id.landingFooterContactUs);
        infoText = (CustomFontTextView) view.findViewById(R.id.landingInfoText);
        footerHowTo = (RelativeLayout) view.findViewById(R.id.landingFooterHowTo);
        webViewIcon = (ImageView) view.findViewById(R.id.ivWebViewPopup);
        chatButton = (FrameLayout) view.findViewById(R.id.flSohbetBtn);
        newMessageBadge = (FrameLayout) view.findViewById(R.id.flNewMessage);
        // The header money text and the cross-promotion frame are part of the hosting activity's
        // layout, not this fragment's view, so they are looked up on the activity.
        moneyText = (CustomFontTextView) getActivity().findViewById(R.id.headerMLText);
        crossPromotionView = (FrameLayout) getActivity().findViewById(R.id.flCrossPromotion);
        newMessageText = (MynetTextView) view.findViewById(R.id.mtvNewMessage);
        friendsChatIcon = (MynetImageView) view.findViewById(R.id.ivFriendsChatOpen);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before anything else, because socketListener ignores every message unless
        // currentScreen is MENU.
        SplashActivity.currentScreen = SplashActivity.ScreenType.MENU;
        // When the session is gone the activity is redirected, and no views, listeners or startup
        // tasks are set up.
        if (MynetApplication.redirectIfSessionLost(getActivity()))
            return;

        bindHeaderListeners(getView());
        updateHeader();

        FlurryAgent.onPageView();

        bindClickListeners();

        // prefs and handler are created here, and bonusDoneRunnable, showRatePopup,
        // PlayerCountRunnable and the fetchPopupCross callback all depend on them, so those paths
        // only work after this point.
        prefs = SplashActivity.getInstance().preferences;
        handler = new Handler();

        // On the first visit the buttons slide in one after another and the player count is
        // animated in; on later visits everything is shown at once with the current count.
        if (firstLaunch) {
            handler.postDelayed(new BottomInRunnable(quickPlayButton), delayShort);
            handler.postDelayed(new BottomInRunnable(chooseLobbyButton), delayMedium);
            handler.postDelayed(new BottomInRunnable(openTableButton), delayLong);
            handler.postDelayed(new PlayerCountRunnable(buildPlayerCountText()), delayShort);

        } else {
            quickPlayButton.setVisibility(View.VISIBLE);
            chooseLobbyButton.setVisibility(View.VISIBLE);
            openTableButton.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(buildPlayerCountText());
        }

        // OTHER_INIT works as a one-shot flag: the startup tasks run only while it is true, and it
        // is set to false right after, so coming back to the menu later does not repeat them.
        if (prefs.getBoolean("OTHER_INIT"))
            runStartupTasks();

        prefs.saveBoolean("OTHER_INIT", false);
        if (webViewSelected)
            webViewIcon.setSelected(true);
        else
            webViewIcon.setSelected(false);

        // Cleared only after the animation path was chosen, so later instances take the immediate
        // path.
        firstLaunch = false;

        // Cross promotion is started 500 ms later, after the entrance animations have begun.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCrossPromotion();
            }
        }, 500);

        setupSideMenu();
        // The friend chat fragment may not have been added yet; the unread badge is refreshed only
        // when it is found.
        Fragment_Friend_Chat friendsFragment = (Fragment_Friend_Chat) SplashActivity.getInstance().findFragment("SOHBET_FRAGMENT");
        if (friendsFragment != null)
            friendsFragment.refreshUnreadBadge();

        showToolTips();
    }

    /**
     * Kept as fields so dismissToolTips can close them when the fragment pauses.
     */
    private CustomDialog toolTipMain = null;
    private CustomDialog toolTipChat = null;
    private CustomDialog toolTipCross = null;
    /**
     * Set only once the tooltips were actually shown, so a missing or empty tooltip list lets a
     * later call try again.
     */
    private boolean toolTipsShown = false;

    /**
     * After a 2000 ms delay, shows three tooltips for 3500 ms each, anchored to the contact
     * footer, the private chat icon and the cross-promotion frame. The list is indexed by
     * ToolTipKind values, so it must hold an entry at each of those positions; the 3 passed for
     * the chat icon and the 0 for the others are handed to ToolTipHelper unchanged.
     */
    private void showToolTips() {
        try {
            if (!toolTipsShown)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToolTipHelper toolTipHelper = new ToolTipHelper();
                        List<InitialDataItem.InitialData.MynetToolTip> toolTipList = InitialTask.initialData.data.toolTips;

                        if (toolTipList != null && toolTipList.size() > 0) {
                            toolTipMain = toolTipHelper.showToolTip(toolTipList.get(ToolTipHelper.ToolTipKind.MAIN_CONTACT.getValue()).text, footerContactUs, 3500L, 0, 0, SplashActivity.ScreenType.MENU);
                            toolTipChat = toolTipHelper.showToolTip(toolTipList.get(ToolTipHelper.ToolTipKind.PRIVATE_CHAT.getValue()).text, friendsChatIcon, 3500L, 3, 0, SplashActivity.ScreenType.MENU);
                            toolTipCross = toolTipHelper.showToolTip(toolTipList.get(ToolTipHelper.ToolTipKind.CROSS.getValue()).text, crossPromotionView, 3500L, 0, 0, SplashActivity.ScreenType.MENU);

                            toolTipsShown = true;
                        }
                    }
                }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the user's fuid as the push id in initialData and registers it with PushRegistrar; it
     * does nothing until initialData and its userInfo are present.
     */
    public void registerPushToken() {
        if (InitialTask.initialData != null && InitialTask.initialData.data.userInfo != null) {
            InitialTask.initialData.setPushFuid(InitialTask.initialData.data.userInfo.fuid);
            PushRegistrar.register(SplashActivity.getInstance(), InitialTask.initialData.data.userInfo.fuid);
        }

    }

    private void bindClickListeners() {
        chooseLobbyButton.setOnClickListener(this);
        quickPlayButton.setOnClickListener(this);
        openTableButton.setOnClickListener(this);
        footerInfo.setOnClickListener(this);
        footerContactUs.setOnClickListener(this);
        footerHowTo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.landingChooseLobby:
                // The load callback only calls super, and openLobby runs right away, not after the
                // lobbies have loaded.
                GameUtils.loadLobbies(new BaseCallback() {

                    @Override
                    public void onCallback() {
                        super.onCallback();
                    }
                });
                openLobby();
                break;
            case R.id.landingQuickPlay:
                // Quick play is handled entirely by the activity; its replies come back through
                // socketListener as QUICK_PLAY and DIRECT_QUICKPLAY.
                SplashActivity.getInstance().startQuickPlay();
                break;
            case R.id.landingOpenTable:
                openTable();
                break;
            case R.id.landingFooterContactUs:
                openContactUs();
                break;
            case R.id.landingFooterInfo:
                openInfo();
                break;
            case R.id.landingFooterHowTo:
                openHowTo();
                break;
        }
    }

    /**
     * Clears both the icon and the static flag before showing the complaint dialog, so the
     * selection is gone on the next menu visit too.
     */
    public void openContactUs() {
        FlurryAgent.logEvent("Ana Sayfa WebView Butonuna Basildi");
        webViewIcon.setSelected(false);
        webViewSelected = false;
        new ComplaintDialog(getActivity()).show();

    }

    /**
     * Can run before the view exists: the static flag is set anyway, and onActivityCreated applies
     * it to the icon once the view is built.
     */
    public void setWebViewSelected() {
        webViewSelected = true;
        if (webViewIcon != null)
            webViewIcon.setSelected(true);

    }

    public void openLobby() {
        FlurryAgent.logEvent("Ana Sayfa Lobby Sec Butonuna Basildi");
        GameUtils.showNotifications(R.raw.gosterge, 100);
        SplashActivity.getInstance().showLobby();
    }

    public void openTable() {
        // The popup reports through lobbyPopupCallback; a successful result starts the open-table
        // exchange that finishes in the SEND_NICKNAME and OPEN_TABLE_NEW branches.
        new TableOpenPopup(getActivity(), lobbyPopupCallback, false).show();
    }

    /**
     * Holds the text returned by the table popup between connectGame and the SEND_NICKNAME reply;
     * socketListener sends it with sendOpenTableNew and then clears it, so it is sent at most
     * once.
     */
    private String pendingNickname = null;

    private PopupListener lobbyPopupCallback = new PopupListener() {
        @Override
        public void onResultMessage(boolean success, String message, boolean isReward) {
            super.onResult(success);

            // Only a successful result shows the wait message and opens the game connection; a
            // cancelled popup changes nothing.
            if (success) {
                SplashActivity.getInstance().showProgress("Lütfen Bekleyiniz..");
                SocketManager.getInstance().connectGame();
                pendingNickname = message;
            }
        }

        @Override
        public void onDismissed(DialogInterface dialog) {
            super.onDismissed(dialog);
        }
    };

    public void openInfo() {
        FlurryAgent.logEvent("Info Sayfasi Butonuna Basildi");
        GameUtils.showNotifications(R.raw.gosterge, 100);
        new InfoPopup(getActivity()).show();
    }

    public void openHowTo() {
        FlurryAgent.logEvent("Nasil Oynanir Butonuna Basildi");
        GameUtils.showNotifications(R.raw.gosterge, 100);
        new HowToPopup(getActivity()).show();

    }

    /**
     * Formats the user count with thousand separators, appends the person suffix, fills it into
     * the landing template and colours just that inserted part. With no initialData both strings
     * stay empty, so the span covers 0 to 0 on an empty text.
     */
    public SpannableStringBuilder buildPlayerCountText() {
        String playerCount = "";
        String text = "";
        if (InitialTask.initialData != null) {
            playerCount = GameUtils.formatThousands((long) InitialTask.initialData.data.userCount) + getString(R.string.landing_player_count_person);
            text = String.format(getString(R.string.landing_player_count), playerCount);
        }

        SpannableStringBuilder str = new SpannableStringBuilder(text);

        // The span starts at the first occurrence of the count inside the finished sentence and
        // runs for the count's length, inclusive at both ends.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.landing_player_count_color)), text.indexOf(playerCount), text.indexOf(playerCount) + playerCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return str;
    }

    /**
     * Can be called from any thread: the update is posted to the UI thread and skipped if the
     * fragment is no longer added by then.
     */
    public void refreshPlayerCount() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        infoText.setText(buildPlayerCountText());
                }
            });
    }

    /**
     * Picks the daily bonus web view or the classic bonus popup. The classic popup starts
     * bonusDoneRunnable when it closes, so the rate prompt only follows that popup; the web view
     * path does not advance the rate counter. Returns at once if the activity or prefs are not
     * ready.
     */
    public void showBonusPopup(final String bonus) {
        if (SplashActivity.getInstance() == null || prefs == null)
            return;
        // Read on the calling thread before posting; an unset preference counts as true, so the
        // web view is preferred unless the user turned it off.
        final boolean webViewActive = prefs.getBooleanOrTrue("USER_WANNA_SEE_DAILYBONUS");
        SplashActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webViewActive && InitialTask.initialData.data.dailyBonus.showWebView == true) {
                    DailyWebViewPopup dailyWebViewPopup = new DailyWebViewPopup(SplashActivity.getInstance());
                } else {
                    new DailyBonusPopup(getActivity(), bonus, new PopupListener() {
                        @Override
                        public void onDismissed(DialogInterface dialog) {
                            super.onDismissed(dialog);
                            // Runs on a new thread; bonusDoneRunnable only touches prefs directly
                            // and posts any UI work back to the UI thread.
                            new Thread(bonusDoneRunnable).start();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Rate-prompt counter stored in prefs: while the app is unrated, each run adds one to
     * appLaunchCount, and the run that finds it at 4 shows the rate popup and resets it to 0.
     * Starting from 0, the popup appears on the fifth run and on every fifth run after that.
     */
    private Runnable bonusDoneRunnable = new Runnable() {
        @Override
        public void run() {
            if (!prefs.getBoolean("appRated")) {
                int currentLaunchCount = prefs.getInt("appLaunchCount");
                if (currentLaunchCount == 4) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, because the fragment can be
                                // detached while the background thread runs.
                                if (isAdded() && getActivity() != null)
                                    showRatePopup();
                            }
                        });
                    prefs.saveInt("appLaunchCount", 0);
                } else {
                    currentLaunchCount = currentLaunchCount + 1;
                    prefs.storeInt("appLaunchCount", currentLaunchCount);
                }
            }
        }
    };

    /**
     * appRated is stored only when the store listing actually opened, so a failed open keeps the
     * rate cycle going.
     */
    public void showRatePopup() {
        new RatePopup(getActivity(), new PopupListener() {
            @Override
            public void onResult(boolean result) {
                super.onResult(result);
                if (result) {
                    if (Utils.openStoreListing(getActivity()))
                        prefs.storeBoolean("appRated", true);
                }
            }
        }).show();
    }

    /**
     * Users who joined fewer than five whole days ago get the return reminder texts, others get
     * the daily texts; both paths schedule four alarms on the same timetable.
     */
    public void scheduleNotifications() {
        if (isRecentlyJoined()) {
            scheduleReturnReminders();
        } else {
            scheduleDailyReminders();
        }
    }

    /**
     * Now is formatted and parsed back with the same pattern as joinDate, so both dates are read
     * the same way. The millisecond difference is divided by one day with integer division: 4 days
     * 23 hours gives 4 and returns true, exactly 5 days gives 5 and returns false, and a joinDate
     * in the future gives a negative count and also true. A parse failure leaves the result false.
     */
    public boolean isRecentlyJoined() {
        boolean result = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd ss:mm:hh");
        String serverDateString = dateFormat.format(new Date());

        Date date2 = null;
        String dateString2 = InitialTask.initialData.data.userInfo.joinDate;
        Date date1 = null;

        try {
            date1 = dateFormat.parse(serverDateString);
            date2 = dateFormat.parse(dateString2);

            //in milliseconds
            long diff = date1.getTime() - date2.getTime();

            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays < 5) {
                result = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Records the scheduling time under ALARM_DATE, then sets four RTC_WAKEUP alarms that
     * broadcast to LocalPushReceiver with a message text, an id from 0 to 3 and the type gunluk.
     */
    private void scheduleDailyReminders() {
        String[] gunlukMessages = {"Çanak 101 Okey e her gün gel, GÜNLÜK BONUS fırsatını kaçırma!",
                "Çanak 101 Okey arkadaşlar ile daha keyifli! Şimdi davet et! Sürpriz ödüller hem seni, hem arkadaşlarını bekliyor!",
                "Çanaklar doldu taşıyor! Kazanmak için hemen Çanak 101 Okey oyna.",
                "GÜNLÜK BONUS fırsatını kaçırma, Çanak 101 Okey e hergün gel, daha çok kazan!"
        };
        // Day steps between alarms; they are added one after another to the same calendar, not
        // measured from now.
        int[] hours = {1, 2, 3, 7};

        //Set the schedule date
        String scheduledDate;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        scheduledDate = dateFormat.format(calendar.getTime());
        prefs.storeString("ALARM_DATE", scheduledDate);
        //Schedule the alarms

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int extra = 0;
        // Only when the current hour is 23 does each step get 12 extra hours.
        if (hour > 22) {
            extra = 12;
        }
        for (int i = 0, length = hours.length; i < length; i++) {
            // cal is never reset inside the loop, so the offsets add up: normally the alarms fall
            // 1, 3, 6 and 13 days from now, and after 23:00 they fall 36, 96, 180 and 360 hours
            // from now.
            cal.add(Calendar.HOUR, hours[i] * 24 + extra);
            Intent myIntent = new Intent(getActivity(), LocalPushReceiver.class);
            myIntent.putExtra("message", gunlukMessages[i]);
            myIntent.putExtra("id", i);
            myIntent.putExtra("type", "gunluk");

            // a distinct request code per reminder keeps each alarm from replacing the previous one
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), i, myIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Same timetable, request codes 0 to 3 and type extra as scheduleDailyReminders, but with the
     * return reminder texts; it also overwrites ALARM_DATE.
     */
    private void scheduleReturnReminders() {
        String[] dontComeMessages = {"GÜNLÜK BONUS fırsatını kaçırma, Çanak 101 Okey e her gün gel, daha çok kazan!",
                "Çanak 101 Okey e her gün gel, GÜNLÜK BONUS fırsatını kaçırma!",
                "Çanaklar doldu taşıyor! Kazanmak için tıkla, hemen Çanak 101 Okey oyna.",
                "Çanak 101 Okey de oyun ve sohbet keyfi seni bekliyor! Hemen katıl!"
        };
        int[] hours = {1, 2, 3, 7};

        //Set the schedule date
        String scheduledDate;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        scheduledDate = dateFormat.format(calendar.getTime());
        prefs.storeString("ALARM_DATE", scheduledDate);
        //Schedule the alarms

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int extra = 0;
        if (hour > 22) {
            extra = 12;
        }

        for (int i = 0, length = hours.length; i < length; i++) {
            // Adds to the running calendar exactly as in scheduleDailyReminders, giving the same
            // 1, 3, 6 and 13 day (or 36, 96, 180, 360 hour) offsets.
            cal.add(Calendar.HOUR, hours[i] * 24 + extra);

            Intent myIntent = new Intent(getActivity(), LocalPushReceiver.class);
            myIntent.putExtra("message", dontComeMessages[i]);
            myIntent.putExtra("id", i);
            myIntent.putExtra("type", "gunluk");

            // a distinct request code per reminder keeps each alarm from replacing the previous one
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), i, myIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Builds a CrossPromotionManager whose ViewUpdater shows, updates and hides the countdown
     * text; the manager decides when each callback runs. Returns early while the activity is gone
     * or finishing, initialData is missing, or the fragment is not added.
     */
    public void showCrossPromotion() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (InitialTask.initialData == null || InitialTask.initialData.data == null)
            return;
        if (getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;
        crossPromotionTimer = new CrossPromotionManager(SplashActivity.getInstance(), new ViewUpdater() {
            @Override
            public void showText(TextView view) {
                if (!isAdded() || getActivity() == null || view == null)
                    return;
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void animateText(TextView view, long expiredTime) {
                // The remaining time is written into the shared crossPromotion data before the
                // lifecycle check, so the data stays current even while the fragment is detached.
                if (InitialTask.initialData.data != null && InitialTask.initialData.data.crossPromotion != null) {
                    InitialTask.initialData.data.crossPromotion.setExpiredTime(expiredTime);
                }
                if (!isAdded() || getActivity() == null)
                    return;

                final long hours = TimeUnit.MILLISECONDS.toHours(expiredTime);
                final long minutes = TimeUnit.MILLISECONDS.toMinutes(expiredTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(expiredTime));
                final long seconds = TimeUnit.MILLISECONDS.toSeconds(expiredTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(expiredTime));
                // Pads each field to two digits: 3,723,000 ms is 1 h, 2 min and 3 s, shown as
                // 01:02:03. Hours are not wrapped, so 100 hours or more print three digits.
                String ad = String.format("%s:%s:%s", hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours), minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes), seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds));
                view.setText(ad);
            }

            @Override
            public void hideText(TextView view) {
                if (InitialTask.initialData.data != null && InitialTask.initialData.data.crossPromotion != null) {
                    // -1 marks the promotion as ended in the shared data before the view is
                    // hidden.
                    InitialTask.initialData.data.crossPromotion.setExpiredTime(-1);
                }
                if (!isAdded() || getActivity() == null)
                    return;
                view.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Sends a pending cross-login award request, but only when a target url is stored under
     * cross_fb_login and the account is linked. The request goes to that url with the fuid
     * appended and carries device id, platform, version code, device info, fuid and a hash that
     * Utils.signParams builds from fuid and device id.
     */
    private void sendFacebookCrossLogin() {

        String url = prefs.getString("cross_fb_login");

        if (url != null) {
            if (GameState.getInstance().facebookLinked) {

                String fuid = InitialTask.initialData.data.userInfo.fuid;
                HashMap<String, String> params = new HashMap<String, String>();
                final String devId = Utils.getDeviceId(getActivity());
                int appVersion = 0;
                try {
                    // A failed package lookup leaves the version at 0 instead of stopping the
                    // request.
                    appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String deviceInfo = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL + "-" + android.os.Build.PRODUCT;

                params.put("devID", devId);
                params.put("platform", "android");
                params.put("version", String.valueOf(appVersion));
                params.put("deviceInfo", deviceInfo);
                params.put("fuid", fuid);
                params.put("hash", Utils.signParams(fuid, devId));

                GameUtils.sendPostRequestWithCallback(url + fuid, params, new GameUtils.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        handleAwardResponse(response);
                        // The stored url is cleared only after a successful reply, so after an
                        // error it stays and the next startup run sends it again.
                        prefs.saveString("cross_fb_login", null);
                    }

                    @Override
                    public void onError(String error) {
                        Log.d("fblogin", "fblogin award response3: " + error);

                    }
                });


            }

        }

    }

    /**
     * A reply of exactly 1 means there is nothing to grant. Otherwise the JSON gives message, type
     * and amount: type 1 adds amount to the user's money, so 1000 plus 250 becomes 1250, type 2
     * sets vip to 1, and the header money is refreshed. The message is then added to the
     * activity's message list on the UI thread.
     */
    public void handleAwardResponse(String response) {

        if (!response.equals("1")) {
            String amount = "";
            int awardType = 0;

            try {
                JSONObject jsonResult = new JSONObject(response);
                bonusMessage = jsonResult.getString("message");
                awardType = jsonResult.getInt("type");
                amount = jsonResult.getString("amount");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            InitialDataItem.InitialData.UserInfo user = InitialTask.initialData.data.userInfo;

            if (awardType == 1) { // money
                if (user != null) {
                    long userMoney = user.money;
                    long totalMoney = userMoney + Long.parseLong(amount);
                    user.money = totalMoney;
                }

            } else if (awardType == 2) { // vip
                if (user != null) {
                    user.vip = 1;
                }

            }

            InitialTask.initialData.data.userInfo = user;

            updateHeaderMoney();

            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isAdded() && getActivity() != null)
                            SplashActivity.getInstance().addMessage(bonusMessage);

                    }
                });

        }

    }

    /**
     * A field, not a local, so the runnable posted at the end of handleAwardResponse can read it;
     * each award reply overwrites it.
     */
    String bonusMessage = "";

    @Override
    public void onPause() {
        super.onPause();
        // Tooltips are closed on every pause so they do not stay over another screen.
        dismissToolTips();
    }

    /**
     * Closes the tool tips shown on this screen.
     */
    private void dismissToolTips() {
        try {
            toolTipMain.close();
            toolTipCross.close();
            toolTipChat.close();

            toolTipMain = null;
            toolTipCross = null;
            toolTipChat = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends the Flurry session when the fragment leaves its activity.
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void showProfile(final ProfileItem profile) {
        if (profilePopup != null) {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getActivity() != null)
                            profilePopup.setProfile(profile);
                    }
                });
        }
    }

    /**
     * Counts quick-play replies with code 0: it is 0 before the first one and 1 after it, until a
     * retry popup resets it.
     */
    private int retryStep = 0;

    /**
     * The first zero reply schedules GameSession.startLoading on a Timer thread after 4000 ms. A
     * second zero reply hides the progress and offers a retry popup: yes starts quick play again
     * with a wait message, no opens the lobby. Any non-zero code goes to
     * GameSession.handleIntMessage.
     */
    public void handleSocketMessage(SocketMessageItem msg) {
        int code = ServerMessages.parseResponse(msg).getIntValue();
        if (retryStep == 0 && code == 0) {
            retryStep++;
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    GameSession.startLoading();
                }
            };
            timer.schedule(timerTask, 4000);
        } else if (retryStep == 1 && code == 0) {
            SplashActivity.getInstance().hideProgress();
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getActivity() != null)
                            if (retryPopup == null || !retryPopup.isShowing()) {
                                retryPopup = new RetryPopup(getActivity(), new PopupListener() {
                                    @Override
                                    public void onResult(boolean positive) {
                                        super.onResult(positive);
                                        if (positive) {
                                            SplashActivity.getInstance().startQuickPlay();
                                            SplashActivity.getInstance().showProgress("Masa bulunuyor, lütfen bekleyiniz...");
                                        } else {
                                            openLobby();
                                        }
                                    }
                                }, getString(R.string.popup_retry_no_available_lobby));
                                retryPopup.show();
                                retryStep = 0;
                            }
                    }
                });
        } else {
            GameSession.handleIntMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FlurryAgent.logEvent("Ana Sayfa Acildi");
        // Clears the activity's friend list and pending count each time the menu comes back to the
        // front.
        SplashActivity.getInstance().facebookFriends.clear();
        SplashActivity.getInstance().pendingCount = 0;
        if (SplashActivity.chatListener != null)
            SplashActivity.chatListener.onStart();

        // Reconnects the manager socket only if it dropped, then sends the socket disconnect
        // message.
        if (!SocketManager.getInstance().isManagerConnected())
            SocketManager.getInstance().connectManager();

        ServerMessages.sendSocketDisconnect();

        // From here on socket replies reach socketListener; handleMessage still ignores them while
        // another screen is current.
        SocketManager.getInstance().setListener(socketListener);

        // refreshOnResume is set only by runStartupTasks when a daily bonus was shown; the device
        // status ping then fires once, 300 ms into the next resume, and the flag is cleared.
        if (handler != null && refreshOnResume) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pingDeviceStatus();
                }
            }, 300);
            refreshOnResume = false;
        }
        // After 500 ms, asks the activity for an update only if the friends list has loaded and
        // the manager socket is connected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && SplashActivity.friendsLoaded)
                    if (SocketManager.getInstance().isManagerConnected())
                        SplashActivity.getInstance().requestUpdate();

            }
        }, 500);
        checkOpenAdsCross();
    }

    /**
     * Requests an interstitial ad for an "openAds" cross promotion when no ad is loaded
     * or the cross promotion view is hidden.
     */
    private void checkOpenAdsCross() {
        // Any exception, for example from missing initialData, is printed and no ad is requested.
        try {
            InitialDataItem.InitialData.CrossPromotion cross = InitialTask.initialData.data.crossPromotion;
            if (cross != null && cross.getType() != null)
                if (cross.getType().equals("openAds"))
                    if (!InterstitialAdManager.getInstance().isAdLoaded() || (InterstitialAdManager.getInstance().isAdLoaded() && crossPromotionView != null && crossPromotionView.getVisibility() == View.INVISIBLE)) {
                        InterstitialAdManager.getInstance().requestAd();
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener installed in onResume. handleMessage always returns true and returns at once when
     * the current screen is not MENU, so replies that arrive after leaving the menu are not
     * handled here.
     */
    private SocketListener socketListener = new SocketListener() {

        @Override
        public void onUserDataChanged() {
            super.onUserDataChanged();
            // A user data change only refreshes the header money text.
            updateHeaderMoney();
        }

        @Override
        public boolean handleMessage(SocketMessageItem message) {
            super.handleMessage(message);
            Log.v("TEST RESPONSE", "Received Response From Server " + message.getGameType());

            if ((SplashActivity.currentScreen == null) || (SplashActivity.currentScreen != SplashActivity.ScreenType.MENU)) {
                return true;
            }
            switch (message.getGameType()) {
                case SEND_NICKNAME:
                    // The server's user record replaces the shared user before any follow-up
                    // request is sent.
                    GameState.getInstance().user = (UserItem) ServerMessages.parseResponse(message).getItem();

                    // A running game session continues loading after a delay; otherwise the wait
                    // message is closed.
                    if (GameSession.isBusy())
                        GameSession.startLoadingDelayed();
                    else
                        SplashActivity.getInstance().hideProgress();

                    // Finishes the open-table exchange started in lobbyPopupCallback, sending the
                    // stored text once and clearing it.
                    if (pendingNickname != null)
                        ServerMessages.sendOpenTableNew(pendingNickname);
                    pendingNickname = null;

                    // An active round with a token rejoins that table; when both turn and round
                    // are -1 the round is marked inactive after the request.
                    if (RoundState.getToken() != null && RoundState.isActive()) {
                        ServerMessages.sendGoToFriend(RoundState.getToken());
                        if ((RoundState.getTurn() == -1) && (RoundState.getRound() == -1))
                            RoundState.setActive(false);
                    }

                    // Rejoins the lobby the user was last in, if any.
                    if (GameState.getInstance().currentLobby != null)
                        ServerMessages.sendJoinLobby(String.valueOf(GameState.getInstance().currentLobby.id));
                    break;

                case DIRECT_QUICKPLAY:
                    DirectQuickPlay directQuickPlay = (DirectQuickPlay) ServerMessages.parseResponse(message).getItem();
                    // A reply with a side and an embedded audience join sets the table and side
                    // and handles the join directly; any other reply starts loading.
                    if (directQuickPlay.getSide() != -1 && directQuickPlay.getJoinAnAudience() != null) {
                        GameSession.setTableAndSide(directQuickPlay);
                        // handle the embedded audience join as if it had arrived from the server
                        SocketMessageItem audienceMessage = new SocketMessageItem(2, GameMessageType.JOIN_AN_AUDIENCE.code, directQuickPlay.getJoinAnAudience());
                        // Dispatching through the same listener reuses the JOIN_AN_AUDIENCE
                        // branch, and the break skips startLoading for this path.
                        Fragment_MainMenu.this.socketListener.handleMessage(audienceMessage);
                        break;
                    }
                    GameSession.startLoading();
                    break;

                case QUICK_PLAY:
                    handleSocketMessage(message);
                    break;

                case ENTER_ROOM:
                    // The entered room replaces the shared current room before the session is told
                    // and the join is sent.
                    GameState.getInstance().currentRoom = (RoomStatuInfo) ServerMessages.parseResponse(message).getItem();

                    if (GameSession.isBusy())
                        GameSession.onQuickPlayReady();

                    // An active round rejoins as audience using the stored turn.
                    if (RoundState.isActive())
                        ServerMessages.sendJoinAudience(RoundState.getTurn());

                    if (GameState.getInstance().currentRoom != null)
                        ServerMessages.sendJoinRoom(String.valueOf(GameState.getInstance().currentRoom.roomId));
                    break;

                case PF_FIND_QUICKPLAY:
                    GameSession.onTableJoined(message);
                    break;

                case JOIN_AN_AUDIENCE:
                    SplashActivity.getInstance().hideProgress();

                    // The game session enters the table only while it is busy with a quick play.
                    if (GameSession.isBusy())
                        GameSession.enterTable(getActivity(), message);

                    // With an active round the parsed table replaces currentTable and the game
                    // screen opens with no extras.
                    if (RoundState.isActive()) {
                        GameState.getInstance().currentTable = (TableStatuItem) ServerMessages.parseResponse(message).getItem();
                        SplashActivity.getInstance().showGame((Bundle) null);
                    }

                    // Joins whichever table is current after the steps above, which may be the one
                    // just stored.
                    if (GameState.getInstance().currentTable != null)
                        ServerMessages.sendJoinTable(String.valueOf(GameState.getInstance().currentTable.tableId));
                    break;

                case SEND_SYSTEM_MESSAGE:
                    final SystemMessageItem systemMessage = (SystemMessageItem) ServerMessages.parseResponse(message).getItem();
                    // The toast is shown on the UI thread and skipped if the fragment was detached
                    // or the message could not be parsed.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && getActivity() != null)
                                    if (systemMessage != null)
                                        GameUtils.showToast(getActivity(), systemMessage.message);
                            }
                        });
                    break;

                case OPEN_TABLE_NEW:
                    SplashActivity.getInstance().hideProgress();
                    OpenTableItem openTableItem = (OpenTableItem) ServerMessages.parseResponse(message).getItem();
                    if (openTableItem != null) {
                        try {
                            if (openTableItem.isDataOk) {
                                int singleRoundScore = (int) GameUtils.getRoomBet(openTableItem.roomId);
                                // The round score is five times the room's single-round bet, so a
                                // bet of 100 gives 500.
                                int roundScore = singleRoundScore * 5;
                                // Room and table state are rebuilt from the reply so the game
                                // screen opens on the new table.
                                GameState.getInstance().currentRoom = new RoomStatuInfo(openTableItem.roomId);
                                GameState.getInstance().currentTable = new TableStatuItem(openTableItem.tableId, openTableItem.isPaired, openTableItem.isSingleTour, openTableItem.isAudienced, openTableItem.isIncreased, roundScore);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isOpenTable", true);
                                bundle.putBoolean("isOpenTableFromLobby", true);
                                SplashActivity.getInstance().showGame(bundle);
                            } else {
                                // Codes -3 and -6 show the room-limit dialog with false and true;
                                // -1, -2 and -5 show the generic warning toast; any other code
                                // shows nothing.
                                switch (openTableItem.errMsg) {
                                    case "-1":
                                        GameUtils.showToastIfAdded(getActivity(), getString(R.string.toast_warning_global), sInstance);
                                        break;

                                    case "-2":
                                        GameUtils.showToastIfAdded(getActivity(), getString(R.string.toast_warning_global), sInstance);
                                        break;

                                    case "-3":
                                        GameUtils.showRoomLimitDialog(false, getActivity(), sInstance);
                                        break;

                                    case "-5":
                                        GameUtils.showToastIfAdded(getActivity(), getString(R.string.toast_warning_global), sInstance);

                                        break;

                                    case "-6":
                                        GameUtils.showRoomLimitDialog(true, getActivity(), sInstance);

                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case GO_TO_FRIEND:

                    // Joining a friend's room is left entirely to the activity.
                    SplashActivity.getInstance().handleRoomJoin(message);
                    break;
            }
            return true;
        }
    };

    /**
     * Set by runStartupTasks when a daily bonus popup is shown, and consumed by the next onResume.
     */
    private boolean refreshOnResume = false;

    /**
     * POSTs the device key and a fixed ref value to the device status endpoint; no reply is read.
     */
    private void pingDeviceStatus() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("devId", Utils.getDeviceKey(getActivity()));
        params.put("ref", "yuzbirCross");
        GameUtils.sendPostRequest("https://apps.games.example/crossGame/deviceStatus.php", params);
    }

    /**
     * One-time startup chain, run from onActivityCreated only while OTHER_INIT is true. Billing
     * setup and the manager socket come first; later steps read initialData, and the friends fetch
     * and award claim are delayed by 100 and 700 ms.
     */
    private void runStartupTasks() {
        SplashActivity.getInstance().setupBilling();
        SocketManager.getInstance().connectManager();

        // -1 is the no-bonus value: it stays when initialData is missing or the server sends -1,
        // and then the rate counter runs at once on a background thread instead of after the bonus
        // popup closes.
        String dailyBonus = "-1";
        if (InitialTask.initialData != null) {
            dailyBonus = String.valueOf(InitialTask.initialData.data.dailyBonus.bonus);
        }

        if (!dailyBonus.equals("-1")) {
            showBonusPopup(dailyBonus);
            // Asks the next onResume to send the device status ping.
            refreshOnResume = true;
        } else {
            new Thread(bonusDoneRunnable).start();
        }
        registerPushToken();
        PushHandler pushHandler = new PushHandler(SplashActivity.getInstance());
        // Handles a push that arrived before the menu was ready.
        pushHandler.checkPendingPush();

        scheduleNotifications();
        sendFacebookCrossLogin();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.getInstance().fetchFriendsUnion();
            }
        }, 100);

        SplashActivity.getInstance().showFriendChat();
        fetchPopupCross();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The award claim runs only if the fragment is still added after the delay.
                if (isAdded()) {
                    AwardManager awardManager = new AwardManager(getActivity());
                    awardManager.claimAward();
                }
            }
        }, 700);

        checkPermissions();
    }


    /**
     * On Android 6 and later, shows the permissions popup when a permission the server asks for is
     * missing, at most on every often-th call. Every qualifying call increments PermissionCount,
     * whether the popup is shown or not.
     */
    private void checkPermissions() {
        try {
            if (SplashActivity.getInstance() != null && InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.permissions != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    ) {
                Permissions permissions = InitialTask.initialData.data.permissions;
                int permCount = SplashActivity.getInstance().preferences.getInt("PermissionCount");

                boolean permissionOkey = true;

                // askPer codes 0, 1 and 2 check storage, phone state and accounts. A permission
                // counts as missing when it is not granted and its FirstTime preference reads true
                // or is unset.
                for (Integer item : permissions.askPer) {
                    if (item == 0 && !PermissionChecker.hasStoragePermission(SplashActivity.getInstance()) && (SplashActivity.getInstance().preferences.getBooleanOrTrue("FirstTimeStorage") || PermissionChecker.hasStoragePermission(SplashActivity.getInstance())))
                        permissionOkey = false;
                    if (item == 1 && !PermissionChecker.hasPhoneStatePermission(SplashActivity.getInstance()) && (SplashActivity.getInstance().preferences.getBooleanOrTrue("FirstTimePhoneState") || PermissionChecker.hasPhoneStatePermission(SplashActivity.getInstance())))
                        permissionOkey = false;
                    if (item == 2 && !PermissionChecker.hasAccountsPermission(SplashActivity.getInstance()) && (SplashActivity.getInstance().preferences.getBooleanOrTrue("FirstTimeAccounts") || PermissionChecker.hasAccountsPermission(SplashActivity.getInstance())))
                        permissionOkey = false;
                }

                // permCount is read before this call's increment, so with often 3 the popup can
                // show on the 1st, 4th and 7th calls (counts 0, 3, 6). An often of 0 makes the
                // modulo throw; the catch prints it, and both the popup and the counter update are
                // skipped.
                int remain = permCount % permissions.often;

                // The popup also needs a non-empty askPer, the server's isAsk flag, and the
                // Permission preference still false.
                if (!permissionOkey && permissions.askPer.size() > 0 && permissions.isAsk && !SplashActivity.getInstance().preferences.getBoolean("Permission") && remain == 0) {
                    new PermissionsPopup(SplashActivity.getInstance()).show();
                }
                permCount++;
                SplashActivity.getInstance().preferences.saveInt("PermissionCount", permCount);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the popup cross-promotion data once a user fuid is known. The reply is parsed into
     * initialData.popupCross, and its two flags are saved to prefs.
     */
    private void fetchPopupCross() {
        if (SplashActivity.getInstance() != null && !SplashActivity.getInstance().isFinishing() && InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.fuid != null) {
            String fuid = InitialTask.initialData.data.userInfo.fuid;

            HashMap<String, String> params = new HashMap<String, String>();

            String devId = Utils.getDeviceKey(SplashActivity.getInstance());
            String operatorName = Utils.getNetworkOperatorName(SplashActivity.getInstance());
            String versionName = "";
            int appVersion = 0;
            try {
                PackageInfo packageInfo = SplashActivity.getInstance().getPackageManager().getPackageInfo(SplashActivity.getInstance().getPackageName(), 0);
                appVersion = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Any network operator other than one fixed name is sent as -1.
            if (!operatorName.equals("TURKCELL"))
                operatorName = "-1";

            String deviceInfo = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL + "-" + android.os.Build.PRODUCT;

            params.put("devID", devId);
            params.put("fuid", fuid);
            params.put("platform", "android");
            params.put("hash", Utils.signParams(fuid, devId));
            params.put("versionName", versionName);
            params.put("appVersion", String.valueOf(appVersion));
            // The same version code is sent under both appVersion and versionCode.
            params.put("versionCode", String.valueOf(appVersion));
            params.put("sysVersion", String.valueOf(MynetApplication.sdkVersion));
            params.put("deviceInfo", deviceInfo);
            params.put("op", operatorName);
            params.put("model", android.os.Build.MODEL);
            GameUtils.sendPostRequestWithCallback("https://app.games.example/mobile/getAndroidPopupCross.php", params, new GameUtils.ResponseCallback() {

                @Override
                public void onSuccess(String data) {
                    Gson gson = new Gson();
                    // The parsed reply replaces popupCross in the shared initialData; a null
                    // result leaves the two saved flags unchanged.
                    InitialTask.initialData.popupCross = gson.fromJson(data, PopupCrossData.class);
                    if (InitialTask.initialData.popupCross != null) {
                        prefs.saveBoolean("returnOfGame", InitialTask.initialData.popupCross.isReturnOfGame());
                        prefs.saveBoolean("chatNotEnough", InitialTask.initialData.popupCross.isChatNotEnough());
                    }
                }

                @Override
                public void onError(String data) {
                    Log.d("cross", "error: " + data);
                }

            });

        }
    }

    /**
     * Unlocks the activity's drawer, shows the chat button, makes the friends chat icon open the
     * drawer, and after 800 ms slides the chat button along X to the offset given by
     * R.dimen._minus40sdp over 300 ms.
     */
    private void setupSideMenu() {
        if (SplashActivity.getInstance() != null && SplashActivity.getInstance().drawerLayout != null)
            SplashActivity.getInstance().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        chatButton.setVisibility(View.VISIBLE);

        friendsChatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.getInstance().drawerLayout.openDrawer(3);
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked after the delay, because getResources needs the fragment to still be
                // attached.
                if (isAdded()) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(chatButton, "translationX", GameUtils.dpToPx(0), getResources().getDimensionPixelSize(R.dimen._minus40sdp));
                    anim.setDuration(300);
                    anim.start();
                }
            }
        }, 800);
    }

    /**
     * Posted to the UI thread so callers can be on any thread; a count of 0 or below hides the
     * badge.
     */
    public void showUnreadCount(final int count) {
        SplashActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    newMessageText.setText(String.valueOf(count));
                    newMessageBadge.setVisibility(View.VISIBLE);
                } else
                    newMessageBadge.setVisibility(View.GONE);
            }
        });

    }

    /**
     * For a zero difference only the header text is refreshed, and any exception is ignored.
     * Otherwise a text showing the difference flies from the bottom centre of the screen to the
     * header money text, then the header counts from oldValue to newValue.
     */
    public void showMoneyChange(final int oldValue, final int newValue) {
        final long diff = newValue - oldValue;
        if (diff == 0) {
            try {
                updateHeaderMoney();
            } catch (Exception e) {
            }
        } else {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The animation is skipped when the fragment is detached or hidden,
                            // the activity is finishing, or the header text is missing.
                            if (!isAdded() || !isVisible() || sInstance == null || getActivity().isFinishing() || moneyText == null)
                                return;

                            final int[] pos = new int[2];
                            int[] pos2 = new int[2];
                            final TextView moneyChange = new TextView(SplashActivity.getInstance());
                            moneyChange.setTextColor(Color.parseColor("#FFDE00"));
                            moneyChange.setShadowLayer(1, 3, 3, Color.parseColor("#000000"));
                            moneyChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_16));
                            moneyChange.setText(GameUtils.formatMoneyText(diff));
                            // the text starts at the bottom centre of the screen
                            int width = 0;
                            int height = 0;
                            try {
                                Point size = new Point();
                                WindowManager w = getActivity().getWindowManager();
                                // API 13 and later fill a Point from getSize; older versions read
                                // the display's width and height. If this fails the height falls
                                // back to 0, so the text starts from the top edge.
                                if (Build.VERSION.SDK_INT >= 13) {
                                    w.getDefaultDisplay().getSize(size);
                                    width = size.x;
                                    height = size.y;
                                } else {
                                    Display d = w.getDefaultDisplay();
                                    width = d.getWidth();
                                    height = d.getHeight();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                height = 0;
                            }
                            pos[0] = width / 2;
                            pos[1] = height;
                            // The target is the header money text's position on screen.
                            moneyText.getLocationOnScreen(pos2);
                            rootLayout.addView(moneyChange);
                            ViewHelper.setTranslationX(moneyChange, pos[0]);
                            ViewHelper.setTranslationY(moneyChange, pos[1]);
                            // X takes 1510 ms and Y 1500 ms. The end listener is on the longer X
                            // animation, so removing the text and starting the counter happen
                            // after both moves finish.
                            ObjectAnimator mover = ObjectAnimator.ofFloat(moneyChange, "translationX", pos2[0]);
                            mover.setDuration(1510);
                            mover.addListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator arg0) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator arg0) {
                                }

                                @Override
                                public void onAnimationEnd(Animator arg0) {
                                    rootLayout.removeView(moneyChange);
                                    animateMoneyCounter(oldValue, newValue);
                                }

                                @Override
                                public void onAnimationCancel(Animator arg0) {
                                }

                            });
                            mover.start();
                            ObjectAnimator mover2 = ObjectAnimator.ofFloat(moneyChange, "translationY", pos2[1]);
                            mover2.setDuration(1500);
                            mover2.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        }

    }

    /**
     * Counts the header money text from oldValue to newValue over 1000 ms; each frame is skipped
     * once the fragment is hidden or detached, so the header can stop at an intermediate value.
     */
    public void animateMoneyCounter(final int oldValue, final int newValue) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        try {
                            ValueAnimator numAnimator = null;
                            numAnimator = ValueAnimator.ofInt(oldValue, newValue);
                            numAnimator.setDuration(1000);
                            numAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    if (!isAdded() || !isVisible() || sInstance == null || getActivity().isFinishing() || moneyText == null)
                                        return;
                                    int value = (Integer) animation.getAnimatedValue();

                                    moneyText.setText(GameUtils.formatMoneyText((long) value));
                                }
                            });
                            numAnimator.start();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            });
    }

    /**
     * Posts to the UI thread and then once more through a Handler, so the text is set after any
     * work already queued there, using the money value from initialData at that moment.
     */
    public void refreshMoney() {
        try {
            if (SplashActivity.getInstance() != null)
                SplashActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded())
                                        if (moneyText != null) {
                                            moneyText.setText(GameUtils.formatMoneyText(InitialTask.initialData.data.userInfo.getMoney()));
                                        }
                                }
                            });
                        } catch (Exception e2) {
                            moneyText.setText("");
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Slides one landing button in from the bottom over 400 ms; onActivityCreated posts one per
     * button at staggered delays.
     */
    private class BottomInRunnable implements Runnable {
        private View view;


        public BottomInRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            AnimationUtils2.animate(view, AnimationUtils2.AnimationType.BOTTOM_IN, 400, new DecelerateInterpolator());
        }
    }

    /**
     * Swaps the info text: slides it out to the left in 500 ms, hides it, waits 300 ms, sets the
     * new text and slides it in from the right in 500 ms.
     */
    private class PlayerCountRunnable implements Runnable {

        private String text;
        private SpannableStringBuilder spannedText;
        private boolean useSpannedText = false;

        public PlayerCountRunnable(SpannableStringBuilder spannedText) {
            this.spannedText = spannedText;
            useSpannedText = true;
        }

        @Override
        public void run() {
            AnimationUtils2.animateWithListener(infoText, AnimationUtils2.AnimationType.LEFT_OUT, 500, new AccelerateInterpolator(), new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    infoText.setVisibility(View.INVISIBLE);

                    // Uses the fragment's handler, which onActivityCreated creates before posting
                    // this runnable.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (useSpannedText)
                                infoText.setText(spannedText);
                            else
                                infoText.setText(text);

                            AnimationUtils2.animate(infoText, AnimationUtils2.AnimationType.RIGHT_IN, 500, new DecelerateInterpolator());
                        }
                    }, 300);
                }
            });
        }
    }
}

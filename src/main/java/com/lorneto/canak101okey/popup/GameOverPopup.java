/*
 * Shows the end-of-hand result: the four player names and scores, the winner's picture and name,
 * the ML gained, whether the pot broke, and a sound that depends on whether the current user's
 * side won. A Handler counts down from 7 and then calls dismiss(true); the Continue button also
 * passes true and Out passes false. After the results are filled in, setupListeners compares the
 * user's money with the room stake and with fixed tiers. It then calls syncSystemUiVisibility to
 * pick a points pack, or createAnimations to pick a VIP pack. The chosen pack lands in
 * purchaseInfo and vipOffer, which drive the right-hand offer text, the buy button label and its
 * click handling.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.HandOverItem;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameConstants;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class GameOverPopup extends PopupDialog {

    /**
     * Delay in milliseconds between countdown ticks.
     */
    private final int tickInterval = 1000;
    private final boolean enabled = true;

    private ImageView continueButton;
    private ImageView outButton;
    private TextView counterText;
    private Handler handler;
    /**
     * Seconds left before the popup dismisses itself with true.
     */
    private int countdown = 0;
    /**
     * Stays null when no offer was picked; the offer texts and both purchase buttons are then left
     * as the layout has them.
     */
    private InitialDataItem.InitialData.PurchaseInfo purchaseInfo = null;
    private long money;
    private long roomStake;
    private TextView buyButton;
    private boolean lowMoney = false;
    private String message = "";
    private ImageView otherPacksButton;
    private TextView rightDescription;
    private TextView rightPurchaseText;
    private TextView rightTitle;
    /**
     * Set by the pack pickers; decides whether the buy click opens the VIP tab or the default tab.
     */
    private boolean vipOffer = false;
    boolean hasPremium = false;
    private Context context;

    public GameOverPopup(final Context c, PopupListener listener, HandOverItem handem) {
        super();
        create(c, R.layout.popup_game_over);

        this.listener = listener;
        // Trace: the first tick shows 6 right after construction, the ticks then run down to 0 one
        // second apart, and the next tick dismisses, so the popup closes about 7 seconds after it
        // opens.
        countdown = 7;

        view.setClickable(false);

        //Countdown ticks
        handler = new Handler();

        context = c;
        //Out
        outButton = (ImageView) view.findViewById(R.id.popupGameOverOut);
        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false);
            }
        });

        //Continue
        continueButton = (ImageView) view.findViewById(R.id.popupGameOverContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });

        // post() defers the first tick until after the constructor returns, so counterText, which
        // showResult assigns just below, is already set when tickRunnable first reads it.
        handler.post(tickRunnable);

        showResult(c, handem);
    }

    private void showResult(Context c, HandOverItem handem) {
        counterText = (TextView) view.findViewById(R.id.popupGameOverCounter);
        counterText.setText(String.valueOf(countdown));

        ((TextView) view.findViewById(R.id.userName1)).setText(GameUtils.getPlayerName(0));
        ((TextView) view.findViewById(R.id.userName2)).setText(GameUtils.getPlayerName(1));
        ((TextView) view.findViewById(R.id.userName3)).setText(GameUtils.getPlayerName(2));
        ((TextView) view.findViewById(R.id.userName4)).setText(GameUtils.getPlayerName(3));

        ((TextView) view.findViewById(R.id.userScore1)).setText(String.valueOf(handem.scores.u1));
        ((TextView) view.findViewById(R.id.userScore2)).setText(String.valueOf(handem.scores.u2));
        ((TextView) view.findViewById(R.id.userScore3)).setText(String.valueOf(handem.scores.u3));
        ((TextView) view.findViewById(R.id.userScore4)).setText(String.valueOf(handem.scores.u4));

        ImageView imageView = (ImageView) view.findViewById(R.id.popupGameOverImage);
        buyButton = (TextView) view.findViewById(R.id.buyButton);
        otherPacksButton = (ImageView) view.findViewById(R.id.otherPacks);
        rightDescription = (TextView) view.findViewById(R.id.rightAciklama);
        rightPurchaseText = (TextView) view.findViewById(R.id.rightPurchaseText);
        rightTitle = (TextView) view.findViewById(R.id.rightBaslik);
        String imageUrl = GameUtils.getFacebookPictureUrl(handem.userId, false);

        ImageLoader.getInstance().displayImage(
                imageUrl, imageView,
                GameConstants.roundedImageOptions);

        TextView winnerText = (TextView) view.findViewById(R.id.popupGameOverWinner);
        // With no winning side, the winner name is blank and no sound plays.
        if (handem.side != null)
            winnerText.setText(GameUtils.getPlayerName(handem.side.value));
        else
            winnerText.setText("");

        if (handem.side != null) {
            if (GameUtils.isCurrentUserAtSide(handem.side.value)) {
                GameUtils.showNotification(R.raw.applause);
            } else {
                GameUtils.showNotification(R.raw.aaaah);
            }
        }

        TextView amountText = (TextView) view.findViewById(R.id.popupGameOverAmount);
        // The gained amount is formatted together with the winning side by GameUtils, and "ML" is
        // appended.
        amountText.setText(GameUtils.getUserValueText(handem.gainedML, handem.side) + "ML");

        TextView canakText = (TextView) view.findViewById(R.id.popupGameOverCanak);
        if (handem.hasPotBroken)
            canakText.setText(c.getString(R.string.gameover_popup_canak_broken));
        else
            canakText.setText(c.getString(R.string.gameover_popup_canak_not_broken));

        setupListeners();
    }

    private void setupListeners() {

        // Offers are only computed while SplashActivity and its inventory exist; otherwise
        // purchaseInfo stays null and the offer block below is skipped.
        if (SplashActivity.getInstance() != null && SplashActivity.getInstance().inventory != null) {

            // roomStake stays 0 without a current room, and money stays 0 without user info.
            if (GameState.getInstance().currentRoom != null)
                roomStake = GameUtils.getRoomBet(GameState.getInstance().currentRoom.roomId);

            if (InitialTask.initialData != null && InitialTask.initialData.data != null
                    && InitialTask.initialData.data.userInfo != null) {
                hasPremium = GameUtils.isVipFromData();
                money = GameUtils.getMoney();
            }

            lowMoney = false;

            // Low money means less than three times the stake: with a stake of 1000, any balance
            // under 3000 gets the points pack and the "running out" message. Above that, the tiers
            // run below 7500, below 100000, then below or above 3000000; only a non-premium user
            // in the last two tiers gets a VIP pack.
            if (money < roomStake * 3) {
                lowMoney = true;
                message = "ML'lerin bitmek üzere! Okey Keyfine devam etmek için Hemen ML satın al!";
                syncSystemUiVisibility();

            } else if (money < 7500) {
                syncSystemUiVisibility();

            } else if (money < 100000) {
                syncSystemUiVisibility();

            } else if (money < 3000000 && hasPremium) {
                syncSystemUiVisibility();

            } else if (money < 3000000 && !hasPremium) {
                createAnimations();

            } else if (money > 3000000 && hasPremium) {
                syncSystemUiVisibility();

            } else if (money > 3000000 && !hasPremium) {
                createAnimations();
            }
        }

        if (purchaseInfo != null) {

            if (lowMoney) {
                rightDescription.setText(message);

                // The pack title is formatted into the string resource shown under the offer.
                rightPurchaseText.setText(String.format(context.getResources().getString(R.string.user_money_winner), String.valueOf(purchaseInfo.title)));

            } else {

                // Repeats the tier chain of setupListeners, so the description matches the kind of
                // pack that was picked.
                rightTitle.setText("Teklif !");

                if (money < 7500)
                    rightDescription.setText("Çaylaklıktan sıkıldıysan, Hemen ML satın al, Muhabbetçilere katıl, daha çok kazan! ");

                else if (money < 100000)
                    rightDescription.setText("En İyiler arasına girmek için Hemen ML satın al, ustalarla oynamaya başla!");

                else if (money < 3000000 && hasPremium)
                    rightDescription.setText("Milyonluk masaların Okey'cisiyim diyorsan, Hemen ML satın al, En İyiler arasına adını yazdır!");

                else if (money < 3000000 && !hasPremium)
                    rightDescription.setText("Hemen VIP üye ol, sınırsız özel sohbet ve dolu salonlara VIP girebilmenin tadını çıkar!");

                else if (money > 3000000 && hasPremium)
                    rightDescription.setText("Senin gibi Milyonerlerle özel sohbete ne dersin? Hemen VIP ol, muhabbetin tadını çıkar!");

                else if (money > 3000000 && !hasPremium)
                    rightDescription.setText("VIP'lik benim vazgeçilmezim diyorsan, fırsatı sakın kaçırma!");

                rightPurchaseText.setText(String.format(context.getResources().getString(R.string.user_money_teklif_winner), String.valueOf(purchaseInfo.title)));

            }

            if (purchaseInfo != null)
                buyButton.setText(String.valueOf(purchaseInfo.price) + " Hemen Al");

            // Opens the purchase popup on the matching tab and logs the event. Only when billing
            // setup is done, no async operation is running and inventory exists does it also
            // launch the purchase flow with request code 10001.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vipOffer)
                        SplashActivity.getInstance().showPurchase((Bundle) null, PopupPurchase.VIP_TAB);
                    else
                        SplashActivity.getInstance().showPurchase((Bundle) null, PopupPurchase.DEFAULT_TAB);

                    FlurryAgent.logEvent("SATIN AL - oyun bitiminde acildi");

                    if (SplashActivity.getInstance() != null && SplashActivity.getInstance().billingHelper.isSetupDone() &&
                            !SplashActivity.getInstance().billingHelper.isAsyncInProgress() && SplashActivity.getInstance().billingHelper != null
                            && SplashActivity.getInstance().inventory != null) {
                        // Locale.ENGLISH keeps the SKU lowercasing independent of the device
                        // locale; in Turkish, for example, "I" would lowercase to a dotless i.
                        SplashActivity.getInstance().billingHelper.launchPurchaseFlow(SplashActivity.getInstance(), purchaseInfo.sku.toLowerCase(Locale.ENGLISH),
                                10001, SplashActivity.getInstance().purchaseFinishedListener);

                    }
                }
            });

            otherPacksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SplashActivity.getInstance().showPurchase((Bundle) null, PopupPurchase.MONEY_TAB);
                }
            });
        }
    }

    /**
     * Picks the VIP pack with the smallest award among the first six. Because the test is <=, a
     * tie goes to the later pack: awards 30, 7, 7 pick the third. Awards above 9999 are never
     * chosen, and a list shorter than six throws inside the loop, which is printed and skipped.
     */
    private void createAnimations() {
        vipOffer = true;
        double min = 9999;
        List<InitialDataItem.InitialData.PurchaseInfo> vipList = InitialTask.initialData.data.buyInfo.vip;

        for (int i = 0; i < 6; i++) {

            try {
                if (vipList.get(i).award <= min) {
                    min = vipList.get(i).award;
                    purchaseInfo = vipList.get(i);
                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the first six points packs in order and picks the first whose award is at least the
     * user's money. Otherwise it falls back to the last pack checked. With awards 5000, 20000,
     * 100000, money 12000 picks the 20000 pack and money 200000 picks the 100000 pack. Despite its
     * name, min holds the last pack seen, not the smallest.
     */
    private void syncSystemUiVisibility() {
        vipOffer = false;
        InitialDataItem.InitialData.PurchaseInfo min = null;
        List<InitialDataItem.InitialData.PurchaseInfo> puanList = InitialTask.initialData.data.buyInfo.puan;
        for (int i = 0; i < 6; i++) {

            try {
                if (money <= puanList.get(i).award) {
                    purchaseInfo = puanList.get(i);
                    break;
                }
                min = puanList.get(i);

            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }
        }
        if (purchaseInfo == null)
            purchaseInfo = min;
    }

    /**
     * Each run either shows one less second and schedules itself again, or dismisses once the
     * count has reached 0.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdown > 0) {
                counterText.setText(String.valueOf(--countdown));
                handler.postDelayed(this, tickInterval);
            } else
                dismiss(true);
        }
    };
}

/*
 * Shows the end-of-game result for a paired game, offers an in-app purchase, and closes itself
 * after a seven-second countdown. The constructor inflates the layout and wires exit to
 * dismiss(false) and continue to dismiss(true). It then fills the views through populateViews and
 * starts countdownTask on a Handler bound to the constructing thread's looper. populateViews
 * writes names, scores, avatars, the gained amount and pot status, finds the partner in
 * GameState's player list, plays a win or loss sound and finally calls setupListeners.
 * setupListeners reads bet, money and VIP status, lets createAnimations or syncSystemUiVisibility
 * set selectedPurchase and useVipPack, then fills the offer texts and buy buttons.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.models.HandOverItem;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameConstants;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class GameOverPairedPopup extends PopupDialog {
    /**
     * Delay between countdown ticks; with countdown starting at 7, the popup continues on its own
     * about seven seconds after it opens.
     */
    private final int tickDelayMs = 1000;
    private final boolean cancelable = true;

    /**
     * Seconds left before auto-continue. It is set to 7 in the constructor before populateViews,
     * which shows this value in counterView.
     */
    private int countdown = 0;
    /**
     * Offer picked by createAnimations or syncSystemUiVisibility. It stays null when
     * SplashActivity or its inventory is missing, and then no offer texts or buy listeners are
     * set.
     */
    private InitialDataItem.InitialData.PurchaseInfo selectedPurchase = null;
    private TextView purchaseText;
    private TextView purchaseDescription;
    private TextView purchaseTitle;
    private ImageView continueButton;
    private ImageView exitButton;
    private Handler handler;
    private TextView counterView;
    private TextView buyButton;
    /**
     * Room bet and our money, read in setupListeners. Both stay 0 if their sources are null; then
     * 0 < 3 * 0 is false, so the low-balance branch is skipped and the money < 7500 branch
     * applies.
     */
    private long bet;
    private long money;
    //our current money
    private boolean lowBalance = false;
    private String lowBalanceMessage = "";
    boolean isVip = false;
    /**
     * True when the offer comes from the VIP list; it decides which purchase tab the buy button
     * opens.
     */
    private boolean useVipPack = false;
    private ImageView otherPacksButton;
    private Context context;

    public GameOverPairedPopup(Context context, PopupListener listener, HandOverItem item,
                               //last round over winner
                               Direction gameOverWinner) {
        // create inflates the layout into view, which every findViewById below needs, so it has to
        // run first.
        create(context, R.layout.popup_game_over_left);
        this.listener = listener;

        countdown = 7;
        view.setClickable(false);

        handler = new Handler();

        this.context = context;


        exitButton = (ImageView) view.findViewById(R.id.popupGameOverPairedOut);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss(false);
            }
        });

        continueButton = (ImageView) view.findViewById(R.id.popupGameOverPairedContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss(true);
            }
        });

        populateViews(context, item, gameOverWinner);

        // Started only after populateViews, so counterView is already found when the first tick
        // runs.
        handler.post(countdownTask);
    }

    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            // The first run happens at once. Each run shows the decremented value and reschedules
            // itself, so the text goes 7 (set by populateViews), 6, 5 and on to 0 one second
            // apart. The run after 0 dismisses with true, the same result as pressing continue.
            if (countdown > 0) {
                counterView.setText(String.valueOf(--countdown));
                handler.postDelayed(this, tickDelayMs);
            } else
                dismiss(true);
        }
    };

    private void populateViews(Context context, HandOverItem item, Direction gameOverWinner) {
        counterView = (TextView) view.findViewById(R.id.popupGameOverPairedCounter);
        counterView.setText(String.valueOf(countdown));

        // Names come from fixed seat indexes 0 to 3, and the score fields u1 to u4 below fill the
        // score labels in the same order.
        final TextView userName1 = (TextView) view.findViewById(R.id.userName1);
        userName1.setText(GameUtils.getPlayerName(0));

        final TextView userName2 = (TextView) view.findViewById(R.id.userName2);
        userName2.setText(GameUtils.getPlayerName(1));

        final TextView userName3 = (TextView) view.findViewById(R.id.userName3);
        userName3.setText(GameUtils.getPlayerName(2));

        final TextView userName4 = (TextView) view.findViewById(R.id.userName4);
        userName4.setText(GameUtils.getPlayerName(3));

        ((TextView) view.findViewById(R.id.userScore1)).setText(String.valueOf(item.scores.u1));
        ((TextView) view.findViewById(R.id.userScore2)).setText(String.valueOf(item.scores.u2));
        ((TextView) view.findViewById(R.id.userScore3)).setText(String.valueOf(item.scores.u3));
        ((TextView) view.findViewById(R.id.userScore4)).setText(String.valueOf(item.scores.u4));

        ImageView image1 = (ImageView) view.findViewById(R.id.popupGameOverPairedImage1);
        // The first avatar belongs to the user of this hand item and is loaded asynchronously into
        // a rounded image.
        ImageLoader.getInstance().displayImage(GameUtils.getFacebookPictureUrl(item.userId, false), image1, GameConstants.roundedImageOptions);

        // Offer views are looked up here so that setupListeners, called at the end, can fill them.
        buyButton = (TextView) view.findViewById(R.id.buyButton);
        otherPacksButton = (ImageView) view.findViewById(R.id.otherPacks);
        purchaseDescription = (TextView) view.findViewById(R.id.rightAciklama);
        purchaseText = (TextView) view.findViewById(R.id.rightPurchaseText);
        purchaseTitle = (TextView) view.findViewById(R.id.rightBaslik);

        final TextView name1 = (TextView) view.findViewById(R.id.popupGameOverPairedName1);
        // Shows the name of the seat in item.side, and only when the label and the side both
        // exist.
        if (name1 != null && item != null && item.side != null)
            name1.setText(GameUtils.getPlayerName(item.side.value));

        PlayerItem partner = null;

        if (GameState.getInstance().players != null && item != null) {

            // The partner is the player on the side that GameUtils.getOppositeSide returns for
            // item.side. The loop takes the first non-null player with that side and stops.
            final Direction partnerSide = GameUtils.getOppositeSide(item.side);
            if (partnerSide != null) {
                final int s = GameState.getInstance().players.size();
                for (int i = 0; i < s; i++) {
                    if (GameState.getInstance().players.get(i) != null) {
                        if (GameState.getInstance().players.get(i).side == partnerSide) {
                            partner = GameState.getInstance().players.get(i);
                            break;
                        }
                    }
                }
            }

            // The partner avatar and name are set only when a partner was found; otherwise those
            // views keep their layout defaults.
            if (partner != null) {
                //we found the partner
                ImageView image2 = (ImageView) view.findViewById(R.id.popupGameOverPairedImage2);
                ImageLoader.getInstance().displayImage(GameUtils.getFacebookPictureUrl(partner.userId, false), image2, GameConstants.roundedImageOptions);

                final TextView name2 = (TextView) view.findViewById(R.id.popupGameOverPairedName2);
                name2.setText(GameUtils.getPlayerName(partnerSide.value));
            }

            //plays the applause sound if, we won else the aaaah sound (if we lost)
            if (partner != null) {
                // Applause plays when the winner's value equals either our side or the partner's
                // side; any other winner, or a null one, plays the other sound. No sound plays
                // when no partner was found.
                if (gameOverWinner != null && item != null && item.side != null && partner != null && partner.side != null && gameOverWinner != null
                        && (gameOverWinner.value == item.side.value || gameOverWinner.value == partner.side.value)) {
                    GameUtils.showNotification(R.raw.applause);
                } else
                    GameUtils.showNotification(R.raw.aaaah);
            }
        }

        ((TextView) view.findViewById(R.id.popupGameOverPairedAmount)).setText( GameUtils.getUserValueText(item.gainedML, item.side) + "ML");

        final TextView canak = (TextView) view.findViewById(R.id.popupGameOverPairedCanak);
        // The pot text depends only on whether the hand reports the pot as broken.
        if (item.hasPotBroken) canak.setText(context.getString(R.string.gameover_popup_canak_broken));
        else canak.setText(context.getString(R.string.gameover_popup_canak_not_broken));

        // Runs last because it writes into the offer views found above.
        setupListeners();
    }

    private void setupListeners() {


        // Offers are chosen only when SplashActivity and its inventory exist; otherwise the whole
        // offer block below is skipped.
        if (SplashActivity.getInstance() != null && SplashActivity.getInstance().inventory != null) {

            if (GameState.getInstance().currentRoom != null)
                bet = GameUtils.getRoomBet(GameState.getInstance().currentRoom.roomId);

            if (InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null) {
                isVip = GameUtils.isVipFromData();
                money = GameUtils.getMoney();
            }

            lowBalance = false;
            // Tiers are checked in order: below three bets, below 7500, below 100000, below
            // 3000000, then above 3000000, with the top two bands split by VIP status. Non-VIP
            // users in those bands get a VIP pack; every other case gets a money pack. Example:
            // with bet 1000, money 2500 is low balance since 2500 < 3000, while money 50000 falls
            // in the 100000 band.
            if (money < 3 * bet) {
                lowBalance = true;
                lowBalanceMessage = "ML'lerin bitmek üzere! Okey Keyfine devam etmek için Hemen ML satın al!";
                syncSystemUiVisibility();
            } else if (money < 7500) {
                syncSystemUiVisibility();
            } else if (money < 100000) {
                syncSystemUiVisibility();
            } else if (money < 3000000 && isVip) {
                syncSystemUiVisibility();
            }
            else if (money < 3000000 && !isVip) {
                createAnimations();
            }
            else if (money > 3000000 && isVip) {
                syncSystemUiVisibility();
            }
            else if (money > 3000000 && !isVip) {
                createAnimations();
            }
        }

        // Low balance shows the fixed warning with the winner format string. Otherwise the title
        // is set, the description follows the same money tiers as above, and the offer format
        // string is used. Both format strings take the pack title.
        if (selectedPurchase != null) {

            if (lowBalance) {
                purchaseDescription.setText(lowBalanceMessage);
                purchaseText.setText(String.format(context.getResources().getString(R.string.user_money_winner), String.valueOf(selectedPurchase.title)));
            } else {
                purchaseTitle.setText("Teklif !");
                if (money < 7500) {
                    purchaseDescription.setText("Çaylaklıktan sıkıldıysan, Hemen ML satın al, Muhabbetçilere katıl, daha çok kazan! ");
                } else if (money < 100000) {
                    purchaseDescription.setText("En İyiler arasına girmek için Hemen ML satın al, ustalarla oynamaya başla!");
                } else if (money < 3000000 && isVip) {
                    purchaseDescription.setText("Milyonluk masaların Okey'cisiyim diyorsan, Hemen ML satın al, En İyiler arasına adını yazdır!");
                }else if (money < 3000000 && !isVip) {
                    purchaseDescription.setText("Hemen VIP üye ol, sınırsız özel sohbet ve dolu salonlara VIP girebilmenin tadını çıkar!");
                }
                else if (money > 3000000 && isVip) {
                    purchaseDescription.setText("Senin gibi Milyonerlerle özel sohbete ne dersin? Hemen VIP ol, muhabbetin tadını çıkar!");
                }
                else if (money > 3000000 && !isVip) {
                    purchaseDescription.setText("VIP'lik benim vazgeçilmezim diyorsan, fırsatı sakın kaçırma!");
                }
                purchaseText.setText(String.format(context.getResources().getString(R.string.user_money_teklif_winner), String.valueOf(selectedPurchase.title)));
            }
            if (selectedPurchase != null)
                buyButton.setText(selectedPurchase.price + " Hemen Al");
            // The click opens the purchase popup on the VIP or default tab according to useVipPack
            // and logs an analytics event. It then starts a billing flow with request code 10001,
            // but only when billing setup is done and no async billing call is running. The SKU is
            // lower-cased with the English locale so the id does not depend on the device locale.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (useVipPack)
                        SplashActivity.getInstance().showPurchase(null, PopupPurchase.VIP_TAB);
                    else SplashActivity.getInstance().showPurchase(null, PopupPurchase.DEFAULT_TAB);

                    FlurryAgent.logEvent("SATIN AL - oyun bitiminde acildi");

                    if (SplashActivity.getInstance() != null) {
                        if (SplashActivity.getInstance().billingHelper.isSetupDone() && !SplashActivity.getInstance().billingHelper.isAsyncInProgress()) {
                            if (SplashActivity.getInstance().billingHelper != null)
                                if (SplashActivity.getInstance().inventory != null) {
                                    SplashActivity.getInstance().billingHelper.launchPurchaseFlow(SplashActivity.getInstance(), selectedPurchase.sku.toLowerCase(Locale.ENGLISH), 10001,
                                            SplashActivity.getInstance().purchaseFinishedListener);
                                }
                        }
                    }

                }
            });
            // This button opens the money tab of the purchase popup, whatever offer was picked.
            otherPacksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SplashActivity.getInstance().showPurchase(null, PopupPurchase.MONEY_TAB);

                }
            });
        }
    }

    /**
     * Picks the VIP pack with the lowest award among the first six entries; <= lets a later entry
     * with an equal award win, so awards 30, 10, 10 pick the third. Only awards up to 9999 can be
     * chosen, because that is the starting bound. Indexes past the list size throw, and the catch
     * lets shorter lists still work.
     */
    private void createAnimations() {
        useVipPack = true;

        double lowestAward = 9999;
        List<InitialDataItem.InitialData.PurchaseInfo> vip = InitialTask.initialData.data.buyInfo.vip;
        for (int i = 0; i < 6; i++) {
            try {
                if (vip.get(i).award <= lowestAward) {
                    lowestAward = vip.get(i).award;
                    selectedPurchase = vip.get(i);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Picks the first of up to six money packs whose award is at least our money; if none is, it
     * falls back to the last pack whose award was below it. Example: with awards 5000, 20000,
     * 100000, money 12000 picks 20000 and money 500000 picks 100000.
     */
    private void syncSystemUiVisibility() {

        useVipPack = false;

        List<InitialDataItem.InitialData.PurchaseInfo> puan = InitialTask.initialData.data.buyInfo.puan;
        InitialDataItem.InitialData.PurchaseInfo lastPurchaseInfo = null;
        for (int i = 0; i < 6; i++) {
            try {
                if (money <= puan.get(i).award) {
                    selectedPurchase = puan.get(i);
                    break;
                } else lastPurchaseInfo = puan.get(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (selectedPurchase == null)
            selectedPurchase = lastPurchaseInfo;
    }

}

/*
 * Shows a hand-draw popup with a buy button that opens the purchase popup's money tab and logs an
 * analytics event. Exit and continue buttons dismiss with false and true. A Handler on the
 * constructing thread runs countdownTask, which counts down from 7 once per second without showing
 * the value, so the popup continues on its own after about seven seconds.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.utility.PopupDialog;

public class HandDrawPopup extends PopupDialog {

    private int countdown = 0;

    private ImageView continueButton;
    private ImageView exitButton;
    private Handler handler;
    private final boolean cancelable = true;

    public HandDrawPopup(Context context, PopupListener listener) {
        create(context, R.layout.popup_handdraw);
        this.listener = listener;

        ImageView buyButton = (ImageView) view.findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.getInstance().showPurchase(null, PopupPurchase.MONEY_TAB);
                FlurryAgent.logEvent("SATIN AL - oyun bitiminde acildi");
            }
        });

        countdown = 7;

        exitButton = (ImageView) view.findViewById(R.id.popupGameOverOut);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss(false);
            }
        });

        continueButton = (ImageView) view.findViewById(R.id.popupGameOverContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss(true);
            }
        });

        handler = new Handler();
        handler.post(countdownTask);
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before decrementing; the run that finds countdown at 0
            // dismisses with true instead of rescheduling.
            if (countdown > 0) {
                handler.postDelayed(this, 1000);
                countdown--;
            } else
                dismiss(true);
        }
    };
}

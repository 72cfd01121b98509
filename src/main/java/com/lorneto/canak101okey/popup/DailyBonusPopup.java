/*
 * Shows the daily-bonus popup, writes the given amount string unchanged into its text view, stores
 * the listener in the inherited field, and hides itself when the OK image is tapped.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.lorneto.canak101okey.customviews.CustomFontTextView;

public class DailyBonusPopup extends PopupDialog {

  public DailyBonusPopup(Context c, String amount, PopupListener listener) {
    super();

    create(c, R.layout.popup_daily_bonus);

    this.listener = listener;

    ((CustomFontTextView) view.findViewById(R.id.dailyBonusAmount)).setText(amount);
    ((ImageView) view.findViewById(R.id.dailyBonusOk)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hide();
      }
    });
  }
}

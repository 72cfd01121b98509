/*
 * Builds a dimmed, transparent, cancelable dialog that holds a horizontal RecyclerView of entries
 * from InitialTask.initialData.popupCross, plus a close image and two arrows that scroll to either
 * end. In ForChat mode, the chat purchase entry goes first and the chat title is used; in any
 * other mode the main title is used. The constructor builds the whole dialog at once, and show()
 * displays it only while the activity is not finishing and the popupCross data exists.
 */
package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.adapters.PopupCrossAdapter;
import com.lorneto.canak101okey.models.PopupCrossData;
import com.lorneto.canak101okey.tasks.InitialTask;

import java.util.ArrayList;

public class PopupCross {
    private RecyclerView recyclerView;
    private PopupCrossAdapter adapter;
    public Dialog dialog;
    private Context context;
    /**
     * Read only while the dialog is built, so changing it afterwards has no effect on the list.
     */
    private PopupCrossMode mode;

    public enum PopupCrossMode {
        ForChat(0),
        ReturnOfGame(1);
        private final int code;

        private PopupCrossMode(int code) {
            this.code = code;
        }
    }

    public PopupCross(Context cntx, PopupCrossMode mode)
    {
        // Any exception while building is printed and not rethrown, so the constructor itself
        // never fails.
        try {
            this.mode = mode;
            createDialog(cntx);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void createDialog(Context cntx) {
        this.context = cntx;
        // The overridden onCreate fixes the window width to the popup_cross_total_width dimension
        // and lets the height wrap its content.
        dialog = new Dialog(context,
                R.style.Transparent2) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                int Width = context.getResources().getDimensionPixelOffset(R.dimen.popup_cross_total_width);

                getWindow().setLayout(Width,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        };
        // Android requires window features to be requested before setContentView, which comes
        // later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The 0.6 dim amount only takes effect together with the FLAG_DIM_BEHIND flag added next.
        lp.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.popup_cross);

        recyclerView = (RecyclerView) dialog.findViewById(R.id.list);
        TextView purchaseText = (TextView) dialog.findViewById(R.id.purchaseText);
        ImageView mivClose = (ImageView) dialog.findViewById(R.id.mivClose);
        ImageView ivLeft = (ImageView) dialog.findViewById(R.id.ivLeft);
        ImageView ivRight = (ImageView) dialog.findViewById(R.id.ivRight);

        mivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null)
                    recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount());

            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null)
                    recyclerView.smoothScrollToPosition(0);
            }
        });


        ArrayList<PopupCrossData.PopupListEntity> list = new ArrayList<>();
        // Copying into a new ArrayList means the ForChat insertion at index 0 changes only this
        // list, not the source data.
        list.addAll(InitialTask.initialData.popupCross.getPopupList());

        if (mode == PopupCrossMode.ForChat) {
            list.add(0, InitialTask.initialData.popupCross.getForSohbetPurchase());
            purchaseText.setText(InitialTask.initialData.popupCross.getForChatTitle());
        }
        else
            purchaseText.setText(InitialTask.initialData.popupCross.getMainTitle());

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the RecyclerView and the dialog along with the entries.
        adapter = new PopupCrossAdapter(context, recyclerView, list, dialog);
        recyclerView.setAdapter(adapter);
    }

    public void show() {

        // The context is cast to Activity here, so this popup must be built with an Activity
        // context.
        if (!((Activity) context).isFinishing()&& InitialTask.initialData.popupCross!=null)
            dialog.show();
    }
}

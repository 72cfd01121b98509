/*
 * Builds a dialog that asks the user for runtime permissions, using the title, description, image
 * URL and permission codes from the permissions block of InitialTask's initial data. The dialog is
 * built only when that block exists; otherwise dialog stays null and show and dismiss do nothing.
 * Allow turns each code in askPer into an Android permission, sets a matching first-time flag in
 * SplashActivity's preferences, and on API 23 and above requests them through SplashActivity with
 * request code 1. Both Allow and Cancel then dismiss the dialog. The dialog size comes from
 * SplashActivity's visible window, so that activity must exist when the dialog is created.
 */
package com.lorneto.canak101okey.popup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.customviews.PurchaseText;
import com.lorneto.canak101okey.models.Permissions;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PermissionsPopup {
                                       // region ========================= properties ===================================================

    private Context context;
    /**
     * Taken from the initial data in the constructor; buildDialog and the Allow handler read
     * title, desc, img and askPer from it.
     */
    Permissions permissions;                                    // endregion

    /**
     * Stays null when no permissions data was available or building failed.
     */
    public Dialog dialog;

    // region ========================= constructor ===================================================

    public PermissionsPopup(Context context) {

        // Any exception while reading the initial-data chain or building the dialog is printed and
        // swallowed, which leaves dialog null.
        try {
            permissions = InitialTask.initialData.data.permissions;

            if (permissions!=null){
                buildDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }                               // endregion

    // region ========================= methods ===================================================

    private void buildDialog(final Context context) {

        // Stored only on this path; show checks dialog first, so its Activity cast is never
        // reached with a null context.
        this.context = context;

        // prepare dialog
        dialog = new Dialog(context, R.style.Transparent2) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                Rect displayRectangle = new Rect();
                Window window = SplashActivity.getInstance().getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                // Height is 80% of the visible frame and width is 4/3 of that height. For example,
                // a 1000 px frame gives 800 px by 4*800/3 = 1066 px after integer division.
                int dialogHeight = (int) (displayRectangle.height() * 0.8f);
                int dialogWidth = 4 * dialogHeight / 3;

                getWindow().setLayout(dialogWidth, dialogHeight);
            }
        };

        // The matching GameUtils.restoreDialogFlags call is made right after dialog.show() in
        // show().
        GameUtils.disableDialogFocus(dialog);

        // region ========================= set dialog parameters ===================================================
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A tap outside the dialog or the back key dismisses it, just like Cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));           // endregion
        // set layout
        dialog.setContentView(R.layout.popup_permissions);

        // region ========================= inflate dialog components ===================================================

        // find close button
        final ImageView closeButton = (ImageView) dialog.findViewById(R.id.mivClose);
        final PurchaseText title = (PurchaseText) dialog.findViewById(R.id.yenilikler);
        final MynetTextView description = (MynetTextView) dialog.findViewById(R.id.mtvAciklama);
        final ImageView image = (ImageView) dialog.findViewById(R.id.ivImage);
        title.setText(permissions.title);

        FrameLayout btnAllow = (FrameLayout) dialog.findViewById(R.id.flKabulEt);
        FrameLayout btnCancel = (FrameLayout) dialog.findViewById(R.id.flVazgec);

        ImageView imageAllow = (ImageView) dialog.findViewById(R.id.mivKabulEt);
        ImageView imageCancel = (ImageView) dialog.findViewById(R.id.mivVazgec);

        // The image is cached on disk only and decoded as RGB_565, so it is not kept in the memory
        // cache.
        DisplayImageOptions headingSquareOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Loading is asynchronous. The callback posts to the UI thread and sets the bitmap only if
        // the dialog is still showing, so a late load after dismiss is dropped.
        ImageLoader.getInstance()
                .loadImage(permissions.img, headingSquareOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog!=null && dialog.isShowing()) {
                                        if (image != null) {
                                            image.setImageBitmap(loadedImage);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });


        // set close button listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Example: askPer [0, 2] requests WRITE_EXTERNAL_STORAGE and GET_ACCOUNTS and sets
        // FirstTimeStorage and FirstTimeAccounts to false. Codes other than 0, 1 and 2 are
        // ignored. Below API 23, or without a SplashActivity instance, nothing is requested and
        // the dialog simply closes.
        View.OnClickListener clickAllow = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SplashActivity.getInstance() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        ArrayList<String> permissionsList = new ArrayList<>();
                        String[] myPermissions;
                        for (Integer p : permissions.askPer) {
                            if (p == 0) {
                                // The first-time flag is cleared before the request, whatever
                                // answer the user later gives.
                                SplashActivity.getInstance().preferences.saveBoolean("FirstTimeStorage", false);
                                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            if (p == 1) {
                                SplashActivity.getInstance().preferences.saveBoolean("FirstTimePhoneState", false);
                                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
                            }
                            if (p == 2) {
                                SplashActivity.getInstance().preferences.saveBoolean("FirstTimeAccounts", false);
                                permissionsList.add(Manifest.permission.GET_ACCOUNTS);
                            }
                        }
                        myPermissions = new String[permissionsList.size()];
                        for (int i = 0; i < permissionsList.size(); i++) {
                            myPermissions[i] = permissionsList.get(i);
                        }
                        // Android reports the result to SplashActivity's
                        // onRequestPermissionsResult with request code 1.
                        SplashActivity.getInstance().requestPermissions(myPermissions, 1);
                    }
                }
                dismiss();
            }
        };
        View.OnClickListener clickCancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        btnAllow.setOnClickListener(clickAllow);
        imageAllow.setOnClickListener(clickAllow);
        btnCancel.setOnClickListener(clickCancel);
        imageCancel.setOnClickListener(clickCancel);



        description.setText(permissions.desc);

    }                        // endregion

    // region ========================= public methods ===================================================

    // show dialog
    public void show() {

        // The dialog is not shown while the host activity is finishing.
        if(dialog != null && !((Activity) context).isFinishing()){
            if(dialog != null) {
                dialog.show();
                GameUtils.restoreDialogFlags(dialog);
            }
        }


    }

    // dismiss dialog
    public void dismiss() {
        // Checks isShowing, so a second call or a call before show does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }                                 // endregion

}

/*
 * Shows a full-screen, dimmed, cancelable dialog where the player types a campaign code and checks
 * it against a server in the background. Four images load through ImageLoader with caching off,
 * and each completion callback moves to the UI thread to apply its bitmap and scale or place one
 * view. Only the frame-background callback calls showDialog. The Enter key and the send image both
 * run CodeCheckTask, which shows a progress dialog, fetches a semicolon-separated reply and turns
 * its leading status number into a toast or, on success, a bonus dialog. The context is cast to
 * Activity throughout, so it must be one.
 */
package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.ScreenScaler;
import com.lorneto.canak101okey.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

public class CampaignCodeDialog {
    /**
     * Kept for showDialog, which casts it to Activity to check isFinishing.
     */
    private Context context;
    /**
     * Stays null if the Dialog constructor in initDialog throws, so the null checks in showDialog
     * and dismissDialog cover that case.
     */
    public Dialog dialog;

    /**
     * Any exception during setup is printed and swallowed, so a caller can get an instance whose
     * dialog is null or only partly wired, and it will never appear.
     */
    public CampaignCodeDialog(Context context){
        try {
            initDialog(context);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initDialog(final Context context) {
        this.context = context;
        // The overridden onCreate runs on the first show, after all the window setup below, and
        // forces the window to fill the screen and stay centered.
        dialog = new Dialog(context, R.style.Transparent2){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                getWindow().setGravity(Gravity.CENTER);
            }
        };
        // showDialog calls GameUtils.restoreDialogFlags right after show(), so these two calls
        // bracket the showing of the dialog.
        GameUtils.disableDialogFocus(dialog);
        // Android requires a window feature to be requested before content is set, so this call
        // must stay ahead of setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // dimAmount runs from 0 (no dim) to 1 (black), and it only takes effect with the
        // FLAG_DIM_BEHIND flag added next.
        layoutParams.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // dim is on
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // A transparent window background leaves only the loaded bitmaps visible, with no default
        // dialog frame around them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_pepsi);


        final FrameLayout fl = (FrameLayout) dialog.findViewById(R.id.fl);

        final ImageView sendView = (ImageView) dialog.findViewById(R.id.send);
        final ImageView closeView = (ImageView) dialog.findViewById(R.id.close);
        final EditText codeEditText = (EditText) dialog.findViewById(R.id.etPepsiCode);
        // With both caches off, each open decodes the images again. RGB_565 uses 2 bytes per pixel
        // instead of 4 and has no alpha channel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // This frame-background load is the only place that shows the dialog. If it completes with
        // a null bitmap, the dialog stays hidden. A failed load also leaves it hidden, because no
        // failure callback is overridden.
        ImageLoader.getInstance().loadImage("drawable://2130837908", options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    // Every ScreenScaler here uses the same 1800×991 reference size. The margins
                    // and sizes below are in those reference units and are multiplied by
                    // scaler.scale.
                    final ScreenScaler scaler = new ScreenScaler(((Activity) context), 1800.0F, 991.0F);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            BitmapDrawable background = new BitmapDrawable(SplashActivity.getInstance().getResources(), loadedImage);
                            // View.setBackground exists only from API 16 (Jelly Bean). Older
                            // devices use the deprecated setBackgroundDrawable, which is why the
                            // warning is suppressed.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                fl.setBackground(background);
                            } else {
                                fl.setBackgroundDrawable(background);
                            }
                            scaler.scaleLayout(fl, loadedImage);
                            // The background is applied and the frame scaled before show(), so the
                            // dialog first appears already sized.
                            showDialog();
                        }
                    });
                }
            }
        });
        // This load never shows the dialog, so it can finish after the dialog is visible and then
        // re-layout the code field.
        ImageLoader.getInstance().loadImage("drawable://2130837911", options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    final ScreenScaler scaler = new ScreenScaler(((Activity) context), 1800.0F, 991.0F);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            BitmapDrawable background = new BitmapDrawable(SplashActivity.getInstance().getResources(), loadedImage);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                codeEditText.setBackground(background);
                            } else {
                                codeEditText.setBackgroundDrawable(background);
                            }
                            scaler.scaleEditText(codeEditText, loadedImage);
                            FrameLayout.LayoutParams rlp = ((FrameLayout.LayoutParams) codeEditText.getLayoutParams());
                            rlp.gravity = android.view.Gravity.CENTER | Gravity.RIGHT | Gravity.BOTTOM;
                            // Example: with scale 0.6, the right margin is round(21) = 21 px, the
                            // bottom margin is 138 px, the padding is round(19.2) = 19 px and the
                            // text size is 27 px.
                            rlp.rightMargin = Math.round(35 * scaler.scale);
                            rlp.bottomMargin = Math.round(230 * scaler.scale);
                            int pad = Math.round(32 * scaler.scale);
                            int textsize = Math.round(45 * scaler.scale);
                            // COMPLEX_UNIT_PX makes the text size raw pixels, because the value is
                            // already scaled. Using sp would apply the system font scale a second
                            // time.
                            codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            // Only left padding is set, so the text starts inside the field's
                            // artwork. The other sides are reset to zero.
                            codeEditText.setPadding(pad, 0, 0 , 0);
                            codeEditText.setLayoutParams(rlp);
                        }
                    });
                }
            }
        });
        ImageLoader.getInstance().loadImage("drawable://2130837909", options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null){
                    final ScreenScaler scaler = new ScreenScaler(((Activity) context), 1800.0F, 991.0F);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The send bitmap is set as the image content rather than as a
                            // background, unlike the frame and the code field.
                            sendView.setImageBitmap(loadedImage);
                            scaler.scaleView(sendView, loadedImage);
                            FrameLayout.LayoutParams rlp = ((FrameLayout.LayoutParams) sendView.getLayoutParams());
                            rlp.gravity = android.view.Gravity.CENTER | Gravity.RIGHT | Gravity.BOTTOM;
                            rlp.rightMargin = Math.round(30 * scaler.scale);
                            rlp.bottomMargin = Math.round(70 * scaler.scale);
                            sendView.setLayoutParams(rlp);
                        }
                    });
                }
            }
        });
        ImageLoader.getInstance().loadImage("drawable://2130837910", options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null) {
                    final ScreenScaler scaler = new ScreenScaler(((Activity) context), 1800.0F, 991.0F);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeView.setImageBitmap(loadedImage);
                            scaler.scaleView(closeView, loadedImage);
                            FrameLayout.LayoutParams rlp = ((FrameLayout.LayoutParams) closeView.getLayoutParams());
                            // Unlike the field and send button, the close button is anchored to
                            // the top-right corner, offset by the scaled margins.
                            rlp.gravity = android.view.Gravity.RIGHT | Gravity.TOP;
                            rlp.rightMargin = Math.round(30 * scaler.scale);
                            rlp.topMargin = Math.round(100 * scaler.scale);
                            closeView.setLayoutParams(rlp);
                        }
                    });
                }
            }
        });
        // The IME action id passed here is KEYCODE_ENTER. The key listener below handles the Enter
        // key event itself.
        codeEditText.setImeActionLabel("Kampanya", KeyEvent.KEYCODE_ENTER);
        codeEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true only for Enter-down consumes that event. Every other key returns
                // false, so normal typing still reaches the field.
                boolean handled = false;
                // Submit the code when the "enter" key goes down.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String code = codeEditText.getText().toString();
                    submitCode(code);
                    handled = true;
                }

                return handled;
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send image submits the same way as the Enter key, reading the field text at
                // the moment of the click.
                String code = codeEditText.getText().toString();
                submitCode(code);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

    }

    /**
     * Showing a dialog on an Activity that is finishing can throw a bad-token error, so the show
     * is skipped in that case.
     */
    private void showDialog() {
        if (!((Activity) context).isFinishing() && dialog != null){
            dialog.show();
            GameUtils.restoreDialogFlags(dialog);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // This clears ImageLoader's whole shared memory cache, not just entries from this dialog,
        // and it runs even when nothing was showing.
        ImageLoader.getInstance().clearMemoryCache();
    }

    private void submitCode(String code) {
        // The empty-text toast needs SplashActivity. When that instance is null, an empty code
        // falls through to the server request. Whitespace-only text is not "" and is always
        // submitted.
        if ("".equals(code) && SplashActivity.getInstance() != null) {
            Toast.makeText(SplashActivity.getInstance(), R.string.cannot_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            // An AsyncTask can run only once, so each submit creates a new task. The empty array
            // is ignored, because the code travels in the task's field.
            new CodeCheckTask(code).execute(new String[0]);
        }
    }

    /**
     * Declared with raw types, so params and result are Object. The result is cast back to String
     * in onPostExecute.
     */
    private class CodeCheckTask extends AsyncTask {
        /**
         * Built when the task is constructed, on the calling UI thread, against SplashActivity
         * rather than this dialog's context.
         */
        ProgressDialog progressDialog = new ProgressDialog(SplashActivity.getInstance());
        String code = null;

        public CodeCheckTask(String string) {
            code = string;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setTitle(R.string.campaign_check_loading);
            progressDialog.setMessage(SplashActivity.getInstance().getString(R.string.campaign_wait));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread. requestCode reads the code field and ignores the params it
            // receives.
            return requestCode((String[]) params);
        }

        protected String requestCode(String... params) {
            try {
                // The code is URL-encoded as UTF-8 so characters such as spaces or '&' cannot
                // break the query, and the fuid is inserted as it is. A null initial-data chain
                // throws here, and the catch then returns null.
                InputStream responseStream = Utils.openUrlStream(String.format("http://app.example/campaign/checkMobil.php?kod=%s&fuid=%s", URLEncoder.encode(code, "UTF-8"), InitialTask.initialData.data.userInfo.fuid));
                if (responseStream != null){
                    InputStream in = new BufferedInputStream(responseStream);
                    // Reads the whole response body as one UTF-8 string before both streams are
                    // closed.
                    String responseString = IOUtils.toString(in, "UTF-8");
                    in.close();
                    responseStream.close();
                    return responseString;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null return, from a null stream or any exception, becomes the bad_request toast in
            // handleResult.
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, so handleResult and everything it calls can
            // safely touch views and show toasts.
            handleResult((String) result);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // The progress dialog closes before any toast or bonus dialog, on both the success and
            // null paths.
            progressDialog.dismiss();
            if (result != null) {
                handleResponse(result);
            } else {
                showToast(SplashActivity.getInstance().getString(R.string.bad_request));
            }
        }
        private void handleResponse(String responseString){
            if (responseString != ""){
                try {
                    // The reply is read as ';'-separated tokens: a status first, with the campaign
                    // value as the third token on success. Example: "0;x;abc" gives status 0, and
                    // tokens[2] is "abc".
                    String[] tokens = responseString.split(";");
                    // split drops trailing empty strings, so a body made only of semicolons, such
                    // as ";;", gives zero tokens and takes the else branch.
                    if (tokens.length > 0){
                        String tok = tokens[0];
                        // Stripping non-digits lets values like "status=1" or " 1\n" parse as 1. A
                        // token with no digits becomes "", which makes Integer.valueOf throw into
                        // the silent catch.
                        tok = tok.replaceAll("\\D+","");
                        int status = Integer.valueOf(tok);
                        switch (status){
                            case 0:
                                // A success reply needs at least three tokens. Fewer throw an
                                // index exception, which the catch below swallows with no message.
                                String campaign = tokens[2];
                                if (campaign != null && !campaign.equals("")){
                                    showBonusDialog(campaign);
                                    // The bonus dialog is shown before the code dialog is
                                    // dismissed, and only when the campaign token is non-empty.
                                    dismissDialog();
                                }
                                break;
                            case 1:
                                showToast(SplashActivity.getInstance().getString(R.string.wrong_code));
                                break;
                            case 2:
                                showToast(SplashActivity.getInstance().getString(R.string.too_many_tries));
                                break;
                            case 3:
                                showToast(SplashActivity.getInstance().getString(R.string.bad_request));
                                break;
                            case 98:
                                showToast(SplashActivity.getInstance().getString(R.string.already_tried));
                                break;
                            case 99:
                                showToast(SplashActivity.getInstance().getString(R.string.db_error));
                                break;
                            // Any status outside 0–3, 98 and 99 is reported as a bad request.
                            default:
                                showToast(SplashActivity.getInstance().getString(R.string.bad_request));
                                break;
                        }
                    } else {
                        showToast(SplashActivity.getInstance().getString(R.string.bad_request));
                    }
                } catch (Exception e) {
                    // Parse failures are only printed, so the user sees no toast in this case.
                    e.printStackTrace();
                }
            }
        }

        public void showToast(String message) {
            Toast.makeText(SplashActivity.getInstance(), message, Toast.LENGTH_SHORT).show();
        }

        /**
         * Uses a plain, default-cancelable Dialog on SplashActivity. Tapping the image passes the
         * campaign string to setMoneyFromString and then closes the dialog. If that call throws,
         * the exception is swallowed and the dialog stays open.
         */
        public void showBonusDialog(final String code) {
            final Dialog dialog = new Dialog(SplashActivity.getInstance());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.6f;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // dim is on
            dialog.setContentView(R.layout.bonus);
            ImageView bonusImage = (ImageView) dialog.findViewById(R.id.bonus_image);
            bonusImage.setImageResource(R.drawable.pepsi_kazandi);
            bonusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SplashActivity.getInstance().setMoneyFromString(code);
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
        }
    }
}

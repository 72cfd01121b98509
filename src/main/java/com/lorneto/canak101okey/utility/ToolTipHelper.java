/*
 * Builds tooltip popups from a shared text layout and anchors them to a view, either shown at once
 * or shown each time the anchor is tapped. Both paths run their UI work on the splash activity's
 * UI thread and schedule an automatic dismissal after a delay, which happens only if the current
 * screen still matches the one passed in. The dialog reference is written by the posted code into
 * a one-element array and read back as the return value. A small enum maps tooltip kinds to
 * integer codes.
 */
package com.lorneto.canak101okey.utility;

import android.os.Build;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomDialog;

public class ToolTipHelper {

    /**
     * Shows a tooltip right away and hides it after delay milliseconds. Activity.runOnUiThread
     * runs the code inline when called on the UI thread, so the shown dialog is returned then.
     * From another thread the code is only queued and the returned value may still be null. On API
     * levels below 11 nothing is shown and null is returned.
     */
    public CustomDialog showToolTip(final String text, final View anchor,
                                    final long delay, final int position,
                                    final int offset, final SplashActivity.ScreenType screen) {
        // A one-element array lets the anonymous Runnables assign the result, since a captured
        // local must be final.
        final CustomDialog[] tips = {null};
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                SplashActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = SplashActivity.getInstance().getLayoutInflater().inflate(R.layout.layout_tip_text, null);
                        TextView tvToolTip = (TextView) view.findViewById(R.id.tvToolTip);
                        tvToolTip.setMovementMethod(new ScrollingMovementMethod());
                        tvToolTip.setText(text);
                        tips[0] = new CustomDialog(SplashActivity.getInstance())
                                .withContentView(view).withPosition(position)
                                .withBackgroundColor(SplashActivity.getInstance().getResources().getColor(R.color.tool_tip_blue))
                                .withAnchorView(anchor)
                                .withShowAnimation(400, 0.0f, 1.0f)
                                .withHideAnimation(100, 1.0f, 0.0f)
                                .dismissOnOutsideTouch(true).blockTouches(false)
                                .withOffset(offset, offset)
                                .withOverlayColor(SplashActivity.getInstance().getResources().getColor(R.color.transparentFullActivityBackground))
                                .show();
                        // Created inside the UI-thread Runnable, so the Handler binds to the main
                        // looper and the dismissal runs there too.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A tooltip left over from an earlier screen is not dismissed here
                                // once the user has moved to a different screen.
                                if(SplashActivity.currentScreen != null && SplashActivity.currentScreen == screen){
                                    tips[0].dismiss();
                                }
                            }
                        }, delay);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller gets whatever tips[0] holds,
            // usually null, instead of an error.
            Log.d("toolTip", "exc: " + e);
            e.printStackTrace();
        }
        return tips[0];
    }

    /**
     * Attaches a tap handler instead of showing anything now. Each tap builds and shows a fresh
     * dialog and schedules its own timed dismissal. The dialog is created only inside the click
     * callback, so the value returned depends on what tips[0] holds at return time.
     */
    public CustomDialog attachToolTip(final String text, final View anchor,
                                      final long delay, final int position,
                                      final int offset, final SplashActivity.ScreenType screen) {
        final CustomDialog[] tips = {null};
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                SplashActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This replaces any click listener the anchor already had.
                        anchor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                View viewText = SplashActivity.getInstance().getLayoutInflater()
                                        .inflate(R.layout.layout_tip_text, null);
                                TextView tvToolTip = (TextView) viewText.findViewById(R.id.tvToolTip);
                                tvToolTip.setMovementMethod(new ScrollingMovementMethod());
                                tvToolTip.setText(text);
                                // Same styling as showToolTip except the hide fade lasts 300 ms.
                                // Each tap overwrites tips[0], so the array holds only the latest
                                // dialog.
                                tips[0] = new CustomDialog(SplashActivity.getInstance())
                                        .withContentView(viewText).withPosition(position)
                                        .withBackgroundColor(SplashActivity.getInstance().getResources().getColor(R.color.tool_tip_blue))
                                        .withAnchorView(anchor)
                                        .withShowAnimation(400, 0.0f, 1.0f)
                                        .withHideAnimation(300, 1.0f, 0.0f)
                                        .dismissOnOutsideTouch(true).blockTouches(false)
                                        .withOffset(offset, offset)
                                        .withOverlayColor(SplashActivity.getInstance().getResources().getColor(R.color.transparentFullActivityBackground))
                                        .show();
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // dismiss only while the same screen is still shown
                                        if(tips[0] != null && SplashActivity.currentScreen != null && SplashActivity.currentScreen == screen){
                                            tips[0].dismiss();
                                        }
                                    }
                                }, delay);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            Log.d("toolTip", "exc: " + e);
            e.printStackTrace();
        }
        return tips[0];
    }

    /**
     * Tooltip categories, each carrying an explicit integer code that getValue returns.
     */
    public enum ToolTipKind {

        /**
         * The codes run 0 to 4 in declaration order, so they currently equal the ordinals.
         * Reordering the constants keeps these codes but changes the ordinals.
         */
        CANAK(0), TIME_BONUS(1), MAIN_CONTACT(2), PRIVATE_CHAT(3), CROSS(4);
        private int value;

        ToolTipKind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}

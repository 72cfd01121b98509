/*
 * Fetches a promotion banner and shows it inside a game screen, with a stored flag that keeps it
 * from being requested again once shown. The constructor starts show at once: it checks the flag
 * and posts the user's fuid with a hash to a promo endpoint. On a successful reply, parseResponse
 * reads the offer, calls showPromo and clears the flag. showPromo inflates the banner into the
 * given container on the UI thread and wires its buy and close buttons, then animateIn measures
 * the banner and slides it down into place; hidePromo removes it. Failures are logged or swallowed
 * and leave no banner.
 */
package com.lorneto.canak101okey.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneto.canak101okey.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InGamePromo {
    private View promoView;
    /**
     * Created in show and used again by parseResponse to clear the flag, so parseResponse relies
     * on show having run first.
     */
    private SessionPreferences prefs;
    private RelativeLayout promoLayout;
    private ImageView buyImage;
    private TextView messageText;
    private TextView detailText;
    private ImageView closeButton;
    private Context context;
    private final ViewGroup container;
    private ImageView typeImage;

    public InGamePromo(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        show();
    }


    public void show() {

        try {
            if (context != null) {
                prefs = new SessionPreferences(context);

                // getBooleanOrTrue means a user with no stored value gets the promo. This class
                // sets the flag to false only after a promo has been shown.
                if (!prefs.getBooleanOrTrue("IN_GAME_PROMO")) {
                    return;
                }

                // Reads the user id from the data that InitialTask loaded. If that data is not
                // there yet, the exception is caught below and no request is sent.
                final String fuid = com.lorneto.canak101okey.tasks.InitialTask.initialData.data.userInfo.fuid;
                // h is the MD5 hex digest of the fuid with a key constant appended.
                final String h = Utils.md5Hex(fuid + GameConstants.quaternaryKey);
                HashMap<String, String> params = new HashMap<>();
                params.put("fuid", fuid);
                params.put("h", h);
                params.put("platform", "android");

                GameUtils.sendPostRequestWithCallback("https://promo.example/mobile/getInGamePromo.php", params, new GameUtils.ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        InGamePromo.this.parseResponse(result);
                    }

                    @Override
                    public void onError(String requestError) {

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(String promoJson) {

        String type, title, packet, detail, success;

        try {
            // All five keys must be present; getString throws on any missing key, and the reply is
            // then dropped.
            JSONObject json = new JSONObject(promoJson);
            type = json.getString("type");
            title = json.getString("title");
            packet = json.getString("packet");
            detail = json.getString("detail");
            success = json.getString("success");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            // success arrives as a string. "1" shows the promo, any other number does nothing, and
            // a non-numeric value throws NumberFormatException, which is caught below.
            if (Integer.valueOf(success) == 1) {
                showPromo(type, title, packet, detail);
                prefs.saveBoolean("IN_GAME_PROMO", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPromo(final String type, final String title, final String packet, final String detail) {

        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The banner is inflated without a parent and then added, so its views are
                    // looked up through the container; each id must be unique there, or
                    // findViewById returns the first match.
                    promoView = LayoutInflater.from(context).inflate(R.layout.ingame_promo, null);
                    container.addView(promoView);
                    promoLayout = (RelativeLayout) container.findViewById(R.id.flInGamePromo);
                    buyImage = (ImageView) container.findViewById(R.id.buy);
                    messageText = (TextView) container.findViewById(R.id.text);
                    closeButton = (ImageView) container.findViewById(R.id.close);
                    typeImage = (ImageView) container.findViewById(R.id.type);
                    detailText = (TextView) container.findViewById(R.id.textDetail);


                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText(title);
                            detailText.setText(detail);

                            // Only the exact type "ml" selects the ml image; every other value,
                            // including an empty one, falls back to the VIP image.
                            if (type.equals("ml")) {
                                typeImage.setImageResource(R.drawable.game_promo_ml);
                            } else {
                                typeImage.setImageResource(R.drawable.game_promo_vip);
                            }
                        }
                    });

                    buyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PromotionActions.buyPackage(packet);
                        }
                    });

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hidePromo();
                        }
                    });

                    animateIn();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hidePromo() {
        try {
            if (context != null && container != null && promoView != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            container.removeView(promoView);
                            promoLayout = null;
                            typeImage = null;
                            buyImage = null;
                            messageText = null;
                            closeButton = null;
                        }
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    private void animateIn() {

        try {
            measurePromo();
            // The view has not been laid out yet, so its height has to come from measurePromo;
            // getHeight would still return 0.
            final int height = promoLayout.getMeasuredHeight();
            // Animates translationY from minus the height to 0, so a 200 px banner starts 200 px
            // above its place and slides down into view.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(promoLayout, "translationY", -height, 0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    promoLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to a main-looper handler so the animator starts on the UI thread, with a 600
            // ms duration.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animator.setDuration(600);
                    animator.start();
                }
            });

        } catch (Exception ignored) {

        }


    }

    private void measurePromo() {
        try {
            View parent = (View) promoLayout.getParent();
            // Measure the newly added promo view so its height is known before it slides in

            final int spec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.AT_MOST);
            final int spec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            promoLayout.measure(spec, spec2);
        } catch (Exception ignored) {

        }
    }

}

/*
 * Provides the purchase screen as a DialogFragment with two vertically paged tabs, money at page 0
 * and VIP at page 1, shown in a VerticalViewPager. onCreate reads the arguments "currentPage",
 * "sku" and "pepsi". onCreateView binds the views and onViewCreated applies the purchase text.
 * Then onActivityCreated wires up the pager, tabs and buttons, which relies on the views already
 * existing. If a SKU was passed, a purchase starts through SplashActivity 400 ms after setup. The
 * campaign button closes this dialog and opens CampaignCodeDialog.
 */
package com.lorneto.canak101okey.popup;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.listeners.PurchaseInfoProvider;
import com.lorneto.canak101okey.tasks.InitialTask;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class PopupPurchase extends DialogFragment {
    private PurchasePagerAdapter pagerAdapter;
    private VerticalViewPager viewPager;
    /**
     * Page index from the "currentPage" argument, 0 when none is given.
     */
    private int currentPage = 0;
    private LinearLayout moneyLayout, vipLayout;
    private ImageView closeButton;
    /**
     * Static and shared by every instance. getPurchaseInfo returns null while it is unset.
     */
    public static PurchaseInfoProvider purchaseManager;
    /**
     * The tab values line up with the adapter's page indices, 0 for money and 1 for VIP.
     */
    public static int MONEY_TAB = 0, VIP_TAB = 1, DEFAULT_TAB = 0;
    private MynetImageView pepsiCampaignView;
    private String sku;
    private TextView purchaseTextView;
    /**
     * From the "pepsi" argument. When true, the campaign dialog opens as soon as setup finds the
     * campaign enabled.
     */
    private boolean openPepsi = false;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window has no title, a 60% dim behind it and a transparent background, so only the
        // layout's own drawing shows.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        viewPager = (VerticalViewPager) rootView.findViewById(R.id.vpPurchases);
        purchaseTextView = (TextView) rootView.findViewById(R.id.purchaseText);
        moneyLayout = (LinearLayout) rootView.findViewById(R.id.llMoney);
        vipLayout = (LinearLayout) rootView.findViewById(R.id.llVIP);
        closeButton = (ImageView) rootView.findViewById(R.id.mivClose);
        pepsiCampaignView = (MynetImageView) rootView.findViewById(R.id.pepsi_campaign);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: page 0, no SKU and no campaign auto-open. A missing
        // "currentPage" key also reads as 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentPage = bundle.getInt("currentPage");
            sku = bundle.getString("sku");
            openPepsi = bundle.getBoolean("pepsi");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView and onViewCreated, so every view field that
        // setupViewPager uses is already bound.
        setupViewPager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View.setAlpha needs API 11, which is above GINGERBREAD_MR1. The VIP tab starts dimmed
        // until selectTab sets the real state.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            vipLayout.setAlpha(0.5f);
        }
        // The layout's text is replaced only when the server data supplies a purchase text.
        if (InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.purchaseText != null)
            purchaseTextView.setText(InitialTask.initialData.data.purchaseText);
    }

    private void setupViewPager() {
        pagerAdapter = new PurchasePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (2), so both pages stay attached and are not rebuilt
        // when the user swipes.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(currentPage);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Scales and fades pages by their offset from the centre. At position 0.1, the scale
            // is max(0.75, 0.9) = 0.9 and the alpha is 0.75 + (0.9-0.75)/0.25*0.25 = 0.9. From
            // |position| 0.25 up to 1, both stay at 0.75.
            ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void transformPage(View v, float position) {
                    int pageWidth = v.getWidth();
                    int pageHeight = v.getHeight();
                    float MIN_SCALE = 0.75f;
                    float MIN_ALPHA = 0.75f;

                    if (position < -1) { // [-Infinity,-1)
                        // This page is way off-screen above.
                        v.setAlpha(0);
                    } else if (position <= 1) { // [-1,1]
                        // Modify the default slide transition to shrink the page as well

                        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                        // The margins are half the space the scale frees up; for scale 0.9 on a
                        // 1000 px tall page, vertMargin is 50 px.
                        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                        float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                        // Pages above the centre shift down and pages below shift up, pulling both
                        // toward the visible page.
                        if (position < 0) {
                            v.setTranslationY(vertMargin - horzMargin / 2);
                        } else {
                            v.setTranslationY(-vertMargin + horzMargin / 2);
                        }

                        // Scale the page down (between MIN_SCALE and 1)
                        v.setScaleX(scaleFactor);
                        v.setScaleY(scaleFactor);

                        // Fade the page relative to its size.
                        v.setAlpha(MIN_ALPHA +
                                (scaleFactor - MIN_SCALE) /
                                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                    } else { // (1,+Infinity]
                        // This page is way off-screen below.
                        v.setAlpha(0);
                    }
                }
            };
            // true draws the pages in reverse order.
            viewPager.setPageTransformer(true, pageTransformer);
        }
        moneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab is updated before the animated scroll so it changes at once;
                // onPageSelected then sets the same state again.
                selectTab(0);
                viewPager.setCurrentItem(0, true);
            }
        });
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                viewPager.setCurrentItem(1, true);
            }
        });

        // Stops ancestors from intercepting the gesture so vertical swipes reach the pager.
        // Returning false leaves the pager's own touch handling in place.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Repeated on every scroll frame, so no parent takes the gesture back partway
                // through the swipe.
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first page was chosen before the listener was set, so its tab is marked here.
        selectTab(currentPage);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A SKU passed in the arguments starts that purchase 400 ms after setup, without the user
        // tapping.
        if (InitialTask.initialData != null && InitialTask.initialData.data != null && sku != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBuyInfo();
                }
            }, 400);
        }
        pepsiCampaignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPepsiCampaign();
            }
        });
        // The campaign button is shown only when pepsiCamp equals 1. Auto-open then closes this
        // dialog right away.
        if (InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.pepsiCamp == 1) {
            pepsiCampaignView.setVisibility(View.VISIBLE);
            if (openPepsi) {
                showPepsiCampaign();
            }
        }
    }

    /**
     * Returns null before setupViewPager has set the pager and adapter, when no provider is set,
     * or when the provider throws.
     */
    public InitialDataItem.InitialData.PurchaseInfo getPurchaseInfo() {
        try {
            if (viewPager != null && pagerAdapter != null && purchaseManager != null) {
                return purchaseManager.getPurchaseInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void showPepsiCampaign() {
        // isAdded keeps dismiss from running on a detached fragment. The campaign dialog is hosted
        // by the live SplashActivity instance.
        if (isAdded() && SplashActivity.getInstance() != null) {
            dismiss();
            new CampaignCodeDialog(SplashActivity.getInstance());
        }
    }

    /**
     * On the current page's tab, alpha is 1 and selected is false; on the other tab, alpha is 0.5
     * and selected is true. Positions other than 0 and 1 change nothing.
     */
    private void selectTab(int position) {
        if (position == 0) { // Money
            moneyLayout.setSelected(false);
            vipLayout.setSelected(true);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                moneyLayout.setAlpha(1f);
                vipLayout.setAlpha(0.5f);
            }
        } else if (position == 1) { // VIP
            moneyLayout.setSelected(true);
            vipLayout.setSelected(false);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                vipLayout.setAlpha(1f);
                moneyLayout.setAlpha(0.5f);
            }
        }
    }

    private void sendBuyInfo() {
        try {
            if (InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.buyInfo != null) {
                // Runs only when the server data includes buyInfo. Any exception, including a
                // missing SplashActivity instance, is printed and swallowed.
                SplashActivity.getInstance().launchPurchase(sku);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

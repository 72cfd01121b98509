/*
 * Shows the VIP purchase packages from InitialTask.initialData.data.buyInfo.vip in four fixed
 * layout slots, where list entry i goes to slot i+1. onActivityCreated loads the list, then
 * attaches click listeners and fills each slot's title and store price from SplashActivity's
 * billing Inventory. A tap maps the slot id to a list index and calls
 * SplashActivity.launchPurchase. When the launch succeeds, this fragment is stored as
 * PopupPurchase.purchaseManager, and getPurchaseInfo returns the chosen package.
 */
package com.lorneto.canak101okey.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.SkuDetails;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.listeners.PurchaseInfoProvider;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.popup.PopupPurchase;

import java.util.List;

public class Fragment_ChildPurchaseVIP extends Fragment implements View.OnClickListener, PurchaseInfoProvider {

    /**
     * Package list in slot order; only the first four entries have slots.
     */
    private List<InitialDataItem.InitialData.PurchaseInfo> purchases;

    /**
     * Always the same object as this; stored in PopupPurchase.purchaseManager on a successful
     * launch.
     */
    private Fragment_ChildPurchaseVIP selfFragment;
    /**
     * Changes only when a launch succeeds; otherwise it keeps the last launched package or null.
     */
    public InitialDataItem.InitialData.PurchaseInfo selectedPurchase;

    private RelativeLayout item1Layout;
    private TextView item1Title;
    private TextView item1Price;
    private ImageView item1Image;

    private RelativeLayout item2Layout;
    private TextView item2Title;
    private TextView item2Price;
    private ImageView item2Image;

    private RelativeLayout item3Layout;
    private TextView item3Title;
    private TextView item3Price;
    private ImageView item3Image;

    private RelativeLayout item4Layout;
    private TextView item4Title;
    private TextView item4Price;
    private ImageView item4Image;

    public static Fragment_ChildPurchaseVIP newInstance() {
        return new Fragment_ChildPurchaseVIP();
    }

    public Fragment_ChildPurchaseVIP() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_child_purchase_vip, container, false);
        // Slot n uses rln for the clickable layout, ml_n for the title, price_n for the price and
        // img_n for the image.
        item1Layout = (RelativeLayout) v.findViewById(R.id.rl1);
        item1Title = (TextView) v.findViewById(R.id.ml_1);
        item1Price = (TextView) v.findViewById(R.id.price_1);
        item1Image = (ImageView) v.findViewById(R.id.img_1);

        item2Layout = (RelativeLayout) v.findViewById(R.id.rl2);
        item2Title = (TextView) v.findViewById(R.id.ml_2);
        item2Price = (TextView) v.findViewById(R.id.price_2);
        item2Image = (ImageView) v.findViewById(R.id.img_2);

        item3Layout = (RelativeLayout) v.findViewById(R.id.rl3);
        item3Title = (TextView) v.findViewById(R.id.ml_3);
        item3Price = (TextView) v.findViewById(R.id.price_3);
        item3Image = (ImageView) v.findViewById(R.id.img_3);

        item4Layout = (RelativeLayout) v.findViewById(R.id.rl4);
        item4Title = (TextView) v.findViewById(R.id.ml_4);
        item4Price = (TextView) v.findViewById(R.id.price_4);
        item4Image = (ImageView) v.findViewById(R.id.img_4);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selfFragment = this;
        // With no initial data the list stays null, and fillPrices leaves the slots untouched.
        if (InitialTask.initialData != null) {
            purchases = InitialTask.initialData.data.buyInfo.vip;
        }
        // Listeners are attached after the list is read, since onClick indexes into it.
        bindClickListeners();
        fillPrices();
    }

    private void bindClickListeners() {
        item1Layout.setOnClickListener(this);
        item2Layout.setOnClickListener(this);
        item3Layout.setOnClickListener(this);
        item4Layout.setOnClickListener(this);
    }

    private void unbindClickListeners() {
        item1Layout.setOnClickListener(null);
        item2Layout.setOnClickListener(null);
        item3Layout.setOnClickListener(null);
        item4Layout.setOnClickListener(null);
    }


    @Override
    public void onClick(View v) {
        // All slot listeners are cleared for the duration of the tap and set again at the end.
        unbindClickListeners();

        // An id not matched below keeps index 0, the first VIP package.
        int index = 0;
        switch (v.getId()) {
            case R.id.rl1:
                index = 0;
                break;
            case R.id.rl2:
                index = 1;
                break;
            case R.id.rl3:
                index = 2;
                break;
            case R.id.rl4:
                index = 3;
                break;
            case R.id.rl5:
                index = 4;
                break;
            case R.id.rl6:
                index = 5;
                break;
        }

        // A fragment with no activity launches nothing and records no selection.
        if (getActivity() != null && purchases.get(index) != null) {
            // As on the money page, a launched purchase makes this page the purchase provider.
            boolean islaunched = SplashActivity.getInstance().launchPurchase(purchases.get(index).sku);
            if (islaunched) {
                PopupPurchase.purchaseManager = selfFragment;
                selectedPurchase = purchases.get(index);
            }
        }
        bindClickListeners();
    }

    @Override
    public InitialDataItem.InitialData.PurchaseInfo getPurchaseInfo() {
        return selectedPurchase;
    }

    /**
     * Slots whose SKU has no details in the inventory keep their layout text; unlike the money
     * page, these setText calls are not wrapped in try/catch.
     */
    private void fillPrices() {
        Inventory inv = SplashActivity.getInstance().inventory;

        if (purchases != null && inv != null) {
            for (int i = 0; i < purchases.size(); i++) {
                SkuDetails detail = inv.getSkuDetails(purchases.get(i).sku);
                if (detail != null) {
                    // Holds the formatted price string from SkuDetails.getPrice, not a currency
                    // code.
                    String currencyCode = detail.getPrice();
                    String title = purchases.get(i).title;
                    // The list position picks the slot, e.g. i = 3 fills the fourth title and
                    // price; later positions match no case.
                    switch (i) {
                        case 0:
                            item1Title.setText(title);
                            item1Price.setText(currencyCode);
                            break;
                        case 1:
                            item2Title.setText(title);
                            item2Price.setText(currencyCode);
                            break;
                        case 2:
                            item3Title.setText(title);
                            item3Price.setText(currencyCode);
                            break;
                        case 3:
                            item4Title.setText(title);
                            item4Price.setText(currencyCode);
                            break;
                    }

                }
            }
        }
    }
}

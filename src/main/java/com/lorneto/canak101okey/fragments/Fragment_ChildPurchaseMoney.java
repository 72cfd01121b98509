/*
 * Shows the purchase packages from InitialTask.initialData.data.buyInfo.puan in six fixed layout
 * slots, where list entry i goes to slot i+1. onCreateView looks up the slot views, and
 * onActivityCreated then loads the list, attaches click listeners and calls fillPrices, which
 * writes each package title and the store price taken from SplashActivity's billing Inventory. A
 * tap maps the slot id to a list index and asks SplashActivity.launchPurchase to start the
 * purchase. When the launch succeeds, this fragment becomes PopupPurchase.purchaseManager, and
 * getPurchaseInfo reports the chosen package from then on.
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

public class Fragment_ChildPurchaseMoney extends Fragment implements View.OnClickListener, PurchaseInfoProvider {

    /**
     * Package list in slot order; entries beyond the sixth are never shown or clickable.
     */
    private List<InitialDataItem.InitialData.PurchaseInfo> purchases;
    /**
     * Set only after a successful launch; a failed launch leaves the previous selection in place.
     */
    public InitialDataItem.InitialData.PurchaseInfo selectedPurchase;
    /**
     * Always the same object as this; it is what gets stored in PopupPurchase.purchaseManager.
     */
    private Fragment_ChildPurchaseMoney selfFragment;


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

    private RelativeLayout item5Layout;
    private TextView item5Title;
    private TextView item5Price;
    private ImageView item5Image;

    private RelativeLayout item6Layout;
    private TextView item6Title;
    private TextView item6Price;
    private ImageView item6Image;


    public static Fragment_ChildPurchaseMoney newInstance() {
        return new Fragment_ChildPurchaseMoney();
    }

    public Fragment_ChildPurchaseMoney() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_child_purchase_money, container, false);

        // Each slot n uses the ids rln for the clickable layout, ml_n for the title, price_n for
        // the price and img_n for the image.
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

        item5Layout = (RelativeLayout) v.findViewById(R.id.rl5);
        item5Title = (TextView) v.findViewById(R.id.ml_5);
        item5Price = (TextView) v.findViewById(R.id.price_5);
        item5Image = (ImageView) v.findViewById(R.id.img_5);

        item6Layout = (RelativeLayout) v.findViewById(R.id.rl6);
        item6Title = (TextView) v.findViewById(R.id.ml_6);
        item6Price = (TextView) v.findViewById(R.id.price_6);
        item6Image = (ImageView) v.findViewById(R.id.img_6);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without initial data purchases stays null, and fillPrices then leaves every slot as laid
        // out.
        if (InitialTask.initialData != null) {
            purchases = InitialTask.initialData.data.buyInfo.puan;
        }
        selfFragment = this;
        // Listeners are attached only after the package list has been read, since onClick indexes
        // into it.
        bindClickListeners();
        fillPrices();
    }

    private void bindClickListeners() {
        item1Layout.setOnClickListener(this);
        item2Layout.setOnClickListener(this);
        item3Layout.setOnClickListener(this);
        item4Layout.setOnClickListener(this);
        item5Layout.setOnClickListener(this);
        item6Layout.setOnClickListener(this);
    }

    /**
     * onClick clears every slot listener on entry and restores all of them on exit.
     */
    private void unbindClickListeners() {
        item1Layout.setOnClickListener(null);
        item2Layout.setOnClickListener(null);
        item3Layout.setOnClickListener(null);
        item4Layout.setOnClickListener(null);
        item5Layout.setOnClickListener(null);
        item6Layout.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {

        // No slot listener is set while this tap is handled; they are reattached at the end of
        // onClick.
        unbindClickListeners();

        // An id not matched below keeps index 0 and so selects the first package.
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

        // A fragment with no activity launches nothing, and no selection is recorded.
        if (getActivity() != null && purchases.get(index) != null) {
            // The launch result decides whether this page becomes the purchase provider.
            boolean islaunched = SplashActivity.getInstance().launchPurchase(purchases.get(index).sku);
            if (islaunched) {
                // Registered only on success, so a failed launch leaves any earlier provider in
                // PopupPurchase unchanged.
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
     * Public, so it can be called again after the inventory has loaded; slots whose SKU has no
     * details keep their current text.
     */
    public void fillPrices() {
        Inventory inv = SplashActivity.getInstance().inventory;

        if (purchases != null && inv != null) {
            for (int i = 0; i < purchases.size(); i++) {
                SkuDetails detail = inv.getSkuDetails(purchases.get(i).sku);
                if (detail != null) {
                    // Despite the name, this holds the formatted price string from
                    // SkuDetails.getPrice.
                    String currencyCode = detail.getPrice();
                    String title = purchases.get(i).title;
                    // The list position picks the slot, e.g. i = 2 fills the third title and price
                    // views.
                    switch (i) {
                        case 0:

                            // Each slot's update is wrapped separately, so a failure is printed
                            // and the other slots are still filled.
                            try {
                                item1Title.setText(title);
                                item1Price.setText(currencyCode);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 1:

                            try {
                                item2Title.setText(title);
                                item2Price.setText(currencyCode);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            break;
                        case 2:

                            try {
                                item3Title.setText(title);
                                item3Price.setText(currencyCode);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            break;
                        case 3:
                            try {
                                item4Title.setText(title);
                                item4Price.setText(currencyCode);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 4:
                            try {
                                item5Title.setText(title);
                                item5Price.setText(currencyCode);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 5:
                            try {
                                item6Title.setText(title);
                                item6Price.setText(currencyCode);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }

                }
            }
        }
    }

}

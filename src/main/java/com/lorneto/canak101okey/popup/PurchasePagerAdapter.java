/*
 * Supplies the two pages of the purchase pager: a new money fragment for index 0 and a new VIP
 * fragment for every other index, with no page titles.
 */
package com.lorneto.canak101okey.popup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorneto.canak101okey.fragments.Fragment_ChildPurchaseMoney;
import com.lorneto.canak101okey.fragments.Fragment_ChildPurchaseVIP;

public class PurchasePagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed at 2. PopupPurchase uses it as the offscreen page limit.
     */
    private int pageCount = 2;

    public PurchasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return Fragment_ChildPurchaseMoney.newInstance();
        else
            return Fragment_ChildPurchaseVIP.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}

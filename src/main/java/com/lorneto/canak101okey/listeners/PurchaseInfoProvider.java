/*
 * Returns the purchase-info section of the initial data on request.
 */
package com.lorneto.canak101okey.listeners;

import com.lorneto.canak101okey.models.InitialDataItem;

public interface PurchaseInfoProvider {

	InitialDataItem.InitialData.PurchaseInfo getPurchaseInfo();
}

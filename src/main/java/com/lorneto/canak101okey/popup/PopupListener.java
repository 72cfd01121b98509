/*
 * Callback base class for popups; every method has an empty body, so subclasses override only the
 * events they need.
 */
package com.lorneto.canak101okey.popup;

import android.content.DialogInterface;

public abstract class PopupListener {

    public void onResult(boolean result) {
    }

    public void onResultMessage(boolean result, String message, boolean clear) {
    }

    public void onDismissed(DialogInterface dialog) {
    }

    public void onSelected(int i) {
    }

    public void onShown() {
    }
}

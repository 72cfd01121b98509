/*
 * No-op callback; subclasses override onCallback to run code when it is invoked.
 */
package com.lorneto.canak101okey.listeners;

public class BaseCallback {

	public void onCallback() {
	}
}

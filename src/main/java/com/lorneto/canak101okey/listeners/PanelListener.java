/*
 * Callbacks for showing, hiding and selecting panels, plus a query for whether one is open.
 */
package com.lorneto.canak101okey.listeners;

public interface PanelListener {

	void onPanelShow();

	void onPanelHide();

	boolean isPanelOpen();

	void onPanelSelect(int panelIndex);
}

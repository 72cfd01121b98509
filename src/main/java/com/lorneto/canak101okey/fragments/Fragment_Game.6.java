/*
 * Holds the game screen's turn, draw, discard and seating state as fields, defines pending actions
 * keyed by integer codes, and drives a selection animation that shows an overlay and sets a shared
 * animating flag while it runs.
 */
package com.lorneto.canak101okey.fragments;

import com.lorneto.canak101okey.game.GameStatus;

public class Fragment_Game extends Fragment_Base
{

	private int lastDrawSource;

	private Tile lastDiscardedTile;

	private boolean isMyTurn;

	private boolean canDiscard;

	private boolean autoSitEnabled;

	private boolean tileFromDeck;

	private boolean timerResetPending;

	private boolean asAudience; // Seyirciyim

	private boolean dialogDismissed;

	private Tile selectedTile;

	private PopupListener gameMenuData;

	private  View botSeatButton;

	private  int centerX;

	private boolean isSeated;

	private int screenHeight;

	private OthersProfilePopup profilePopup;

	int hundredsDigit;

	private enum PendingAction
	{
		NONE(-1),
		SEND_USER_ACTION(0),
		COULDNT_OPEN_HAND(1),
		ADD_CARD_TO_PER(2),
		ADD_NEW_PER_AFTER_OPEN(3),
		SWAP_OKEY(4),
		OPEN_HAND_IMMEDIATELY(5),
		GIVE_BACK_SOUTH(6),
		TILE_NOT_BELONGS_TO_HAND(7);

		private int code;

		PendingAction(int res)
		{
			code = res;
		}

		/**
		 * Scans all constants in declaration order, so an unmatched code such as 9 falls back to
		 * NONE, as -1 itself does.
		 */
		public static PendingAction fromCode(int code)
		{
			for (PendingAction value : PendingAction.values())
			{
				if (value.code == code)
					return value;
			}
			return NONE;
		}
	}

	/**
	 * The overlay is made visible and animating set true when the animation starts, then reset
	 * when it ends.
	 */
	private class SelectionAnimationListener implements Animation.AnimationListener
	{
		private View view;

		SelectionAnimationListener(View selectionAnimationListener)
		{
			view = selectionAnimationListener;
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// The check runs before the toggle, so a selected view hides the overlay and becomes
			// unselected, while an unselected one keeps it visible and becomes selected.
			if (view.isSelected())
				instance.animatedOverlay.setVisibility(View.GONE);
			view.setSelected(!view.isSelected());
			instance.animating = false;
			instance.animatedView.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			instance.animatedOverlay.setVisibility(View.VISIBLE);
			instance.animating = true;
		}
	}

}

/*
 * Holds the view and game state of a tile board fragment: layouts, tile views, tile group lists
 * and flags. A PendingAction enum turns integer codes into named actions. An animation listener
 * shows the shared animated overlay and raises the animating flag while its animation runs, then
 * flips its view's selection when the animation ends.
 */
package com.lorneto.canak101okey.fragments;

import com.lorneto.canak101okey.game.tile.TileViewHelper;

public class Fragment_Game extends Fragment_Base {

	private RelativeLayout handPanel, middleLayout, goingTileHolder, northLayout, seatLayoutF, eastLayout, centerLayout;

	private static int rackColumns = 14; // uzunluk

	private static int rackRows = 2; // genislik

	private RelativeLayout boardLayout, bottomPanel, groupTable, doubleTable1, doubleTable2,doubleTable3;

	private ArrayList <VipChatItem> vipChats;

	private ImageView confirmButton, avatarImage;

	private ArrayList<TileView> handTiles, groupTableTiles, discardTiles;

	private TileView eastHandTile, eastDiscardTile, centerTile, centerTileB, incomingTileView, eastDummyTile, eastAltTile, leftTile, northDummyTile, okeyTile, southHandTile ;

	private ArrayList<GroupTiles> groupListS, groupListR, groupListM, doubleGroups;

	private boolean flagR, flagDd, tookBotSeat, canCancel, inputEnabled, deferUserActions;

	private UserActionItem pendingUserAction;

	private Resources resources;

	private int tileWidth, tileHeight, cellWidth, cellHeight, currentSide, cellCount;

	private enum PendingAction {
		NONE(-1), SEND_USER_ACTION(0), COULDNT_OPEN_HAND(1), ADD_CARD_TO_PER(2), ADD_NEW_PER_AFTER_OPEN(3), SWAP_OKEY(4), OPEN_HAND_IMMEDIATELY(5),
		GIVE_BACK_SOUTH(6), TILE_NOT_BELONGS_TO_HAND(7);

		/**
		 * Scans values in declaration order; a code with no match, such as 9 or -2, returns NONE,
		 * the same result as code -1.
		 */
		public static PendingAction fromCode(int code) {
			for (PendingAction pa:PendingAction.values()) {
				if (pa.code == code) {
					return pa;
				}
			}

			return NONE;
		}

		private int code;
		private PendingAction(int code) {
			this.code = code;
		}
	}

	private class SelectionAnimationListener implements Animation.AnimationListener {
		private View view;

		SelectionAnimationListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			instance.animatedOverlay.setVisibility(View.VISIBLE);
			instance.animating = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }

		@Override
		public void onAnimationEnd(Animation animation) {
			// Checked before the toggle below, so the overlay is hidden only when a selected view
			// becomes unselected; a view that becomes selected leaves it visible.
			if (view.isSelected()) {
				instance.animatedOverlay.setVisibility(View.GONE);
			}

			view.setSelected(!view.isSelected());
			instance.animating = false;
			instance.animatedView.clearAnimation();
		}
	}

}

package com.lorneto.canak101okey.fragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.customviews.CustomFontEditText;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileLocation;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.game.tile.TileViewHelper;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.models.UserActionItem;
import com.lorneto.canak101okey.models.VipChatItem;
import com.lorneto.canak101okey.utility.AnimationUtils2;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_Game extends Fragment_Base {
	private RelativeLayout handPanel, middleLayout, goingTileHolder, northLayout, seatLayoutF, eastLayout, centerLayout;
	private static int rackColumns = 14; // uzunluk
	private static int rackRows = 2; // genislik
	
	private RelativeLayout boardLayout, bottomPanel, groupTable, doubleTable1, doubleTable2,doubleTable3;
	private ArrayList <VipChatItem> chatItems2;
	private ImageView confirmButton, avatarImage;
	private View bottomButtons;
	private VipChatAdapter chatListAdapter;
	private ChatAdapter chatAdapter;
	private CustomFontEditText chatInput;
	private ArrayList<TileView> handTiles, groupTableTiles, discardTiles;
	private TileView eastHandTile, eastDiscardTile, centerTile, centerTileB, selectedTile2, eastDummyTile, eastAltTile, leftTile, northDummyTile, okeyTile, southHandTile ;
	private ArrayList<GroupTiles> groupListS, groupListR, groupListM, doubleGroups;
	private FrameLayout frameContainer;
	private boolean flagR, flagDd, flagV, canCancel, canDiscard2, flagAf;
	private UserActionItem pendingUserAction;
	private Resources resources;
	private int tileWidth, tileHeight, cellWidth, cellHeight, currentSide, cellCount;
	int counter;
	private HashMap<String, String> avatars;
	private enum PendingAction {
		NONE(-1), SEND_USER_ACTION(0), COULDNT_OPEN_HAND(1), ADD_CARD_TO_PER(2), ADD_NEW_PER_AFTER_OPEN(3), SWAP_OKEY(4), OPEN_HAND_IMMEDIATELY(5),
		GIVE_BACK_SOUTH(6), TILE_NOT_BELONGS_TO_HAND(7);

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
			if (view.isSelected()) {
				instance.animatedOverlay.setVisibility(View.GONE);
			}

			view.setSelected(!view.isSelected());
			instance.animating = false;
			instance.animatedView.clearAnimation();
		}
	}
	private void setupTableViews() { // Raflara (masaya) atilan taslari diziyor.
		try {
			int spacing = resources.getDimensionPixelSize(R.dimen.padding_small);
			int tilePaddedWidth = tileWidth + spacing;
			int tilePaddedHeight = tileHeight + spacing;
			
			// The thrown tiles and the indicator are read only when this device plays the hand
			// (flagDd) or a table watcher exists; otherwise every slot starts empty and the dummy
			// overlay tiles are never created.
			if ((!flagDd && GameState.getInstance().table != null && GameState.getInstance().table.tableWatcher != null) || flagDd) {
				ArrayList<TileValues> values = GameUtils.getThrownTiles(translateSeat(Direction.SOUTH));
				if (values != null) {
					// The top of each discard pile is the last entry of the list, so values.size()
					// - 1 picks the most recently thrown tile. A non-null but empty list would
					// throw here and end in the catch block, which leaves the game.
					eastDiscardTile = createTileView(goingTileHolder, new TileIndex(TileLocation.GOING), new Tile(values.get(values.size() - 1)));
				} else {
					eastDiscardTile = createTileView(goingTileHolder, new TileIndex(TileLocation.GOING), null);
				}
				eastHandTile = createTileView(centerLayout, new TileIndex(TileLocation.GOING), null);

				values = GameUtils.getThrownTiles(translateSeat(Direction.WEST));
				if (values != null) {
					selectedTile2 = createTileView(handPanel, new TileIndex(TileLocation.INCOMING), new Tile(values.get(values.size() - 1)));
				} else {
					selectedTile2 = createTileView(handPanel, new TileIndex(TileLocation.INCOMING), null);
				}
				southHandTile = createTileView(centerLayout, new TileIndex(TileLocation.INCOMING), null);

				values = GameUtils.getThrownTiles(translateSeat(Direction.NORTH));
				if (values != null) {
					leftTile = createTileView(northLayout, new TileIndex(TileLocation.DOWN), new Tile(values.get(values.size() - 1)));
				} else {
					leftTile = createTileView(northLayout, new TileIndex(TileLocation.DOWN), null);
				}
				northDummyTile = createTileView(centerLayout, new TileIndex(TileLocation.DOWN), null);


				values = GameUtils.getThrownTiles(translateSeat(Direction.EAST));
				if (values != null) {
					eastAltTile = createTileView(eastLayout, new TileIndex(TileLocation.DOWN), new Tile(values.get(values.size() - 1)));
				} else {
					eastAltTile = createTileView(eastLayout, new TileIndex(TileLocation.DOWN), null);
				}
				eastDummyTile = createTileView(centerLayout, new TileIndex(TileLocation.DOWN), null);


				// A null direction asks for the shared pile. Its size feeds updatePendingTiles,
				// but the call after the addView block resets that count to 0 regardless.
				values = GameUtils.getThrownTiles((Direction) null);
				if (values != null) {
					// A new list is built so later changes to GameState.thrownTiles do not go
					// through the list returned here.
					GameState.getInstance().thrownTiles = new ArrayList<TileValues>(values);
					updatePendingTiles(values.size());
				}

				centerTile = createTileView(middleLayout, new TileIndex(TileLocation.MIDDLE), new Tile(Tile.TileKind.EMPTY));
				// The DUMMY_ tiles and other null-tiled views placed in centerLayout are overlays
				// for animation. They are added only after layout, once the screen position of the
				// slot they cover is known.
				centerTileB = createTileView(centerLayout, new TileIndex(TileLocation.DUMMY_MIDDLE), null);


				TileValues okeyBelow;
				if (GameState.getInstance().table != null && GameState.getInstance().table.tableWatcher != null) {
					okeyBelow = GameState.getInstance().table.tableWatcher.okeyBelow;
				} else {
					okeyBelow = null;
				}

				if (okeyBelow != null) {
					okeyTile = createTileView(seatLayoutF, new TileIndex(TileLocation.SHOWING), new Tile(okeyBelow));
				} else {
					okeyTile = createTileView(seatLayoutF, new TileIndex(TileLocation.SHOWING), null);
				}

			} else {
				eastDiscardTile = createTileView(goingTileHolder, new TileIndex(TileLocation.GOING), null);
				selectedTile2 = createTileView(handPanel, new TileIndex(TileLocation.INCOMING), null);
				leftTile = createTileView(northLayout, new TileIndex(TileLocation.DOWN), null);
				eastAltTile = createTileView(eastLayout, new TileIndex(TileLocation.DOWN), null);
				okeyTile = createTileView(seatLayoutF, new TileIndex(TileLocation.SHOWING), null);
				centerTile = createTileView(middleLayout, new TileIndex(TileLocation.MIDDLE), null);
			}

			goingTileHolder.addView(eastDiscardTile, createSizeParams(tileWidth, tileHeight));
			handPanel.addView(selectedTile2, createSizeParams(tileWidth, tileHeight));
			northLayout.addView(leftTile, createSizeParams(tileWidth, tileHeight));
			eastLayout.addView(eastAltTile, createSizeParams(tileWidth, tileHeight));
			seatLayoutF.addView(okeyTile, createSizeParams(tileWidth, tileHeight));
			middleLayout.addView(centerTile, createSizeParams(tilePaddedWidth, tilePaddedHeight));

			updatePendingTiles(0);

			// Screen coordinates are zero until the first layout pass, so each overlay is added in
			// a one-shot global layout listener. The listener removes itself first so that later
			// layouts do not add the same view again, which would throw because it already has a
			// parent.
			goingTileHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// removeOnGlobalLayoutListener exists only from API 16; older devices need the
					// deprecated removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT < 16) {
						goingTileHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						goingTileHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// The fragment may be torn down before layout runs, so the fields are checked
					// again here.
					if (centerLayout!=null && eastHandTile != null) {
						centerLayout.addView(eastHandTile, createCenteredParams(
								goingTileHolder, tileWidth, tileHeight, true));
					}
				}
			});

			handPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						handPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						handPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (centerLayout!=null && southHandTile != null) {
						centerLayout.addView(southHandTile, createCenteredParams(
								handPanel, tileWidth, tileHeight, true));
					}
				}
			});
			northLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						northLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						northLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (centerLayout!=null && northDummyTile != null) {
						centerLayout.addView(northDummyTile, createCenteredParams(
								northLayout, tileWidth, tileHeight, true));
					}

				}
			});

			eastLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						eastLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						eastLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (centerLayout!=null && eastDummyTile != null) {
						centerLayout.addView(eastDummyTile, createCenteredParams(
								eastLayout, tileWidth, tileHeight, true));
					}

				}
			});

			middleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT < 16) {
						middleLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {

						middleLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if (centerLayout!=null && centerTileB != null) {
						// The middle slot was sized with padding, so its overlay uses the padded
						// size and no inner padding offset, unlike the other four overlays.
						centerLayout.addView(centerTileB, createCenteredParams(
								middleLayout, tilePaddedWidth, tilePaddedHeight, false));
					}
				}
			});

			// raftaki tas yuvalarini olusturuyor
			int paddingDiff = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_between);
			// The rack has rackRows x rackColumns slots, 2 x 14 = 28, added row by row. handTiles
			// index = row * 14 + column.
			for (int i = 0; i<rackRows; i++){
				for (int j = 0; j<rackColumns; j++){
					TileView tile = createTileView(boardLayout, new TileIndex(TileLocation.RACK, j, i), null);

					// The second row is pushed down by an extra gap. For example, with a
					// tileHeight of 60 and a gap of 8, row 1 starts at y = 68.
					int y = (i * tileHeight) + (i == 1 ? paddingDiff : 0);
					boardLayout.addView(tile, createMarginParams(tileWidth, tileHeight, j * tileWidth, y));
					handTiles.add(tile);
				}
			}

			// gruplarin bulundugu bolme olusturuyor
			for (int i = 0; i<7; i++){
				for (int j = 0; j<cellCount;j++){ 
					TileView tile = createTileView(groupTable, new TileIndex(TileLocation.GROUP_TABLE, j, i), null);
					groupTable.addView(tile, createMarginParams(cellWidth, cellHeight, cellWidth * j, cellHeight * i));
					groupTableTiles.add(tile);
				}
			}

			// ciftlerin bulundugu bolmeleri olusturuyor
			for (int i = 0; i<7; i++){
				for (int j = 0; j<2;j++){
					TileView tile = createTileView(doubleTable1, new TileIndex(TileLocation.DOUBLE_TABLE, 1, j, i), null);
					doubleTable1.addView(tile, createMarginParams(cellWidth, cellHeight, cellWidth * j, cellHeight * i));
					discardTiles.add(tile);
				}
			}
			for (int i = 0; i<7; i++){ 
				for (int j = 0; j<2;j++){ 
					TileView tile = createTileView(doubleTable2, new TileIndex(TileLocation.DOUBLE_TABLE, 2, j, i), null);
					doubleTable2.addView(tile, createMarginParams(cellWidth, cellHeight, cellWidth * j, cellHeight * i));
					discardTiles.add(tile);
				}
			}
			for (int i = 0; i<7; i++){
				for (int j = 0; j<2;j++){ 
					TileView tile = createTileView(doubleTable3, new TileIndex(TileLocation.DOUBLE_TABLE, 3, j, i), null);
					doubleTable3.addView(tile, createMarginParams(cellWidth, cellHeight, cellWidth * j, cellHeight * i));
					discardTiles.add(tile);
				}
			}

			setTileFlag(false);

			loadTableGroups();

		} catch(Exception ex) {
			ex.printStackTrace();
			if(getActivity() != null) {
				// The toast is posted to the UI thread and checks isAdded again because the
				// fragment may detach before the runnable runs.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isAdded() && getActivity() != null) {
							Toast.makeText(getActivity(), "Bir hata olu\u015ftu. L\u00fctfen daha sonra tekrar deneyiniz.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			leaveGame(false);
		}
	}

	/**
	 * currentSide -1 marks that no group side is chosen. Cells are cleared before the stored
	 * groups are placed, and pair groups are skipped because they live in the pair tables.
	 */
	private void resetGroupTiles() {
		currentSide = -1;
		for (int i = 0; i<groupTableTiles.size(); i++) {
			groupTableTiles.get(i).setTile(null);
			groupTableTiles.get(i).deselect();
			groupTableTiles.get(i).unhighlight();
		}


		if(GameState.getInstance().groups != null) {
			for(int i = 0; i < GameState.getInstance().groups.size(); i++) {
				if (!GameState.getInstance().groups.get(i).isDouble) {
					// A copy of each stored group is passed so that placing it cannot change
					// GameState.groups.
					placeSequenceGroup(new GroupTiles(GameState.getInstance().groups.get(i)), false);
				}
			}
			refreshOkeyState();
		}

		TileViewHelper.refreshEmptyViews(groupTableTiles);
	}

	private boolean isRackEmpty() {
		for (int i = 0; i<handTiles.size(); i++) {
			if (handTiles.get(i).getTile() != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This returns false only when nothing is staged to open. It returns true when canCancel is
	 * false, or when there is no table to send to.
	 */
	private boolean sendGroupsIfReady() {
		// acik ele eklenecek gruplar
		if(canCancel) {
			int userNo = translateSeat(Direction.SOUTH).value;
			StringBuilder s = new StringBuilder();

			// groupListM wins over doubleGroups. Only one kind is sent per call, and the sent list
			// is moved to groupListR or groupListS and its staging field is cleared, so a repeat
			// call will not send it again.
			int groupsType = -1; // 1: groups, 2: pairs
			// The open value is computed before the staging fields are cleared.
			int openedValue = calculateOpenValue();
			if (groupListM != null) { // cesitli el
				s = new StringBuilder(s + groupsToString(groupListM));
				groupListR = groupListM;
				groupListM = null;
				groupsType = 1;
			} else { 
				if (doubleGroups != null) { // ciftler
					groupsType = 2;
					s = new StringBuilder(s + groupsToString(doubleGroups));
					groupListS = doubleGroups;
					doubleGroups = null;
				}
			}

			if (groupsType==-1) {
				return false;
			}

			if (GameState.getInstance().table != null) {
				ServerMessages.sendOpenHandImmediately(GameState.getInstance().table.tableId, userNo, s.toString(), openedValue);
				confirmButton.setSelected(false);
			}
		}
		return true;
	}

	/**
	 * The buttons slide in only after the panel animation ends, so they never appear ahead of the
	 * panel.
	 */
	private void showBottomPanel() {
		AnimationUtils2.animate(bottomPanel, AnimationUtils2.AnimationType.BOTTOM_IN, 300, new DecelerateInterpolator(),
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						AnimationUtils2.animate(bottomButtons, AnimationUtils2.AnimationType.BOTTOM_IN, 300,
								new OvershootInterpolator());
					}
				});
	}

	private void animateTileToSlot(final int[] position, final TileView from, final TileView to, final Tile tile) {
		if(getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isAdded() && getActivity() != null) {
					if(from != null && to != null) {
						int[] fromLocation = new int[2];
						from.getLocationOnScreen(fromLocation);

						to.setTile(tile);
						to.setVisibility(View.VISIBLE);

						AnimationUtils2.translate(to, position[0], fromLocation[0], position[1], fromLocation[1],
								250, new DecelerateInterpolator(), new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) { }

									@Override
									public void onAnimationRepeat(Animation animation) { }

									@Override
									public void onAnimationEnd(Animation animation) {
										to.clearAnimation();
										to.setVisibility(View.GONE);
										from.setTile(tile);
									}
								});
					}
				}
			}
		});
	}

	/**
	 * With setToNull the tile slides from the target back into place; otherwise it slides out to
	 * the target. In both cases the view is emptied when the animation ends.
	 */
	private void animateTileDrop(final Tile tile, final TileView tileView, final int toX, final int toY,
								 final TileView animateTo, final boolean setToNull) {
		if(tileView == null || tile == null) {
			return;
		}

		int[] fromLocation = new int[2];
		tileView.getLocationOnScreen(fromLocation);
		tileView.setTile(tile);

		int deltaX = toX - fromLocation[0];
		int deltaY = toY - fromLocation[1];

		int fromXDelta, toXDelta, fromYDelta, toYDelta;
		if (setToNull) {
			// animate back from the target position
			fromXDelta = deltaX;
			toXDelta = 0;
			fromYDelta = deltaY;
			toYDelta = 0;
		} else {
			fromXDelta = 0;
			toXDelta = deltaX;
			fromYDelta = 0;
			toYDelta = deltaY;
		}

		AnimationUtils2.translate(tileView, fromXDelta, toXDelta, fromYDelta, toYDelta, 250,
				new DecelerateInterpolator(), new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						// The target keeps its old tile as the previous tile before the new one is
						// set.
						if (animateTo != null) {
							animateTo.setPreviousTile(animateTo.getTile());
							animateTo.setTile(tile);
						}

						tileView.setTile(null);
						// A user action that arrived during the drop was held in pendingUserAction
						// and is run now. It is cleared after it is handled, so it runs only once.
						flagAf = false;
						if (pendingUserAction != null) {
							handleUserAction(pendingUserAction);
							pendingUserAction = null;
						}
					}
				});
	}

	/**
	 * Without animation the tile moves at once. With animation the source view itself is moved and
	 * the model changes when the animation ends. to must be non-null whenever animate or setTarget
	 * is true.
	 */
	private void animateTileMove(final boolean animate, final TileView from, final TileView to, final boolean setTarget,
							final boolean setSourceNull) {
		if(from == null) {
			return;
		}

		// The tile is read before any change, so setting the source to null cannot lose it.
		final Tile tile = from.getTile();
		if(!animate) {
			if(setSourceNull) {
				from.setTile(null);
			}

			if(setTarget) {
				to.setTile(tile);
			}

			return;
		}

		int[] rackLocation = new int[2];
		from.getLocationOnScreen(rackLocation);

		int[] groupLocation = new int[2];
		to.getLocationOnScreen(groupLocation);

		AnimationUtils2.translate(from, 0, groupLocation[0] - rackLocation[0], 0,
				groupLocation[1] - rackLocation[1], 250, new DecelerateInterpolator(), new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) { }

					@Override
					public void onAnimationRepeat(Animation animation) { }

					@Override
					public void onAnimationEnd(Animation animation) {
						if(setSourceNull) {
							from.setTile(null);
						}

						if(setTarget) {
							to.setTile(tile);
						}
					}
				});
	}

	private RelativeLayout.LayoutParams createSizeParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	private RelativeLayout.LayoutParams createMarginParams(int width, int height, int left, int top) {
		RelativeLayout.LayoutParams params = createSizeParams(width, height);

		params.leftMargin = left;
		params.topMargin = top;

		return params;
	}

	/**
	 * Screen coordinates are used as margins, which places the view correctly only if centerLayout
	 * starts at the screen origin. The inner padding is added to both offsets when withoutPadding
	 * is true.
	 */
	private RelativeLayout.LayoutParams createCenteredParams(RelativeLayout targetView, int width, int height, boolean withoutPadding) {
		int padding = 0;
		int[] location = new int[2];

		targetView.getLocationOnScreen(location);

		if(withoutPadding) {
			padding = resources.getDimensionPixelSize(R.dimen.okey_table_inner_padding);
		}

		RelativeLayout.LayoutParams params = createSizeParams(width, height);
		params.leftMargin = location[0] + padding;
		params.topMargin = location[1] + padding;

		return params;
	}
}

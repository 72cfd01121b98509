package com.lorneto.canak101okey.fragments;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.gms.games.Games;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.CustomFontEditText;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.DragController;
import com.lorneto.canak101okey.game.GameStatus;
import com.lorneto.canak101okey.game.SeatOrder;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.GetCardFromDeckItem;
import com.lorneto.canak101okey.models.GiveBackSouthItem;
import com.lorneto.canak101okey.models.HandOverItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.SitATableItem;
import com.lorneto.canak101okey.models.SitTableItem;
import com.lorneto.canak101okey.models.StartGameItem;
import com.lorneto.canak101okey.models.TableInfoItem;
import com.lorneto.canak101okey.models.UserActionItem;
import com.lorneto.canak101okey.popup.GameOverPairedPopup;
import com.lorneto.canak101okey.popup.GameOverPopup;
import com.lorneto.canak101okey.popup.OthersProfilePopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.ScorePopup;
import com.lorneto.canak101okey.popup.WarningPopup;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;

public class Fragment_Game extends Fragment_Base
{
	private SeatOrder gameSession;

	private DragController gameEngine;

	private CustomFontTextView potText;
	private TileView okeyTile;
	private TileView leftTile;
	private TileView centerTileB;
	private TileView southHandTile;
	private TileView selectedTile2;
	
	private TileView eastDiscardTile;
	private TileView eastHandTile;
	private TileView westHandTile;
	private ImageView indicator3;
	private ImageView bottomDealerIcon;
	private View eastContainer;

	private ImageView indicator1;
	private ImageView eastDealerIcon;
	private TileView northDummyTile;
	private TileView eastDummyTile;
	private View leftSeatButton;

	private int lastDrawSource;
	private View slotViewX;
	private View drawButton;
	private ArrayList<TileView> handTiles;
	private Tile lastDiscardedTile;
	private TableInfoItem tableInfo;

	private boolean isMyTurn;
	private boolean viewsReady;
	private boolean canDiscard;
	private boolean autoSitEnabled;
	private boolean canOpenHand;
	private boolean canOpenHand2;
	private boolean asAudience; // Seyirciyim
	private Direction activeSide;
	private boolean skipTurnRefresh;

	private StartGameItem pendingStartGame;
	private boolean drawnToHand;
	private boolean firstSeated;
	private boolean firstTurnPending;
	private boolean newTableRequested;
	private boolean dialogDismissed;
	private Tile selectedTile;
	private PopupListener gameMenuData;
	private ArrayList<ChatItem> chatMessages;

	private CustomFontEditText chatInput;
	private LinearLayout topLayout;
	private  View botSeatButton;
	private  int centerX;


	private boolean isSeated;
	private int screenHeight;
	private ImageView backgroundImage;
	private TextView statusText;
	private ProgressBar progressBar;
	private ScorePopup actionPopup;
	private TextView statusText2;
	private ImageView statusImage2;
	private OthersProfilePopup profilePopup;
	private LinearLayout bottomLayout;
	int index;

	private void initGameSession(Direction side, boolean reconnect)
	{
		gameSession = new SeatOrder(side);
		ServerMessages.sendSitTable(String.valueOf(side.value));
		ServerMessages.sendGetGameStatus();
		if (!reconnect)
			ServerMessages.sendStartGame(String.valueOf(side.value));
		SplashActivity.getInstance().showProgress("Lütfen Bekleyiniz...");
	}
	private void resumeGame()
	{
		SplashActivity.getInstance().hideProgress();
		drawButton.setVisibility(View.GONE);
		isSeated = true;
		if (GameState.getInstance().currentTable != null && GameState.getInstance().currentTable.gameStatu == GameStatus.PLAYING)
			SplashActivity.startTimeBonus();
		if (asAudience)
		{
			asAudience = false;
			refreshViews();
		}
		else
		{
			refreshPlayers(false);
		}
		positionProfiles();
		showBottomPanel();
		initTableInfo();
	}

	private void onHandOver(HandOverItem handOverItem)
	{
		// A drag still in progress is released first, so the game state is not reset under an
		// active drag.
		if (DragController.busy)
		{
			gameEngine.release();
		}
		resetGameState();
		actionPopup = null;
		if (GameState.getInstance().currentTable != null)
		{
			// Round scores pile up only at tables that are not single-play, or when watching. At
			// the end of this method, tables that are not single-play clear the list again, so it
			// never carries over between hands there.
			if (!GameState.getInstance().currentTable.isTableSinglePlay || asAudience)
			{
				if (GameState.getInstance().roundScores == null)
					GameState.getInstance().roundScores = new ArrayList<>();
				GameState.getInstance().roundScores.add(handOverItem.scores);
			}
			if (asAudience)
			{
				showTablePopup();
			}
			else
			{
				if (GameState.getInstance().currentTable.isTablePaired && gameSession != null)
				{
					new GameOverPairedPopup(getActivity(), gameMenuData, handOverItem, gameSession.getSeat()).show();
				}
				else
				{
					new GameOverPopup(getActivity(), gameMenuData, handOverItem).show();
				}
				// Achievements are reported only for a seated player, never for an audience
				// member.
				unlockHandOverAchievements(handOverItem);
			}
		}
		// Experience and money are read for this player's seat. The null checks cover every field
		// used, so a partial hand-over message only skips the update.
		if (InitialTask.initialData != null && gameSession != null && handOverItem != null && handOverItem.exps != null && handOverItem.mls != null)
		{
			GameUtils.setExperience(handOverItem.exps.GetDetailsUpToSide(gameSession.getSeat()).value);
			GameUtils.setMoney((long)handOverItem.mls.GetDetailsUpToSide(gameSession.getSeat()).value);
			updateMoneyDisplay();
		}
		if (GameState.getInstance().currentTable != null && !GameState.getInstance().currentTable.isTableSinglePlay)
		{
			GameState.getInstance().roundScores = null;
		}
	}

	private void unlockHandOverAchievements(HandOverItem handOverItem)
	{
		// Any failure from the games client, for example when it is not connected, is caught so
		// that ending a hand never crashes.
		try
		{
			Games.Achievements.unlock(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_okeye_baslangic));
			Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_okeyin_ustasi), 1);
			Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_okey_bizdensorulur), 1);
			if (handOverItem != null && handOverItem.hasPotBroken)
			{
				Games.Achievements.unlock(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_canak_da_kirarim));
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_canak_ustasi), 1);
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_son_canak_bukucu), 1);
			}
			// currentTable is read here without a null check. A null table throws, is caught
			// below, and skips the remaining unlocks.
			if (GameState.getInstance().currentTable.isTablePaired && gameSession != null)
			{
				Games.Achievements.unlock(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_ortaksin));
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_aranan_ortak), 1);
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_ortagin_krali), 1);
			}
			if (handOverItem != null && GameUtils.isCurrentUserAtSide(handOverItem.side.value))
			{
				// gainedML for this player's side is divided by 10000 to get the step count. For
				// example, 25000 gives 2, and anything under 10000 gives 0, which increments by
				// zero and skips the unlock.
				long mlValue = (long)(GameUtils.getUserValue(handOverItem.gainedML, handOverItem.side) / 10000L);
				if (mlValue != 0)
				{
					Games.Achievements.unlock(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_mlci));
				}
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_ml_milyoneri), (int)mlValue);
				Games.Achievements.increment(SplashActivity.getInstance().googleApiClient, getString(R.string.games_ach_multi_milyoner), (int)mlValue);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void onStartGame(StartGameItem startGameItem)
	{
		// Start-game data can arrive before the views are ready. It is parked in pendingStartGame
		// and the method returns, so nothing touches okeyTile, potText or the hand views while
		// they may still be null.
		if (!viewsReady)
		{
			pendingStartGame = startGameItem;
			return;
		}
		if (startGameItem != null)
		{
			try
			{
				GameUtils.decodeTurkishChars(GameUtils.decodeTurkishChars(GameState.getInstance().currentRoom.roomId));
				updateMoneyDisplay();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			GameState.getInstance().okeyBelow = startGameItem.okeyBelow;
			okeyTile.setTile(new Tile(startGameItem.okeyBelow));
			// A pot value of -1 leaves the current pot text unchanged, while any other value
			// overwrites it.
			if (startGameItem.potValue != -1)
				potText.setText(GameUtils.formatMoneyText((long)startGameItem.potValue));
			showDealerIcon(startGameItem.dealerSide);
			setCurrentSide(toDisplaySeat(startGameItem.turnAtSide), true, true);
			// Copies the center tiles into a new list, so later changes to GameState.centerTiles
			// do not alter the list held by startGameItem.
			GameState.getInstance().centerTiles = new ArrayList<>(startGameItem.tilesOnCenter);
			updatePendingTiles(GameState.getInstance().centerTiles.size());
			if (!asAudience)
			{
				for (int i = 0; i < startGameItem.playersHand.size(); i++)
				{
					if (toDisplaySeat(startGameItem.playersHand.get(i).playerSide) == Direction.SOUTH)
					{
						applySortedTiles(startGameItem.playersHand.get(i).tiles, 1);
						// Returns as soon as the hand shown at the bottom seat is applied, so only
						// one hand is ever laid out even if the list had more matches.
						return;
					}
				}
			}
		}
	}

	private void showDealerIcon(Direction side)
	{
		Direction converted = toDisplaySeat(side);
		switch (converted)
		{
			case SOUTH:
				bottomDealerIcon.setVisibility(View.VISIBLE);
				break;
			case NORTH:
				indicator1.setVisibility(View.VISIBLE);
				break;
			case EAST:
				eastDealerIcon.setVisibility(View.VISIBLE);
				break;
			case WEST:
				indicator3.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void onTableInfo(TableInfoItem tableInfoItem)
	{
		// Same deferral as onStartGame. Table info that arrives before the views are ready is kept
		// in tableInfo and applied nothing now.
		if (!viewsReady)
		{
			tableInfo = tableInfoItem;
			return;
		}
		if (tableInfoItem != null)
		{
			GameState.getInstance().okeyBelow = tableInfoItem.okeyBelow;
			okeyTile.setTile(new Tile(tableInfoItem.okeyBelow));
			potText.setText(GameUtils.formatMoneyText((long)tableInfoItem.potValue));
			showDealerIcon(tableInfoItem.dealerSide);
			// The same isFirstTurn flag is passed for both boolean arguments of setCurrentSide.
			setCurrentSide(toDisplaySeat(tableInfoItem.turn), tableInfoItem.isFirstTurn, tableInfoItem.isFirstTurn);
			if (!asAudience)
				applySortedTiles(tableInfoItem.playersHand, 1);
			if (tableInfoItem.lastSouthCard != null)
			{
				selectedTile2.setTile(new Tile(tableInfoItem.lastSouthCard));
			}
			// Penalty slots are fixed: u1 to u4 go with server seats SOUTH, NORTH, EAST and WEST
			// and indexes 0 to 3. Each server seat is mapped to its display seat first.
			setPenaltyText(toDisplaySeat(Direction.SOUTH), tableInfoItem.penalties.u1, 0);
			setPenaltyText(toDisplaySeat(Direction.NORTH), tableInfoItem.penalties.u2, 1);
			setPenaltyText(toDisplaySeat(Direction.EAST), tableInfoItem.penalties.u3, 2);
			setPenaltyText(toDisplaySeat(Direction.WEST), tableInfoItem.penalties.u4, 3);
			GameState.getInstance().roundScores = tableInfoItem.rounds;
			// The remaining-tile count is refreshed only when deckTiles exists. Otherwise the
			// pending count from an earlier update stays.
			if (GameState.getInstance().deckTiles != null)
			{
				updatePendingTiles(GameState.getInstance().deckTiles.size());
			}
		}
	}

	private void showTableNotValidPopup(final SitTableItem sitTableItem)
	{
		SplashActivity.getInstance().hideProgress();
		if (getActivity() != null)
		{
			// Can be called off the UI thread, so the popup is built on the UI thread. The
			// fragment is checked again inside because it may have been detached meanwhile.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (Fragment_Game.this.isAdded() && getActivity() != null)
					{
						WarningPopup popup = new WarningPopup(getActivity(), new PopupListener()
						{
							@Override
							public void onResult(boolean isOk)
							{
								super.onResult(isOk);
								// The popup may outlive the fragment, so the result is ignored
								// once the fragment is no longer added.
								if (Fragment_Game.this.isAdded())
								{
									if (isOk)
									{
										// The flag is set before leaveGame(true), so the new-table
										// request is already recorded when the leave runs.
										Fragment_Game.this.newTableRequested = true;
										Fragment_Game.this.leaveGame(true);
									}
									else
									{
										Fragment_Game.this.leaveGame(false);
									}
								}
							}
						}, getString(R.string.popup_warning_table_not_valid), getString(R.string.popup_warning_new_table));
						popup.show();
					}
				}
			});
		}
	}

	// Masaya oturdu
	private void onSitATable(SitATableItem sitATableItem)
	{
		if (GameState.getInstance().currentTable == null || sitATableItem == null)
			return;
		final PlayerItem player = new PlayerItem(sitATableItem);
		// Bots get no audience info and no toast.
		if (!player.isItBot())
		{
			if (GameState.getInstance().audience != null)
			{
				for (int i = 0; i < GameState.getInstance().audience.size(); i++)
				{
					// Audience details are copied onto the player by matching fuid. If the user
					// appears more than once, the last match wins.
					if (GameState.getInstance().audience.get(i) != null && GameState.getInstance().audience.get(i).userId != null && GameState.getInstance().audience.get(i).userId.equals(sitATableItem.fuid))
					{
						player.setAudienceInfo(GameState.getInstance().audience.get(i));
					}
				}
			}
			// If the one seating is this user, the toast confirms their own seat. Otherwise it
			// names the player, but only when a name is set.
			if (player != null && InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && player.userId != null && player.userId.equals(InitialTask.initialData.data.userInfo.fuid))
			{
				showToast("Masaya oturdun !");
			}
			else if ((player != null && player.name != null && !player.name.equals("")))
			{
				showToast(player.name + " masaya oturdu !");
			}
		}
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!isAdded() || getActivity() == null)
						return;
					// Player views are updated before addPlayer. The rest runs only while this
					// user is not seated yet.
					updatePlayerView(player, !isSeated);
					addPlayer(player);
					if (!isSeated)
					{
						// Unlike the check above, this assumes initialData and its userInfo are
						// present.
						String userId = InitialTask.initialData.data.userInfo.fuid;
						boolean containsUser = false;
						if (GameState.getInstance().tablePlayers != null)
						{
							for (int i = 0; i < GameState.getInstance().tablePlayers.size(); i++)
							{
								if (GameState.getInstance().tablePlayers.get(i) != null && GameState.getInstance().tablePlayers.get(i).userId != null && GameState.getInstance().tablePlayers.get(i).userId.equals(userId))
								{
									containsUser = true;
									break;
								}
							}
						}
						// If this user is already in the list, the game resumes whether or not the
						// table is full. When the table is full without this user and has no bot,
						// the draw button is hidden and the new-table popup is offered.
						if (GameState.getInstance().tablePlayers == null || GameState.getInstance().tablePlayers.size() != 4)
						{
							if (containsUser)
							{
								resumeGame();
							}
							else
							{
								refreshPlayers(true);
								updateTableView();
							}
						}
						else
						{
							if (containsUser)
							{
								resumeGame();
							}
							else
							{
								refreshPlayers(true);
								updateTableView();
								if (!hasBotPlayer())
								{
									drawButton.setVisibility(View.GONE);
									showNewTablePopup();
								}
							}
						}
						updateHandOutStatus();
					}
					if (!skipTurnRefresh)
					{
						// The turn is passed as the first turn only when it is both this user's
						// turn and the first turn is still pending.
						boolean isMyTurnAndCh = false;
						if (isMyTurn && firstTurnPending)
							isMyTurnAndCh = true;
						setCurrentSide(activeSide, isMyTurnAndCh, true);
					}
				}
			});
		}
	}

	private void onGiveBackSouth(GiveBackSouthItem giveBackSouthItem)
	{
		Tile tile = new Tile(giveBackSouthItem.tileValues);
		Direction direction = toDisplaySeat(giveBackSouthItem.side);

		int[] location = new int[2];
		switch (direction)
		{
			case SOUTH:
				if (asAudience)
				{
					slotViewX.getLocationOnScreen(location);
					animateTileToSlot(location, selectedTile2, southHandTile, tile);
				}
				else
				{
					// For this player's own seat, the hand view is moved only while a tile is
					// selected and the hand cannot be opened. The matching hand view is found by
					// its tile values.
					if (selectedTile != null && !canOpenHand)
					{
						TileView view = TileUtils.findViewByValues(handTiles, selectedTile.toTileValues());
						if (view != null)
						{
							animateTileMove(false, view, selectedTile2, true, true);
							autoSitEnabled = false;
							lastDiscardedTile = null;
						}
					}
				}
				break;
			case NORTH:
				leftSeatButton.getLocationOnScreen(location);
				animateTileToSlot(location, northDummyTile, eastDummyTile, tile);
				break;
			case EAST:
				eastContainer.getLocationOnScreen(location);
				animateTileToSlot(location, eastDiscardTile, eastHandTile, tile);
				break;
			case WEST:
				botSeatButton.getLocationOnScreen(location);
				animateTileToSlot(location, leftTile, westHandTile, tile);
				break;
		}
	}

	private void onGetCardFromDeck(GetCardFromDeckItem getCardFromDeckItem)
	{
		// These flags are reset before the table check, so a message for another table still
		// clears them.
		drawnToHand = false;
		lastDrawSource = 1;
		// Messages for a different tableId are ignored.
		if (GameState.getInstance().currentTable == null || getCardFromDeckItem == null || getCardFromDeckItem.tableId != GameState.getInstance().currentTable.tableId)
			return;
		Tile tile = new Tile(getCardFromDeckItem.tileValues);
		Tile empty = new Tile(Tile.TileKind.EMPTY);
		Direction direction = toDisplaySeat(getCardFromDeckItem.side);
		int[] location = new int[2];
		switch (direction)
		{
			case SOUTH:
				boolean hasTarget = false;
				TileView view = null;
				int x = 0;
				int y = 0;

				if (asAudience)
				{
					slotViewX.getLocationOnScreen(location);
					hasTarget = true;
					// When watching, the tile flies to the center of the slot view at the bottom
					// edge of the screen, since the audience has no hand views to drop into.
					x = location[0] + slotViewX.getMeasuredWidth() / 2;
					y = screenHeight;
				}
				else if (canDiscard)
				{
					// The tile drawn into this player's hand lands in the first empty hand slot. A
					// drag is released first so it cannot take that slot. If no slot is empty,
					// nothing is animated.
					if (gameEngine != null && DragController.busy)
						gameEngine.release();

					view = TileUtils.findFirstEmptyView(handTiles);
					if (view != null)
					{
						drawnToHand = true;
						view.getLocationOnScreen(location);
						hasTarget = true;
						x = location[0];
						y = location[1];
					}
				}
				if (hasTarget)
				{
					if (getCardFromDeckItem.isFromDeck)
					{
						if (view != null)
							animateTileDrop(tile, centerTileB, x, y, view, false);
						else
							animateTileDrop(empty, centerTileB, x, y, null, false);
					}
					else
					{
						// When a tile is taken from a discard, that discard view falls back to the
						// tile under it before the taken tile animates away.
						if (selectedTile2 != null)
							selectedTile2.setTile(selectedTile2.getPreviousTile());
						animateTileDrop(tile, southHandTile, x, y, view, false);
					}
				}
				break;
			case NORTH:
				leftSeatButton.getLocationOnScreen(location);
				if (getCardFromDeckItem.isFromDeck)
				{
					animateTileDrop(empty, centerTileB, location[0] + leftSeatButton.getMeasuredWidth() / 2, 0, null, false);
				}
				else
				{
					if (northDummyTile != null)
						northDummyTile.setTile(northDummyTile.getPreviousTile());
					animateTileDrop(tile, eastDummyTile, location[0] + leftSeatButton.getMeasuredWidth() / 2, 0, null, false);
				}
				break;
			case EAST:
				eastContainer.getLocationOnScreen(location);
				if (getCardFromDeckItem.isFromDeck)
				{
					animateTileDrop(empty, centerTileB, centerX, location[1] + eastContainer.getMeasuredHeight() / 2, null, false);
				}
				else
				{
					if (eastDiscardTile != null)
						eastDiscardTile.setTile(eastDiscardTile.getPreviousTile());
					animateTileDrop(tile, eastHandTile, centerX, location[1] + eastContainer.getMeasuredHeight() / 2, null, false);
				}
				break;
			case WEST:
				botSeatButton.getLocationOnScreen(location);
				if (getCardFromDeckItem.isFromDeck)
				{
					animateTileDrop(empty, centerTileB, 0, location[1] + botSeatButton.getMeasuredHeight() / 2, null, false);
				}
				else
				{
					if (leftTile != null)
						leftTile.setTile(leftTile.getPreviousTile());
					animateTileDrop(tile, westHandTile, 0, location[1] + botSeatButton.getMeasuredHeight() / 2, null, false);
				}
				break;
		}
		updatePendingTiles(getCardFromDeckItem.remainedCount);
		// canOpenHand2 is one-shot. It restarts the timer for the drawing side on the first draw
		// after being set.
		if (canOpenHand2)
		{
			resetTimer(toDisplaySeat(getCardFromDeckItem.side));
			canOpenHand2 = false;
		}
	}

	private void onUserAction(UserActionItem userActionItem)
	{
		// Actions without an additional user id are ignored. A penalty goes only to a player other
		// than this one, unless watching.
		if (TextUtils.isEmpty(userActionItem.additionalUserId))
			return;
		if ((toDisplaySeat(userActionItem.side) != Direction.SOUTH || asAudience) && GameState.getInstance().tablePlayers != null)
		{
			for (int i = 0; i < GameState.getInstance().tablePlayers.size(); i++)
			{
				if (GameState.getInstance().tablePlayers.get(i) != null && GameState.getInstance().tablePlayers.get(i).userId != null && GameState.getInstance().tablePlayers.get(i).userId.equals(userActionItem.additionalUserId))
					applyPenalty(GameState.getInstance().tablePlayers.get(i).side);
			}
		}
	}

	/**
	 * These are wire codes. fromCode maps an unknown code to NONE (-1) and never returns null.
	 */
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
			// Toggles the view's selected state at the end. The overlay is hidden only when the
			// view was selected before the toggle, and animating is cleared so a new selection can
			// start.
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

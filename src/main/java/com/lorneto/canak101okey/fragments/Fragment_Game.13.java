package com.lorneto.canak101okey.fragments;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.socket.SocketRequests;
import com.lorneto.canak101okey.customviews.CountDownView;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.GameEngine;
import com.lorneto.canak101okey.game.HandArranger;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileLocation;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileRef;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.StartGameItem;
import com.lorneto.canak101okey.models.TableInfoItem;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.models.UserActionItem;
import com.lorneto.canak101okey.models.VipChatItem;
import com.lorneto.canak101okey.popup.HandDrawPopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.popup.OthersProfilePopup;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Game-table screen: keeps the local rack, the opened groups and the double table in step with
 * server messages and the player's tile drops.
 */
public class Fragment_Game extends Fragment_Base {

  private ArrayList<GroupTiles> groupList;
  private ArrayList<GroupTiles> doubleGroups;

  boolean rackChanged;
  private int cellCount;
  private int emptyPileCount;
  private boolean syncingRack;
  private PopupListener gameMenuData;

  private CustomFontTextView titleText;
  private ImageView backgroundImage;
  private OthersProfilePopup profilePopup;
  private HandDrawPopup gameMenuPopup;
  private Handler handler;
  private RelativeLayout tableLayout;
  private StartGameItem pendingStartGame;
  private TableInfoItem tableInfo;
  private ArrayList<ChatItem> chatItems;
  private ArrayList<VipChatItem> vipChatItems;
  private HashMap<String, String> userNames;
  private TableListener tableListener;
  private TableObserver tableObserver;
  private ArrayList<TileView> handTiles;
  private ArrayList<TileView> groupTableTiles;
  private ArrayList<TileView> discardTiles;
  private CountDownView countDownView;
  private ImageView confirmButton;
  private ImageView doubleSeriesImageview;
  private ImageView seriesImageview;
  private TileValues nextTileValues;
  private Tile lastPlacedTile;
  private GameEngine gameEngine;
  private TextView infoText;
  private ImageView infoImage;
  private boolean gameStarted;
  private boolean tilePicked;
  private boolean gameFinished;
  private boolean autoSitEnabled;
  private Tile lastDiscardedTile;
  private boolean viewsReady;
  private UserActionItem pendingUserAction;
  private boolean userActionHandled;
  private boolean asAudience;
  private boolean isMyTurn;
  private boolean groupsChanged;
  int slotIndex;

  private enum PendingAction {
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

    PendingAction(int code) {
      this.code = code;
    }

    /**
     * Unknown codes map to NONE instead of throwing, so an unexpected server value is ignored.
     */
    public static PendingAction fromCode(int code) {
      for (PendingAction action : PendingAction.values()) {
        if (action.code == code) {
          return action;
        }
      }
      return NONE;
    }
  }

  private static int rackColumns = 14;
  private static int rackRows = 2;

  // Marks rack tiles that are present in the incoming list, clears the others and places missing ones
  private void syncRackTiles(ArrayList<TileValues> incoming) {
    try {
      if (GameEngine.busy) {
        return;
      }

      syncingRack = true;
      if (incoming == null || handTiles == null || handTiles.size() <= 0) {
        return;
      }

      rackChanged = false;
      ArrayList<TileValues> missing = new ArrayList<>();
      Iterator<TileValues> incomingIterator = incoming.iterator();
      List<TileView> sortedHand = new CopyOnWriteArrayList<>(Fragment_Game.this.handTiles);

      while (incomingIterator.hasNext()) {
        TileValues incomingTile = incomingIterator.next();
        // The name reads backwards: true means no rack tile matched yet, so the incoming tile is
        // missing from the rack.
        boolean found = true;
        int handSize = sortedHand.size();
        for (int i = 0; i < handSize; i++) {
          TileView handTile = sortedHand.get(i);
          if (handTile != null && handTile.getTile() != null && incomingTile != null
              && handTile.getTile().toTileValues().getColor() == incomingTile.getColor()
              && handTile.getTile().toTileValues().getNumber() == incomingTile.getNumber()
              && handTile.getTile().toTileValues().getDeck() == incomingTile.getDeck()) {
            // The check mark is what keeps this tile in the cleanup pass below; unmarked tiles get
            // emptied there.
            sortedHand.get(i).setIsChecked(true);
            found = false;
            break;
          }
        }

        TileView dragTileView = null;
        TileValues dragTileValues = null;

        if (gameEngine != null) {
          dragTileView = gameEngine.dragView;
          if (dragTileView != null) {
            dragTileValues = gameEngine.dragView.getTile().toTileValues();
          }
        }

        // A missing tile equal to the one being dragged is not placed again, because it is still
        // in the player's hand outside the rack.
        if (found && (dragTileView == null
            || (dragTileValues != null && incomingTile != null && dragTileValues.getNumber() != incomingTile.getNumber())
            || (dragTileValues != null && incomingTile != null && dragTileValues.getColor() != incomingTile.getColor())
            || (dragTileValues != null && incomingTile != null && dragTileValues.getDeck() != incomingTile.getDeck()))) {
          missing.add(incomingTile);
          rackChanged = true;
        }
      }

      ArrayList<TileView> checkedHandTiles = new ArrayList<>();
      for (TileView tileView : sortedHand) {
        if (tileView == null) {
          continue;
        }
        if (tileView.getTile() != null && !tileView.isChecked()) {
          rackChanged = true;
          tileView.setTile(null);
        }
        // Flags are cleared so the next sync starts from an unmarked rack.
        tileView.setIsChecked(false);
        checkedHandTiles.add(tileView);
      }

      for (TileValues missingTile : missing) {
        // Missing tiles fill empty views from the end of the rack, one per tile.
        TileView emptyTileView = TileUtils.findLastEmptyView(checkedHandTiles);
        emptyTileView.setTile(new Tile(missingTile));
      }

      // The rack list is rebuilt only when a tile was removed or added; otherwise it is left as it
      // is.
      if (rackChanged) {
        Fragment_Game.this.handTiles.clear();
        Fragment_Game.this.handTiles.addAll(checkedHandTiles);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Always cleared, even after an early return or an exception, so rearrangeRack is not
      // blocked for good.
      syncingRack = false;
    }
  }

  private void showMenuPopup() {
    try {
      // An unfinished drag is released before the popup opens, so no tile stays attached to the
      // finger.
      if (GameEngine.busy) {
        gameEngine.release();
      }

      resetGameState();
      // Only one menu popup at a time; a tap while it is showing does nothing.
      if (gameMenuPopup == null || !gameMenuPopup.isShowing()) {
        gameMenuPopup = new HandDrawPopup(getActivity(), gameMenuData);
        gameMenuPopup.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Toggles a view's selected state when its animation ends, and sets the shared animating flag
   * while it runs.
   */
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
    public void onAnimationEnd(Animation animation) {
      // Checked before the toggle: the overlay hides only when the view is being deselected.
      if (view.isSelected()) {
        instance.animatedOverlay.setVisibility(View.GONE);
      }
      view.setSelected(!view.isSelected());
      instance.animating = false;
      instance.animatedView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }

  /**
   * Runs its body only on the first focus gain; viewsReady stops later focus changes from laying
   * out the table again.
   */
  public void handleWindowFocus(boolean hasFocus) {
    synchronized (this) {
      Log.v("onWindowFocusChanged", "onWindowFocusChanged");

      if (!hasFocus || viewsReady) {
        return;
      }

      showDrawerButton();

      // A delay of 0 still posts, so table setup runs after this method returns and after the
      // pending items below are replayed.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            setupTableViews();
        }
      }, 0);

      if (asAudience) {
          positionProfiles();
      }

      viewsReady = true;

      // Messages received before the views were ready are replayed here once, then cleared.
      if (pendingStartGame != null) {
          onStartGame(pendingStartGame);
          pendingStartGame = null;
      }
      if (tableInfo != null) {
          onTableInfo(tableInfo);
          tableInfo = null;
      }
      if (pendingUserAction != null) {
        // The pending user action is kept but marked unhandled so it can be processed again.
        userActionHandled = false;
        handleUserAction(pendingUserAction);
      }
    }
  }

  /**
   * Handles a tile dropped from the view source; the source's zone picks the rule set. A drop the
   * rules reject puts the tile back on target.
   */
  private void handleTileDrop(final TileView source, final Tile dropped, final TileView target) {
    boolean finishHand = true;
    if (source == null) {
      return;
    }

    switch (source.getCurrentIndex().zone) {
      case RACK:
        if (isMyTurn && target != null) {
          Tile piece = null;

          if (target.getCurrentIndex().zone == TileLocation.MIDDLE) {
            piece = drawCenterTile();
            if (nextTileValues != null) {
              piece = new Tile(nextTileValues);
              piece.setFixed(true);
            }
            if (piece != null) {
              source.setTile(piece);
              setSelectedTile(piece, true, source);
            }
          } else if (target.getCurrentIndex().zone == TileLocation.INCOMING) {
            setSelectedTile(dropped, false, null);
            lastDiscardedTile = dropped;
            autoSitEnabled = true;
          }

          // The delay lets the tile finish settling before the okey state is recomputed.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshOkeyState();
            }
          }, 250);
        }
        break;

      case GOING: {
        GameUtils.showNotification(R.raw.tas_atma);
        int tableId = GameState.getInstance().currentTable.tableId;
        Direction seat = translateSeat(Direction.SOUTH);
        // Unsent group changes go out before the discard, so the server sees the groups first.
        if ((groupList != null || doubleGroups != null) && groupsChanged) {
          SocketRequests.sendPendingGroups();
        }
        tilePicked = false;
        if (dropped != null) {
          // The hand is declared finished only when finishing is allowed and the discarded tile is
          // an okey match or a wildcard.
          if (isFinishDisabled() || !dropped.isOkeyMatch() && !dropped.isWildcard()) {
            finishHand = false;
          }
          // An empty rack at discard time is counted in emptyPileCount.
          if (TileUtils.countTiles(handTiles) == 0) {
            emptyPileCount++;
          }
          SocketRequests.sendDiscard(tableId, Direction.EAST, dropped.toTileValues(), buildOpenedGroupsText(), finishHand, getOpenedPoints());
          if (finishHand) {
            declareFinish(seat);
          }
          dropped.setGroupTiles(null);
          dropped.setOriginSlot(null);
          dropped.selected = false;
          source.postInvalidate();
          setTurnState(false, false);
          if (countDownView != null) {
            countDownView.stop();
          }
          setPlayerTurn(Direction.EAST, false, false);
          // After the discard the local group lists are dropped; the turn has passed to the east
          // seat.
          doubleGroups = null;
          groupList = null;
        }
        break;
      }

      case GROUP_TABLE:
        // Outside the player's turn the tile goes back and a warning is shown, on the UI thread
        // since drops may arrive from another thread.
        if (!isMyTurn) {
          if (getActivity() == null) {
            return;
          }
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!isAdded() || getActivity() == null) {
                return;
              }
              target.setTile(dropped);
              showToast(getString(R.string.toast_warning_not_your_turn));
            }
          });
          return;
        }

        GameUtils.showNotification(R.raw.tas_atma);
        // At least one pending rack tile must remain before placing on the table.
        if (!TileUtils.hasPendingTiles(handTiles)) {
          target.setTile(dropped);
          showToast(getString(R.string.toast_warning_at_least_one_tile));
          return;
        }

        // Placement is refused until the player's groups have been sent or opened.
        boolean allowPlacement = sendGroupsIfReady();
        if (!allowPlacement) {
          if (getActivity() == null) {
            return;
          }
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!isAdded() || getActivity() == null) {
                return;
              }
              target.setTile(dropped);
              showToast(getString(R.string.toast_warning_cannot_add_before_open));
            }
          });
          return;
        }

        // Putting the last discarded tile on the table turns auto-sit off.
        if (lastDiscardedTile != null && dropped != null && dropped.getEffectiveValue() == lastDiscardedTile.getEffectiveValue() && dropped.getEffectiveColor().equals(lastDiscardedTile.getEffectiveColor())) {
          autoSitEnabled = false;
        }

        if (dropped != null && dropped.isOkeyMatch()) {
          int groupIndex = -1;

          if (dropped.getGroupTiles() != null && dropped.getGroupTiles().size() > 0) {
            // The group index comes from the source's tile when it belongs to one of the
            // referenced groups; otherwise the first reference is used.
            if (source.getTile() == null && dropped.getGroupTiles().get(0) != null) {
              groupIndex = dropped.getGroupTiles().get(0).tileIndex;
            } else {
              boolean okeyOnTable = false;
              for (int i = 0; i < dropped.getGroupTiles().size(); i++) {
                if (dropped.getGroupTiles().get(i).tileIndex == source.getTile().sortIndex) {
                  okeyOnTable = true;
                }
              }
              groupIndex = okeyOnTable ? source.getTile().sortIndex : dropped.getGroupTiles().get(0).tileIndex;
            }
          }

          if (groupIndex == -1) {
            target.setTile(dropped);
          } else {
            boolean added = false;
            // Index is range-checked against the shared group list before adding; no matching
            // group means the tile goes back.
            if (GameState.getInstance().groups != null && groupIndex < GameState.getInstance().groups.size() && groupIndex >= 0) {
              for (int i = 0; i < GameState.getInstance().groups.size(); i++) {
                if (groupIndex == i && GameState.getInstance().groups.get(i) != null && GameState.getInstance().groups.get(i).tiles != null) {
                  TileUtils.updateTileFromGroup(dropped, GameState.getInstance().groups.get(i));
                  GameState.getInstance().groups.get(i).tiles.add(dropped);
                  added = true;
                }
              }
            }

            if (added) {
              // Group highlights are reset before the action is sent, and the tile keeps its group
              // index as sortIndex.
              resetGroupTiles();
              dropped.sortIndex = groupIndex;
              sendTileAction(dropped);
              lastPlacedTile = dropped;
            } else {
              target.setTile(dropped);
            }
          }
        } else if (dropped != null && dropped.hasOriginSlot()) {
          moveTileToTable(dropped, target);
        } else {
          ArrayList<TileRef> referencedTiles = dropped != null ? dropped.getGroupTiles() : null;
          if (referencedTiles != null && referencedTiles.size() > 0) {
            int targetIndex = referencedTiles.get(0).tileIndex;
            TileUtils.AddSide side = referencedTiles.get(0).stateType;
            Tile sourceTile = source.getTile();
            if (sourceTile != null) {
              for (int i = 0; i < referencedTiles.size(); i++) {
                // When several references exist, the one matching the source tile wins; later
                // matches override earlier ones.
                if (sourceTile.sortIndex == referencedTiles.get(i).tileIndex) {
                  targetIndex = referencedTiles.get(i).tileIndex;
                  side = referencedTiles.get(i).stateType;
                }
              }
            }

            boolean placed = false;
            if (GameState.getInstance().groups != null && targetIndex < GameState.getInstance().groups.size() && targetIndex >= 0) {
              for (int i = 0; i < GameState.getInstance().groups.size(); i++) {
                if (targetIndex == GameState.getInstance().groups.get(i).tiles.get(0).sortIndex) {
                  // LEFT_ADD puts the tile at the head of the group, RIGHT_ADD at the tail; any
                  // other side leaves it unplaced.
                  if (side == TileUtils.AddSide.LEFT_ADD) {
                    dropped.sortIndex = targetIndex;
                    GameState.getInstance().groups.get(i).tiles.add(0, dropped);
                    placed = true;
                  } else if (side == TileUtils.AddSide.RIGHT_ADD) {
                    dropped.sortIndex = targetIndex;
                    GameState.getInstance().groups.get(i).tiles.add(dropped);
                    placed = true;
                  }
                }
              }
            }

            if (placed) {
              resetGroupTiles();
              sendTileAction(dropped);
              lastPlacedTile = dropped;
            } else {
              target.setTile(dropped);
            }
          } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (!isAdded() || getActivity() == null) {
                  return;
                }
                target.setTile(dropped);
              }
            });
          }
        }
        confirmButton.setSelected(false);
        break;

      case DOUBLE_TABLE:
        if (!sendGroupsIfReady()) {
          if (getActivity() == null) {
            return;
          }
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!isAdded() || getActivity() == null) {
                return;
              }
              target.setTile(dropped);
              showToast(getString(R.string.toast_warning_cannot_add_before_open));
            }
          });
          return;
        }

        if (dropped != null && dropped.hasOriginSlot()) {
          GameUtils.showNotification(R.raw.tas_atma);
          TileIndex index = dropped.getOriginSlot();
          int groupIndex = TileUtils.findGroupIndexOfTile(index);
          dropped.setOriginSlot(null);
          dropped.setGroupTiles(null);
          dropped.sortIndex = groupIndex;

          // Double-table cell index: slot 2, column 3, row 1 gives 1*14 + 6 + 1 = 21.
          int pos = (index.slot - 1) * 2 * 7 + index.column * 2 + index.row;
          Tile existingTile = discardTiles.get(pos).getTile();
          if (existingTile == null || handTiles == null || discardTiles == null) {
            return;
          }

          // The displaced okey goes into the last empty rack cell; a full rack means no swap and
          // no message.
          int emptySlot = TileUtils.findLastEmptyIndex(handTiles);
          if (emptySlot != -1) {
            handTiles.get(emptySlot).setTile(existingTile);
            discardTiles.get(pos).setTile(dropped);
            try {
              SocketRequests.sendSwapRealOkey(GameState.getInstance().currentTable.tableId, translateSeat(Direction.SOUTH), existingTile.toTileValues(), dropped.toTileValues(), groupIndex);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        break;

      default:
        break;
    }
  }

  /**
   * Puts a tile back into the table cell it came from, moves the tile already there to the rack
   * and reports the swap.
   */
  private void moveTileToTable(Tile dropped, TileView target) {
    TileIndex origin = dropped.getOriginSlot();
    int groupIndex = TileUtils.findGroupIndexOfTile(origin);
    dropped.setOriginSlot(null);
    dropped.setGroupTiles(null);
    dropped.sortIndex = groupIndex;

    Tile displacedTile = null;
    if (origin.zone == TileLocation.GROUP_TABLE) {
      // Group-table cell index: column 3, row 1 with cellCount 2 gives 7.
      int pos = origin.column * cellCount + origin.row;
      displacedTile = groupTableTiles.get(pos).getTile();
      groupTableTiles.get(pos).setTile(dropped);
      groupTableTiles.get(pos).deselect();
    } else if (origin.zone == TileLocation.DOUBLE_TABLE) {
      // Example: slot 2, column 3, row 1 gives 7 + 6 + 1 = 14.
      int pos = (origin.slot - 1) * 7 + origin.column * 2 + origin.row;
      displacedTile = discardTiles.get(pos).getTile();
      discardTiles.get(pos).setTile(dropped);
      discardTiles.get(pos).deselect();
    } else {
      target.setTile(dropped);
    }

    if (displacedTile != null) {
      TileUtils.replaceTileInGroup(groupIndex, displacedTile, dropped);
      int freeSlot = TileUtils.findLastEmptyIndex(handTiles);
      if (freeSlot != -1) {
        handTiles.get(freeSlot).setTile(displacedTile);
        if (groupIndex != -1) {
          // The swap is sent only when the origin cell belongs to a known group.
          SocketRequests.sendSwapRealOkey(GameState.getInstance().currentTable.tableId, translateSeat(Direction.SOUTH), displacedTile.toTileValues(), dropped.toTileValues(), groupIndex);
        }
        refreshOkeyState();
      }
    }
  }

  /**
   * Clears the rack and lays its tiles out again in the given sort mode; skipped while
   * syncRackTiles is running.
   */
  private void rearrangeRack(int mode) {
    try {
      if (syncingRack) {
        return;
      }

      if (GameEngine.busy) {
        gameEngine.release();
      }

      ArrayList<TileValues> currentTiles = new ArrayList<>();
      for (TileView tileView : handTiles) {
        if (tileView.getTile() != null) {
          currentTiles.add(tileView.getTile().toTileValues());
        }
        tileView.setTile(null);
      }

      applySortedTiles(currentTiles, mode);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The sort buttons are enabled again even if rearranging failed.
      doubleSeriesImageview.setClickable(true);
      seriesImageview.setClickable(true);
    }
  }

  /**
   * The i-th sorted tile goes into the i-th rack cell; tiles numbered -1 or 0 are skipped and
   * leave their cell empty.
   */
  private void applySortedTiles(ArrayList<TileValues> tiles, int mode) {
    if (tiles != null) {
      tiles = sortTiles(tiles, mode);
    }

    if (tiles != null) {
      int count = tiles.size();
      for (int i = 0; i < count; i++) {
        if (tiles.get(i) != null && handTiles != null && handTiles.get(i) != null && i < handTiles.size() && tiles.get(i).getNumber() != -1 && tiles.get(i).getNumber() != 0) {
          this.handTiles.get(i).setTile(new Tile(tiles.get(i)));
        }
      }
    }

    updateCounters();
    refreshOkeyState();
  }

  // Groups tiles by color, then returns them plainly sorted (mode 0) or arranged (modes 1 and 2)
  private static ArrayList<TileValues> sortTiles(ArrayList<TileValues> tiles, int mode) {
    ArrayList<TileValues> reds = new ArrayList<>();
    ArrayList<TileValues> greens = new ArrayList<>();
    ArrayList<TileValues> blues = new ArrayList<>();
    ArrayList<TileValues> yellows = new ArrayList<>();
    ArrayList<TileValues> blacks = new ArrayList<>();
    int tileCount = tiles.size();

    for (int i = 0; i < tileCount; i++) {
      TileValues tile = tiles.get(i);
      if (tile.isOkey()) {
        tile.setOkey(true);
      } else {
        tile.setOkey(false);
      }
      switch (tile.getColor()) {
        case 0:
          reds.add(tile);
          break;
        case 1:
          yellows.add(tile);
          break;
        case 2:
          blues.add(tile);
          break;
        case 3:
          blacks.add(tile);
          break;
        case 4:
          greens.add(tile);
          break;
      }
    }

    Collections.sort(reds);
    Collections.sort(greens);
    Collections.sort(blues);
    Collections.sort(yellows);
    Collections.sort(blacks);

    // Plain order is red, blue, black, yellow, green, which differs from the order the lists are
    // passed to the arranger.
    ArrayList<TileValues> sortedTiles = new ArrayList<>();
    for (int i = 0; i < reds.size(); i++) {
      sortedTiles.add(reds.get(i));
    }
    for (int i = 0; i < blues.size(); i++) {
      sortedTiles.add(blues.get(i));
    }
    for (int i = 0; i < blacks.size(); i++) {
      sortedTiles.add(blacks.get(i));
    }
    for (int i = 0; i < yellows.size(); i++) {
      sortedTiles.add(yellows.get(i));
    }
    for (int i = 0; i < greens.size(); i++) {
      sortedTiles.add(greens.get(i));
    }

    HandArranger gameArranger = new HandArranger();
    // The arranger works on all rack cells: 14 columns by 2 rows gives 28.
    gameArranger.setSlotCount(rackColumns * rackRows);
    if (mode == 0) {
      return sortedTiles;
    }
    if (mode == 1) {
      return gameArranger.improveArrangement(reds, yellows, blues, blacks, greens);
    }
    // Any mode other than 0, 1 or 2 falls back to the plain sorted order.
    return mode == 2 ? gameArranger.arrangeTiles(reds, yellows, blues, blacks, greens) : sortedTiles;
  }

}

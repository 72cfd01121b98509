/*
 * Holds table state for the game screen plus two helpers: an enum turning integer action codes
 * into named pending actions, and an animation listener that flips a view's selection while a
 * shared overlay and animating flag mark the animation as running.
 */
package com.lorneto.canak101okey.fragments;

import com.lorneto.canak101okey.socket.SocketRequests;
import com.lorneto.canak101okey.game.GameEngine;

public class Fragment_Game extends Fragment_Base {

  private ArrayList<GroupTiles> doubleGroups;

  private int cellCount;

  private int emptyPileCount;

  private PopupListener gameMenuData;

  private OthersProfilePopup profilePopup;

  private TableObserver tableObserver;

  private ImageView confirmButton;

  private GameEngine gameEngine;

  private boolean autoSitEnabled;

  private Tile lastDiscardedTile;

  private UserActionItem pendingUserAction;

  private boolean asAudience;

  private boolean isMyTurn;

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
     * Scans every constant for a matching code; any unmatched code, such as 9, falls back to NONE,
     * while 4 yields SWAP_OKEY.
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

  private class SelectionAnimationListener implements Animation.AnimationListener {

    private View view;

    SelectionAnimationListener(View view) {
      this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
      // Overlay and flag are raised here and stay raised until onAnimationEnd lowers the flag.
      instance.animatedOverlay.setVisibility(View.VISIBLE);
      instance.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Checked before the toggle, so the overlay hides only when the view goes from selected to
      // unselected; selecting leaves it visible.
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

}

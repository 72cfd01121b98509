/*
 * Holds the game screen's state: turn, discard and cancel flags, lists of tile views for the
 * discard, hand and group-table areas, and references to layout views. A nested enum turns integer
 * codes into pending actions. A nested listener shows an overlay while a view's selection
 * animation runs, then flips that view's selected state.
 */
package com.lorneto.canak101okey.fragments;


public class Fragment_Game extends Fragment_Base
{

    private Tile lastDiscardedTile;

    private boolean canCancel, canDiscard, tileFromDeck;

    private boolean timerResetPending;

    private boolean groupsOpened;

    private boolean doublesOpened;

    private boolean flagR, tableInfoVisible;

    private boolean autoSitEnabled;

    private boolean isMyTurn;

    private ArrayList<TileView> discardTiles, handTiles, groupTableTiles;

    private TileViewListener tileListener;

    private GameCallback chatAdapter;

    // UI Components
    private View botSeatButton, eastContainer, leftSeatButton, slotViewX, firstPopup;

    private RelativeLayout groupTableHolder, boardLayout, groupTable, bottomPanel, handPanel, doubleTable1, doubleTable2, doubleTable3;

    private LinearLayout bottomLayout, rateReasonLayout, topLayout;

    private ImageView bottomBanner, avatarImage, tourCountImage;

    private TextView scoreText, tourCountText;

    private ImageView pairedTableImage, closeImage;

    private Resources resources;

    private enum PendingAction
    {
        NONE(-1), SEND_USER_ACTION(0), COULDNT_OPEN_HAND(1), ADD_CARD_TO_PER(2), ADD_NEW_PER_AFTER_OPEN(3), SWAP_OKEY(4), OPEN_HAND_IMMEDIATELY(5), GIVE_BACK_SOUTH(6),
        TILE_NOT_BELONGS_TO_HAND(7);

        private int code;

        PendingAction(int code)
        {
            this.code = code;
        }

        /**
         * Scans every constant for a matching code. An unknown code such as 9 falls back to NONE,
         * and so does -1, the code of NONE itself.
         */
        public static PendingAction fromCode(int error)
        {
            for (PendingAction pendingAction : PendingAction.values())
            {
                if (pendingAction.code == error)
                {
                    return pendingAction;
                }
            }
            return NONE;
        }
    }

    private class SelectionAnimationListener implements Animation.AnimationListener
    {
        private View view;

        /**
         * The view whose selected state is flipped when the animation ends.
         */
        SelectionAnimationListener(View view)
        {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Checked before the toggle below. A view that was selected becomes deselected, so the
            // overlay shown at start is hidden. A view becoming selected leaves the overlay
            // visible.
            if (view.isSelected())
            {
                instance.animatedOverlay.setVisibility(View.GONE);
            }

            view.setSelected(!view.isSelected());
            // Set true in onAnimationStart, so animating stays true only while an animation runs.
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

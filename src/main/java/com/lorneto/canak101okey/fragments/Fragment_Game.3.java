/*
 * Keeps the game screen's state for a tile game: turn and opening flags, limits, the selected tile
 * and control views. It also has an enum that turns numeric action codes into named kinds, and an
 * animation listener that flips a view's selection while marking the shared instance as animating.
 */
package com.lorneto.canak101okey.fragments;

import com.lorneto.canak101okey.utility.ImageOptions;

public class Fragment_Game extends Fragment_Base {

    private Tile selectedTile;

    private ImageLoader photoLoader;

    private int groupOpenLimit;

    private int ciftLimit;

    private boolean isMyTurn;

    private boolean tileFromDeck;

    private boolean canCancel;

    private boolean groupsOpened;

    private boolean doublesOpened;

    private boolean canDiscard;

    private View northWaitingView;

    private View botSitTopButton;

    private View botSitLeftButton;

    private ImageView chatButton;

    private ImageView handOutDouble;

    private ImageView confirmButton;

    int hundredsDigit;

    int tensDigit;

    int onesDigit;

    private enum ActionType {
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

        ActionType(int code) {
            this.code = code;
        }

        /**
         * Scans values() in order; any code with no match, such as 42, falls back to NONE, which
         * itself carries code -1.
         */
        public static ActionType fromCode(int code) {
            for (ActionType type : values()) {
                if (type.code == code) {
                    return type;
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
            instance.animatedOverlay.setVisibility(View.VISIBLE);
            instance.animating = true;
        }

        /**
         * The overlay is hidden only when the view was selected before the flip, so a selected
         * view ends unselected with no overlay, while an unselected one ends selected with the
         * overlay still shown.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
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

/*
 * Holds game-screen state such as the player-name map, tile group lists, the selected and last
 * discarded tile, and turn flags. A nested listener ties a view's selection animation to the
 * shared instance's overlay and animating flag.
 */
package com.lorneto.canak101okey.fragments;


public class Fragment_Game extends Fragment_Base{

    private ImageView confirmButton;

    private HashMap<String,String> playerNames;

    private ArrayList<GroupTiles> groupListU;

    private ArrayList<GroupTiles> groupListV;

    private Tile selectedTile;

    private Tile lastDiscardedTile;

    private UserActionItem pendingUserAction;

    private boolean inputEnabled;

    private boolean tileFromDeck;

    private int currentSide;

    private int bottomCount;

    private boolean canDiscard;

    private ArrayList<GroupTiles> groupListM;

    private ArrayList<GroupTiles> doubleGroups;

    private int centerX;

    private int screenHeight;

    private boolean canCancel;

    private int cellCount;

    private boolean canLeave;

    private boolean canSwap;

    private boolean autoSitEnabled;

    private int emptyPileCount;

    private boolean timerResetPending;

    private boolean asAudience;

    // Works on the shared fragment instance rather than the enclosing one.
    private class SelectionAnimationListener implements Animation.AnimationListener {
        private View view;

        /**
         * Keeps the view whose selected state is flipped once its animation ends.
         */
        SelectionAnimationListener(View view2) {
            this.view = view2;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The state is read before the toggle below, so the overlay is hidden only when the
            // view goes from selected to unselected; a view becoming selected leaves it visible.
            if (this.view.isSelected()) {
                Fragment_Game.instance.animatedOverlay.setVisibility(View.GONE);
            }
            this.view.setSelected(!this.view.isSelected());
            // Resets the flag set in onAnimationStart once the animation finishes.
            Fragment_Game.instance.animating = false;
            Fragment_Game.instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Shown at every start; onAnimationEnd hides it again only on deselection.
            Fragment_Game.instance.animatedOverlay.setVisibility(View.VISIBLE);
            Fragment_Game.instance.animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}

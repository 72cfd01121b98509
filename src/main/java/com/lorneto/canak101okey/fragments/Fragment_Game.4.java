/*
 * Holds the game screen's state as fields: turn, discard and swap flags, the last drawn or
 * discarded tile, tile groups and UI views. A nested listener drives a sliding panel's show and
 * hide animation, and a nested enum maps integer codes to pending actions.
 */
package com.lorneto.canak101okey.fragments;


public class Fragment_Game extends Fragment_Base {

    private int northOffset;

    private int leftMarginLimit;

    private int eastOffset;

    private Tile lastDiscardedTile;

    private boolean groupsOpened;

    private boolean doublesOpened;

    private int bottomCount;

    private int emptyPileCount;

    private boolean canCancel;

    private boolean tileFromDeck;

    private boolean canLeave;

    private boolean canSwap;

    private boolean isMyTurn;

    private boolean autoSitEnabled;

    private int currentSide;

    private int lastDrawSource;

    private int lastSelectedIndex;

    private boolean flagCh;

    private ImageView chatButton;

    private ImageView confirmButton;

    private ImageView handOutDouble;

    private GameCallback chatAdapter;

    private ArrayList<GroupTiles> groupListM;

    private ArrayList<GroupTiles> doubleGroups;

    private boolean canDiscard;

    private ImageLoader photoLoader;

    private Tile selectedTile;

    private int groupTurnSnapshot;

    private boolean asAudience;

    private UserActionItem pendingUserAction;

    private boolean inputEnabled;

    private final String cacheKey = "OkeyActivity";

    int hundredsDigit;

    // Shows the sliding panel while animating and toggles the view's selected state when done.
    private class ToggleAnimationListener implements Animation.AnimationListener {
        private View toggledView;

        ToggleAnimationListener(View toggledView) {
            this.toggledView = toggledView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The selected state is read before it is flipped below. A view that was selected when
            // the animation ends hides the panel and becomes unselected. An unselected view leaves
            // the panel visible and becomes selected.
            if (toggledView.isSelected()) {
                Fragment_Game.instance.slidingPanel.setVisibility(View.GONE);
            }
            toggledView.setSelected(!toggledView.isSelected());
            // This flag is set true in onAnimationStart, so it stays true only while an animation
            // is running.
            Fragment_Game.instance.isPanelAnimating = false;
            Fragment_Game.instance.slidingContent.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The panel is made visible at the start of every animation, including one that will
            // hide it, so the hiding motion can be seen.
            Fragment_Game.instance.slidingPanel.setVisibility(View.VISIBLE);
            Fragment_Game.instance.isPanelAnimating = true;
        }
    }

    /**
     * The codes run from 0 to 7 for real actions, and NONE uses -1.
     */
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

        private PendingAction(int code) {
            this.code = code;
        }

        /**
         * Scans every constant in turn. An unmatched code returns NONE rather than null or an
         * exception: fromCode(4) gives SWAP_OKEY, fromCode(9) gives NONE.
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

}

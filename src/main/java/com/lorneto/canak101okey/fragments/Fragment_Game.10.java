package com.lorneto.canak101okey.fragments;


public class Fragment_Game extends Fragment_Base {

    // Rack and table tile geometry (set in measureTable(), table cells adjusted post-layout)
    private int tileWidth, tileHeight;

    private int cellWidth, cellHeight;

    // Screen dimensions measured in measureTable()
    private int centerX, screenHeight;

    private int cellCount;

    // How far the north seat view sits past the screen edge
    private int northOffset;

    // How far the east seat view sits past the screen edge
    private int eastOffset;

    private View botSeatButton, leftSeatButton, botSitBottomHolder, slotViewX, eastContainer, northWaitingView;

    private View botSitLeftHolder, botSitLeftButton, botSitRightHolder, botSitTopHolder, botSitTopButton;

    private ImageLoader photoLoader;

    private int leftMarginLimit;

    private boolean asAudience;

    private Resources resources;

    /**
     * Toggles the selected state of the animated view once its animation finishes. The overlay
     * stays visible for the whole animation.
     */
    private class SelectionAnimationListener implements Animation.AnimationListener {
        private View v;

        SelectionAnimationListener(View v) {
            this.v = v;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // This is checked before the toggle below, so the overlay is hidden only when the view
            // goes from selected to unselected.
            if (v.isSelected())
                instance.animatedOverlay.setVisibility(View.GONE);
            v.setSelected(!v.isSelected());
            // The shared animating flag is cleared only here, so an animation that never ends
            // leaves it set.
            instance.animating = false;
            instance.animatedView.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            instance.animatedOverlay.setVisibility(View.VISIBLE);
            instance.animating = true;
        }
    }

}

package com.lorneto.canak101okey.fragments;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.utility.GameConstants;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Fragment_Game extends Fragment_Base {
    private ViewGroup contentLayout;
    private ArrayList<ChatItem> chatMessages;
    private ArrayList<ChatItem> chatItems;

    // Rack tiles per row and rack rows; the column count is recomputed in measureTable()
    private static int rackColumns = 14;
    private static int rackRows = 2;

    // Rack and table tile geometry (set in measureTable(), table cells adjusted post-layout)
    private int tileWidth, tileHeight;
    private int cellWidth, cellHeight;

    // Screen dimensions measured in measureTable()
    private int centerX, screenHeight;
    private int cellCount;

    // Table area whose measured size sets the table cell geometry
    private RelativeLayout groupTableHolder;

    // How far the north seat view sits past the screen edge
    private int northOffset;
    // How far the east seat view sits past the screen edge
    private int eastOffset;

    private View bottomPlayer;
    private View bottomUserClickArea;
    private View botSeatButton, leftSeatButton, botSitBottomHolder, slotViewX, eastContainer, northWaitingView;
    private View drawButton;
    private View botSitLeftHolder, botSitLeftButton, botSitRightHolder, botSitTopHolder, botSitTopButton;

    private TextView statusText2;
    private ImageView statusImage2;
    private ImageLoader imageLoader2;
    private int leftMarginLimit;
    private boolean isReady;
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

    /**
     * A null playerItem means the seat is empty: the player view is hidden and the sit button for
     * that side is shown. A non-null item fills in the name, money and photo.
     */
    private void updateSeat(Direction directionX, PlayerItem playerItem) {
        boolean isBot = false;

        if (playerItem != null) {
            isBot = playerItem.isItBot();
        }

        switch (directionX) {
            case NORTH: {
                View sitTableTop = drawButton.findViewById(R.id.sitTableTop);
                if (playerItem == null) {
                    leftSeatButton.setVisibility(View.INVISIBLE);
                    sitTableTop.setVisibility(View.VISIBLE);
                    botSitTopHolder.setVisibility(View.GONE);
                } else {
                    leftSeatButton.setVisibility(View.VISIBLE);
                    sitTableTop.setVisibility(View.INVISIBLE);

                    ((CustomFontTextView) leftSeatButton.findViewById(R.id.tableTopUserName)).setText(isBot ? getString(R.string.bot) : Utils.formatUserName(playerItem.name));
                    ((CustomFontTextView) leftSeatButton.findViewById(R.id.tableTopUserMl)).setText(isBot ? "" : GameUtils.formatMoney(playerItem.money));

                    ImageView userPic = (ImageView) leftSeatButton.findViewById(R.id.tableTopUserPhoto);
                    // Blocked users never have their photo loaded. A fixed block image is shown
                    // instead, for bots as well as people.
                    if (!GameUtils.isUserBlocked(getActivity(), playerItem.userId)) {
                        imageLoader2.displayImage(isBot ? "http://games.example/img/robot.png"
                                : GameUtils.getProfilePhotoUrl(playerItem.userId, false), userPic,
                                GameConstants.roundedImageOptions);
                    } else {
                        userPic.setImageResource(R.drawable.user_block);
                        userPic.setBackgroundResource(R.drawable.guest_icon);
                    }

                    // The bot indicator appears only for bot players and is hidden again when a
                    // human takes the seat.
                    if (isBot) {
                        botSitTopHolder.setVisibility(View.VISIBLE);
                    } else {
                        botSitTopHolder.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case EAST: {
                View sitTableRight = drawButton.findViewById(R.id.sitTableRight);
                if (playerItem == null) {
                    eastContainer.setVisibility(View.INVISIBLE);
                    sitTableRight.setVisibility(View.VISIBLE);
                    botSitRightHolder.setVisibility(View.GONE);
                } else {
                    eastContainer.setVisibility(View.VISIBLE);
                    sitTableRight.setVisibility(View.INVISIBLE);

                    ((CustomFontTextView) eastContainer.findViewById(R.id.tableRightUserName)).setText(isBot ? getString(R.string.bot) : Utils.formatUserName(playerItem.name));
                    ((CustomFontTextView) eastContainer.findViewById(R.id.tableRightUserMl)).setText(isBot ? "" : GameUtils.formatMoney(playerItem.money));

                    ImageView userPic = (ImageView) eastContainer.findViewById(R.id.tableRightUserPhoto);
                    if (!GameUtils.isUserBlocked(getActivity(), playerItem.userId)) {
                        imageLoader2.displayImage(isBot ? "http://games.example/img/robot.png"
                                : GameUtils.getProfilePhotoUrl(playerItem.userId, false), userPic,
                                GameConstants.roundedImageOptions);
                    } else {
                        userPic.setBackgroundResource(R.drawable.guest_icon);
                        userPic.setImageResource(R.drawable.user_block);
                    }

                    if (isBot) {
                        botSitRightHolder.setVisibility(View.VISIBLE);
                    } else {
                        botSitRightHolder.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case SOUTH: {
                View sitTableBottom = drawButton.findViewById(R.id.sitTableBottom);
                if (playerItem == null) {
                    slotViewX.setVisibility(View.INVISIBLE);
                    sitTableBottom.setVisibility(View.VISIBLE);
                    botSitBottomHolder.setVisibility(View.GONE);
                } else {
                    slotViewX.setVisibility(View.VISIBLE);
                    sitTableBottom.setVisibility(View.INVISIBLE);

                    ((CustomFontTextView) slotViewX.findViewById(R.id.tableBottomUserName)).setText(isBot ? getString(R.string.bot) : Utils.formatUserName(playerItem.name));
                    ((CustomFontTextView) slotViewX.findViewById(R.id.tableBottomUserMl)).setText(isBot ? "" : GameUtils.formatMoney(playerItem.money));

                    ImageView userPic = (ImageView) slotViewX.findViewById(R.id.tableBottomUserPhoto);
                    if (!GameUtils.isUserBlocked(getActivity(), playerItem.userId)) {
                        imageLoader2.displayImage(isBot ? "http://games.example/img/robot.png"
                                : GameUtils.getProfilePhotoUrl(playerItem.userId, false), userPic,
                                GameConstants.roundedImageOptions);
                    } else {
                        userPic.setImageResource(R.drawable.user_block);
                        userPic.setBackgroundResource(R.drawable.guest_icon);
                    }

                    if (isBot) {
                        botSitBottomHolder.setVisibility(View.VISIBLE);
                    } else {
                        botSitBottomHolder.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case WEST: {
                View sitTableLeft = drawButton.findViewById(R.id.sitTableLeft);
                if (playerItem == null) {
                    botSeatButton.setVisibility(View.INVISIBLE);
                    sitTableLeft.setVisibility(View.VISIBLE);
                    botSitLeftHolder.setVisibility(View.GONE);
                } else {
                    botSeatButton.setVisibility(View.VISIBLE);
                    sitTableLeft.setVisibility(View.INVISIBLE);

                    ((CustomFontTextView) botSeatButton.findViewById(R.id.tableLeftUserName)).setText(isBot ? getString(R.string.bot) : Utils.formatUserName(playerItem.name));
                    ((CustomFontTextView) botSeatButton.findViewById(R.id.tableLeftUserMl)).setText(isBot ? "" : GameUtils.formatMoney(playerItem.money));

                    ImageView userPic = (ImageView) botSeatButton.findViewById(R.id.tableLeftUserPhoto);
                    if (!GameUtils.isUserBlocked(getActivity(), playerItem.userId)) {
                        imageLoader2.displayImage(isBot ? "http://games.example/img/robot.png"
                                : GameUtils.getProfilePhotoUrl(playerItem.userId, false), userPic,
                                GameConstants.roundedImageOptions);
                    } else {
                        userPic.setImageResource(R.drawable.user_block);
                        userPic.setBackgroundResource(R.drawable.guest_icon);
                    }

                    if (isBot) {
                        botSitLeftHolder.setVisibility(View.VISIBLE);
                    } else {
                        botSitLeftHolder.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the waiting slot for a seat in place of its player view. The dots are animated only
     * when isSuggest is true.
     */
    private void showWaiting(Direction directionX, boolean isSuggest) {
        switch (directionX) {
            case NORTH: {
                northWaitingView.setVisibility(View.VISIBLE);
                leftSeatButton.setVisibility(View.INVISIBLE);
                northWaitingView.setClickable(true);
                ImageView p1 = ((ImageView) northWaitingView.findViewById(R.id.waitingUpPoints));
                if (isSuggest) {
                    Utils.animateWaitingDots(p1);
                }
                break;
            }
            case EAST: {
                botSitLeftButton.setVisibility(View.VISIBLE);
                eastContainer.setVisibility(View.INVISIBLE);
                botSitLeftButton.setClickable(true);
                ImageView p2 = ((ImageView) botSitLeftButton.findViewById(R.id.waitingRightPoints));
                if (isSuggest) {
                    Utils.animateWaitingDots(p2);
                }
                break;
            }
            case SOUTH: {
                // The south waiting slot is shown only while the bottom player view is visible.
                // Otherwise the call changes nothing.
                if (bottomPlayer.getVisibility() == View.VISIBLE) {
                    bottomUserClickArea.setVisibility(View.VISIBLE);
                    bottomUserClickArea.setClickable(true);
                    slotViewX.setVisibility(View.INVISIBLE);
                    ImageView p0 = ((ImageView) bottomUserClickArea.findViewById(R.id.waitingBottomPoints));
                    if (isSuggest) {
                        Utils.animateWaitingDots(p0);
                    }
                }
                break;
            }
            case WEST: {
                botSitTopButton.setVisibility(View.VISIBLE);
                botSeatButton.setVisibility(View.INVISIBLE);
                botSitTopButton.setClickable(true);
                ImageView p3 = ((ImageView) botSitTopButton.findViewById(R.id.waitingLeftPoints));
                if (isSuggest) {
                    Utils.animateWaitingDots(p3);
                }
                break;
            }
        }
    }

    /**
     * This relies on getMeasuredWidth/Height, so it must run after the seat views have been
     * measured. Before that, the sizes are 0.
     */
    private void layoutSeatViews() {
        // North seat: horizontally centered
        RelativeLayout.LayoutParams seatParams = new RelativeLayout.LayoutParams(leftSeatButton.getMeasuredWidth(), leftSeatButton.getMeasuredHeight());
        seatParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        leftSeatButton.setLayoutParams(seatParams);

        // West seat (botSeatButton): vertically centered, left side
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(botSeatButton.getMeasuredWidth(), botSeatButton.getMeasuredHeight());
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        botSeatButton.setLayoutParams(leftParams);

        // East seat (eastContainer): vertically centered, right side
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(botSeatButton.getMeasuredWidth(), botSeatButton.getMeasuredHeight());
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        eastContainer.setLayoutParams(rightParams);

        // Bottom player area (slotViewX): horizontally centered, bottom
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(slotViewX.getMeasuredWidth(), slotViewX.getMeasuredHeight());
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        slotViewX.setLayoutParams(bottomParams);
    }

    // Scale tileWidth/tileHeight (horizontal=true) or cellWidth/cellHeight (horizontal=false)
    // so the drawable keeps its natural aspect ratio inside that allotted space
    private void adjustTileSize(boolean horizontal, int drawableWidth, int drawableHeight) {
        if (horizontal) {
            int widthRatio = Math.abs(tileWidth - drawableWidth) / drawableWidth;
            int heightRatio = Math.abs(tileHeight - drawableHeight) / drawableHeight;
            if (widthRatio > heightRatio) tileHeight = tileWidth * drawableHeight / drawableWidth;
            else tileWidth = tileHeight * drawableWidth / drawableHeight;
        } else {
            int widthRatio = Math.abs(cellWidth - drawableWidth) / drawableWidth;
            int heightRatio = Math.abs(cellHeight - drawableHeight) / drawableHeight;
            if (widthRatio > heightRatio) cellHeight = cellWidth * drawableHeight / drawableWidth;
            else cellWidth = cellHeight * drawableWidth / drawableHeight;
        }
    }

    // Measure screen, compute rack tile dimensions, then table cell dimensions once laid out
    private void measureTable() {
        // --- Measure screen dimensions ---
        Display screenDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        // Display.getSize is used from API 17 on; older versions go through Utils.getScreenSize.
        // Both paths store the width in centerX.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            screenDisplay.getSize(screenSize);
            centerX = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            int[] measuredDims = Utils.getScreenSize(getActivity());
            centerX = measuredDims[0];
            screenHeight = measuredDims[1];
        }

        // --- Rack and table paddings ---
        int sidePad = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_side);
        int topPad = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_top);
        int bottomPad = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_bottom);
        int rackHeight = resources.getDimensionPixelSize(R.dimen.okey_rack_height);
        int betweenPad = resources.getDimensionPixelSize(R.dimen.okey_rack_padding_between);
        int innerPadding = resources.getDimensionPixelSize(R.dimen.okey_table_inner_padding);

        // Natural size of an empty tile, also used in the post-layout runnable
        int tileW = resources.getDrawable(R.drawable.tile_empty).getIntrinsicWidth();
        int tileH = resources.getDrawable(R.drawable.tile_empty).getIntrinsicHeight();

        // --- Rack tile size ---
        tileWidth = (centerX - 2 * sidePad) / rackColumns;
        tileHeight = (rackHeight - bottomPad - topPad - betweenPad) / rackRows;
        adjustTileSize(true, tileW, tileH);
        // After adjustTileSize the tile may be narrower than its first slot, so more columns can
        // fit. With a 74 px slot reduced to 70, 1040/70 gives 14 columns.
        rackColumns = (centerX - 2 * sidePad) / tileWidth;

        // --- Table cell geometry from the measured layout (post-layout) ---
        final Runnable groupHolderRunnable = new Runnable() {
            @Override
            public void run() {
                // cellCount must be non-zero when this runs or the division throws. The cell width
                // is the inner table width split over the current cellCount.
                cellWidth = (groupTableHolder.getMeasuredWidth() - 2 * innerPadding) / cellCount;
                // The table height is always split into 7 rows of cells.
                cellHeight = (groupTableHolder.getMeasuredHeight() - 2 * innerPadding) / 7;
                adjustTileSize(false, tileW, tileH);
                // This recomputes how many adjusted cells fit across. The guard keeps a table
                // narrower than one cell from dividing by zero.
                if (cellWidth != 0) cellCount = (groupTableHolder.getMeasuredWidth() - 2 * innerPadding) / cellWidth;
            }
        };

        // A pre-draw listener runs only after groupTableHolder has been measured, so
        // getMeasuredWidth/Height are real values here rather than 0.
        groupTableHolder.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver obs = groupTableHolder.getViewTreeObserver();
                // The listener is removed before the cell geometry is computed so it runs once.
                // Otherwise every frame would recompute cellCount from its previous value.
                obs.removeOnPreDrawListener(this);
                groupHolderRunnable.run();
                // Returning false cancels this draw pass, so the first frame drawn already uses
                // the new cell geometry.
                return false;
            }
        });
    }

    // Position the north, east and west seat views next to their waiting slots
    private void positionProfiles() {
        // Hide the bot indicators
        botSitTopHolder.setVisibility(View.GONE);
        botSitLeftHolder.setVisibility(View.GONE);
        botSitRightHolder.setVisibility(View.GONE);
        botSitBottomHolder.setVisibility(View.GONE);

        final int verticalOffset = resources.getDimensionPixelSize(R.dimen.okey_profile_offset);
        final int halfWidth = resources.getDimensionPixelSize(R.dimen.okey_profile_long_size);

        // North view: above the top edge, aligned to the north slot
        int[] northXY = new int[2];
        northWaitingView.getLocationOnScreen(northXY);
        RelativeLayout.LayoutParams northBtnLP = new RelativeLayout.LayoutParams(leftSeatButton.getLayoutParams());
        // A negative top margin pushes the north view past the top edge by halfWidth -
        // verticalOffset. For example, halfWidth 60 and offset 20 give a margin of -40, which is
        // stored as northOffset = 40.
        northBtnLP.setMargins(northXY[0], verticalOffset - halfWidth, 0, 0);
        leftSeatButton.setLayoutParams(northBtnLP);
        northOffset = halfWidth - verticalOffset;

        // East view: at the right edge, aligned to the east slot
        int[] eastXY = new int[2];
        botSitLeftButton.getLocationOnScreen(eastXY);
        RelativeLayout.LayoutParams eastBtnLP = new RelativeLayout.LayoutParams(eastContainer.getLayoutParams());
        // The left margin is measured from the screen width stored in centerX, so only
        // verticalOffset pixels of the east view stay on screen.
        eastBtnLP.setMargins(centerX - verticalOffset, eastXY[1], 0, 0);
        eastContainer.setLayoutParams(eastBtnLP);
        eastOffset = halfWidth - verticalOffset;

        // West view: past the left edge, aligned to the west slot
        int[] westXY = new int[2];
        botSitTopButton.getLocationOnScreen(westXY);
        RelativeLayout.LayoutParams westBtnLP = new RelativeLayout.LayoutParams(botSeatButton.getLayoutParams());
        // This mirrors the north case on the left edge. leftMarginLimit records how far the view
        // sits off screen.
        westBtnLP.setMargins(verticalOffset - halfWidth, westXY[1], 0, 0);
        botSeatButton.setLayoutParams(westBtnLP);
        leftMarginLimit = halfWidth - verticalOffset;

        // The bottom player slot stays visible only for audience members. A seated player has it
        // hidden.
        if (!asAudience) {
            slotViewX.setVisibility(View.GONE);
        }
    }

}

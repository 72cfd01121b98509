/*
 * Drags tiles over the board by showing a copy of the touched tile, or the whole per view row, in
 * a PopupWindow that follows the finger. startDrag must run first: it builds the popup and drag
 * view, sets the static busy flag and makes this controller the parent's touch listener, so later
 * MotionEvents reach onTouch. Moving past the slop starts a single-tile drag through moveDrag,
 * while holding still past LONGPRESS_THRESHOLD switches to group mode. On lift the target under
 * the finger is looked up through the tile listeners and checked by canDrop or isValidGroup, then
 * placed on a Handler once the popup is dismissed, or the tiles go back to their source slots.
 */
package com.lorneto.canak101okey.game;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.game.tile.TileRef;
import com.lorneto.canak101okey.game.tile.TileUtils;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.utility.GameState;

import java.util.ArrayList;

public class DragController implements View.OnTouchListener {

    // Duration of milliseconds before long press is assumed
    private static final int LONGPRESS_THRESHOLD = 300;

    private ViewGroup parent = null;
    /**
     * Source view of a drag
     */
    private TileView sourceView;

    /**
     * Tile read from the source view when the drag starts; single-tile drops place or discard it,
     * and cancels and animated returns put it back, because showPopup may already have emptied the
     * source slot.
     */
    private Tile dragTile;
    public TileView dragView;
    /**
     * A new popup is made for each drag; onTouch ignores moves and lifts while it is still null,
     * before the first startDrag.
     */
    private PopupWindow popup;

    public Fragment_Game fragment;

    /**
     * Makes layoutPerView lay the per view out only once per group drag; returnDragged and
     * dropTiles reset it for the next one.
     */
    private boolean perViewAttached = false;

    /**
     * Set by moveDrag outside group mode and cleared on ACTION_DOWN; while true, holding still can
     * no longer turn the touch into a long press.
     */
    private boolean moved = false;

    private final float scale = 1.3f;

    /**
     * Is true if there is an ongoing tile drag&drop operation.
     */
    public static boolean busy = false;

    /**
     * Indicate whether per mode or drag mode is active
     */
    public boolean groupMode = false;

    /**
     * Indicates drag&drop in progress
     */
    private boolean touchActive = false;

    /**
     * Controls drag and drop of tiles
     *
     * @param parent parent view of DragController
     * @param fragment game fragment the tiles belong to
     */
    public DragController(ViewGroup parent, Fragment_Game fragment) {
        this.parent = parent;
        this.fragment = fragment;
    }

    /**
     * Start drag&drop operation and start to track created popup window on view
     * move.
     *
     * @param sourceView to be moved view
     * @param width of drag window
     * @param height of drag window
     */
    public void startDrag(TileView sourceView, int width, int height) {

        // busy is static and shared by all controllers, so a new drag is ignored until the
        // previous drag's deferred placement, return or restore has run.
        if (busy) {
            return;
        }

        this.sourceView = sourceView;
        dragTile = sourceView.getTile();

        popup = new PopupWindow(parent.getContext());

        // From here on the parent's touch events reach onTouch until a drop, return or cancel
        // detaches the listener.
        if (parent != null) {
            parent.setOnTouchListener(this);
        } else {
            sourceView.setOnTouchListener(this);
        }

        // Create a new tile view that will be dragged over the board
        dragView = new TileView(fragment, parent, sourceView.getListener());
        dragView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        // Copying the per view lets a long press later switch this drag into group mode through
        // layoutPerView.
        dragView.setPerView(sourceView.getPerView());
        dragView.setDragController(this);
        dragView.setTile(dragTile);

        // Popup window that is to be moved with drag view
        popup.setWidth(width);
        popup.setHeight(height);

        // Attach drag view to popup window
        popup.setContentView(dragView);

        // Transparent background for popup window
        popup.setBackgroundDrawable(null);

        // The same SDK 9 check adds a 50 ms wait wherever the popup is dismissed before tiles are
        // placed or restored.
        if (GameState.isSdkAtLeast9()) {
            popup.setAnimationStyle(R.style.PopupWindowAnimationStyle);
        }

        busy = true;

        fragment.setDragController(dragView.getDragController());
    }

    /**
     * Replaces the popup's single drag view with the whole per view. Example: 3 tiles of width 40
     * make a row 120 wide, and (int)(40 * 0.13) = 5 pixels of margin give a popup 125 wide and
     * tileHeight + 5 high, since the height margin also comes from the tile width.
     */
    public void layoutPerView() {
        if (sourceView == null || sourceView.getPerView() == null) {
            return;
        }
        if (!perViewAttached && sourceView.getPerView().getTileViewArray() != null) {
            perViewAttached = true;

            int tileWidth = sourceView.getPerView().tileWidth;
            int tileHeight = sourceView.getPerView().tileHeight;

            // Set per width to be N times tile width, where N is the number
            // of tiles in
            // per
            int width = tileWidth * sourceView.getPerView().getTileViewArray().size();
            int height = tileHeight;

            // Set per layout params to be wide as N times tile width and as
            // high
            // as tile height
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);

            // Per must be centered in popup windows
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            sourceView.getPerView().setLayoutParams(lp);

            // Background for per must be bigger than tile row to give
            // impression
            // that
            // selected tiles have been picked out
            popup.setWidth(width + (int) (tileWidth * 0.13));
            popup.setHeight(height + (int) (tileWidth * 0.13));

            popup.setBackgroundDrawable(fragment.getResources().getDrawable(R.drawable.long_press_per_bg));

            // Content of popup windows is per with all of the selected
            // tiles.
            popup.setContentView(sourceView.getPerView());

        }
    }

    /**
     * Shows the popup only on its first call in a drag and empties the slots the tiles were lifted
     * from; later calls find it showing and do nothing, so moveDrag moves it with update.
     */
    private void showPopup(int x, int y) {
        if (!popup.isShowing()) {
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);

            // Rack tiles leave their slots empty while dragged; in group mode each hand tile whose
            // index is in the per view is emptied, found through TileUtils.findViewByIndex.
            if (sourceView.getCurrentIndex().zone == TileLocation.RACK) {
                if (groupMode && sourceView != null && sourceView.getPerView() != null) {
                    for (TileIndex tileIndex : sourceView.getPerView().tiles) {
                        if (fragment == null)
                            continue;
                        TileView tileV = TileUtils.findViewByIndex(fragment.getHandTiles(), tileIndex);

                        if (tileV == null)
                            continue;

                        tileV.setTile(null);
                    }
                } else {
                    sourceView.setTile(null);
                }
            } else if (sourceView.getCurrentIndex().zone == TileLocation.INCOMING) {
                // An incoming tile is replaced by the source view's previous tile instead of
                // leaving the slot empty.
                sourceView.setTile(sourceView.getPreviousTile());
            }
        }
    }

    /*
     * Move popup window to specific position.
     */
    public void moveDrag(int x, int y) {
        // Only single-tile moves set moved, which blocks a later long press; moves in group mode
        // leave it unchanged.
        if (!groupMode) {
            moved = true;
        }

        // Lets ACTION_UP treat the gesture as a drop; with no moveDrag call the lift just releases
        // the drag.
        touchActive = true;

        // Shifts x so the touched tile, not the middle of the row, sits under the finger. Example:
        // 5 tiles 40 wide, touched index 4, middle 5 / 2 = 2, so shift = 40 * (4 - 2) = 80 to the
        // left.
        if (groupMode && sourceView.getPerView() != null && sourceView.getPerView().getTileViewArray() != null) {
            int tileWidth = sourceView.getPerView().tileWidth;

            int tileIndex = sourceView.getPerView().getTileViewArray().size() / 2;
            int selectedIndex = sourceView.getPerView().getTouchIndex();

            int shift = tileWidth * (selectedIndex - tileIndex);

            x -= shift;
        }

        // Half the popup size centres it on (x, y); after layoutPerView this is the enlarged per
        // view size.
        int xOff = popup.getWidth() / 2;
        int yOff = popup.getHeight() / 2;

        showPopup(x - xOff, y - yOff);
        popup.update(x - xOff, y - yOff, popup.getWidth(), popup.getHeight());

        // In single mode the tile under the finger is reported on each move so the listener can
        // highlight a matching group or origin slot.
        if (!groupMode) {
            TileView view = tileAt(x, y);
            notifyDrop(view);
        }
    }

    /**
     * Raw x and y of the last ACTION_DOWN, compared with each move to tell a drag from a still
     * finger.
     */
    int[] downPosition = new int[2];
    long downTime = 0L;
    /**
     * Pixels along either axis beyond which a move counts as a drag; the test is per axis, so a 9
     * by 9 diagonal move stays within it.
     */
    int slop = 10;

    /**
     * DOWN records start data, MOVE drags or enters group mode, UP drops or returns, CANCEL
     * restores. A drop or an early lift returns false and leaves the event unconsumed; every other
     * path returns true.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (parent == null) {
            return true;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Long-press is assumed if finger is moved less than the slop
            // distance (set in pixels) and LONGPRESS_THRESHOLD ms has elapsed.
            downPosition[0] = x;
            downPosition[1] = y;
            downTime = System.currentTimeMillis();
            moved = false;
            break;

        case MotionEvent.ACTION_MOVE:
            // popup is null until the first startDrag, so such moves are consumed and ignored.
            if (popup == null) {
                return true;
            }

            // User has started to drag tile.
            if ((downPosition[0] - event.getX()) >= slop || (downPosition[0] - event.getX()) <= -slop
                    || (downPosition[1] - event.getY()) >= slop || (downPosition[1] - event.getY()) <= -slop) {
                moveDrag(x, y);
            }
            // Finger held down at least LONGPRESS_THRESHOLD ms and not moved
            // more than the slop makes a long press. Show the selected tiles
            // centered on the touched tile.
            else if ((System.currentTimeMillis() - downTime) >= LONGPRESS_THRESHOLD && !moved
                    && sourceView.getPerView() != null) {
                // The long press is noticed only when a move event arrives after the threshold; no
                // timer fires it on its own.
                groupMode = true;

                layoutPerView();
                TileRow perView = sourceView.getPerView();

                int xOff = popup.getWidth() / 2;
                int yOff = popup.getHeight() / 2;

                if (groupMode && perView != null && perView.getTileViewArray() != null) {
                    int tileWidth = perView.tileWidth;

                    int tileIndex = perView.getTileViewArray().size() / 2;
                    int selectedIndex = perView.getTouchIndex();

                    int shift = tileWidth * (selectedIndex - tileIndex);

                    x -= shift;
                }

                // Only the first long-press move shows the popup; touchActive stays false, so
                // lifting now without moving sends the group back to the rack through release.
                showPopup(x - xOff, y - yOff);
            }

            break;

        case MotionEvent.ACTION_UP:
            if (popup == null) {
                return true;
            }

            // If the finger lifted before any move, nothing is dropped: the drag is released (its
            // tile stays on its slot) and the event is not consumed.
            if (!touchActive) {
                release();
                return false;
            }

            TileView target;

            ArrayList<TileView> selected = new ArrayList<TileView>();

            // Check whether we are in drag or group mode
            if (groupMode) {
                // Get topmost tile view at position
                target = perViewTileAt(x, y);

                int index = perViewIndexAt(x, y);

                // Get list of target tiles for the group
                if (sourceView.getPerView() != null && sourceView.getPerView().tiles != null) {
                    // Target slots are asked of the per view's listener from the drop index, row
                    // size and touched index; null when the source, per view or listener is
                    // missing.
                    selected = selectedTiles(index, sourceView.getPerView().getTileViewArray().size(), sourceView
                            .getPerView().getTouchIndex());
                }
            } else {
                // Get target view at position
                target = tileAt(x, y);
            }

            // Drag & drop if target view is found
            // Otherwise animate back to source view
            if (target == null) {
                // A lift over no tile ends the gesture: the group goes back to its slots, or a
                // single tile animates back to its source.
                touchActive = false;

                if (groupMode) {
                    returnDragged();
                } else {
                    animateBack(x, y);
                }

                if (parent != null) {
                    parent.setOnTouchListener(null);
                }
            } else {
                if (groupMode) {
                    dropTiles(target, x, y, selected);
                    return false;
                } else {
                    dropTile(target, x, y);
                    return false;
                }
            }
            break;

        // CANCEL restores the single dragged tile through cancelDrag, whether or not group mode is
        // on.
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();

            if (parent != null) {
                parent.setOnTouchListener(null);
            }

            break;
        default:
            break;
        }

        return true;
    }

    /**
     * Completes an accepted single-tile drop: table zones pass dragTile to the listener's
     * discardTile, others place it on the view. busy is cleared only inside the deferred runnable,
     * so no new drag starts before the tile lands.
     */
    private void placeTile(final TileView view) {
        int delay = 0;

        final TileLocation zone = view.getCurrentIndex().zone;

        // On SDK 9 and above placement waits 50 ms, while the popup is dismissed right away below.
        if (GameState.isSdkAtLeast9()) {
            delay = 50;
        }

        // An occupied rack slot is first emptied through removeTile, adding 2 ms, e.g. 52 ms in
        // all on SDK 9 and above.
        if (zone == TileLocation.RACK && view.getTile() != null && sourceView.getListener() != null) {
            sourceView.getListener().removeTile(view);
            delay += 2;
        }

        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (zone == TileLocation.GROUP_TABLE || zone == TileLocation.DOUBLE_TABLE) {
                    if (sourceView.getListener() != null) {
                        sourceView.getListener().discardTile(dragTile);
                    }
                } else {
                    view.placeTile(dragTile);
                }
                busy = false;
            }
        }, delay);

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        dragView = null;
    }

    /**
     * Group form of placeTile: places the given tile rather than dragTile, places nothing on the
     * group or double table yet still clears busy, and leaves dragView set.
     */
    private void placeTileAs(final TileView view, final Tile tile) {
        int delay = 0;

        final TileLocation zone = view.getCurrentIndex().zone;

        if (GameState.isSdkAtLeast9()) {
            delay = 50;
        }

        if (zone == TileLocation.RACK && view.getTile() != null && sourceView.getListener() != null) {
            sourceView.getListener().removeTile(view);
            delay += 2;
        }

        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (zone != TileLocation.GROUP_TABLE && zone != TileLocation.DOUBLE_TABLE) {
                    view.placeTile(tile);
                }
                busy = false;
            }
        }, delay);

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Created on first use; a no-argument Handler binds to the creating thread's Looper, so every
     * deferred runnable here runs on that thread.
     */
    private Handler handler;

    private void runDelayed(Runnable run, int delay) {
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(run, delay);
    }

    private void runOnHandler(Runnable run) {
        if (handler == null) {
            handler = new Handler();
        }

        handler.post(run);
    }

    /**
     * Restores dragTile to its source slot after the popup is dismissed, 50 ms later on SDK 9 and
     * above; if setTile throws, the trace is printed and busy is not cleared.
     */
    private void cancelDrag() {
        if (popup != null) {
            popup.dismiss();
        }

        int delay = 0;

        if (GameState.isSdkAtLeast9()) {
            delay = 50;
        }

        // After popup is dismissed restore the dragged tile on the source view
        runDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    sourceView.setTile(dragTile);
                    busy = false;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    /**
     * Puts the per view's tiles back on rack slots: targets come from getTilesAt for the current
     * tile's index, and the i-th target gets the i-th per view tile. With no per view or no popup
     * nothing is scheduled and busy stays set.
     */
    private void returnDragged() {
        // Cleared at once rather than in the runnable, so a release arriving meanwhile takes the
        // cancelDrag path.
        groupMode = false;

        TileRow perView = sourceView.getPerView();

        if (perView != null) {
            int index = perViewIndexOf(perView.getCurrentTileView());

            final ArrayList<TileView> selected = selectedTiles(index, perView.getTileViewArray().size(), perView
                    .getTouchIndex());

            final ArrayList<TileView> tileViews = perView.getTileViewArray();

            if (popup != null) {

                if (popup.isShowing()) {
                    popup.dismiss();
                }

                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Add selected tiles back on rack
                        if (selected != null) {
                            for (int i = 0; i < selected.size(); i++) {
                                selected.get(i).setTile(tileViews.get(i).getTile());
                            }

                            // The source becomes the per view's current tile view, which is then
                            // given its own tile again.
                            sourceView = sourceView.getPerView().getCurrentTileView();
                            sourceView.setTile(sourceView.getPerView().getCurrentTileView().getTile());
                        }

                        busy = false;
                        dragView = null;
                    }
                }, 0);
            }
        }

        // Reset even when nothing was scheduled, so the next long press lays the per view out
        // again.
        perViewAttached = false;
    }

    /**
     * Slides the popup from (x, y) back to the source view's screen position, then dismisses it
     * and restores dragTile; with no popup nothing happens and busy stays set.
     */
    private void animateBack(int x, int y) {
        if (popup != null) {
            int[] coords = new int[2];

            sourceView.getLocationOnScreen(coords);

            final ReturnAnimator animator = new ReturnAnimator(x, coords[0], y, coords[1], 50, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }

                    int delay = 0;

                    if (GameState.isSdkAtLeast9()) {
                        delay = 50;
                    }

                    // After popup is dismissed restore the dragged tile on the
                    // source view
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sourceView.setTile(dragTile);
                            busy = false;
                            dragView = null;
                        }
                    }, delay);
                }
            });

            runOnHandler(animator);
        }
    }

    /**
     * Moves the popup in equal steps by reposting itself on the handler, then reports the end to
     * the listener; the step count and total time grow with distance.
     */
    private class ReturnAnimator implements Runnable {
        private final int duration = 15;
        private final int speed = 2;
        private int startX, startY, endX, endY;
        private int steps = 0, stepX, stepY;
        private int currentStep = 0;
        private boolean movingRight, movingDown;
        private int delay;
        private Animation.AnimationListener endListener;

        public ReturnAnimator(int startX, int endX, int startY, int endY, int startDelay,
                Animation.AnimationListener finishListener) {

            steps = -1;
            stepX = 0;
            stepY = 0;

            this.currentStep = 0;

            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;

            // Set listener which is called when animation is finished
            endListener = finishListener;

            // Compute length of animation from distance between points in
            // pixels
            double length = Math.sqrt(Math.pow(Math.abs(startX - endX), 2) + Math.pow(Math.abs(startY - endY), 2));

            // Example: from (300, 400) to (0, 0) the length is 500, giving 10 steps, 75 ms in all,
            // 7 ms per step and strides of 30 by 40. A length under 50 gives 0 steps and zero
            // length gives -1, so run ends at once.
            steps = length <= 0.0 ? -1 : (int) (length * speed / 100.0);
            delay = (int) (length * duration / 100.0);

            if (steps > 0) {
                stepX = Math.abs(startX - endX) / steps;
                stepY = Math.abs(startY - endY) / steps;

                movingRight = startX < endX;
                movingDown = startY < endY;
            }
        }

        @Override
        public void run() {

            // Reached on the first run when the distance allowed no step, or on the run after the
            // final frame.
            if (steps <= 0 || currentStep == steps) {
                // Animation finished, call listener
                if (endListener != null) {
                    endListener.onAnimationEnd(null);
                }
            } else {
                currentStep++;
                int sleepTime = delay / steps;

                int x, y;

                // The final frame goes to the end point minus half of 25 percent of the source
                // size, e.g. 10 pixels for an 80 pixel wide view.
                if (currentStep == steps) {
                    x = endX - sourceView.getWidth() * 25 / 100 / 2;
                    y = endY - sourceView.getHeight() * 25 / 100 / 2;

                    if (popup != null && popup.isShowing()) {
                        popup.update(x, y, popup.getWidth(), popup.getHeight());
                    }
                } else {
                    // Use location on display
                    x = movingRight ? startX + currentStep * stepX : startX - currentStep * stepX;
                    y = movingDown ? startY + currentStep * stepY : startY - currentStep * stepY;

                    if (popup != null && popup.isShowing()) {
                        popup.update(x, y, popup.getWidth(), popup.getHeight());
                    }
                }

                runDelayed(this, sleepTime);
            }
        }

    }

    /**
     * Finds the tile under (x, y) through the source view's listener; null with no listener or no
     * tile there.
     */
    public TileView tileAt(int x, int y) {
        TileView view = null;

        if (sourceView.getListener() != null) {
            view = sourceView.getListener().findTileByLocation(new int[] { x, y });
        }

        return view;
    }

    /**
     * This and the three helpers below ask the per view's own listener and return null or -1 when
     * the source, its per view or that listener is missing.
     */
    private TileView perViewTileAt(int x, int y) {
        TileView view;

        if (sourceView == null || sourceView.getPerView() == null || sourceView.getPerView().getListener() == null) {
            return null;
        }

        view = sourceView.getPerView().getListener().findTileByLocation(new int[] { x, y });

        return view;
    }

    private int perViewIndexAt(int x, int y) {
        if (sourceView == null || sourceView.getPerView() == null || sourceView.getPerView().getListener() == null) {
            return -1;
        }

        return sourceView.getPerView().getListener().indexOfLocation(new int[] { x, y });
    }

    private int perViewIndexOf(TileView view) {
        if (sourceView == null || sourceView.getPerView() == null || sourceView.getPerView().getListener() == null) {
            return -1;
        }

        return sourceView.getPerView().getListener().indexOfTile(view);

    }

    private ArrayList<TileView> selectedTiles(int index, int size, int touchIndex) {
        ArrayList<TileView> tiles = null;

        if (sourceView == null || sourceView.getPerView() == null || sourceView.getPerView().getListener() == null) {
            return null;
        }

        tiles = sourceView.getPerView().getListener().getTilesAt(index, size, touchIndex);

        return tiles;
    }

    /**
     * Resets the listener's group state with index -1 and no tiles whenever the hovered target
     * gives nothing to report.
     */
    private void clearSelection() {
        sourceView.getListener().onGroupChanged(-1, null);
    }

    /**
     * A tile with an origin slot reports it through onStateChanged; a grouped tile reports, for
     * each ref in the hovered table zone, that ref's index when the target's sortIndex matches,
     * else the first ref's, so several calls may happen per move. Anything else clears the
     * selection.
     */
    private void notifyDrop(TileView view) {
        if (view == null) {
            clearSelection();
            return;
        }

        if (dragTile == null) {
            clearSelection();
            return;
        }

        TileView v = sourceView;

        if (dragTile.hasOriginSlot()) {
            TileIndex index = dragTile.getOriginSlot();

            v.getListener().onStateChanged(index);
        } else if (dragTile.hasGroup()) {
            ArrayList<TileRef> tiles = dragTile.getGroupTiles();

            if (tiles == null) {
                return;
            }

            for (int i = 0; i < tiles.size(); i++) {
                if ((view.getCurrentIndex().zone == TileLocation.GROUP_TABLE && tiles.get(i).slot.zone == TileLocation.GROUP_TABLE)
                        || (view.getCurrentIndex().zone == TileLocation.DOUBLE_TABLE && tiles.get(i).slot.zone == TileLocation.DOUBLE_TABLE)) {

                    if (view.getTile() != null && view.getTile().sortIndex == tiles.get(i).tileIndex) {
                        v.getListener().onGroupChanged(tiles.get(i).tileIndex, tiles);
                    } else {
                        v.getListener().onGroupChanged(tiles.get(0).tileIndex, tiles);
                    }
                }
            }
        } else {
            clearSelection();
        }
    }

    /**
     * Checks whether the dragged tile may be dropped on the target view,
     * asking the listener where needed.
     *
     * @param view target view
     * @return true if the dragged tile may be dropped on view
     */
    private boolean canDrop(TileView view) {

        // Rack tiles may go to rack slots, to the group or double table when isLocked is true or
        // there is no listener and the tile came from or is grouped there, to GOING when isMyTurn
        // and to SHOWING when canPlaceTile allows; incoming and middle tiles go only to the rack
        // under the same isLocked rule. Other pairs are refused.
        boolean accept = false;

        if (dragTile.getCurrentSlot() == null) {
            return false;
        }

        TileLocation sourceLoc = dragTile.getCurrentSlot().zone;
        TileLocation targetLoc = view.getCurrentIndex().zone;

        TileView v = sourceView;

        TileView currentTile = v;

        Log.v("TEST", "Current tile is " + currentTile);

        switch (sourceLoc) {
        case RACK: {
            if (targetLoc == TileLocation.RACK) {
                accept = canPlaceOn(view);
            } else if (targetLoc == TileLocation.GROUP_TABLE) {

                boolean canSendGroup = true;

                if (v.getListener() != null) {
                    // isLocked must return true to send a tile to the table; with no listener the
                    // check is skipped.
                    canSendGroup = v.getListener().isLocked();
                }

                if (!canSendGroup) {
                    return canSendGroup;
                }

                // Check if origin is tile group
                if (dragTile.hasOriginSlot() && dragTile.getOriginSlot().zone == TileLocation.GROUP_TABLE) {
                    accept = true;
                } else if (dragTile.hasGroup()) {
                    for (int i = 0; i < dragTile.getGroupTiles().size(); i++) {
                        if (dragTile.getGroupTiles().get(i).slot.zone == TileLocation.GROUP_TABLE) {
                            accept = true;
                            break;
                        }
                    }
                }
            } else if (targetLoc == TileLocation.DOUBLE_TABLE) {

                boolean canSendGroup = true;

                if (v.getListener() != null) {
                    canSendGroup = v.getListener().isLocked();
                }

                if (!canSendGroup) {
                    return canSendGroup;
                }

                if (dragTile.hasOriginSlot() && dragTile.getOriginSlot().zone == TileLocation.DOUBLE_TABLE) {
                    accept = true;
                } else if (dragTile.hasGroup()) {
                    for (int i = 0; i < dragTile.getGroupTiles().size(); i++) {
                        if (dragTile.getGroupTiles().get(i).slot.zone == TileLocation.DOUBLE_TABLE) {
                            accept = true;
                            break;
                        }
                    }
                }
            } else if (targetLoc == TileLocation.GOING) {
                if (v.getListener() != null) {
                    accept = v.getListener().isMyTurn();
                } else {
                    accept = false;
                }
            } else if (targetLoc == TileLocation.SHOWING) {
                if (v.getListener() != null) {
                    accept = v.getListener().canPlaceTile(dragTile);
                }
            }

            break;
        }

        case INCOMING: {
            boolean canZakla = true;

            if (v.getListener() != null) {
                canZakla = v.getListener().isLocked();
            }

            if (!canZakla) {
                return canZakla;
            }

            if (targetLoc == TileLocation.RACK) {
                accept = canPlaceOn(view);
            }

            break;
        }

        case MIDDLE: {
            boolean canZakla = true;

            if (v.getListener() != null) {
                canZakla = v.getListener().isLocked();
            }

            if (!canZakla) {
                return canZakla;
            }

            if (targetLoc == TileLocation.RACK) {
                accept = canPlaceOn(view);
            }

            break;
        }

        default:
            break;
        }

        return accept;
    }

    /**
     * With no current slot on dragTile or no target list the group counts as valid; otherwise
     * targets must be at least as many as dragged tiles and all empty. Example: three tiles onto
     * three empty slots pass, one occupied slot fails.
     */
    private boolean isValidGroup(ArrayList<TileView> tileViews) {
        if (dragTile.getCurrentSlot() == null) {
            return true;
        }

        if (tileViews == null) {
            return true;
        }

        // Target slots must be at least as many as the dragged tiles
        if (sourceView.getPerView() != null && sourceView.getPerView().getTileViewArray() != null
                && tileViews.size() < sourceView.getPerView().getTileViewArray().size()) {
            return false;
        }

        for (TileView view : tileViews) {
            if (view != null && view.getTile() != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only an occupied slot with no source listener refuses the tile; on the rack placeTile later
     * empties an occupied slot through removeTile.
     */
    private boolean canPlaceOn(TileView view) {
        // Empty slot, or a listener is there to handle the occupied one
        if (view.getTile() == null) {
            return true;
        }

        if (sourceView.getListener() != null) {
            return true;
        }

        return false;
    }

    /**
     * Ends the current drag in whichever mode is active and detaches the touch listener. A drop
     * already accepted (its placement pending, dragView cleared) is left to finish.
     */
    public void release() {
        if (dragView == null) {
            return;
        }

        if (groupMode) {
            returnDragged();
        } else {
            cancelDrag();
        }

        if (parent != null) {
            parent.setOnTouchListener(null);
        }
    }

    /**
     * An accepted target gets placeTile posted at once, otherwise the tile animates back;
     * onTilesSwapped is told either way, with a null target after a refusal.
     */
    private void dropTile(final TileView view, int x, int y) {
        touchActive = false;

        boolean result = canDrop(view);

        TileView target;

        if (result) {
            target = view;

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    placeTile(view);
                }
            };

            // Drop without waiting, not all devices animate properly
            runDelayed(run, 0);
        } else {
            target = null;
            animateBack(x, y);
        }

        if (sourceView.getListener() != null) {
            sourceView.getListener().onTilesSwapped(target, dragTile, sourceView);
        }

        clearSelection();

        if (parent != null) {
            parent.setOnTouchListener(null);
        }
    }

    /**
     * For each target i, sourceView is set to the i-th dragged view before placeTileAs, so its
     * listener handles removal and gets onTilesSwapped; sourceView stays at the last dragged view
     * afterwards. An invalid group goes back through returnDragged.
     */
    private void dropTiles(final TileView view, int x, int y, final ArrayList<TileView> tileViews) {
        touchActive = false;
        perViewAttached = false;

        if (isValidGroup(tileViews)) {

            final ArrayList<TileView> dragTileViews = sourceView.getPerView().getTileViewArray();

            // Place each dragged tile on its target view
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < tileViews.size(); i++) {
                        sourceView = dragTileViews.get(i);

                        placeTileAs(tileViews.get(i), dragTileViews.get(i).getTile());

                        // Notify listener of the drop
                        if (sourceView.getListener() != null) {
                            sourceView.getListener().onTilesSwapped(tileViews.get(i), sourceView.getTile(), sourceView);
                        }
                    }
                }
            }, 0);

            groupMode = false;
        } else {
            returnDragged();
        }

        if (parent != null) {
            parent.setOnTouchListener(null);
        }

        groupMode = false;
    }
}

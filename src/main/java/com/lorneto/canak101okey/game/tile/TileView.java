/*
 * Renders one Tile as a bitmap and layers its state on top: line and ring overlays when the user's
 * isTableAudienced flag is set, plus translucent select and highlight tints. setTile decodes the
 * bitmaps once for each tile change, and onDraw only scales them into the view's measured bounds.
 * Touch input takes two paths: onTouch starts a drag through the DragController and asks the
 * listener for the tile's row, while onTouchEvent counts taps so that two close taps toggle the
 * Okey tile's kind. animateMove slides a source view onto this one and hands the tile over when
 * the slide ends.
 */
package com.lorneto.canak101okey.game.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.game.DragController;
import com.lorneto.canak101okey.game.TileIndex;
import com.lorneto.canak101okey.game.TileRow;
import com.lorneto.canak101okey.utility.AnimationUtils2;
import com.lorneto.canak101okey.utility.GameState;

/**
 * View class of Tile object for displaying all animations like selection, highlighting and also
 * touch events.
 */
public class TileView extends View implements View.OnTouchListener {
    private Tile tile;
    /**
     * Holds the tile that setTile replaced, which may be null; callers can also overwrite it
     * through setPreviousTile.
     */
    private Tile previousTile;

    private TileIndex currentIndex;
    private TileRow perView; // It's current row object

    /**
     * Decoded from tile.getDrawableRes() in setTile and set to null when the tile is cleared,
     * which makes onDraw skip the whole tile layer.
     */
    private Bitmap tileBitmap;
    /**
     * Decoded in setTile only when the tile has an origin slot, otherwise reset to null, and
     * decoded later in onDraw if it is needed then.
     */
    private Bitmap ringBitmap;
    private Bitmap lineBitmap;
    /**
     * srcRect spans the whole tile bitmap and dstRect the view's measured size. The ring and line
     * bitmaps are drawn with these same rects, so they are scaled exactly like the tile.
     */
    private Rect srcRect, dstRect;
    private Paint paint;
    private TileViewListener listener;

    private boolean selected = false;
    private boolean highlighted = false;
    private boolean checked = false;

    private boolean touchEnabled = true;

    /**
     * Both tints are translucent ARGB colors painted over the whole view after the tile layers.
     */
    private final int selectColor = Color.parseColor("#4591F659"); // ARGB
    private final int highlightColor = Color.parseColor("#45ffffff"); // ARGB

    private ViewGroup container;
    private DragController dragController;

    private PopupWindow popup;
    /**
     * Passed to setOkeyImage before it is negated, so starting from false the first toggle sets
     * kind OKEY and the next sets kind NONE.
     */
    private boolean okeyFlipped = false;

    /**
     * Odd counts stamp firstTapTime and even counts stamp secondTapTime; all three reset after 420
     * ms without a touch.
     */
    private int tapCount = 0;
    private long lastTouchTime;
    private long firstTapTime;
    private long secondTapTime;

    public TileRow getPerView() {
        return perView;
    }

    public void setPerView(TileRow perView) {
        this.perView = perView;
    }

    public DragController getDragController() {
        return dragController;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public TileView(Context context) {
        super(context);
        initPaint();
    }

    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Builds its own DragController bound to the given container and fragment. The other two
     * constructors leave listener, container and dragController null, so for those views onTouch
     * does nothing but return false.
     */
    public TileView(Fragment_Game context, ViewGroup container, TileViewListener listener) {
        super(context.getActivity());
        this.listener = listener;
        this.container = container;
        dragController = new DragController(this.container, context);
        initPaint();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Paint object init
     */
    private void initPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // The view is its own touch listener. Because onTouch returns false, the framework still
        // passes each event on to onTouchEvent.
        if (touchEnabled == true)
            setOnTouchListener(this);
    }

    /**
     * Re-framing
     */
    private void updateRects() {
        // Reuses the two Rect objects across draws instead of allocating new ones each frame.
        // tileBitmap must be non-null, which onDraw checks before calling this.
        if (srcRect == null)
            srcRect = new Rect();
        srcRect.set(0, 0, tileBitmap.getWidth(), tileBitmap.getHeight());

        if (dstRect == null)
            dstRect = new Rect();
        dstRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /* Draw Tile */
        if (tile != null && tileBitmap != null) {
            canvas.save();

            // Re-frame
            updateRects();

            // Draw the tile
            canvas.drawBitmap(tileBitmap, srcRect, dstRect, paint);

            // Overlays are drawn only for a user whose isTableAudienced flag is set, and never on
            // the Okey tile.
            if (GameState.getInstance().user != null)
                if (GameState.getInstance().user.isTableAudienced) {
                    // A tile with a group or an origin slot gets the line. A tile with an origin
                    // slot also gets the ring, drawn above the line.
                    if ((tile.hasGroup() || tile.hasOriginSlot()) && !tile.isOkeyMatch()) {
                        // A group can be attached after setTile ran, so the line bitmap may still
                        // be null here and is decoded the first time it is needed.
                        if (lineBitmap == null)
                            loadLineBitmap();
                        canvas.drawBitmap(lineBitmap, srcRect, dstRect, paint); // Add draw for group bound
                    } // If this tile belongs to a group or was discarded, show line

                    if (tile.hasOriginSlot() && !tile.isOkeyMatch()) {
                        if (ringBitmap == null)
                            loadRingBitmap();
                        canvas.drawBitmap(ringBitmap, srcRect, dstRect, paint); // Add draw for discard
                    } // If this tile is discarded, show ring
                }

            canvas.restore();
        }

        /* Draw Selection & Highlight */
        if (selected)
            canvas.drawColor(selectColor);

        // The tints are drawn even when no tile is set. With both flags on, the highlight tint
        // lies over the selection tint.
        if (highlighted)
            canvas.drawColor(highlightColor);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Only movable tiles react, and Tile.setCurrentSlot marks a tile movable only in the RACK,
        // INCOMING and MIDDLE zones.
        if (tile != null && tile.movable) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (dragController != null)
                    dragController.startDrag(this, getWidth(), getHeight());

                if (getListener() != null && getCurrentIndex() != null && getTile() != null) {
                    // The listener answers with the row this tile belongs to, or null. A returned
                    // row is given this view's current height and width.
                    perView = getListener().onTileClicked(this); // Notify the listener

                    // If a row is returned, set view sizes
                    if (perView != null) {
                        perView.tileHeight = getHeight();
                        perView.tileWidth = getWidth();
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If new interaction is started
        if((System.currentTimeMillis() - lastTouchTime) > 420){
            // A gap of more than 420 ms since the last touch starts a new count. tapCount rises
            // for every event that reaches this method, whatever its action.
            tapCount = 0;
            firstTapTime = 0;
            secondTapTime = 0;
        }

        tapCount++;

        if(tapCount % 2 == 1)
            firstTapTime = System.currentTimeMillis();
        if(tapCount % 2 == 0)
            secondTapTime = System.currentTimeMillis();

        // Example: events at 1000 and 1200 give 200, which toggles the tile. A third event at 1350
        // gives 1200 - 1350, a negative value, so nothing toggles. A fourth at 1500 gives 150 and
        // toggles again.
        long timeDiff = secondTapTime - firstTapTime;

        // Double tap on the Okey tile toggles its look
        if (tile != null && timeDiff <= 300 && timeDiff > 0) {
            if (tile.isOkeyMatch()) {
                setOkeyImage(okeyFlipped);

                okeyFlipped = !okeyFlipped;
            }
        }

        lastTouchTime = System.currentTimeMillis();

        return super.onTouchEvent(event);
    }

    /**
     * Switches the look of the Okey tile between its own face and the Okey image.
     * @param show TRUE to show the tile's own face, FALSE to show the Okey image
     */
    public void setOkeyImage(boolean show) {
        // Kind NONE makes Tile.getDrawableRes pick the numbered face by color and value, while
        // kind OKEY picks the empty-tile image. postInvalidate allows the call from outside the UI
        // thread.
        if (show)
            this.tile.kind = Tile.TileKind.NONE;
        else
            this.tile.kind = Tile.TileKind.OKEY;

        this.postInvalidate();
    }

    /**
     * Selects the tile placed on a slot
     */
    public void select() {
        // These guards skip the redraw when the state would not change.
        if (!selected) {
            selected = true;
            invalidate(); // Re draw itself
        }
    }

    /**
     * Deselects the tile placed on a slot
     */
    public void deselect() {
        if (selected) {
            selected = false;
            invalidate(); // Re draw itself
        }
    }

    /**
     * Highlights the tile placed on a slot
     */
    public void highlight() {
        if (!highlighted) {
            highlighted = true;
            invalidate();
        }
    }

    /**
     * Unhighlights the tile placed on a slot
     */
    public void unhighlight() {
        if (highlighted) {
            highlighted = false;
            invalidate();
        }
    }

    /**
     * Places a tile in the slot associated with that view.
     *
     * @param tile Tile entity object to be placed
     */
    public void placeTile(Tile tile) {
        // EMPTY tiles are ignored, so the view keeps whatever tile it already shows.
        if (tile.kind != Tile.TileKind.EMPTY)
            setTile(tile);
    }

    private void loadRingBitmap() {
        // Picks the ring image for the tile's color; NO_COLOR falls to the default branch's green
        // ring.
        ringBitmap = BitmapFactory.decodeResource(getResources(), tile.getRingRes());
    }

    private void loadLineBitmap() {
        lineBitmap = BitmapFactory.decodeResource(getResources(), tile.getLineRes());
    }

    /**
     * Gets tile entity object link
     */
    public Tile getTile() {
        return tile;
    }

    public void animateMove(final Tile tile, final TileView source, final boolean clearSource) {
        int[] sourceLoc = new int[2];
        int[] targetLoc = new int[2];

        // Both positions are in screen coordinates, so the offset holds even when the two views
        // have different parents. For example, a source at (100, 500) and a target at (340, 200)
        // move the source by +240 on x and -300 on y.
        source.getLocationOnScreen(sourceLoc);
        getLocationOnScreen(targetLoc);

        AnimationUtils2.translate(source, 0, targetLoc[0] - sourceLoc[0], 0, targetLoc[1] - sourceLoc[1], 50, new DecelerateInterpolator(), new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing here
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tile is handed over only when the slide ends, so until then this view still
                // shows its old tile. With clearSource set, the source view is emptied through
                // setTile(null).
                setTile(tile);

                if (clearSource)
                    source.setTile(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing here
            }
        });
    }

    /**
     * Sets tile entity object to be rendered
     * Automatically loads up bitmaps
     *
     * @param tile Object to be loaded
     */
    public void setTile(Tile tile) {
        // Does nothing when Tile.equals finds the new tile equal to the current one. It compares
        // value, color, bucket and kind, and whether each tile has an origin slot and a group.
        // While comparing, equals copies the argument's movable flag into the current tile.
        if (this.tile == null || (this.tile != null && !this.tile.equals(tile))) {
            this.previousTile = this.tile;
            this.tile = tile;

            if (tile != null) {
                // Passes the tile its slot, which also recomputes the tile's movable flag from the
                // slot's zone.
                if (this.currentIndex != null)
                    this.tile.setCurrentSlot(currentIndex);

                // Bitmaps are decoded here, once for each tile change, and not in onDraw.
                tileBitmap = BitmapFactory.decodeResource(getResources(), tile.getDrawableRes());

                if (tile.hasGroup())
                    loadLineBitmap();
                else
                    lineBitmap = null;

                if (tile.hasOriginSlot())
                    loadRingBitmap();
                else
                    ringBitmap = null;
            } else
                tileBitmap = null;

            postInvalidate();
        }
    }

    public TileIndex getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Keeps the tile's slot in step with the view so that movable follows the new zone. A view
     * without a tile only stores the index, and setTile applies it to the next tile.
     */
    public void setCurrentIndex(TileIndex currIndex) {
        currentIndex = currIndex;

        if (tile != null)
            tile.setCurrentSlot(currIndex);
    }

    public TileViewListener getListener() {
        return listener;
    }

    public boolean isTileSelected() {
        return selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public Tile getPreviousTile() {
        return previousTile;
    }

    public void setPreviousTile(Tile previousTile) {
        this.previousTile = previousTile;
    }
}

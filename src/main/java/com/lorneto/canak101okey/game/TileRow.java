/*
 * A horizontal LinearLayout that lays out a row of tile views side by side. The constructor adds
 * each view that is non-null and has a tile, and records that tile's current slot in tiles.
 * onMeasure sizes the row from one tile bitmap and gives each child an equal share of the width.
 */
package com.lorneto.canak101okey.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.game.tile.TileViewListener;

import java.util.ArrayList;

public class TileRow extends LinearLayout
{
	/**
	 * Holds the current slot of each added view's tile, in the same order as the child views.
	 */
	public ArrayList<TileIndex> tiles;

	public int totalWidth;
	public int totalHeight;

	private ArrayList<TileView> tileViews;
	public int tileWidth = 0;
	public int tileHeight = 0;

	private int touchIndex;

	private TileViewListener listener;

	private Bitmap tileBitmap;

	private final TileView currentTileView;

	private Paint paint;

	public TileRow(int index, TileView currentTileView, Fragment_Game fragment, ArrayList<TileView> tileViews, TileViewListener listener)
	{
		super(fragment.getContext());

		this.currentTileView = currentTileView;

		this.listener = listener;
		this.tileViews = tileViews;
		this.tiles = new ArrayList<>();

		addTileViews(tileViews);
		initPaint();

		// Lets the framework call this view's own drawing, which a ViewGroup skips by default.
		setWillNotDraw(false);

		// The index given to the constructor, only read back through getTouchIndex.
		touchIndex = index;

		// Decoded from the first view's tile drawable only; its size then serves for every tile in
		// the row.
		if (tileViews != null && tileViews.size() > 0 && tileViews.get(0) != null && tileViews.get(0).getTile() != null)
			tileBitmap = BitmapFactory.decodeResource(this.getResources(), tileViews.get(0).getTile().getDrawableRes());
	}

	public int getTouchIndex()
	{
		return touchIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The size comes from the bitmap only while either dimension is 0, so values set
		// beforehand on tileWidth and tileHeight take precedence.
		if (tileHeight == 0 || tileWidth == 0)
		{
			tileWidth = tileBitmap.getWidth();
			tileHeight = tileBitmap.getHeight();
		}

		// The size counts every entry of tileViews, not only the views added as children. Example:
		// a 40 x 56 bitmap and 5 views give a 200 x 56 row and 40 x 56 children.
		totalWidth = (tileWidth * tileViews.size());
		totalHeight = tileHeight;

		setMeasuredDimension(totalWidth, totalHeight);

		for (int i = 0; i < tileViews.size(); i++)
		{
			// getChildAt returns null past the last child, so entries of tileViews with no child
			// are skipped here.
			if (getChildAt(i) != null)
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(totalWidth / tileViews.size(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
		}
	}

	private void initPaint()
	{
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	public ArrayList<TileView> getTileViewArray()
	{
		return tileViews;
	}

	public TileViewListener getListener()
	{
		return listener;
	}

	private void addTileViews(ArrayList<TileView> tileViews)
	{
		for (TileView tileView : tileViews)
		{
			if (tileView != null && tileView.getTile() != null)
			{
				addView(tileView);
				tiles.add(tileView.getTile().getCurrentSlot());
			}
		}
	}

	public TileView getCurrentTileView()
	{
		return currentTileView;
	}
}

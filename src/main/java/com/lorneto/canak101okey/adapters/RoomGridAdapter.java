/*
 * Feeds a GridView of game tables from a TablesInfoItem, one cell per entry in its tableData list.
 * Each cell shows up to four seat images, a table name, a play-or-watch button and status icons.
 * getView inflates or reuses a cell, caches its child views in a ViewHolder, and then
 * bindTableItem fills it; refreshVisibleItems runs the same binding on the cells already on
 * screen. The status markers come from the GameState singleton's current room, not from the table
 * data. The button keeps its cell position and drawable in its tag, and the shared click listener
 * reads that tag to pick play or watch and send the join message.
 */
package com.lorneto.canak101okey.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.fragments.Fragment_Table;
import com.lorneto.canak101okey.models.TablesInfoItem;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class RoomGridAdapter extends BaseAdapter
{
	/**
	 * Owning fragment. Each use goes through getActivity(): for the inflater, for the context of
	 * user-type lookups and screen density, and for the error toast.
	 */
	private Fragment_Table fragment;
	private DisplayImageOptions imageOptions;

	/**
	 * Current table list. Null gives an empty grid. A new value takes effect on the next getView
	 * or refreshVisibleItems call.
	 */
	private TablesInfoItem tableInfo;

	public RoomGridAdapter(Fragment_Table f)
	{
		fragment = f;

		initImageOptions();
	}

	public void setTableInfo(TablesInfoItem value)
	{
		tableInfo = value;
	}

	@Override
	public int getCount()
	{
		// The count reads tableData directly, so that list must be non-null once tableInfo is set;
		// bindTableItem checks for null but this line does not.
		return tableInfo == null ? 0 : tableInfo.tableData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// The item is the position itself; the table is looked up from tableInfo at bind time.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup listView)
	{
		LayoutInflater mInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// A recycled cell keeps its ViewHolder in its tag, so findViewById runs only when a cell
		// is first inflated.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_room_grid, listView, false);
			holder = new ViewHolder();
			bindViews(convertView, holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		// Binding runs on both paths and overwrites what the recycled cell showed for its previous
		// table.
		bindTableItem(position, holder);

		return convertView;
	}

	private void updatePlayerImages(TablesInfoItem.Table table, ViewHolder holder)
	{
		if(table != null)
		{
			// Entry i of the players list maps to a fixed spot through getPlayerImageView; entries
			// past the fourth are skipped by the i < 4 checks.
			int userSize = table.players.size();

			for(int i = 0; i < userSize; i++)
			{
				// An empty fuid marks an empty seat; its image is cleared, and it still
				// gets the rounded background below.
				if(!table.players.get(i).fuid.equals("") && i < 4)
				{
					// Type 2 shows the robot image, type 1 loads the Facebook picture by fuid with
					// the rounded options, and type 0 shows the guest image. Any other value
					// leaves whatever image the reused view had.
					int type = GameUtils.getUserType(fragment.getActivity(), table.players.get(i).fuid);
					if(type == 2)
					{
						getPlayerImageView(i, holder).setImageResource(R.drawable.robot_rounded);
					}
					else if(type == 1)
					{
						ImageLoader.getInstance().displayImage(GameUtils.getFacebookPictureUrl(table.players.get(i).fuid, true), getPlayerImageView(i, holder), imageOptions);
					}
					else if(type == 0)
					{
						getPlayerImageView(i, holder).setImageResource(R.drawable.guest_rounded);
					}
				}
				else if(i < 4)
				{
					// Cancelling stops a pending picture load on this reused view from landing on
					// a seat that is now empty.
					ImageLoader.getInstance().cancelDisplayTask(getPlayerImageView(i, holder));
					getPlayerImageView(i, holder).setImageResource(android.R.color.transparent);
				}
				if(i < 4)
					getPlayerImageView(i, holder).setBackgroundResource(R.drawable.rounded_image_bg);
			}

			// Seats beyond the list length are cleared fully, background included. With two
			// players, the right and left spots become transparent.
			for(int i = userSize; i < 4; i++)
			{
				getPlayerImageView(i, holder).setImageResource(android.R.color.transparent);
				getPlayerImageView(i, holder).setBackgroundResource(android.R.color.transparent);
			}
		}
	}

	/**
	 * Counts occupied seats whose user type is not 2, so type-2 occupants never make a table full.
	 * Three others plus one type-2 gives 3, and the cell shows the play button.
	 */
	private int countSeatedPlayers(ArrayList<TablesInfoItem.PlayerValue> players)
	{
		int count = 0;

		for(TablesInfoItem.PlayerValue data : players)
		{
			if(!data.fuid.equals(""))
			{
				int type = GameUtils.getUserType(fragment.getActivity(), data.fuid);
				if(type != 2)
				{
					count++;
				}
			}
		}
		return count;
	}

	private void initImageOptions()
	{

		// These options are shared by every Facebook picture. The view is reset before a load, and
		// bitmaps are cached in memory as RGB_565. Corners are rounded by density times 5, with
		// the cast applied before the multiply: density 2.75 gives 10 pixels.
		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer((int) Utils.getScreenDensity(fragment.getActivity()) * 5))
				.build();

    }

	// seat order: bottom, top, right, left
	private ImageView getPlayerImageView(int pos, ViewHolder holder)
	{
		// A position outside 0 to 3 returns null, so callers pass only seat indexes below 4.
		ImageView view = null;

		switch(pos)
		{
			case 0:
				view = holder.bottomImage;
				break;
			case 1:
				view = holder.topImage;
				break;
			case 2:
				view = holder.rightImage;
				break;
			case 3:
				view = holder.leftImage;
				break;
		}

		return view;
	}

	/**
	 * One listener serves every cell's table button; the cell is known only through the tag set by
	 * bindTableItem.
	 */
	private View.OnClickListener playClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			FlurryAgent.logEvent("Odalar Sayfasi Odayi İzle-Oyna Butonuna Basildi");

			try
			{
				if(tableInfo != null)
				{
					// The tag holds {position, drawable}. The drawable chosen at bind time decides
					// player or audience, and either way the same join message is sent with the
					// table number.
					int[] pair = (int[]) v.getTag();
					int index = pair[0];
					int res = pair[1];

					// A non-numeric tableId, or a position past the current list, throws here and
					// ends in the error toast.
					int tableNo = Integer.parseInt(tableInfo.tableData.get(index).tableId);

					if(res == R.drawable.selector_table_play)
					{
						fragment.setAsAudience(false);
					}
					else if(res == R.drawable.selector_table_watch)
					{
						fragment.setAsAudience(true);
					}
					ServerMessages.sendJoinAudience(tableNo);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Toast.makeText(fragment.getActivity(), "Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
			}
		}
	};

	private void bindTableItem(int position, ViewHolder holder)
	{
		holder.tableIcon.setOnClickListener(playClickListener);

		TablesInfoItem.Table table = null;

		if(tableInfo != null && tableInfo.tableData != null)
		{
			if(position < tableInfo.tableData.size())
			{
				table = tableInfo.tableData.get(position);
			}

			if(table != null && table.tableId != null)
			{
				String tableId = table.tableId;

				updatePlayerImages(table, holder);

				holder.tableNameView.setText("Masa " + table.tableId);
				// A count of 4 gets the watch button and any other count the play button. The same
				// drawable goes into the tag for the click listener.
				int numPlayers = countSeatedPlayers(table.players);

				if(numPlayers == 4)
				{
					holder.tableIcon.setImageResource(R.drawable.selector_table_watch);
					holder.tableIcon.setTag(new int[]{position, R.drawable.selector_table_watch});
				}
				else
				{
					holder.tableIcon.setImageResource(R.drawable.selector_table_play);
					holder.tableIcon.setTag(new int[]{position, R.drawable.selector_table_play});
				}

				try
				{
					// Icons follow the current room's sets of table numbers. Integer.valueOf
					// throws on a non-numeric id; the catch only logs it, and the icons keep their
					// previous state.
					if(GameState.getInstance().currentRoom != null && tableId != null && !tableId.equals(""))
					{
						if(GameState.getInstance().currentRoom.pairedTables != null && GameState.getInstance().currentRoom.pairedTables.contains(Integer.valueOf(tableId)))
						{
							holder.pairedIcon.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.pairedIcon.setVisibility(View.GONE);
						}
						if(GameState.getInstance().currentRoom.increasedTables != null && GameState.getInstance().currentRoom.increasedTables.contains(Integer.valueOf(tableId)))
						{
							holder.increasedIcon.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.increasedIcon.setVisibility(View.GONE);
						}
						if(GameState.getInstance().currentRoom.audiencedTables != null && GameState.getInstance().currentRoom.audiencedTables.contains(Integer.valueOf(tableId)))
						{
							holder.audiencedIcon.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.audiencedIcon.setVisibility(View.GONE);
						}

						if(GameState.getInstance().currentRoom.singlePlayTables != null && GameState.getInstance().currentRoom.singlePlayTables.contains(Integer.valueOf(tableId)))
						{
							holder.tourCountIcon.setImageResource(R.drawable.masasec_tur_bir_selected);
						}
						else
						{
							holder.tourCountIcon.setImageResource(R.drawable.masasec_tur_dort_selected);
						}
					}

				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	private void bindViews(View view, ViewHolder holder)
	{
		holder.tableNameView = (CustomFontTextView) view.findViewById(R.id.roomItemTableName);

		holder.topImage = (ImageView)view.findViewById(R.id.roomItemUserTop);
		holder.rightImage = (ImageView)view.findViewById(R.id.roomItemUserRight);
		holder.bottomImage = (ImageView)view.findViewById(R.id.roomItemUserBottom);
		holder.leftImage = (ImageView)view.findViewById(R.id.roomItemUserLeft);

		holder.tableIcon = (ImageView)view.findViewById(R.id.roomItemTableIcon);
		holder.pairedIcon = (ImageView)view.findViewById(R.id.roomItemTablePaired);
		holder.increasedIcon = (ImageView)view.findViewById(R.id.roomItemTableIncreased);
		holder.audiencedIcon = (ImageView)view.findViewById(R.id.roomItemTableAudienced);
		holder.tourCountIcon = (ImageView)view.findViewById(R.id.roomItemTableTourCount);
	}

	public void refreshVisibleItems(GridView gridView, TablesInfoItem tablesInfo)
	{
		int i = 0;
		// Rebinds only the cells on screen, in place, without notifying the grid. Children are
		// indexed from the first visible position, so the position passed, first + i, equals
		// index.
		for (int index = gridView.getFirstVisiblePosition(); index < gridView.getLastVisiblePosition() + 1; index++) {
			tableInfo = tablesInfo;
			View cellView = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
			if (cellView != null)
			{
				bindTableItem(gridView.getFirstVisiblePosition() + i, (ViewHolder) cellView.getTag());
			}
			i++;
		}
	}

	/**
	 * Holds a cell's child views, found once in bindViews and stored as the cell's tag.
	 */
	static class ViewHolder
	{
		CustomFontTextView tableNameView;
		ImageView tableIcon;
		ImageView pairedIcon;
		ImageView increasedIcon;
		ImageView audiencedIcon;
		ImageView tourCountIcon;

		ImageView topImage;
		ImageView rightImage;
		ImageView bottomImage;
		ImageView leftImage;
	}
}

/*
 * Coordinates entering a game through quick play, using static state. beginLoading marks the
 * session busy and sends the quick-play request. onTableJoined records the lobby and opens the
 * game connection. The game screen is shown only after two things have both happened, in either
 * order: enterTable has stored the table status, and onQuickPlayReady has been called. Showing the
 * screen clears the busy flag, as clearBusy does.
 */
package com.lorneto.canak101okey.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.models.DirectQuickPlay;
import com.lorneto.canak101okey.models.PathFinderItem;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

public class GameSession
{
	/**
	 * tableId and side are both -1 after resetTableAndSide; otherwise they hold the values from
	 * the last DirectQuickPlay given to setTableAndSide.
	 */
	public static int tableId;
	public static int side;

	/**
	 * Set by enterTable and cleared once the game screen is shown; a non-null value is one of the
	 * two conditions launchGameIfReady waits for.
	 */
	private static Activity activity;

	private static boolean isBusy = false;
	private static boolean gameFragmentReady = false;

	public static void startLoading()
	{
		beginLoading();
	}

	private static void beginLoading()
	{
		// The flag is raised before the request goes out, so isBusy() already reports true while
		// the reply is pending.
		isBusy = true;
		ServerMessages.sendDirectQuickPlay("dummy");
	}

	public static void startLoadingDelayed()
	{
		// Posting to the main looper runs beginLoading on the UI thread 50 ms later, whatever
		// thread calls this.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				beginLoading();
			}
		}, 50);
	}

	public static void onTableJoined(SocketMessageItem item)
	{
		// The response item must be a PathFinderItem; any other type fails the cast with a
		// ClassCastException.
		PathFinderItem result = (PathFinderItem) ServerMessages.parseResponse(item).getItem();
		GameUtils.setCurrentLobby(result.lobbyId);

		markBusy();

		SocketManager.getInstance().connectGame();
	}

	public static void handleIntMessage(SocketMessageItem item)
	{
		// The integer carried by the response is sent back as the argument of the join-audience
		// request.
		ServerMessages.sendJoinAudience(ServerMessages.parseResponse(item).getIntValue());
	}

	public static void enterTable(Activity activity, SocketMessageItem item)
	{
		GameState.getInstance().currentTable = (TableStatuItem) ServerMessages.parseResponse(item).getItem();
		GameSession.activity = activity;
		launchGameIfReady();
	}

	private static void launchGameIfReady()
	{
		// When a GAME_FRAGMENT is already found, nothing is shown and both the activity and the
		// ready flag stay set.
		if (activity != null)
		{
			if (gameFragmentReady)
			{
				Fragment_Game fragment_Game = (Fragment_Game) SplashActivity.getInstance().findFragment("GAME_FRAGMENT");
				if (fragment_Game == null)
				{
					SplashActivity.getInstance().hideProgress();
					Bundle bundle = new Bundle();
					bundle.putBoolean("fromQuickPlay", true);
					SplashActivity.getInstance().showGame(bundle);
					// Both signals are reset here, so the next quick play has to collect them
					// again.
					gameFragmentReady = false;
					GameSession.activity = null;
					isBusy = false;
				}
			}
		}
	}

	public static void markBusy()
	{
		isBusy = true;
	}

	public static void clearBusy()
	{
		isBusy = false;
	}

	public static void onQuickPlayReady()
	{
		gameFragmentReady = true;
		launchGameIfReady();
	}

	public static boolean isBusy()
	{
		return isBusy;
	}

	public static void setTableAndSide(DirectQuickPlay result)
	{
		tableId = result.getTableId();
		side = result.getSide();
	}

	public static void resetTableAndSide()
	{
		tableId = -1;
		side = -1;
	}
}

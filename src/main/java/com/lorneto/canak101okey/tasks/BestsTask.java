/*
 * Downloads the all-time and weekly richest-player rankings in the background. Each response has
 * its wrapping object stripped so the remaining JSON array can be parsed into BestsItem objects;
 * their money values are then formatted and both lists are stored on the GameState singleton. The
 * two requests run in order inside one try, so a failure in the first skips the second.
 * Cancellation is checked before each request.
 */
package com.lorneto.canak101okey.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorneto.canak101okey.models.BestsItem;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class BestsTask extends AsyncTask<Void, Void, Void>
{

	@Override
    protected Void doInBackground(Void... v)
	{
		try
		{
			if(!isCancelled()) {
				String allTimeJson = Utils.downloadString("http://api.example/mobilApiAllTimesRich.php");
				// Removing the leading key and the final character turns {"allTimesRichest":[...]}
				// into [...], which Gson reads as an array.
				allTimeJson = allTimeJson.replace("{\"allTimesRichest\":", "");
				allTimeJson = allTimeJson.substring(0, (allTimeJson.length() - 1));
				GameState.getInstance().allTimeBests = parseRankings(allTimeJson);
			}
			else
				Utils.logWarning("BestsTask", "Process was cancelled before bestsTask:allRequest");

			if(!isCancelled()) {
				String weeklyJson = Utils.downloadString("http://api.example/mobilApiWeeklyRich.php");
				weeklyJson = weeklyJson.replace("{\"weeklyRichest\":", "");
				weeklyJson = weeklyJson.substring(0, (weeklyJson.length() - 1));
				GameState.getInstance().weeklyBests = parseRankings(weeklyJson);
			}
			else
				Utils.logWarning("BestsTask", "Process was cancelled before bestsTask:weekRequest");
		}
		catch (Exception ex)
		{
			Utils.logError("BestsTask", "Error on getting data from MobilApi: " + ex.getMessage());
		}

        return null;
    }

	private ArrayList<BestsItem> parseRankings(String json)
	{
		// If parsing fails the list stays empty, so GameState receives an empty ranking rather
		// than null.
		ArrayList<BestsItem> bestList = new ArrayList<>();

		try
		{
			BestsItem[] temp = (new Gson()).fromJson(json, BestsItem[].class);
			Collections.addAll(bestList, temp);
		}
		catch (Exception ex)
		{
			Utils.logError("BestsTask", "Parsing error: " + ex.getMessage());
		}

		for(int i = 0; i< bestList.size();i++)
		{
			// Each ml value is replaced in place by its formatted display text.
			bestList.get(i).ml = GameUtils.formatMoneyText(bestList.get(i).ml);
		}
		return bestList;
	}
}

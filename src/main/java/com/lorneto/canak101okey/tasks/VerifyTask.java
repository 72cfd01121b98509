/*
 * Confirms an in-app purchase with the server. It posts the given parameters as a form body and
 * reads the JSON reply into a VerifyResponse. Then, on the UI thread, it grants a VIP level or
 * money and shows the result. The splash activity singleton hosts the progress dialog, the result
 * popups and the purchase popup whose package info sets the money credited.
 */
package com.lorneto.canak101okey.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.VerifyResponse;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

public class VerifyTask extends AsyncTask<Void, Void, VerifyResponse>
{
	private final String url;
	/**
	 * Form fields for the request; the sku entry is also compared with the popup's package before
	 * money is added.
	 */
	private HashMap<String, String> postParams;

	public VerifyTask(String url, HashMap<String, String> params)
	{
		this.url = url;
		postParams = params;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The progress dialog is only shown when the splash activity exists; onPostExecute hides
		// it.
		if(SplashActivity.getInstance() != null)
			SplashActivity.getInstance().showProgress("Satın alma tamamlanıyor...");
	}

	@Override
	protected void onPostExecute(VerifyResponse response) {
		super.onPostExecute(response);
		SplashActivity activity = SplashActivity.getInstance();
		if (activity == null)
			return;
		activity.hideProgress();
		// Nothing is granted unless the server found the purchase valid.
		if (response == null || !response.isValid()) {
			activity.showMessagePopup(activity.getString(R.string.purchase_not_verified), activity);
			return;
		}
		// The purchase popup is found by its fragment tag. If it is gone there is no package info
		// and no money is added, though VIP can still be set.
		PopupPurchase popup = (PopupPurchase) activity.findFragment("PURCHASE_FRAGMENT");
		InitialDataItem.InitialData.PurchaseInfo info = popup != null ? popup.getPurchaseInfo() : null;
		if (response.isVip())
			GameUtils.setVipLevel(1);
		// The page's package is only credited when it is the one that was verified.
		if (response.applyML() && info != null && info.sku.equals(postParams.get("sku")))
			GameUtils.addMoney(info.award);
		activity.showMessagePopup(activity.getString(R.string.purchase_done), activity);
	}

	@Override
	protected VerifyResponse doInBackground(Void... v)
	{
		VerifyResponse returnVal = null;

		try
		{
			Gson gson = new Gson();

			// Sends to the address Utils.serverUrl builds from the given url, with a 15-second
			// connect timeout and a 10-second read timeout.
			URL url = new URL(Utils.serverUrl(this.url));
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			// Parameters are written as a UTF-8 query string in the POST body, and the writer is
			// closed before the response code is read.
			writer.write(GameUtils.buildQueryString(postParams));
			writer.flush();
			writer.close();
			os.close();

			int responseCode = conn.getResponseCode();
			// Only HTTP 200 is parsed. Any other code, or an exception, returns null, which
			// onPostExecute reports as not verified.
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				InputStream in = new BufferedInputStream(conn.getInputStream());
				String json = IOUtils.toString(in, "UTF-8");
				Log.v("verify", json);
				returnVal = gson.fromJson(json, VerifyResponse.class);
				in.close();
			}
			else
			{
				returnVal = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return returnVal;
	}
}

/*
 * Handles the user opening a push notification. After startup it reports the stored push id to the
 * server through PushRegistrar and applies the reward sent back. checkPendingPush and
 * showPushPopup send the click with the user's fuid, and this object receives the reply in
 * onResponse. There it adds money or VIP status, refreshes the main menu header and queues a
 * message on SplashActivity. After a reply the handler drops its context, so each instance serves
 * one round trip.
 */
package com.lorneto.canak101okey.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.fragments.Fragment_MainMenu;
import com.lorneto.canak101okey.popup.MessagePopup;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.push.PushRegistrar;
import com.lorneto.canak101okey.push.ResponseListener;
import com.lorneto.canak101okey.tasks.InitialTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler implements ResponseListener {
	Context context;
	SessionPreferences settings;
	String pendingMessage = "";

	public PushHandler(Context context){
		this.context = context;
		this.pendingMessage = "";
	}
	
	/**
	 * Runs only if the push state flag is set, initial user data is loaded and a non-empty pid is
	 * stored. After one second it clears the flag, so the same push is not reported twice, and
	 * then sends the click.
	 */
	public void checkPendingPush(){
		settings = SplashActivity.getInstance().preferences;
		
		final String pid = settings.getString(settings.pidKey);
		
		if(settings.getBoolean(settings.pushStateKey)
				&& InitialTask.initialData != null 
				&& InitialTask.initialData.data != null
				&& InitialTask.initialData.data.userInfo != null 
				&& pid != null 
				&& !pid.equals("")){
			
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					settings.saveBoolean(settings.pushStateKey, false);
					// An empty message skips the popup; only the click is sent.
					showPushPopup("", pid);
				}
			}, 1000);
		}
	}
	
	public void showPushPopup(final String message, String id){
		if (!message.equals("") && !((Activity)context).isFinishing()) {
			// The popup keeps its own reference, since the click's response clears context.
			final Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new MessagePopup(activity, new PopupListener() {
						@Override
						public void onResult(boolean result) {
							super.onResult(result);
						}
					}, message).show();
				}
			});
		}
		
		if(InitialTask.initialData != null 
				&& InitialTask.initialData.data.userInfo != null
				&& id != null 
				&& !id.equals("")){
			// Registers this object so that the server reply reaches onResponse.
			PushRegistrar.responseListener = this;
			PushRegistrar.sendClick(context,
					InitialTask.initialData.data.userInfo.fuid,
					id);
		}
	}
	
	@Override
	public void onResponse(String response) {
		// A reply of "1" carries no reward. Otherwise the reply is JSON with a type and an amount.
		// {"type":"money","amount":"500"} adds 500 and shows the money message; type "vip" sets
		// VIP level 1. Any other type leaves pendingMessage as it was.
		if(!response.equals("1")){
			String amount = "", type = "";
			try {
				JSONObject object = new JSONObject(response);
				type = object.getString("type");
				amount = object.getString("amount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(!type.equals("") && type.equals("money")){
				GameUtils.addMoney(Long.parseLong(amount));
				pendingMessage = String.format(context.getString(R.string.dialog_push_money_message), GameUtils.formatMoneyText(amount));
			}else if(!type.equals("") && type.equals("vip")){
				GameUtils.setVipLevel(1);
				pendingMessage = String.format(context.getString(R.string.dialog_push_vip_message), amount);
			}
			
			Fragment_MainMenu fragment = (Fragment_MainMenu) SplashActivity.getInstance().findFragment("MAIN_FRAGMENT");
			if(fragment != null)
				fragment.updateHeaderMoney();
			
			if((Activity)context != null)
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SplashActivity.getInstance().addMessage(pendingMessage);
					}
				});
		}
	
		settings = null;
		context = null;
	}
}

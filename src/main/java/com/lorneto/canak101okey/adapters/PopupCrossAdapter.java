/*
 * Shows promotion entries in a RecyclerView inside a dialog. Each row shows the entry's title and
 * message, plus an image loaded from a URL or picked by name from three bundled drawables. The
 * adapter is itself the click listener for every row. A click finds the entry by its layout
 * position, drops it from InitialTask's popup list if flagged, dismisses the dialog, and then acts
 * on the entry's type string. "fblike" opens a like dialog and posts device and app details to a
 * bonus endpoint, showing any message it returns; the other known types are passed to
 * PromotionActions.
 */
package com.lorneto.canak101okey.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.widget.LikeView;
import com.google.gson.Gson;
import com.lorneto.canak101okey.MynetApplication;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.GIFT_BONUS;
import com.lorneto.canak101okey.models.PopupCrossData;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.AvatarLoader;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.PromotionActions;
import com.lorneto.canak101okey.utility.Utils;

import java.util.HashMap;
import java.util.List;

public class PopupCrossAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
	/**
	 * The only view type. onCreateViewHolder returns null for any other type, which cannot happen
	 * because getItemViewType always returns this value.
	 */
	private final int viewType = 0;
	private final RecyclerView recyclerView;
	/**
	 * Used for binding and to find the clicked entry. Hidden entries are removed through
	 * InitialTask.initialData.popupCross, not through this field.
	 */
	private final List<PopupCrossData.PopupListEntity> popupList;
	private final Context context;
	private final Dialog dialog;

	public PopupCrossAdapter(Context context, final RecyclerView recyclerView, List<PopupCrossData.PopupListEntity> popupList, Dialog dialog)
	{
		this.recyclerView = recyclerView;
		this.popupList = popupList;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{

		RecyclerView.ViewHolder viewHolder = null;
		if (viewType == this.viewType)
		{
			View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_popupcross, parent, false);
			// One listener serves every row, so onClick must work out the position from the
			// clicked view.
			view.setOnClickListener(this);
			viewHolder = new PopupViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof PopupViewHolder)
		{
			final PopupCrossData.PopupListEntity popup = popupList.get(position);
			final PopupViewHolder popupHolder = (PopupViewHolder)holder;
			popupHolder.titleText.setText(popup.getTitle());
			popupHolder.messageText.setText(popup.getMessage());

			// Any string containing "http" is loaded from the network. Otherwise only the three
			// known names set a drawable, and any other name leaves the view's previous image.
			if(popup.getImage().contains("http")){
				AvatarLoader.displayUrl(popup.getImage(),popupHolder.imageView);
			}else{
				switch (popup.getImage()){
					case "cross_popup_fb":
						popupHolder.imageView.setImageResource(R.drawable.cross_popup_fb);
						break;
					case "cross_popup_yuzbir":
						popupHolder.imageView.setImageResource(R.drawable.cross_popup_yuzbir);
						break;
					case "cross_popup_golden":
						popupHolder.imageView.setImageResource(R.drawable.cross_popup_golden);
						break;
				}
			}
		}
	}

	@Override
	public int getItemCount()
	{
		return popupList == null ? 0 : popupList.size();
	}

	public void onClick(View v){
		// getChildLayoutPosition maps the tapped row back to the position that indexes popupList.
		int position = recyclerView.getChildLayoutPosition(v);
		final PopupCrossData.PopupListEntity entry = popupList.get(position);
		// An entry flagged hide-after-click is announced as removed and taken out of InitialTask's
		// popup list before any action runs.
		if(entry.isHideAfterClick()){
			notifyItemRemoved(position);
			InitialTask.initialData.popupCross.getPopupList().remove(entry);
		}
		// The dialog is closed for every click, whether or not the entry is hidden.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		// Each branch checks for a null type first. A null or unknown type does nothing beyond the
		// removal and dismissal above.
		if(entry.getType() != null && entry.getType().equals("fblike")){
			LikeContent.Builder builder = new LikeContent.Builder();
			builder.setObjectId("https://www.facebook.com/example.page");
			builder.setObjectType(LikeView.ObjectType.OPEN_GRAPH.toString());
			LikeContent likeContent = builder.build();
			final LikeContent content = likeContent;

			// The like flow runs on SplashActivity's UI thread and only while an instance exists.
			// The instance is checked again inside the runnable because it may be gone by then.
			if(SplashActivity.getInstance() != null){
				SplashActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(SplashActivity.getInstance() != null){
						LikeDialog dialog = new LikeDialog(SplashActivity.getInstance());
							dialog.show(content);

							String fuid = InitialTask.initialData.data.userInfo.fuid;
							HashMap<String, String> postData = new HashMap<String, String>();
							String devID = Utils.getDeviceKey(context);
							String opName = Utils.getNetworkOperatorName(context);
							String versionName = "";
							int versionCode = 0;

							// If the package lookup fails, versionName stays empty and versionCode
							// stays 0, and the request is still sent.
							try {
								PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

								versionCode = pInfo.versionCode;
								versionName = pInfo.versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							// Any operator name other than the one literal compared here is sent
							// as "-1".
							if (!opName.equals("TURKCELL"))
								opName = "-1";
							String deviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;

							postData.put("devID", devID);
							postData.put("fuid", fuid);
							postData.put("platform", "android");
							// hash comes from Utils.signParams over fuid and device key.
							// appVersion and versionCode both carry versionCode, and giftID is the
							// entry's action.
							postData.put("hash", Utils.signParams(fuid, devID));
							postData.put("versionName", versionName);
							postData.put("appVersion", String.valueOf(versionCode));
							postData.put("versionCode", String.valueOf(versionCode));
							postData.put("sysVersion", String.valueOf(MynetApplication.sdkVersion));
							postData.put("deviceInfo", deviceInfo);
							postData.put("op", opName);
							postData.put("giftID", entry.getAction());
							postData.put("model", Build.MODEL);

							GameUtils.sendPostRequestWithCallback("https://bonus.example/mobile/give_mobile_bonus_gifts.php", postData, new GameUtils.ResponseCallback() {
								@Override
								public void onSuccess(final String response) {
									Log.v("fblike", "res: " + response);

									// A null response is ignored. Otherwise the JSON is parsed on
									// the Activity's UI thread into SplashActivity's giftBonus,
									// and a non-empty message is shown as a long toast. Parse
									// failures are printed and ignored.
									if (response != null) {
										((Activity) context).runOnUiThread(new Runnable() {
											public void run() {
												try {
													Gson gson = new Gson();
													SplashActivity.getInstance().giftBonus = gson.fromJson(response, GIFT_BONUS.class);
													if (SplashActivity.getInstance().giftBonus.getMessage() != null && !SplashActivity.getInstance().giftBonus.getMessage().equals("")) {
														Toast.makeText(context, SplashActivity.getInstance().giftBonus.getMessage(), Toast.LENGTH_LONG).show();
													}

													Log.v("fblike", "res: " + response);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									}
								}

								@Override
								public void onError(String errorMessage) {
									Log.v("fblike", "error: " + errorMessage);
								}
							});
						}
					}
				});
			}


		}else if(entry.getType() != null && entry.getType().equals("fbconnect")){
			// The other types hand the entry's callback, data, message or action to
			// PromotionActions. "screen" and "packet" both pass only the action string.
			PromotionActions.completeFacebookLogin(SplashActivity.getInstance(), entry.getCallback());
		}else if(entry.getType() != null && entry.getType().equals("u2u")){
			PromotionActions.sendGameRequest(SplashActivity.getInstance(), entry.getData(), entry.getMessage(), entry.getCallback());
		}else if(entry.getType() != null && entry.getType().equals("url")){
			PromotionActions.openUrl(SplashActivity.getInstance(), entry.getAction());
		}else if(entry.getType() != null && entry.getType().equals("screen")){
			PromotionActions.handlePurchase(entry.getAction());
		}else if(entry.getType() != null && entry.getType().equals("packet")){
			PromotionActions.buyPackage(entry.getAction());
		}else if(entry.getType() != null && entry.getType().equals("rate")){
			PromotionActions.rateApp(SplashActivity.getInstance(),  InitialTask.initialData.data.userInfo.fuid);
		}else if(entry.getType() != null && entry.getType().equals("openapp")){
			PromotionActions.openApp(SplashActivity.getInstance(), entry.getAction());
		}
	}

	/**
	 * Finds the title, message and image views once for each inflated row.
	 */
	static class PopupViewHolder extends RecyclerView.ViewHolder {
		TextView titleText, messageText;
		ImageView imageView;

		public PopupViewHolder(View v)
		{
			super(v);
			titleText = ((TextView) v.findViewById(R.id.purchase_grid_ml));
			messageText = ((TextView) v.findViewById(R.id.purchase_grid_price));

			imageView = ((ImageView) v.findViewById(R.id.purchase_background));
		}
	}
}

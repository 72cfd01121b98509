package com.lorneto.canak101okey;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.push.PushRegistrar;
import com.lorneto.canak101okey.utility.ConnectionMonitor;
import com.lorneto.canak101okey.utility.PushHandler;
import com.lorneto.canak101okey.utility.PushNotifier;
import com.lorneto.canak101okey.utility.SessionPreferences;

public class GCMIntentService extends GCMBaseIntentService {

	public String message="";
	public String inactiveOnly="";
	public String type="";
	public String purl="";
	public String expiredTime;
    private PushNotifier notifier;

	public long expiryMillis;
	public static GCMIntentService instance;
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // google project id

	public GCMIntentService() {
		super(SENDER_ID);
		instance = this;

	}

	@Override
	protected void onRegistered(Context context, String regID) {
		// Registration is only forwarded when initial data has loaded; otherwise the new
		// registration ID is dropped here.
		if (InitialTask.initialData!=null) {
			InitialTask.initialData.setRefID(regID);
			PushRegistrar.register(context, InitialTask.initialData.getPushFuid());
		}
	}

	@Override
	protected void onUnregistered(Context arg0, String arg1) {
		Log.i("GCMIntentService", "Device unregistered");
	}

	/**
	 * Called when a message is delivered to the device. Its payload is
	 * available as extras in the intent.
	 * 
	 * @param context
	 *            application's context.
	 * @param intent
	 *            intent containing the message's payload.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMIntentService", "Received message");

		String msg = "";
		// Builds a text dump of every extra except the two GCM bookkeeping keys; the result is not
		// used further in this method.
		for (String key : intent.getExtras().keySet()) {
			if(key.equals("collapse_key")){}
			else if(key.equals("from")){}
			else {

				msg += key + ":" + intent.getExtras().getString(key) + " ";
			}
		}

		// Any exception while reading extras leaves the remaining fields at the values they held
		// from the previous message, since the fields live on the shared instance.
		try {

			SessionPreferences session= new SessionPreferences(context);
			message = intent.getExtras().getString("message");
			session.saveString("PID", intent.getExtras().getString("pid"));

			type=intent.getExtras().getString("type");
			expiredTime=intent.getExtras().getString("expiredTime");
			// A missing or non-numeric expiredTime yields expiry 0 rather than aborting the
			// message.
			try {
				expiryMillis=Long.parseLong(expiredTime);
			} catch (Exception e) {
				e.printStackTrace();
				expiryMillis=0;
			}

			purl=intent.getExtras().getString("purl");

			inactiveOnly=intent.getExtras().getString("inactiveOnly");
		} catch (Exception e) {

		}

		NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifier=new PushNotifier(this,notificationManager,type);


		// Only an empty purl goes through the inactiveOnly routing; a null or non-empty purl
		// always posts a system notification.
		if(purl!=null && purl.isEmpty()){

					// A missing inactiveOnly, or a value other than "0" or "1", shows nothing
					// at all.
					if("0".equals(inactiveOnly)) {
						// With "0", the in-app popup is used only when connected and the splash
						// activity exists; otherwise a notification is posted.
						if (ConnectionMonitor.getInstance().isDisconnected()) {
							notifier.showNotification(message, context.getString(R.string.app_name),expiryMillis);
						} else if (SplashActivity.getInstance() != null) {
							PushHandler pushHandler = new PushHandler(SplashActivity.getInstance());
							pushHandler.showPushPopup(message, intent.getExtras().getString("pid"));
						}else{
							notifier.showNotification(message, context.getString(R.string.app_name), expiryMillis);
						}
					}else if ("1".equals(inactiveOnly)){
						// With "1", nothing is shown while the splash activity exists and the
						// connection is up.
						if (SplashActivity.getInstance() == null) {
							notifier.showNotification(message, context.getString(R.string.app_name), expiryMillis);
						} else {
							if(ConnectionMonitor.getInstance().isDisconnected()){notifier.showNotification(message, context.getString(R.string.app_name),expiryMillis);}
						}
					}
		}else{
			notifier.showNotification(message, context.getString(R.string.app_name), expiryMillis);
		}

	}

	/**
	 * Called when the GCM server tells pending messages have been deleted
	 * because the device was idle.
	 * 
	 * @param context
	 *            application's context.
	 * @param total
	 *            number of collapsed messages
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMIntentService", "Received deleted messages notification");
	}

	/**
	 * Called when an error has occurred.
	 * 
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
	}

	/**
	 * Called on a registration error that could be retried.
	 * 
	 * @param context
	 *            application's context.
	 * @param errorId
	 *            error id returned by the GCM service.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

}

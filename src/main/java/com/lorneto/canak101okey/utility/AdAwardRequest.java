/*
 * Requests an ad-watching reward from the server and reports the result to the player.
 * requestAward signs a parameter map built from the current user's fuid, the device key and a
 * timestamp, then posts it. The callback passes the body to handleResponse, which parses a JSON
 * object, credits the award through GameUtils.addMoney on success and sends the server's message
 * to showMessage. showMessage casts the stored context to Activity, so the context passed in must
 * be an Activity.
 */
package com.lorneto.canak101okey.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.tasks.InitialTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAwardRequest {

    private HashMap<String, String> params;

    Context context;
    private Handler handler;

    public AdAwardRequest(Context context) {
        this.context = context;
        // new Handler() binds to the Looper of the thread that builds this object, so the delayed
        // success message in handleResponse runs on that thread, which therefore needs a Looper.
        handler = new Handler();
    }

    public void requestAward() {
        if (context == null) {
            return;
        }

        // The same tm value goes into both the hash input and the tm parameter, so the signature
        // covers exactly the timestamp that is sent.
        final String tm = String.valueOf(System.currentTimeMillis());
        String hex = InitialTask.initialData.data.userInfo.fuid + Utils.getDeviceKey(context) + GameConstants.hashSalt + tm;
        String hash = Utils.md5Hex(hex);
        params = new HashMap<>();
        params.put("fuid", InitialTask.initialData.data.userInfo.fuid);
        params.put("devID", Utils.getDeviceKey(context));
        params.put("hash", hash);
        params.put("tm", tm);

        if (params != null) {

            final String url = "https://api.cardgame.example/mobile/adsAward.php";

            GameUtils.sendPostRequestWithCallback(url, params, new GameUtils.ResponseCallback() {
                @Override
                public void onSuccess(String responseString) {
                    handleResponse(responseString);
                }

                @Override
                public void onError(String error) {
                    showMessage("Ödül alımında hata oluştu. Tekrar deneyiniz." + error);
                }
            });
        }
    }

    public void handleResponse(String response) {
        boolean success = false;
        String message = "";
        String award = "";
        try {
            JSONObject object = new JSONObject(response);
            // A missing or mistyped key throws and stops parsing at that key. For example, if
            // success and message are present but award is absent, the success branch still runs
            // and adds no money, because award stays empty.
            success = object.getBoolean("success");
            message = object.getString("message");
            award = object.getString("award");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (success) {
            if (!award.equals("")) {
                GameUtils.addMoney(Long.parseLong(award));
            }

            final String text = message;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessage(text);
                }
            }, 1500);

        } else {
            final String text = message;
            SplashActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(text);
                }
            });

        }
    }

    private void showMessage(final String message) {
        // A null or empty message is dropped, so a failed response with no message text shows
        // nothing.
        if (context == null || message == null || message.equals("")) {
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SplashActivity.getInstance().addMessage(message);
            }
        });
    }
}

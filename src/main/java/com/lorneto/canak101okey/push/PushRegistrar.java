/*
 * Registers this device's push token with a remote push service and reports notification clicks,
 * each as a form-encoded POST made from an AsyncTask. register decides whether the stored token
 * and fuid are out of date. sendRegistration and sendClick build a signed parameter map and store
 * it, with the context and target URL, in static fields that the task reads on its background
 * thread. post writes the form body and reads the reply. When the listener path is skipped and the
 * reply is "1", it records the registration in SessionPreferences and with GCMRegistrar.
 */
package com.lorneto.canak101okey.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.SessionPreferences;
import com.lorneto.canak101okey.utility.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class PushRegistrar {
   /**
    * Reassigned by register and by post each time they read or write the stored registration
    * values.
    */
   private static SessionPreferences prefs;
   /**
    * Read when a task's background step starts, so a send call made before then replaces what gets
    * posted.
    */
   public static Map<String, String> params;
   /**
    * When set, a 200 reply goes to it instead of being recorded as a registration.
    */
   public static ResponseListener responseListener;
   /**
    * Context of the latest send call; post uses it to save preferences and mark the GCM
    * registration.
    */
   public static Context context;
   /**
    * Target of the latest send call; only ClickTask posts to it.
    */
   private static String url;

   /**
    * Sends a registration only when initialData has a non-empty ref ID and push fuid, and then
    * only if nothing is stored yet or the stored values differ. The reg argument goes out as the
    * fuid parameter.
    */
   public static void register(Context context, String reg) {
      if(InitialTask.initialData.getRefID() != null && !InitialTask.initialData.getRefID().equals("")) {
         if(InitialTask.initialData.getPushFuid() != null && !InitialTask.initialData.getPushFuid().equals("")) {
            prefs = new SessionPreferences(context);
            String regId = prefs.getString("REG_ID");
            String regFuid = prefs.getString("FUID_FOR_PUSH");
            if(regId == null) {
               sendRegistration(context, reg);
            } else if(InitialTask.initialData != null && InitialTask.initialData.getRefID() != null && InitialTask.initialData.getPushFuid() != null) {
               // The || binds looser than the &&. A stored REG_ID that differs from the ref ID
               // always triggers a send, and a changed fuid triggers one only when a fuid was
               // stored. For example, a matching REG_ID with no stored FUID_FOR_PUSH sends
               // nothing.
               if(!regId.equals(InitialTask.initialData.getRefID()) || regFuid != null && !regFuid.equals(InitialTask.initialData.getPushFuid())) {
                  sendRegistration(context, reg);
               }
            }

         }
      }
   }

   /**
    * Adds reg as the fuid entry, which post later saves as FUID_FOR_PUSH, then starts a
    * RegistrationTask.
    */
   private static void sendRegistration(final Context context, final String reg) {
      params = buildRegistrationParams(context);
      params.put("fuid", reg);
      PushRegistrar.context = context;
      url = "http://push.service.example/devices";
      (new PushRegistrar.RegistrationTask()).execute(new String[0]);
   }

   /**
    * Reports a notification click by building the signed click map and running a ClickTask, which
    * posts to the URL set here.
    */
   public static void sendClick(final Context context, final String fuid, final String notificationId) {
      params = buildClickParams(context, fuid, notificationId);
      PushRegistrar.context = context;
      url = "http://push.service.example/devices/click";
      (new PushRegistrar.ClickTask()).execute(new String[0]);
   }

   /**
    * Sends params as a form body to the address Utils.serverUrl derives from endpoint and reads
    * the whole reply. A malformed address escapes as IllegalArgumentException. Every failure
    * inside the request is caught here, including the IOException raised for a non-200 status, so
    * post then returns normally.
    */
   private static void post(String endpoint, Map<String, String> params) throws IOException {
      URL url;
      try {
         url = new URL(Utils.serverUrl(endpoint));
      } catch (MalformedURLException e) {
         throw new IllegalArgumentException("invalid url: " + endpoint);
      }

      StringBuilder bodyBuilder = new StringBuilder();
      Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

      // Joins entries as key=value pairs separated by '&' in HashMap iteration order, with no
      // separator after the last pair; fuid=a and platform=android give fuid=a&platform=android or
      // the reverse.
      while(iterator.hasNext()) {
         Map.Entry<String, String> param = iterator.next();
         bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
         if(iterator.hasNext()) {
            bodyBuilder.append('&');
         }
      }

      String body = bodyBuilder.toString();
      Log.v("ServerUtilities", "Posting to " + url);
      // The byte count, not the string length, is what the fixed-length streaming mode below must
      // match.
      byte[] bytes = body.getBytes();
      HttpURLConnection conn = null;

      try {
         conn = (HttpURLConnection)url.openConnection();
         conn.setDoOutput(true);
         conn.setUseCaches(false);
         conn.setFixedLengthStreamingMode(bytes.length);
         conn.setRequestMethod("POST");
         conn.setRequestProperty("Content-Type",
         "application/x-www-form-urlencoded;charset=UTF-8");
         OutputStream out = conn.getOutputStream();
         out.write(bytes);
         out.close();
         // For an error status getInputStream throws, so control jumps to the catch before the
         // status checks.
         BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
         StringBuilder result = new StringBuilder();

         String line;
         while((line = rd.readLine()) != null) {
            result.append(line).append("\n");
         }

         rd.close();
         String str = result.toString().trim();
         int status = conn.getResponseCode();
         // With a listener set, a 200 reply goes only to it. The stored registration is updated
         // only when this branch is skipped and the trimmed body is exactly "1".
         if(status == 200 && responseListener != null) {
            responseListener.onResponse(str);
         } else if(str.equals("1")) {
            prefs = new SessionPreferences(context);
            prefs.saveString("REG_ID", params.get("tokenID"));
            prefs.saveString("FUID_FOR_PUSH", params.get("fuid"));
            // The saved tokenID and fuid are what register compares on later calls to decide
            // whether to send again.
            GCMRegistrar.setRegisteredOnServer(context, true);
         }

         if(status != 200) {
            throw new IOException("Post failed with error code " + status);
         }
      } catch (Exception e) {
         // request failures are ignored
      } finally {
         // Runs on every path, including failures.
         if(conn != null) {
            conn.disconnect();
         }

      }

   }

   /**
    * Needs InitialTask.initialData to be loaded. Because the prefix comes from a new UUID on each
    * call, two calls with the same inputs give hash values that differ but share the same tail.
    */
   private static Map<String, String> buildRegistrationParams(Context context) {
      Map<String, String> m = new HashMap<String, String>();
      String deviceId = Utils.getDeviceId(context);
      m.put("deviceID", deviceId);
      m.put("tokenID", InitialTask.initialData.getRefID());
      m.put("bundleName", "com.lorneto.canak101okey");
      m.put("platform", "android");
      String rawKey = deviceId + InitialTask.initialData.getRefID() + "YOUR_HASH_SALT";
      String tailKey = Utils.md5Hex(rawKey);
      // random 8-character prefix followed by the digest of the salted values
      String headKey = UUID.randomUUID().toString().substring(0, 8);
      m.put("hash", headKey + tailKey);
      return m;
   }

   /**
    * Same hash layout as the registration map, but salted over fuid plus notification ID; it reads
    * no initialData.
    */
   private static Map<String, String> buildClickParams(Context context, String fuid, String id) {
      Map<String, String> m = new HashMap<String, String>();
      m.put("fuid", fuid);
      m.put("platform", "android");
      m.put("notificationId", id);
      String rawKey = fuid + id + "YOUR_HASH_SALT";
      String tailKey = Utils.md5Hex(rawKey);
      // A UUID string starts with 8 hex digits before its first dash, so this prefix never
      // contains a dash.
      String headKey = UUID.randomUUID().toString().substring(0, 8);
      m.put("hash", headKey + tailKey);
      return m;
   }

   /**
    * Runs post on the AsyncTask background thread with the shared url and params. The result is
    * always null, and the hooks that follow it do nothing.
    */
   private static class ClickTask extends AsyncTask<String, Void, String> {
      private ClickTask() {
      }

      @Override
      protected String doInBackground(String... params) {
         return this.sendRequest(params);
      }

      protected String sendRequest(String... params) {
         try {
            PushRegistrar.post(PushRegistrar.url, PushRegistrar.params);
         } catch (IOException e) {
            e.printStackTrace();
         }

         return null;
      }

      protected void handleResult(String result) {
      }

      protected void handleProgress(Void... progress) {
      }

      protected void onPreExecute() {
      }

      protected void onPostExecute(String result) {
         this.handleResult(result);
      }

      protected void onProgressUpdate(Void... progress) {
         this.handleProgress(progress);
      }
   }

   /**
    * Same as ClickTask, except that it posts to its own fixed device endpoint rather than the url
    * field.
    */
   private static class RegistrationTask extends AsyncTask<String, Void, String> {
      private RegistrationTask() {
      }

      @Override
      protected String doInBackground(String... params) {
         return this.sendRequest(params);
      }

      protected String sendRequest(String... params) {
         try {
            PushRegistrar.post("http://push.service.example/devices", PushRegistrar.params);
         } catch (IOException e) {
            e.printStackTrace();
         }

         return null;
      }

      protected void handleResult(String result) {
      }

      protected void handleProgress(Void... progress) {
      }

      protected void onPreExecute() {
      }

      protected void onPostExecute(String result) {
         this.handleResult(result);
      }

      protected void onProgressUpdate(Void... progress) {
         this.handleProgress(progress);
      }
   }
}

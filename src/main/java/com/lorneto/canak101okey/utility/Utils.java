/*
 * Collects static helpers used across the app: logging wrappers, package and device queries, MD5
 * signing, store and shortcut intents, sound, vibration, dialogs, HTTP download and handling of
 * tags split across text pieces. downloadString goes through openUrlStream, which rewrites its URL
 * with serverUrl. The three sign methods each append a key to their input and hash it with
 * md5Padded. Failures are mostly logged or printed and replaced by a fallback: an empty string,
 * -1, null, false or the literal time_out.
 */
package com.lorneto.canak101okey.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.lorneto.canak101okey.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.IOUtils;

public class Utils {
    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static String getAppVersionName(Context context) {
        String result = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns -1 when the package lookup fails, just as getAppVersionName returns an empty string
     * in that case.
     */
    public static int getAppVersionCode(Context context) {
        int result = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            result = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Produces 32 lowercase hex characters from the UTF-8 bytes of message. Both checked
     * exceptions are rethrown unchecked, since every Java platform must provide MD5 and UTF-8.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes("UTF-8"));
            //converting byte array to Hexadecimal string
            StringBuilder sb = new StringBuilder(2 * hash.length);
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into a value from 0 to 255, so a byte of
                // -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * Asks the launcher, through a broadcast, to add a shortcut named after the app that opens
     * cls; duplicate=false asks it not to add a second copy. sendBroadcast reports nothing back,
     * so a launcher that ignores the action fails silently.
     */
    public static void addHomeShortcut(Context context, Class<?> cls) {

        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));

        Intent intent = new Intent(context, cls);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * Shortens names longer than 8 characters to their first 8, and cuts to the first word plus
     * one initial and a dot when a space leaves room. Examples: Abcde Fghij gives Abcde F.,
     * Abcdefg Hij keeps Abcdefg with its trailing space, and Alexandria gives Alexandr. A null
     * name is caught, logged and returned as null.
     */
    public static String formatPlayerName(String name) {
        try {
            if (name.length() > 8) {
                name = name.substring(0, 8);
                // indexOf gives -1 when there is no space, making this 1; the contains check is
                // what excludes names without a space.
                int nixNameIndex = name.indexOf(" ") + 2;

                if (name.contains(" ") && nixNameIndex < 8) {

                    name = name.substring(0, name.indexOf(" ") + 2);
                    name += ".";
                }
            }
            if (name.length() > 8) {
                name = name.substring(0, 8);
            }
        } catch (Exception ex) {
            logError("Utils", "Error on formatting player's name: " + ex.getMessage());
        }

        return name;
    }

    /**
     * Reports true whenever any active network exists, without checking whether it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * Unlike md5Hex, this hashes s in the platform default encoding, so the two can differ for
     * non-ASCII text; null in gives null out.
     */
    public static String md5Padded(String s) throws NoSuchAlgorithmException {
        if (s != null) {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");

            digest.update(s.getBytes());

            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0f prints as
            // only 31 characters; the loop below restores 32.
            BigInteger number = new BigInteger(1, digest.digest());
            String hash = number.toString(16);

            // Pad with leading zeros
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            return hash;
        } else {

            return s;
        }
    }

    public static boolean isFacebookLoggedIn() {
        // Counts as logged in only when a current token exists and has not expired.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    /**
     * context must be an Activity. A failed cast and a missing store app both land in the catch,
     * which shows a toast and returns false.
     */
    public static boolean openStoreListing(Context context) {
        boolean result = true;
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ((Activity)context).startActivity(intent);
        } catch (Exception e) {
            logError("Utils", "Error on leading user to store: " + e.getMessage());
            Toast.makeText(context, context.getString(R.string.toast_warning_no_playstore), Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }

    /**
     * Works like openStoreListing but searches the store for the publisher named by packageName.
     */
    public static boolean openPublisherStore(Activity context, String packageName) {
        boolean result = false;
        try {
            Uri uri = Uri.parse("market://search?q=pub:" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            logError("Utils", "Error on leading user to store: " + e.getMessage());
            Toast.makeText(context, context.getString(R.string.toast_warning_no_playstore), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    public static void playSound(Context context, int soundResID) {
        // create returns null when the resource cannot be prepared, and then nothing plays.
        // Otherwise the player releases itself on completion, so callers keep no reference to it.
        MediaPlayer mp = MediaPlayer.create(context, soundResID);
        if (mp != null) {

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });
            mp.start();
        }
    }

    public static void vibrate(Context context, int duration) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    public static ProgressDialog createProgressDialog(Context context, boolean canBeCancelled) {
        ProgressDialog dialog = new ProgressDialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Removes title bar
        dialog.setCancelable(canBeCancelled);

        return dialog;
    }

    /**
     * Builds a dialog with no title, showing the only_progress layout in the OnlyProgressStyle
     * theme; the caller shows and dismisses it.
     */
    public static Dialog createLoadingDialog(Context context, boolean canBeCancelled) {
        Dialog dialog = new Dialog(context, R.style.OnlyProgressStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.only_progress);
        dialog.setCancelable(canBeCancelled);

        return dialog;
    }

    /**
     * Tries ANDROID_ID, then the telephony device id, then falls back to an empty string, so it
     * does not return null.
     */
    public static String getDeviceId(Context context) {

        String val = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        if (val == null) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            val = tm.getDeviceId();
        }

        if (val == null) {
            val = "";
        }

        return val;
    }

    public static String getDeviceKey(Context context) {

        return new DeviceIdProvider(context).getId().toString();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String val = tm.getNetworkOperatorName();

        return val;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns the body decoded as UTF-8. It returns the literal time_out when no stream could be
     * opened or reading fails, so callers must compare against that string rather than expect an
     * exception.
     */
    public static String downloadString(String url) {
        String result = "";
        try {
            InputStream urlStream = openUrlStream(url);
            if (urlStream != null) {
                BufferedInputStream buf = new BufferedInputStream(urlStream);
                result = IOUtils.toString(buf, "UTF-8");
                buf.close();
                urlStream.close();
            } else {
                result = "time_out";
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = "time_out";
        }

        return result;
    }

    /**
     * Rewrites the URL through serverUrl and issues a GET. Any failure is printed and yields null,
     * including an HTTP error status that makes getInputStream throw.
     */
    public static InputStream openUrlStream(String url) {
        InputStream is = null;

        try {
            URL obj = new URL(serverUrl(url));
            HttpURLConnection conn = (HttpURLConnection)obj.openConnection();
            conn.setRequestMethod("GET");

            // getResponseCode sends the request, so the connection is made here rather than at
            // getInputStream.
            System.out.println("Response Code: " + conn.getResponseCode());
            is = conn.getInputStream();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }

    /**
     * Returns the text between the first opening tag and the first closing tag when the opening
     * tag comes first; for example, a<b>x</b>c with tag b gives x. With only an opening tag it
     * returns everything after it, and with only a closing tag everything before it. When the
     * closing tag comes first, or neither tag is present, it returns content unchanged.
     */
    public static String extractXmlTag(String content, String tag) {
        String tagStart = "<" + tag + ">";
        String tagEnd = "</" + tag + ">";

        String resultStr = content;

        if (content.contains(tagStart) && content.contains(tagEnd)) {
            if (content.indexOf(tagStart) < content.indexOf(tagEnd)) {
                int Mouth = content.indexOf(tagStart);
                resultStr = content.substring(Mouth + tagStart.length(), content.indexOf(tagEnd));
            }
        } else if (content.contains(tagStart) && !content.contains(tagEnd)) {
            int Mouth = content.indexOf(tagStart);
            resultStr = content.substring(Mouth + tagStart.length(), content.length());
        } else if (!content.contains(tagStart) && content.contains(tagEnd)) {
            resultStr = content.substring(0, content.indexOf(tagEnd));
        } else {
            resultStr = content;
        }

        return resultStr;
    }

    /**
     * Counts opening and closing tags by deleting them one at a time from a local copy. Returns
     * true when the counts differ or when neither tag occurs at all; for example, <t>a</t><t>
     * gives 2 openings and 1 closing, so true.
     */
    public static boolean hasUnbalancedTag(String content, String tag) {
        boolean result = false;

        String tagStart = "<" + tag + ">";
        String tagEnd = "</" + tag + ">";

        int tcount1 = 0;
        int tcount2 = 0;

        while (content.contains(tagStart)) {
            content = content.replaceFirst(tagStart, "");
            tcount1++;
        }

        while (content.contains(tagEnd)) {
            content = content.replaceFirst(tagEnd, "");
            tcount2++;
        }
        if ((tcount1 == 0) && (tcount2 == 0)) {
            result = true;

        } else {
            if (tcount1 != tcount2) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Joins two pieces of a tagged text so that the piece starting with the opening tag comes
     * first. Returns an empty string when neither piece starts or ends with a tag. Example with
     * tag m: the pieces def</m> and <m>abc, in either order, give <m>abcdef</m>.
     */
    public static String joinWithTag(String partition1, String partition2, String tag) {
        String resultStr = "";

        String tagStart = "<" + tag + ">";
        String tagEnd = "</" + tag + ">";

        if (partition2.startsWith(tagStart) || partition2.endsWith(tagEnd) || partition1.startsWith(tagStart) || partition1.endsWith(tagEnd)) {

            if (partition2.startsWith(tagStart) || partition2.endsWith(tagEnd)) {
                if (!partition1.startsWith(tagStart) && !partition1.endsWith(tagEnd)) { // if one partition is other's part
                    resultStr = partition1 + partition2;
                }
            } else {
                if (!partition2.startsWith(tagStart) && !partition2.endsWith(tagEnd)) {  // if one partition is other's part
                    resultStr = partition2 + partition1;
                }
            }

            // This check overrides the result of the block above whenever exactly one piece starts
            // with the opening tag.
            if (partition2.startsWith(tagStart) && !partition1.startsWith(tagStart)) {
                resultStr = partition2 + partition1;
            } else {
                if (partition1.startsWith(tagStart) && !partition2.startsWith(tagStart)) {
                    resultStr = partition1 + partition2;
                }
            }
        }
        return resultStr;
    }


    /**
     * Returns {width, height} in pixels. On API 19 and above getRealMetrics includes the system
     * bars; below that, only the usable display area is reported.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        if (Build.VERSION.SDK_INT >= 19) {
            // API 19+ can report the real metrics
            display.getRealMetrics(outMetrics);
        } else {
            display.getMetrics(outMetrics);
        }

        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }

    public static float getScreenDensity(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        return outMetrics.density;
    }

    /**
     * The ImageView's drawable must be an AnimationDrawable or the cast throws; setVisible(true,
     * true) restarts the animation from its first frame.
     */
    public static void startAnimation(ImageView imageView) {
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable)imageView.getDrawable();
            frameAnimation.setCallback(imageView);
            frameAnimation.setVisible(true, true);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hashes time followed by psw followed by primaryKey with md5Padded, and returns an empty
     * string if MD5 is unavailable; signWithKey and signWithSecret follow the same pattern with
     * their own keys.
     */
    public static String signParams(String time, String psw) {
        String hash = "";
        String params = time + psw + GameConstants.primaryKey;
        try {
            hash = Utils.md5Padded(params);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String signWithKey(String params) {
        String hash = "";
        params = params + GameConstants.secondaryKey;
        try {
            hash = Utils.md5Padded(params);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String signWithSecret(String uid, String tm) {
        String hash = "";
        // The input order is uid, then tm, then the fixed salt; changing the order changes every
        // signature.
        String params = uid + tm + "SECRET_SALT_PLACEHOLDER";
        try {
            hash = Utils.md5Padded(params);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * URLEncoder uses form encoding, which writes spaces as +. Replacing + afterwards affects only
     * spaces, because a literal plus in text was already encoded as %2B. Returns null if encoding
     * fails.
     */
    public static String urlEncode(String text) {
        String encodedString = null;
        try {
            // encode spaces as %20 instead of +
            encodedString = URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    /**
     * Points a URL on one of the game's .example hosts at the server named by the "canak.web"
     * setting (a system property such as http://127.0.0.1:18080), keeping the host as the first
     * path segment; unset, the URL stays as written.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("canak.web");
        if (base == null || base.isEmpty() || url == null)
            return url;
        // The scheme and host are replaced by base, a slash and the captured host, so the path and
        // query carry over unchanged.
        return url.replaceFirst("^https?://([^/?]+\\.example)", base + "/$1");
    }
}

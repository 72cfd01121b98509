package com.lorneto.canak101okey.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.game.tile.Tile;
import com.lorneto.canak101okey.listeners.BaseCallback;
import com.lorneto.canak101okey.models.FacebookFriend;
import com.lorneto.canak101okey.models.GroupTiles;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.Lobby;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.TableStatuItem;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.models.UserValue;
import com.lorneto.canak101okey.popup.PopupPurchase;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.tasks.InitialTask;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The app's static helpers: HTTP requests, the current user's data from the login reply, lobby
 * and room look-ups, table helpers, text formats and the common dialogs, toasts and sounds.
 */
public class GameUtils {

	private static final String TAG = "GameUtils";

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 15000;

	/** The in-game complaint (with its screenshot) goes to the same endpoint as ComplaintDialog2. */
	private static final String COMPLAINT_URL = "http://app.example/complaint.php";

	/** Folder under external storage that ComplaintPopup reads the screenshot from. */
	private static final String SCREENSHOT_FOLDER = "Canak101Okey";

	/**
	 * The letters the game server cannot carry and their escapes; SocketConnection escapes the
	 * whole wire string with it too.
	 */
	private static final String[][] TURKISH_ESCAPES = {
			{"ç", "]c["}, {"ı", "]i["}, {"ğ", "]g["}, {"ş", "]s["}, {"ü", "]u["}, {"ö", "]o["},
			{"Ç", "]C["}, {"İ", "]I["}, {"Ğ", "]G["}, {"Ş", "]S["}, {"Ü", "]U["}, {"Ö", "]O["},
			{"ß", "]B["}};

	/** Experience needed from level L to L+1 is L times this, so level L starts at 50*L*(L-1). */
	private static final int EXPERIENCE_STEP = 100;

	/**
	 * The cached pool runs requests in parallel and drops idle threads. Daemon threads do not keep
	 * a JVM alive.
	 */
	private static final ExecutorService httpExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "GameUtils-http");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static Handler mainHandler;

	// region HTTP and files

	/**
	 * Answer of an HTTP request, delivered on the worker thread that made it. A failure (an
	 * exception or a status other than 200) calls both onError and onFailure.
	 */
	public static abstract class ResponseCallback {

		public void onSuccess(String response) {
		}

		public void onError(String error) {
		}

		public void onFailure(String error) {
		}
	}

	/**
	 * POSTs the parameters as a UTF-8 form body on a worker thread and hands the UTF-8 reply
	 * body to the callback on that thread. The callback may be null.
	 */
	public static void sendPostRequestWithCallback(final String url, HashMap<String, String> params, final ResponseCallback callback) {
		// The parameters are copied so later changes by the caller do not reach the body built on
		// the worker thread.
		final HashMap<String, String> body = params != null ? new HashMap<String, String>(params) : new HashMap<String, String>();

		httpExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String response = null;
				String error = null;
				try {
					response = postForm(url, body);
				} catch (Exception e) {
					// Some exceptions have no message, so toString stands in. error must never
					// stay null on failure, because null is what marks success below.
					error = e.getMessage() != null ? e.getMessage() : e.toString();
					Utils.logError(TAG, "POST failed: " + error);
				}

				if (callback == null)
					return;

				if (error == null) {
					// Each callback runs in its own try. An exception escaping the runnable would
					// reach the thread's uncaught-exception handler, which on Android ends the
					// process.
					try {
						callback.onSuccess(response);
					} catch (Exception e) {
						Utils.logError(TAG, "onSuccess threw: " + e);
					}
				} else {
					try {
						callback.onError(error);
					} catch (Exception e) {
						Utils.logError(TAG, "onError threw: " + e);
					}
					// onFailure still runs when onError threw.
					try {
						callback.onFailure(error);
					} catch (Exception e) {
						Utils.logError(TAG, "onFailure threw: " + e);
					}
				}
			}
		});
	}

	/**
	 * Fire-and-forget POST.
	 */
	public static void sendPostRequest(String url, HashMap<String, String> params) {
		sendPostRequestWithCallback(url, params, null);
	}

	/**
	 * application/x-www-form-urlencoded body in UTF-8; a null value is sent empty.
	 */
	public static String buildQueryString(HashMap<String, String> params) {
		StringBuilder result = new StringBuilder();
		if (params == null)
			return "";

		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// HashMap allows one null key. It is skipped rather than sent.
				if (entry.getKey() == null)
					continue;
				if (result.length() > 0)
					result.append('&');
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append('=');
				result.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this cannot be reached.
			throw new RuntimeException("UTF-8 should be supported", e);
		}
		return result.toString();
	}

	/**
	 * Draws the screen of the activity into <external storage>/Canak101Okey/<timeStamp>.jpeg.
	 * May be called off the UI thread: the drawing is done on the UI thread and waited for.
	 */
	public static void saveScreenshot(Context context, String timeStamp) {
		final Activity activity = activityOf(context);
		if (activity == null)
			return;

		final Bitmap[] shot = new Bitmap[1];
		// When called on the UI thread, runOnUiThread runs the drawing inline and the latch is
		// already released, so there is no deadlock.
		final CountDownLatch done = new CountDownLatch(1);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					View root = activity.getWindow().getDecorView().getRootView();
					// Before layout the view has zero size, and createBitmap throws for a zero
					// width or height.
					if (root.getWidth() > 0 && root.getHeight() > 0) {
						Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
						root.draw(new Canvas(bitmap));
						shot[0] = bitmap;
					}
				} catch (Exception e) {
					Utils.logError(TAG, "Screenshot failed: " + e);
				} finally {
					done.countDown();
				}
			}
		});

		try {
			// The wait lasts at most 3 s. If the UI thread is busy that long, shot[0] is still
			// null and nothing is saved.
			done.await(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (shot[0] == null)
			return;

		File folder = new File(Environment.getExternalStorageDirectory(), SCREENSHOT_FOLDER);
		// The mkdirs result is not checked. If the folder cannot be made, FileOutputStream throws
		// a FileNotFoundException, which is logged below.
		folder.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, timeStamp + ".jpeg"));
			shot[0].compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			Utils.logError(TAG, "Screenshot not saved: " + e);
		} finally {
			IOUtils.closeQuietly(out);
			// Recycling in finally frees the pixel memory even when the write failed.
			shot[0].recycle();
		}
	}

	/**
	 * Sends an in-game complaint as multipart/form-data: the parameters as fields and the file
	 * at fullPath (if it exists) as the part "screenshot" named fileName. Runs on a worker
	 * thread and tells the user the outcome with a toast.
	 */
	public static void uploadErrorLog(final Context context, final String fullPath, final String fileName, HashMap<String, String> params) {
		final HashMap<String, String> fields = params != null ? new HashMap<String, String>(params) : new HashMap<String, String>();

		httpExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int message = R.string.gameutils_complaint_failed;
				try {
					String response = postMultipart(COMPLAINT_URL, fields, "screenshot", fileName, fullPath != null ? new File(fullPath) : null);
					// The reply is known only by the prefix "Success=yes" or the text
					// "err=muchSending". Any other reply keeps the failure message.
					if (response.trim().startsWith("Success=yes"))
						message = R.string.gameutils_complaint_sent;
					else if (response.contains("err=muchSending"))
						message = R.string.gameutils_complaint_too_many;
				} catch (Exception e) {
					Utils.logError(TAG, "Complaint upload failed: " + e);
				}
				showToast(context, text(message));
			}
		});
	}

	private static String postForm(String url, HashMap<String, String> params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(Utils.serverUrl(url)).openConnection();
		try {
			// The body is encoded before connecting so its byte count is known for fixed-length
			// streaming. Writing any other number of bytes makes the connection throw.
			byte[] body = buildQueryString(params).getBytes("UTF-8");
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);

			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			return readResponse(connection);
		} finally {
			// disconnect runs in finally, so the connection is released on errors and non-200
			// replies too.
			connection.disconnect();
		}
	}

	private static String postMultipart(String url, HashMap<String, String> fields, String filePart, String fileName, File file) throws IOException {
		// The time suffix makes the boundary unlikely to appear in the content. The content is not
		// checked for it.
		String boundary = "----Canak101Okey" + System.currentTimeMillis();
		HttpURLConnection connection = (HttpURLConnection) new URL(Utils.serverUrl(url)).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The request length is not known up front because the file is streamed, so chunked
			// mode is used. 0 asks for the default chunk size.
			connection.setChunkedStreamingMode(0);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			try {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					if (field.getKey() == null)
						continue;
					// Each part is the boundary line, headers, a blank line, the content and CRLF.
					// Keys and the file name go into the header unescaped, so they must not hold a
					// double quote or a line break.
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
					out.write((field.getValue() != null ? field.getValue() : "").getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}

				// A missing or non-regular file sends the complaint without the screenshot part.
				if (file != null && file.isFile()) {
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + filePart + "\"; filename=\"" + (fileName != null ? fileName : file.getName()) + "\"\r\n"
							+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						IOUtils.copy(in, out);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}

				// The closing boundary ends with "--", which marks the end of the body.
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}

			return readResponse(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static String readResponse(HttpURLConnection connection) throws IOException {
		// Every status other than 200, including 204 and redirects, becomes an IOException, so
		// callers see it as a failure.
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + status);

		InputStream in = connection.getInputStream();
		try {
			// The reply is always decoded as UTF-8, whatever charset the server names.
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	// endregion

	// region Lobby, connection and navigation

	/**
	 * The lobby whose host and port the game socket uses: GameState's current lobby, or else the
	 * quick-play lobby of the login data, or else the first lobby the user may enter. With true
	 * the lobby found is also made the current lobby. Null without any lobby data.
	 */
	public static Lobby getLobby(boolean makeCurrent) {
		GameState state = GameState.getInstance();
		// The fallback lobby is stored only with makeCurrent true. Otherwise each call looks it up
		// again.
		Lobby lobby = state.currentLobby != null ? state.currentLobby : defaultLobby();
		if (makeCurrent && lobby != null)
			state.currentLobby = lobby;
		return lobby;
	}

	/**
	 * Publishes the known lobbies (the login reply's authorize.lobbies) in GameState.lobbies,
	 * then calls the callback on the calling thread.
	 */
	public static void loadLobbies(BaseCallback callback) {
		InitialDataItem.InitialData data = initialData();
		if (data != null && data.authorize != null && data.authorize.lobbies != null)
			GameState.getInstance().lobbies = new ArrayList<Lobby>(data.authorize.lobbies);

		// The callback is called even when there was nothing to publish.
		if (callback != null)
			callback.onCallback();
	}

	/**
	 * Makes the lobby with this id the current lobby, the one the game socket connects to.
	 */
	public static void setCurrentLobby(int lobbyId) {
		Lobby lobby = findLobby(lobbyId);
		if (lobby == null) {
			Utils.logWarning(TAG, "Unknown lobby " + lobbyId);
			return;
		}

		GameState.getInstance().currentLobby = lobby;
	}

	/**
	 * Connects the game socket unless it is connected. When it is connected and a quick play is
	 * waiting (GameSession.isBusy), the quick-play request is sent at once, as the nickname
	 * handshake of a new connection would do.
	 */
	public static void reconnectIfNeeded() {
		if (!SocketManager.getInstance().isGameConnected())
			SocketManager.getInstance().connectGame();
		else if (GameSession.isBusy())
			GameSession.startLoading();
	}

	/**
	 * Goes to the friend's table. The caller has put the friend in RoundState, so a new
	 * connection sends the request after its nickname handshake; on a live connection it is sent
	 * now.
	 */
	public static void goToFriend(String fuid, Context context) {
		if (fuid == null)
			return;

		// A null context skips the network check.
		if (context != null && !Utils.isNetworkAvailable(context)) {
			showToast(context, text(R.string.gameutils_no_connection));
			return;
		}

		if (SocketManager.getInstance().isGameConnected())
			ServerMessages.sendGoToFriend(fuid);
		else
			SocketManager.getInstance().connectGame();
	}

	/**
	 * The room's bet, 0 for an unknown room.
	 */
	public static long getRoomBet(int roomId) {
		InitialDataItem.InitialData.Room room = findRoom(roomId);
		return room != null ? room.getIntBet() : 0;
	}

	/**
	 * The room's name, "" for an unknown room.
	 */
	public static String getRoomName(int roomId) {
		InitialDataItem.InitialData.Room room = findRoom(roomId);
		return room != null && room.name != null ? room.name : "";
	}

	/**
	 * Position of the money package with this SKU in buyInfo.puan, -1 if absent.
	 */
	public static int getPurchaseIndex(String sku) {
		InitialDataItem.InitialData data = initialData();
		if (sku == null || data == null || data.buyInfo == null || data.buyInfo.puan == null)
			return -1;

		List<InitialDataItem.InitialData.PurchaseInfo> packages = data.buyInfo.puan;
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i) != null && sku.equals(packages.get(i).sku))
				return i;
		}
		return -1;
	}

	private static Lobby defaultLobby() {
		List<Lobby> lobbies = knownLobbies();
		if (lobbies.isEmpty())
			return null;

		InitialDataItem.InitialData data = initialData();
		if (data != null && data.authorize != null && data.authorize.quick_lobby != null) {
			try {
				// quick_lobby is text. A value that is not a number, or an id that is not known,
				// falls through to the user-limit search.
				Lobby quick = findLobby(Integer.parseInt(data.authorize.quick_lobby.trim()));
				if (quick != null)
					return quick;
			} catch (NumberFormatException ignored) {
			}
		}

		// Lobbies above the normal user limit are for VIP members only.
		int userLimit = data != null && data.lobbySettings != null ? data.lobbySettings.allowedNormalUserLimit : Integer.MAX_VALUE;
		for (Lobby lobby : lobbies) {
			if (lobby != null && (isVip() || lobby.usercount <= userLimit))
				return lobby;
		}
		// When every lobby is over the limit for a non-VIP user, the first one is returned anyway.
		return lobbies.get(0);
	}

	private static Lobby findLobby(int lobbyId) {
		for (Lobby lobby : knownLobbies()) {
			if (lobby != null && lobby.id == lobbyId)
				return lobby;
		}
		return null;
	}

	private static List<Lobby> knownLobbies() {
		// A non-empty GameState list wins. An empty one falls back to the login data.
		if (GameState.getInstance().lobbies != null && !GameState.getInstance().lobbies.isEmpty())
			return GameState.getInstance().lobbies;

		InitialDataItem.InitialData data = initialData();
		if (data != null && data.authorize != null && data.authorize.lobbies != null)
			return data.authorize.lobbies;
		// A new empty list, so callers can iterate without a null check. Anything added to it is
		// not kept.
		return new ArrayList<Lobby>();
	}

	private static InitialDataItem.InitialData.Room findRoom(int roomId) {
		InitialDataItem.InitialData data = initialData();
		if (data == null)
			return null;

		// data.rooms is searched before authorize.rooms, so an id found in both resolves to
		// data.rooms.
		if (data.rooms != null) {
			for (InitialDataItem.InitialData.Room room : data.rooms) {
				if (room != null && room.id == roomId)
					return room;
			}
		}
		if (data.authorize != null && data.authorize.rooms != null) {
			for (InitialDataItem.InitialData.Room room : data.authorize.rooms) {
				if (room != null && room.id == roomId)
					return room;
			}
		}
		return null;
	}

	// endregion

	// region Current user

	/**
	 * The user's money from the login data (kept up to date by setMoney), 0 before login.
	 */
	public static long getMoney() {
		InitialDataItem.InitialData.UserInfo user = userInfo();
		return user != null ? user.getMoney() : 0;
	}

	public static long getUserMoney() {
		return getMoney();
	}

	/**
	 * Stores the new amount; UserInfo.setMoney also shows the change on the visible screen.
	 */
	public static void setMoney(long money) {
		InitialDataItem.InitialData.UserInfo user = userInfo();
		if (user != null)
			user.setMoney(money);
	}

	public static void addMoney(long amount) {
		// Before login getMoney gives 0 and setMoney does nothing, so the amount is dropped.
		setMoney(getMoney() + amount);
	}

	/**
	 * Adds an amount given as text such as "500" or "1.000"; text without a number is ignored.
	 */
	public static void addMoneyFromString(String amount) {
		Long value = parseAmount(amount);
		if (value != null)
			addMoney(value);
		else
			Utils.logWarning(TAG, "Not an amount: " + amount);
	}

	public static void setExperience(int experience) {
		InitialDataItem.InitialData.UserInfo user = userInfo();
		if (user != null)
			user.setExp(experience);
	}

	/**
	 * 1 is VIP, anything else is not (see UserInfo.isVip).
	 */
	public static void setVipLevel(int vip) {
		InitialDataItem.InitialData.UserInfo user = userInfo();
		if (user != null)
			user.setVip(vip);
	}

	public static boolean isVip() {
		InitialDataItem.InitialData.UserInfo user = userInfo();
		return user != null && user.isVip();
	}

	public static boolean isVipActive() {
		return isVip();
	}

	public static boolean isVipFromData() {
		return isVip();
	}

	/**
	 * True once the login reply with the user's data has arrived.
	 */
	public static boolean isLoggedIn() {
		return userInfo() != null;
	}

	/**
	 * Signed in with Facebook: a Facebook token and a stored Facebook user id ("fuId").
	 */
	public static boolean isFacebookLinked(Context context) {
		if (!Utils.isFacebookLoggedIn())
			return false;

		SessionPreferences preferences = preferences(context);
		String fuid = preferences != null ? preferences.getString(preferences.fuIdKey) : null;
		// A fuid starting with "-" counts as not linked.
		return fuid != null && fuid.length() > 0 && !fuid.startsWith("-");
	}

	/**
	 * Playing without a Facebook link (as a guest or with Google Play).
	 */
	public static boolean isFacebookGuest(Context context) {
		return !isFacebookLinked(context);
	}

	/**
	 * Signed in with Google Play (InitialTask stores the player id in the user's data).
	 */
	public static boolean isGooglePlusUser(Context context) {
		InitialDataItem.InitialData.UserInfo user = userInfo();
		return user != null && user.getGooglePlusId() != null && user.getGooglePlusId().length() > 0;
	}

	/**
	 * {level, percent of the way to the next level}. Level 1 starts at 0 experience and going
	 * from level L to L+1 takes L*100, so level 2 starts at 100, 3 at 300, 4 at 600.
	 */
	public static int[] getLevelProgress(int experience) {
		// Negative experience counts as 0.
		int exp = Math.max(experience, 0);
		int level = 1;
		long levelStart = 0;
		long levelSize = EXPERIENCE_STEP;

		// The loop works in long so levelStart + levelSize cannot overflow for any int experience.
		// Example: 450 passes level 1 (0..99) and level 2 (100..299) and stops in level 3
		// (300..599).
		while (exp >= levelStart + levelSize) {
			levelStart += levelSize;
			level++;
			levelSize = (long) level * EXPERIENCE_STEP;
		}

		// Integer division, so the percent is always 0..99. For 450: (450 - 300) * 100 / 300 = 50,
		// giving {3, 50}.
		int percent = (int) ((exp - levelStart) * 100 / levelSize);
		return new int[]{level, percent};
	}

	private static InitialDataItem.InitialData initialData() {
		InitialDataItem item = InitialTask.initialData;
		return item != null ? item.data : null;
	}

	private static InitialDataItem.InitialData.UserInfo userInfo() {
		InitialDataItem.InitialData data = initialData();
		return data != null ? data.userInfo : null;
	}

	// endregion

	// region Players, friends, blocking

	/**
	 * Facebook profile picture of the user; large asks for the big size.
	 */
	public static String getFacebookPictureUrl(String fuid, boolean large) {
		return String.format("https://graph.facebook.com/%s/picture", fuid) + (large ? "?type=large" : "");
	}

	public static String getProfilePhotoUrl(String fuid, boolean large) {
		return getFacebookPictureUrl(fuid, large);
	}

	/**
	 * 0 for a guest (no id, or an id starting with "999"), 2 for a robot (a numeric id below
	 * 1000, as PlayerItem.isItBot), 1 for a Facebook user.
	 */
	public static int getUserType(Context context, String fuid) {
		// The "999" test comes first, so "999" itself is a guest, not a robot. "-5" parses below
		// 1000 and gives 2. Ids that are not numbers give 1.
		if (fuid == null || fuid.length() == 0 || fuid.startsWith("999"))
			return 0;

		try {
			if (Long.parseLong(fuid) < 1000)
				return 2;
		} catch (NumberFormatException ignored) {
		}
		return 1;
	}

	/**
	 * The friend with this id, or null.
	 */
	public static FacebookFriend findFriend(String fuid, List<FacebookFriend> friends) {
		if (fuid == null || friends == null)
			return null;

		for (FacebookFriend friend : friends) {
			if (friend != null && fuid.equals(friend.getFuid()))
				return friend;
		}
		return null;
	}

	/**
	 * 1 when the list holds the string, else 0 (used as an online flag with the online friend
	 * ids).
	 */
	public static int containsAnyString(String value, ArrayList<String> values) {
		return value != null && values != null && values.contains(value) ? 1 : 0;
	}

	public static int hashWithKey(String fuid, ArrayList<String> onlineIds) {
		return containsAnyString(fuid, onlineIds);
	}

	/**
	 * Whether the user blocked this player (the "blockedUsers" preference).
	 */
	public static boolean isUserBlocked(Context context, String fuid) {
		return fuid != null && indexOfBlocked(getBlockedUsers(context), fuid) != -1;
	}

	/**
	 * The blocked players as {"fuid": ".."} objects; never null. Entries stored as text (as
	 * jsonArrayToList leaves them) are read back as objects.
	 */
	public static JSONArray getBlockedUsers(Context context) {
		JSONArray result = new JSONArray();
		SessionPreferences preferences = preferences(context);
		String stored = preferences != null ? preferences.getString(preferences.blockedUsersKey) : null;
		if (stored == null || stored.length() == 0)
			return result;

		try {
			JSONArray saved = new JSONArray(stored);
			for (int i = 0; i < saved.length(); i++) {
				Object item = saved.opt(i);
				if (item instanceof JSONObject) {
					result.put(item);
				} else if (item instanceof String) {
					String text = ((String) item).trim();
					if (text.startsWith("{")) {
						// Text that is not valid JSON throws here and ends the loop. Entries read
						// before it are kept and the rest are dropped from the result.
						result.put(new JSONObject(text));
					} else if (text.length() > 0) {
						JSONObject entry = new JSONObject();
						entry.put("fuid", text);
						result.put(entry);
					}
				}
			}
		} catch (JSONException e) {
			Utils.logError(TAG, "Bad blocked users list: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Each element as text, in order.
	 */
	public static ArrayList<String> jsonArrayToList(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		if (array == null)
			return list;

		for (int i = 0; i < array.length(); i++)
			list.add(String.valueOf(array.opt(i)));
		return list;
	}

	/**
	 * Blocks the player, or unblocks a blocked one, and says which with a toast.
	 */
	public static void toggleBlockUser(Fragment fragment, String fuid) {
		// When the fragment is detached, getActivity is null and the preferences come from the
		// splash activity.
		Context context = fragment != null ? fragment.getActivity() : null;
		SessionPreferences preferences = preferences(context);
		if (fuid == null || preferences == null)
			return;

		// The whole list is written back, so entries stored as text are saved as objects after any
		// toggle.
		JSONArray blocked = getBlockedUsers(context);
		int index = indexOfBlocked(blocked, fuid);
		JSONArray updated = new JSONArray();
		for (int i = 0; i < blocked.length(); i++) {
			// Only the first match is dropped. With a duplicate entry the player stays blocked
			// after this call.
			if (i != index)
				updated.put(blocked.opt(i));
		}

		if (index == -1) {
			try {
				updated.put(new JSONObject().put("fuid", fuid));
			} catch (JSONException e) {
				Utils.logError(TAG, "Cannot block " + fuid + ": " + e.getMessage());
				return;
			}
		}

		preferences.saveString(preferences.blockedUsersKey, updated.toString());
		showToast(context, text(index == -1 ? R.string.gameutils_user_blocked : R.string.gameutils_user_unblocked));
	}

	/**
	 * The player with this id at the current table, or null.
	 */
	public static PlayerItem findPlayerById(String fuid) {
		// findPlayer calls fuid.equals, so null is handled here.
		return fuid == null ? null : findPlayer(fuid);
	}

	/**
	 * The first word of the name and the last four digits of the id, e.g. "Ali_4321"; "Misafir"
	 * stands in for a missing name.
	 */
	public static String buildGuestName(String firstName, String fuid) {
		String name = getFirstWord(firstName);
		if (name.length() == 0)
			name = text(R.string.gameutils_guest_name);

		if (fuid == null || fuid.length() == 0)
			return name;
		// Example: "Ali Veli" with "123456789" gives "Ali_6789". An id of four characters or fewer
		// is kept whole.
		return name + "_" + (fuid.length() > 4 ? fuid.substring(fuid.length() - 4) : fuid);
	}

	/**
	 * The text up to the first space, "" for null.
	 */
	public static String getFirstWord(String text) {
		if (text == null)
			return "";

		String trimmed = text.trim();
		// Only a space splits words, so a tab does not.
		int space = trimmed.indexOf(' ');
		return space == -1 ? trimmed : trimmed.substring(0, space);
	}

	private static int indexOfBlocked(JSONArray blocked, String fuid) {
		for (int i = 0; i < blocked.length(); i++) {
			JSONObject entry = blocked.optJSONObject(i);
			// Entries without "fuid" never match, because the default is null.
			if (entry != null && fuid.equals(entry.optString("fuid", null)))
				return i;
		}
		return -1;
	}

	private static PlayerItem findPlayer(String fuid) {
		ArrayList<PlayerItem> players = GameState.getInstance().players;
		if (players == null)
			return null;

		// The loop runs over a copy, so changes to the list during the loop do not affect it.
		for (PlayerItem player : new ArrayList<PlayerItem>(players)) {
			if (player != null && fuid.equals(player.userId))
				return player;
		}
		return null;
	}

	// endregion

	// region Game table

	/**
	 * Display name of the player at the seat with this Direction value (0 south, 1 north, 2 east,
	 * 3 west); "" for an empty seat.
	 */
	public static String getPlayerName(int side) {
		ArrayList<PlayerItem> players = GameState.getInstance().players;
		if (players == null)
			return "";

		for (PlayerItem player : new ArrayList<PlayerItem>(players)) {
			if (player != null && player.side != null && player.side.value == side) {
				if (player.isItBot())
					return text(R.string.bot);
				return player.name != null ? Utils.formatPlayerName(player.name) : "";
			}
		}
		return "";
	}

	/**
	 * The partner's seat: south and north face each other, so do east and west. Null for NONE or
	 * null.
	 */
	public static Direction getOppositeSide(Direction side) {
		if (side == null)
			return null;

		switch (side) {
			case SOUTH:
				return Direction.NORTH;
			case NORTH:
				return Direction.SOUTH;
			case EAST:
				return Direction.WEST;
			case WEST:
				return Direction.EAST;
			default:
				return null;
		}
	}

	/**
	 * Whether the user sits at the seat with this Direction value.
	 */
	public static boolean isCurrentUserAtSide(int side) {
		InitialDataItem.InitialData.UserInfo user = userInfo();
		if (user == null || user.fuid == null)
			return false;

		PlayerItem me = findPlayer(user.fuid);
		return me != null && me.side != null && me.side.value == side;
	}

	/**
	 * The value of the seat: u1 south, u2 north, u3 east, u4 west; 0 without a seat.
	 */
	public static int getUserValue(UserValue values, Direction side) {
		if (values == null || side == null)
			return 0;

		switch (side) {
			case SOUTH:
				return values.u1;
			case NORTH:
				return values.u2;
			case EAST:
				return values.u3;
			case WEST:
				return values.u4;
			default:
				return 0;
		}
	}

	public static String getUserValueText(UserValue values, Direction side) {
		return formatMoney(getUserValue(values, side));
	}

	/**
	 * Tiles thrown by the player at this seat, or with null the tiles left in the middle, from
	 * the current table's state; null when there are none.
	 */
	public static ArrayList<TileValues> getThrownTiles(Direction side) {
		TableStatuItem table = GameState.getInstance().currentTable;
		if (table == null || table.tableWatcher == null)
			return null;

		TableStatuItem.TableWatcher watcher = table.tableWatcher;
		ArrayList<TileValues> tiles;
		if (side == null) {
			tiles = watcher.tilesOnCenter;
		} else {
			TableStatuItem.UserPlayingData player;
			switch (side) {
				case SOUTH:
					player = watcher.user1;
					break;
				case NORTH:
					player = watcher.user2;
					break;
				case EAST:
					player = watcher.user3;
					break;
				case WEST:
					player = watcher.user4;
					break;
				default:
					player = null;
					break;
			}
			tiles = player != null ? player.thrownTiles : null;
		}
		// An empty list is reported as null, the same as a missing one.
		return tiles != null && !tiles.isEmpty() ? tiles : null;
	}

	/**
	 * A copy of the group with its tiles in rising order of the values they stand for; a 1 goes
	 * after the 13 in a run that holds both (12-13-1).
	 */
	public static GroupTiles sortTiles(GroupTiles group) {
		if (group == null || group.tiles == null)
			return group;

		GroupTiles sorted = new GroupTiles(group);
		boolean hasThirteen = false;
		for (Tile tile : sorted.tiles) {
			// A single 13 anywhere makes every 1 rank as 14. So [1, 12, 13] sorts to 12, 13, 1,
			// and [1, 2, 13] sorts to 2, 13, 1.
			if (tile != null && tile.getEffectiveValue() == 13)
				hasThirteen = true;
		}

		final boolean oneIsHigh = hasThirteen;
		Collections.sort(sorted.tiles, new Comparator<Tile>() {
			@Override
			public int compare(Tile first, Tile second) {
				return Integer.compare(rank(first), rank(second));
			}

			private int rank(Tile tile) {
				if (tile == null)
					return Integer.MAX_VALUE;
				int value = tile.getEffectiveValue();
				return value == 1 && oneIsHigh ? 14 : value;
			}
		});
		return sorted;
	}

	// endregion

	// region Text and formats

	/**
	 * Whole amount with dots between thousands, e.g. 1234567 gives "1.234.567".
	 */
	public static String formatMoney(long amount) {
		// Fixed separators make the output the same on every device locale. Example: -1500 gives
		// "-1.500".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator('.');
		symbols.setDecimalSeparator(',');
		symbols.setMinusSign('-');
		return new DecimalFormat("#,##0", symbols).format(amount);
	}

	/**
	 * The amount in the text formatted as formatMoney(long); text without a number is returned
	 * as it is ("" for null).
	 */
	public static String formatMoney(String amount) {
		Long value = parseAmount(amount);
		if (value == null)
			return amount != null ? amount : "";
		return formatMoney(value);
	}

	public static String formatMoneyText(long amount) {
		return formatMoney(amount);
	}

	public static String formatMoneyText(String amount) {
		return formatMoney(amount);
	}

	public static String formatThousands(long amount) {
		return formatMoney(amount);
	}

	/**
	 * Turns the server's escapes ("]s[" and so on) back into Turkish letters.
	 */
	public static String decodeTurkishChars(String text) {
		if (text == null)
			return null;

		String result = text;
		// Text that already holds an escape such as "]s[" decodes to the letter, so encoding then
		// decoding such text does not give it back unchanged.
		for (String[] escape : TURKISH_ESCAPES)
			result = result.replace(escape[1], escape[0]);
		return result;
	}

	/**
	 * Replaces Turkish letters with the escapes the game server carries ("ş" becomes "]s[").
	 */
	public static String encodeTurkishChars(String text) {
		if (text == null)
			return null;

		String result = text;
		for (String[] escape : TURKISH_ESCAPES)
			result = result.replace(escape[0], escape[1]);
		return result;
	}

	/**
	 * Request signature made from the two values and the primary key (Utils.signParams).
	 */
	public static String hashWithKey(String fuid, String deviceKey) {
		return Utils.signParams(fuid, deviceKey);
	}

	private static Long parseAmount(String amount) {
		if (amount == null)
			return null;

		String trimmed = amount.trim();
		boolean negative = trimmed.startsWith("-");
		// Every non-digit is removed, so "1.000" gives 1000 but "12,50" gives 1250. A minus counts
		// only at the start. More than 18 or 19 digits overflow long and give null.
		String digits = trimmed.replaceAll("[^0-9]", "");
		if (digits.length() == 0)
			return null;

		try {
			long value = Long.parseLong(digits);
			return negative ? -value : value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// endregion

	// region Dialogs, toasts, sounds and keyboard

	/**
	 * Short toast; may be called from any thread.
	 */
	public static void showToast(Context context, final String message) {
		// The application context is used so no activity is kept by the posted toast. Empty
		// messages, such as text() before the splash exists, are dropped.
		final Context target = context != null ? context.getApplicationContext() : SplashActivity.getInstance();
		if (target == null || message == null || message.length() == 0)
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(target, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Toast that shows only while the fragment is still added.
	 */
	public static void showToastIfAdded(final Activity activity, final String message, final Fragment fragment) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isAdded is checked when the runnable runs, since the fragment may detach between
				// the call and the post.
				if (fragment != null && fragment.isAdded())
					showToast(activity != null ? activity : fragment.getActivity(), message);
			}
		});
	}

	public static void showOpenTableWarning(Activity activity, String message, Fragment fragment) {
		showToastIfAdded(activity, message, fragment);
	}

	/**
	 * A message from the server, in a dialog with an OK button.
	 */
	public static void showSystemMessage(Activity activity, String message) {
		showDialog(activity, text(R.string.gameutils_system_message_title), message, true,
				text(R.string.alert_ok), null, null, null);
	}

	/**
	 * The room or table is over the user's limit, while the fragment is still added: vipOnly
	 * offers VIP, otherwise money.
	 */
	public static void showRoomLimitDialog(final boolean vipOnly, final Activity activity, final Fragment fragment) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (fragment == null || !fragment.isAdded())
					return;

				Activity target = activity != null ? activity : fragment.getActivity();
				if (vipOnly) {
					showAlert(target, text(R.string.alert_title_for_vip_room), text(R.string.alert_message_for_vip_room),
							text(R.string.alert_vip), 1);
				} else {
					showAlert(target, text(R.string.alert_title_for_room_limit), text(R.string.alert_message_for_room_limit),
							text(R.string.alert_ml), 0);
				}
			}
		});
	}

	public static void showOpenTableLimit(boolean vipOnly, Activity activity, Fragment fragment) {
		showRoomLimitDialog(vipOnly, activity, fragment);
	}

	/**
	 * showPurchaseDialog with type 0 opening the money page and 1 the VIP page.
	 */
	public static void showAlert(Activity activity, String title, String message, String button, int type) {
		// Any type other than 1 opens the money page.
		showPurchaseDialog(activity, title, message, button, type == 1 ? PopupPurchase.VIP_TAB : PopupPurchase.MONEY_TAB);
	}

	/**
	 * Dialog whose button opens the purchase screen on the given page; "Vazgeç" closes it.
	 */
	public static void showPurchaseDialog(Context context, String title, String message, String button, final int tab) {
		showDialog(context, title, message, true, button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The splash activity may be gone by the time the button is tapped.
				if (SplashActivity.getInstance() != null)
					SplashActivity.getInstance().showPurchase(null, tab);
			}
		}, text(R.string.gameutils_cancel), null);
	}

	/**
	 * Message with an OK button.
	 */
	public static void showSimpleDialog(Context context, String title, String message, boolean cancelable) {
		showDialog(context, title, message, cancelable, text(R.string.alert_ok), null, null, null);
	}

	/**
	 * Answer of showConfirmDialog.
	 */
	public interface ConfirmCallback {

		void onConfirm();

		void onCancel();
	}

	/**
	 * Two-button dialog wired as its callers expect: the first label (on the left) calls
	 * onConfirm and the second (on the right) onCancel. Closing it with back calls neither.
	 */
	public static void showConfirmDialog(Context context, String title, String message, boolean cancelable, String firstText, String secondText, final ConfirmCallback callback) {
		// The order is crossed: the second label goes in as the positive button and calls
		// onCancel, the first goes in as the negative button and calls onConfirm.
		showDialog(context, title, message, cancelable, secondText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null)
					callback.onCancel();
			}
		}, firstText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null)
					callback.onConfirm();
			}
		});
	}

	/**
	 * Call before show(): a dialog that cannot take focus does not bring back the system bars
	 * of the full-screen activity.
	 */
	public static void disableDialogFocus(Dialog dialog) {
		if (dialog != null && dialog.getWindow() != null)
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Call after show(): gives the dialog the activity's system UI state, then lets it take
	 * focus again.
	 */
	public static void restoreDialogFlags(Dialog dialog) {
		if (dialog == null || dialog.getWindow() == null)
			return;

		Window window = dialog.getWindow();
		Activity owner = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : SplashActivity.getInstance();
		if (owner != null && owner.getWindow() != null)
			window.getDecorView().setSystemUiVisibility(owner.getWindow().getDecorView().getSystemUiVisibility());
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	public static void hideKeyboard(Activity activity, EditText editText) {
		if (activity == null)
			return;

		if (editText == null) {
			Utils.hideKeyboard(activity);
			return;
		}

		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null)
			manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editText.clearFocus();
	}

	public static int dpToPx(int dp) {
		// Example: 5 dp at density 1.5 is 7.5, rounded to 8 px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Plays the raw sound unless sounds are turned off in the settings.
	 */
	public static void showNotification(int soundRes) {
		Context context = SplashActivity.getInstance();
		SessionPreferences preferences = preferences(context);
		if (preferences == null)
			return;

		if (preferences.getBooleanOrTrue(preferences.settingVoiceKey))
			Utils.playSound(context, soundRes);
	}

	/**
	 * Plays the raw sound and vibrates for the given milliseconds, each unless turned off in the
	 * settings.
	 */
	public static void showNotifications(int soundRes, int vibrateMs) {
		Context context = SplashActivity.getInstance();
		SessionPreferences preferences = preferences(context);
		if (preferences == null)
			return;

		if (preferences.getBooleanOrTrue(preferences.settingVoiceKey))
			Utils.playSound(context, soundRes);
		// Zero or a negative time skips vibration. An exception from Utils.vibrate is logged, not
		// rethrown.
		if (vibrateMs > 0 && preferences.getBooleanOrTrue(preferences.settingVibrateKey)) {
			try {
				Utils.vibrate(context, vibrateMs);
			} catch (Exception e) {
				Utils.logWarning(TAG, "Cannot vibrate: " + e.getMessage());
			}
		}
	}

	/**
	 * The button sound and tap, as the screens' buttons use it.
	 */
	public static void playClickSound() {
		showNotifications(R.raw.gosterge, 100);
	}

	private static void showDialog(Context context, final String title, final String message, final boolean cancelable,
								   final String positiveText, final DialogInterface.OnClickListener positive,
								   final String negativeText, final DialogInterface.OnClickListener negative) {
		final Activity activity = activityOf(context);
		if (activity == null)
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Showing a dialog for a finishing activity can throw BadTokenException, since its
				// window is going away.
				if (activity.isFinishing())
					return;

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				if (title != null && title.length() > 0)
					builder.setTitle(title);
				builder.setMessage(message);
				builder.setCancelable(cancelable);
				if (positiveText != null)
					builder.setPositiveButton(positiveText, positive);
				if (negativeText != null)
					builder.setNegativeButton(negativeText, negative);

				AlertDialog dialog = builder.create();
				// Touching outside closes the dialog only when it is cancelable.
				dialog.setCanceledOnTouchOutside(cancelable);
				// The order matters: focus is blocked before show() so the window never takes
				// focus while appearing, and is given back only after the system UI state is
				// copied.
				disableDialogFocus(dialog);
				dialog.show();
				restoreDialogFlags(dialog);
			}
		});
	}

	// endregion

	/**
	 * The activity behind a context, or the splash activity when there is none.
	 */
	private static Activity activityOf(Context context) {
		Context current = context;
		// The loop unwraps ContextWrappers until it finds an Activity. The application context
		// ends on a base that is not a wrapper, and like null it falls back to the splash
		// activity.
		while (current instanceof ContextWrapper) {
			if (current instanceof Activity)
				return (Activity) current;
			current = ((ContextWrapper) current).getBaseContext();
		}
		return SplashActivity.getInstance();
	}

	private static SessionPreferences preferences(Context context) {
		// The splash activity's shared instance wins over a new one built from the context.
		SplashActivity splash = SplashActivity.getInstance();
		if (splash != null && splash.preferences != null)
			return splash.preferences;
		if (context != null)
			return new SessionPreferences(context);
		return splash != null ? new SessionPreferences(splash) : null;
	}

	private static String text(int resId) {
		SplashActivity splash = SplashActivity.getInstance();
		return splash != null ? splash.getString(resId) : "";
	}

	private static void runOnUiThread(Runnable runnable) {
		// Code on the main thread runs at once, so callers see its effects before this returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}

		// The handler is made once, on the first call from another thread.
		synchronized (GameUtils.class) {
			if (mainHandler == null)
				mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}
}

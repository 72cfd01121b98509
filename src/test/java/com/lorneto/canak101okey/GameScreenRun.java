package com.lorneto.canak101okey;

import static com.lorneto.canak101okey.AppRun.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.game.tile.TileView;
import com.lorneto.canak101okey.models.TileValues;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper for the game tests: the game screen reached from the app's start (quick play from
 * the main menu, on the landscape screen the app asks for), and the gestures and readings they
 * share. Each test starts as on a new start, and the stand-in deals only on request
 * (StandInServer.startHand).
 */
@Config(qualifiers = "w640dp-h360dp-land")
public abstract class GameScreenRun {

	protected SplashActivity activity;
	protected Fragment_Game game;
	protected String fuid;

	/** The table and seats an earlier test left (without leaving) are forgotten, and its game connection closed. */
	@Before
	public void startAfresh() {
		// -1 turns off the server's automatic deal, so each test deals only through startHand;
		// leaveTheGame puts back 1500 ms.
		AppRun.server().setAutoDealDelayMillis(-1);
		// GameState is a singleton that outlives a test. A previous test's four players would
		// satisfy waitForSeats at once if they were left here.
		GameState state = GameState.getInstance();
		state.currentTable = null;
		state.players = null;
		state.audience = null;
		state.scoreValues = null;
		if (SocketManager.getInstance().isGameConnected())
			SocketManager.getInstance().disconnectGame();
	}

	/** The next test logs in as a new guest on a new game connection; the stand-in deals by itself again. */
	@After
	public void leaveTheGame() {
		// This runs even after a failing test, so the next test's login opens its own game
		// connection.
		SocketManager.getInstance().disconnectGame();
		AppRun.server().setAutoDealDelayMillis(1500);
	}

	/** Logs in as a guest, presses quick play and waits until the four seats are taken. */
	protected void quickPlay() {
		activity = AppRun.loginAsGuest();
		// Every query to the server and the seat check in waitForSeats are keyed on this id.
		fuid = InitialTask.initialData.data.userInfo.fuid;
		activity.findViewById(R.id.landingQuickPlay).performClick();
		waitForSeats();
	}

	/** Waits for the game screen and the user among four seated players. */
	protected void waitForSeats() {
		// The fragment must be resumed, not only added, before its view is read through getView.
		waitFor("game screen", () -> activity.findFragment("GAME_FRAGMENT") != null && activity.findFragment("GAME_FRAGMENT").isResumed());
		game = (Fragment_Game) activity.findFragment("GAME_FRAGMENT");
		// The user has to be among the four players, so a table of four that does not include the
		// user does not count.
		waitFor("four seated", () -> GameState.getInstance().players != null && GameState.getInstance().players.size() == 4
				&& GameState.getInstance().players.stream().anyMatch(p -> fuid.equals(p.userId)));
	}

	/** The stand-in deals and the hand shows on the rack. */
	protected void deal() {
		AppRun.server().startHand(fuid);
		// The emptiness check stops an empty rack from matching an empty hand (0 == 0) before the
		// deal arrives.
		waitFor("the hand on the rack", () -> !AppRun.server().getHand(fuid).isEmpty() && rack().size() == AppRun.server().getHand(fuid).size());
	}

	/** The rack's tiles (color:value:bucket) slot by slot. */
	protected List<String> rack() {
		List<String> out = new ArrayList<>();
		// Empty slots are skipped, so an index into this list is not a slot index of getHandTiles.
		for (TileView v : game.getHandTiles())
			if (v.getTile() != null)
				out.add(cvb(v.getTile().toTileValues()));
		return out;
	}

	/**
	 * This compares the rack as a collection of tiles, whatever the slot order. It is a string
	 * sort ("0:10:0" comes before "0:2:0"), which is the same on both sides.
	 */
	protected List<String> sortedRack() {
		List<String> out = rack();
		Collections.sort(out);
		return out;
	}

	protected List<String> serverHand() {
		// The hand is copied before sorting, so the server's list is left in its own order.
		List<String> hand = new ArrayList<>(AppRun.server().getHand(fuid));
		Collections.sort(hand);
		return hand;
	}

	protected static String cvb(TileValues t) {
		// For example "3:11:0". A :0 and a :1 that agree in colour and value are twins, the two
		// copies of one tile.
		return t.color + ":" + t.value + ":" + t.bucket;
	}

	/** The tile view the game screen put into the holder with this id. */
	protected TileView tileIn(int holderId) {
		// The holder's first child must be a TileView; otherwise the cast fails.
		return (TileView) ((ViewGroup) game.getView().findViewById(holderId)).getChildAt(0);
	}

	/** The user drops its first rack tile on the discard slot; the tile it threw. */
	protected String throwFirstRackTile() {
		// get() throws if the rack is empty, so call this only after a deal.
		TileView from = game.getHandTiles().stream().filter(v -> v.getTile() != null).findFirst().get();
		// The tile is read before the drag, because the slot empties once the drop settles.
		String thrown = cvb(from.getTile().toTileValues());
		drag(from, tileIn(R.id.goingTileHolder), false);
		return thrown;
	}

	/**
	 * Presses at the centre of from, drags in steps and lifts at the centre of to (screen points);
	 * asRow holds the press past DragController's long-press time first.
	 */
	protected void drag(View from, View to, boolean asRow) {
		int[] a = centre(from), b = centre(to);
		View root = activity.getWindow().getDecorView();
		// Every event shares down time t. Only the event times advance, always after the previous
		// event.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
		if (asRow) {
			try {
				// The real sleep and the move stamped t + 350 both keep the press held for 350 ms
				// before the pointer shifts.
				Thread.sleep(350);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 350, MotionEvent.ACTION_MOVE, a[0] + 1, a[1], 0));
		}
		// Five moves are sent at t+420 to t+500, each a fifth of the way. From x=100 to x=200 they
		// land at 120, 140, 160, 180 and 200.
		for (int i = 1; i <= 5; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 + i * 20, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 5f, a[1] + (b[1] - a[1]) * i / 5f, 0));
		// The lift comes at t + 520, after the last move.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, b[0], b[1], 0));
		// The drop settles 50 ms later (DragController.placeTile); the server's echo comes after.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
	}

	private static int[] centre(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		// Halves are whole numbers: a width of 45 gives 22.
		return new int[] {xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2};
	}
}

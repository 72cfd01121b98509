/*
 * Builds SplashActivity through its full lifecycle under Robolectric and checks the start-up
 * wiring and the first screen: the application class, the connection monitor's listener, the
 * activity's static instance and the visible login choices.
 */
package com.lorneto.canak101okey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.lorneto.canak101okey.utility.ConnectionMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts, MynetApplication then SplashActivity, and shows its login choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsLoginChoice() {
		// setup() runs create, start and resume, so views are laid out and the isShown() checks
		// below reflect real visibility.
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof MynetApplication);
		assertSame(RuntimeEnvironment.getApplication(), ConnectionMonitor.getInstance().listener);
		assertSame(activity, SplashActivity.getInstance());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginPanel).getVisibility());
		assertEquals(activity.getString(R.string.login_guest), ((Button) activity.findViewById(R.id.loginGuest)).getText().toString());
		assertTrue(activity.findViewById(R.id.loginFacebook).isShown());
		assertTrue(activity.findViewById(R.id.loginGooglePlay).isShown());
	}
}

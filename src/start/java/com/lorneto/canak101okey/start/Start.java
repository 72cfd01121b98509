package com.lorneto.canak101okey.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import standin.server.StandInServer;

/**
 * Starts the stand-in server, points the app's web hosts at it, then starts the app the way its host
 * would: Robolectric creates SplashActivity (MynetApplication runs first) and Host keeps the main
 * looper going, writing what the screen shows to target/screens.
 * Run with: mvn -q test-compile exec:java  (-Dstart.seconds=N sets how long it runs).
 */
public class Start {

	public static void main(String[] args) {
		// This must be set before Robolectric starts, so it comes first.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		StandInServer server = StandInServer.start(StandInServer.DEFAULT_WEB_PORT, StandInServer.DEFAULT_MANAGER_PORT, StandInServer.DEFAULT_GAME_PORT);
		// Set before Host runs, so the app reads the server's URL when it starts.
		System.setProperty("canak.web", server.getBaseUrl());
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		// Exits 0 only if Host passed. The explicit exit also ends the server and app threads that
		// would keep the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}

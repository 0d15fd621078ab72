package com.dalsavo.bilbaoinmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.ListView;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import pl.mg6.android.maps.extensions.GoogleMap;

/**
 * The phone around the app in tests: a GPS fix, the launcher's start, the user's voice, and waiting
 * until the background tasks and the UI thread have nothing left to do.
 */
public class Phone {

	/** Plaza Moyua, Bilbao. */
	public static final double LATITUDE = 43.2630, LONGITUDE = -2.9350;

	private static PausedExecutorService background;

	/** Starts MainActivity as the launcher does, with a GPS fix, and lets the first update finish. */
	public static ActivityController<MainActivity> launch() {
		waitForServer();
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainActivity.mLocationClient = null;
		setFix(LATITUDE, LONGITUDE);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller;
	}

	public static MainActivity start() {
		return launch().get();
	}

	public static void setFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the queued background tasks and the UI thread until neither has work left. */
	public static void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!background.hasQueuedTasks())
				return;
			background.runAll();
		}
	}

	/** The user taps the view with this id. */
	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** The user taps an item of the action bar's menu (it reaches the item's android:onClick). */
	public static void menu(MainActivity activity, int id) {
		activity.getMenu().performIdentifierAction(id, 0);
		settle();
	}

	public static void back(Activity activity) {
		activity.onBackPressed();
		settle();
	}

	/** The user taps the row at this position. */
	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** The map stand-in of the running app. */
	public static GoogleMap map() {
		return MainActivity.mMapView.getExtendedMap();
	}

	/** The recognizer the app listens with hears these phrases. */
	public static void say(String... phrases) {
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(phrases)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		settle();
	}

	private static void waitForServer() {
		for (int i = 0; i < 300; i++) {
			try {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 500);
				socket.close();
				return;
			} catch (Exception e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignored) {
				}
			}
		}
		throw new IllegalStateException("the stub server does not answer");
	}
}

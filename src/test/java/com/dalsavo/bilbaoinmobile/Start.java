/*
 * Launches MainActivity with a GPS last known location, waits up to 20 seconds for the first
 * update to store lastUpdateDate, then draws the decor view into a bitmap and saves it as a PNG.
 * The fix is set before the activity is built, so it is already there on the app's first location
 * request.
 */
package com.dalsavo.bilbaoinmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as a phone's launcher does, with a GPS fix in Bilbao, lets the first
 * data update finish and writes a picture of the screen to target/screen.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.2630);
		fix.setLongitude(-2.9350);
		fix.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles the main looper and sleeps 100 ms per round until lastUpdateDate is not empty or
		// 20000 ms pass; on timeout the picture is taken anyway.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && activity.getSharedPreferences("BilbaoInMobilePreferences", 0).getString("lastUpdateDate", "").equals("")) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// One more second and a final idle let work posted after the date was saved reach the
		// screen.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; real drawing needs the native graphics mode set on
		// the class.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Prints an empty date when the update did not finish in time.
		System.out.println("Last update date: " + activity.getSharedPreferences("BilbaoInMobilePreferences", 0).getString("lastUpdateDate", ""));
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
}

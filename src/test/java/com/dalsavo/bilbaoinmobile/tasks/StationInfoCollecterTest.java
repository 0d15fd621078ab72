/*
 * Runs StationInfoCollecter for a stop and a bus line, then checks either what it writes into the
 * marker info window view and dialog, or the toast it shows instead. collect() inflates a fresh
 * view and dialog for every run, and Phone.settle() lets the task finish before anything is
 * asserted. The expected wait text is read live from the same wait-time page, so the test needs
 * network access.
 */
package com.dalsavo.bilbaoinmobile.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalsavo.bilbaoinmobile.AppTestRunner;
import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.Phone;
import com.dalsavo.bilbaoinmobile.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class StationInfoCollecterTest {

	/**
	 * Toast text expected when no wait time can be found for the stop and line.
	 */
	private static final String NO_DATA = "No se ha podido obtener el tiempo de espera. Pruebe en unos minutos";

	private MainActivity activity;
	private View view;
	private Dialog dialog;

	@Test
	public void theLineOfTheMarkerFillsTheDialog() throws Exception {
		activity = Phone.start();
		for (String line : new String[]{"40", "27"}) {
			// The wait is read before and after the task, because it can change in between; either
			// value is accepted.
			String before = wait(line);
			collect("102", line);
			String shown = ((TextView) view.findViewById(R.id.address)).getText().toString().trim();
			assertTrue(shown, shown.equals(before) || shown.equals(wait(line)));
			assertEquals("Parada: Abando", ((TextView) view.findViewById(R.id.summary)).getText().toString());
			assertTrue(dialog.isShowing());
		}
		// A successful lookup shows its result in the dialog and shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aMissingLineOrPageShowsNoDialog() {
		activity = Phone.start();
		collect("102", "2");
		assertFalse(dialog.isShowing());
		assertEquals(NO_DATA, ShadowToast.getTextOfLatestToast());
		collect("999", "27");
		assertFalse(dialog.isShowing());
		assertEquals(2, ShadowToast.shownToastCount());
		// Proxy port 1 makes the connection fail; the finally block puts the old port back so
		// later fetches still reach the network.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			collect("102", "27");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(dialog.isShowing());
		// A failed connection shows no dialog and adds no toast, so the count stays at 2 and the
		// address stays empty.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("", ((TextView) view.findViewById(R.id.address)).getText().toString());
	}

	private void collect(String stop, String line) {
		view = activity.getLayoutInflater().inflate(R.layout.marker_infowindow, null);
		dialog = new Dialog(activity);
		// The null is cast to String so that the varargs execute receives a one-element array
		// holding null.
		new StationInfoCollecter(activity, stop, line, view, dialog).execute((String) null);
		Phone.settle();
	}

	private static String wait(String line) throws Exception {
		InputStream in = new URL("http://api.batura.mobi/bilbus/esperawap?stop=102").openStream();
		// The "\\A" delimiter makes the whole page one token, read as ISO-8859-1.
		String page = new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
		in.close();
		// Captures the wait text after the line's underlined heading up to the closing bold tag,
		// adding a full stop after "llegando" the way the dialog shows it.
		Matcher m = Pattern.compile("Línea: " + line + " - [^<]*</u> ([^<]*)</b>").matcher(page);
		assertTrue(m.find());
		return m.group(1).replace("llegando", "llegando.");
	}
}

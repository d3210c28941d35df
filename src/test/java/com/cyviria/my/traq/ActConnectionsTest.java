package com.cyviria.my.traq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AutoCompleteTask;
import unnamed.JsonStringReader;
import unnamed.ValueRecord;

@RunWith(RobolectricTestRunner.class)
public class ActConnectionsTest extends WithServerStandIn {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The stop the server suggests for the typed letters, as the stop picker gets it. */
	private JsonStringReader stop(String typed) throws InterruptedException {
		List<JsonStringReader> found = new ArrayList<>();
		new AutoCompleteTask(app, found::addAll).execute(typed);
		waitFor(() -> !found.isEmpty());
		return found.get(0);
	}

	/** Lists the connections for the search as ActSearch.btnSearchEinzelnClick hands it over. */
	private ListAdapter search(String from, String to, int hour, boolean departure) throws InterruptedException {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		ValueRecord search = new ValueRecord(stop(from), stop(to), departure ? 1 : 0, at.getTimeInMillis() / 1000.0);
		Intent intent = new Intent(app, ActConnections.class).putExtra("param_SearchType", 0)
				.putExtra("param_EFASearchObject", search.json.toString());
		ListView list = Robolectric.buildActivity(ActConnections.class, intent).setup().get()
				.findViewById(R.id.lvVerbindungen);
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String time(int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		return DateFormat.getTimeFormat(app).format(at.getTime());
	}

	@Test
	public void arrivalSearchListsTheLastConnectionsArrivingByTheTime() throws InterruptedException {
		ListAdapter connections = search("Haupt", "Zool", 8, false);

		// no region chosen: no car-sharing row
		assertEquals(4, connections.getCount());
		assertEquals(time(6, 0), text(connections.getView(0, null, null), R.id.lblAb));
		assertEquals(time(7, 55), text(connections.getView(3, null, null), R.id.lblAn));
	}
}

/*
 * Starts the app on the server loaded from the sample store file and waits for the live activity.
 * It prints each row of the live list, then draws the activity's window into a bitmap and writes
 * it out as a PNG. The host is closed in the finally block, so a failed step still shuts it down.
 */
package com.lorvavo.footylivescores;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in server with the sample data, then the launcher activity as Android
 * starts it. Prints today's rows and saves a screenshot to target/live.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void startsAndShowsToday() throws Exception {
		Host host = new Host(new File("stubs/matchserver/sample-store.txt"));
		try {
			ActivityLive live = host.startApp().get();
			print(((ListView) live.findViewById(R.id.listViewLiveActivity)).getAdapter());

			View screen = live.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size; Android rejects a zero width or
			// height, so the activity must already be laid out here.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/live.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			host.close();
		}
	}

	/**
	 * League rows print as a header line, and match rows print indented with status, left team,
	 * score and right team; any other item is skipped.
	 */
	static void print(ListAdapter rows) {
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (row instanceof League)
				System.out.println(((League) row).getFlagAndCountryName() + " - " + ((League) row).getLeagueName());
			else if (row instanceof Match) {
				Match m = (Match) row;
				System.out.println("  " + m.getStatus() + "  " + m.getlTeamName() + " " + m.getCurrResult() + " " + m.getrTeamName());
			}
		}
	}
}

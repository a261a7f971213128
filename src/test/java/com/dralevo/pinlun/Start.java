/*
 * Runs one pass of the app and prints what it shows instead of asserting. It serves the pages
 * folder, starts MainActivity, optionally taps a channel, prints the header and every row and
 * saves a screenshot. When a row is given it then opens that row's article, prints its title and
 * its HTML or the last toast, and saves a second screenshot. NATIVE graphics mode makes
 * Robolectric draw real pixels, so the PNGs show the screen.
 */
package com.dralevo.pinlun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as a phone would, on the news-site stand-in: -Dpages names its folder
 * (stubs/pages), -Dchannel=1..4 taps that channel's button, -Drow=N (from 1) opens that row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		HttpServer server = sites.SiteServer.serve(new File(System.getProperty("pages", "stubs/pages")));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		String channel = System.getProperty("channel");
		// channel counts from 1, so -Dchannel=2 taps CHANNELS[1]; when it is absent there is no
		// click and channel 1 stays shown.
		View page = MainActivityTest.shownPage(main, channel == null ? 0 : MainActivity.CHANNELS[Integer.parseInt(channel) - 1]);
		System.out.println("== " + ((TextView) page.findViewById(R.id.ask_id_txt)).getText());
		ListView list = page.findViewById(R.id.list);
		for (String row : MainActivityTest.rows(list)) {
			System.out.println(row);
		}
		screenshot(main, "target/channel.png");
		String row = System.getProperty("row");
		if (row != null) {
			// row counts from 1, so -Drow=1 taps list position 0.
			TucaoDetailActivity detail = MainActivityTest.tap(main, list, Integer.parseInt(row) - 1);
			System.out.println("== " + ((TextView) detail.findViewById(R.id.title)).getText());
			String html = MainActivityTest.page(detail);
			// A null HTML means the article did not load, so the failure toast is printed instead.
			System.out.println(html != null ? html : ShadowToast.getTextOfLatestToast());
			screenshot(detail, "target/article.png");
		}
		server.stop(0);
	}

	/**
	 * Idles the main looper so pending layout and results are applied, then draws the decor view
	 * at its laid-out size into an ARGB bitmap and writes it as PNG. The target folder must
	 * already exist.
	 */
	private static void screenshot(Activity activity, String file) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}

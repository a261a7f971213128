/*
 * Drives MainActivity under Robolectric against a local HTTP server that SiteServer.serve starts
 * before each test from stubs/pages, with the JVM proxy pointed at it so the app's own site URLs
 * reach those files. The helpers open the activity, tap a channel button, find the visible page in
 * the container and poll until its loading view is gone. rows and header then read the list and
 * header text, while tap and page follow a row into TucaoDetailActivity and read the HTML its
 * WebView got. shownPage, rows, tap and page are static so Start can reuse them, and header needs
 * open to have set main and page first.
 */
package com.dralevo.pinlun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private HttpServer server;
	private MainActivity main;
	private View page;

	@Before
	public void startSites() throws Exception {
		server = SiteServer.serve(new File("stubs/pages"));
	}

	@After
	public void stopSites() {
		server.stop(0);
	}

	/**
	 * Polls up to 200 times: each round sleeps 25 ms of real time so loads running off the main
	 * thread can progress, then advances the paused main looper by 1.5 s so their posted results
	 * and delayed callbacks run. That caps the real wait near 5 s (200 × 25 ms), and the final
	 * assert fails the test if the condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Builds a new activity on every call and replaces main and page, so a test that opens several
	 * channels reads header from the last one.
	 */
	private ListView open(int button) throws InterruptedException {
		main = Robolectric.setupActivity(MainActivity.class);
		page = shownPage(main, button);
		return page.findViewById(R.id.list);
	}

	/** Taps the channel's button (none for 0) and gives the shown channel's page once it has loaded. */
	static View shownPage(MainActivity main, int button) throws InterruptedException {
		// With 0 there is no click, and the page is whichever channel MainActivity showed on
		// creation, channel 1 when nothing was restored.
		if (button != 0) {
			main.findViewById(button).performClick();
		}
		// Runs the fragment transaction that the click committed, so the container already holds
		// the new page before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = main.findViewById(R.id.container);
		View page = null;
		// Other channels' pages are hidden rather than removed, so the container can hold several
		// children; only the one still visible is taken.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				page = container.getChildAt(i);
			}
		}
		View loading = page.findViewById(R.id.loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return page;
	}

	/**
	 * Each row's view comes straight from the adapter rather than from the ListView's children, so
	 * rows that are off screen count too. Each entry is the title and time joined by a space, e.g.
	 * "第3期 吐槽一周新闻 2014-12-03".
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.shijian)).getText());
		}
		return rows;
	}

	private String header() {
		return ((TextView) page.findViewById(R.id.ask_id_txt)).getText().toString();
	}

	/**
	 * The banner is taken as the last child of the container's parent and must wrap an AdView.
	 * Twenty rows make the first page, newest first.
	 */
	@Test
	public void startShowsSohuChannelNewestFirstAndTheBanner() throws Exception {
		List<String> rows = rows(open(0));
		ViewGroup screen = (ViewGroup) main.findViewById(R.id.container).getParent();
		ADS banner = (ADS) screen.getChildAt(screen.getChildCount() - 1);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals("神吐槽", header());
		assertEquals(20, rows.size());
		assertEquals("第22期 吐槽一周新闻 2014-12-22", rows.get(0));
		assertEquals("第3期 吐槽一周新闻 2014-12-03", rows.get(19));
	}

	/**
	 * Each open builds a new activity, and the expected lists follow the page files under
	 * stubs/pages for channels 2 to 4.
	 */
	@Test
	public void channelRulesDropRowsAndCutTheTime() throws Exception {
		List<String> rows = rows(open(R.id.channel2));
		assertEquals("轻松一刻", header());
		assertEquals("[每日轻松一刻：12月3日 <晚间版> 2014-12-03 08:00, 每日轻松一刻：12月1日晚间版 2014-12-01 08:00]",
				rows.toString());
		assertEquals("[第202期 2014-12-02 08:00, 第201期 2014-12-01 08:00]",
				rows(open(R.id.channel3)).toString());
		assertEquals("[FUN来了：第302期 2014-12-02 08:00, FUN来了：第301期 2014-12-01 08:00]",
				rows(open(R.id.channel4)).toString());
		assertEquals("FUN来了", header());
	}

	/**
	 * setSelection(19) moves to the last of the 20 rows. Calling the registered scroll listener
	 * with SCROLL_STATE_IDLE plays the part of a scroll coming to rest, which starts the next
	 * load; it adds two rows to make 22, with the oldest last.
	 */
	@Test
	public void scrollingToTheEndLoadsTheNextRows() throws Exception {
		ListView list = open(0);
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
		List<String> rows = rows(list);
		assertEquals(22, rows.size());
		assertEquals("第1期 吐槽一周新闻 2014-12-01", rows.get(21));
	}

	/**
	 * recreate tears the activity down and rebuilds it from saved state. onCreate then finds the
	 * channel-3 fragment by its tag and keeps it shown, so shownPage with 0 gets channel 3 without
	 * a click.
	 */
	@Test
	public void recreatingKeepsTheShownChannel() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.channel3).performClick();
		main = controller.recreate().get();
		page = shownPage(main, 0);
		assertEquals("新闻哥", header());
		assertEquals(2, ((ListView) page.findViewById(R.id.list)).getCount());
	}

	/**
	 * Stopping the server before the activity starts makes every request fail. With each
	 * Robolectric test starting on an empty app database, the list stays empty and a toast carries
	 * the failure text.
	 */
	@Test
	public void siteDownAndNothingCachedShowsFailure() throws Exception {
		server.stop(0);
		assertEquals(0, open(0).getCount());
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	private TucaoDetailActivity article(int button, int row) throws Exception {
		ListView list = open(button);
		return tap(main, list, row);
	}

	/** Taps a row and opens the article screen that it starts, once it has loaded. */
	static TucaoDetailActivity tap(MainActivity main, ListView list, int row) throws InterruptedException {
		// The view is null and the id equals the position. Robolectric only records the Intent
		// that the click starts, so the detail activity is built and set up from that Intent by
		// hand.
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		TucaoDetailActivity detail = Robolectric.buildActivity(TucaoDetailActivity.class, intent).setup().get();
		View loading = detail.findViewById(R.id.loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return detail;
	}

	/** The HTML that the article's WebView got, or null where it got none. */
	static String page(TucaoDetailActivity detail) {
		// Holds the last loadDataWithBaseURL call; null means the activity never loaded content.
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) detail.findViewById(R.id.web))
				.getLastLoadDataWithBaseURL();
		return loaded == null ? null : loaded.data;
	}

	/**
	 * Row 0 of channel 1 keeps its heading, text and image paragraph in the HTML, while the
	 * "text-pic" and "下一期" parts are gone.
	 */
	@Test
	public void sohuArticleIsCleanedWithItsPicture() throws Exception {
		TucaoDetailActivity detail = article(0, 0);
		String html = page(detail);
		assertTrue(html, html.contains("<h3>第22期 吐槽一周新闻</h3>"));
		assertTrue(html, html.contains("<p>本期神吐槽说说一周新闻。</p>"));
		assertTrue(html, html.contains("<p class=\"iimg  imargin\"><img src=\"http://news.sohu.com/images/22.jpg\"></p>"));
		assertFalse(html, html.contains("text-pic") || html.contains("下一期"));
		assertEquals("神吐槽", ((TextView) detail.findViewById(R.id.title)).getText().toString());
	}

	/**
	 * Row 1 of channel 1 is expected not to load: a toast shows the failure text and the WebView
	 * receives nothing.
	 */
	@Test
	public void missingArticleShowsFailure() throws Exception {
		TucaoDetailActivity detail = article(0, 1);
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		assertNull(page(detail));
	}

	/**
	 * The angle brackets in channel 2's title come out as &lt; and &gt; inside the h3. A second
	 * article from channel 4 checks that its image paragraph is kept.
	 */
	@Test
	public void rklArticleIsCleanedAndTitleEscaped() throws Exception {
		TucaoDetailActivity detail = article(R.id.channel2, 0);
		String html = page(detail);
		assertTrue(html, html.contains("<h3>每日轻松一刻：12月3日 &lt;晚间版&gt;</h3><p>今天的轻松一刻来了。</p></body>"));
		assertFalse(html, html.contains("embed") || html.contains("52rkl") || html.contains("下一篇")
				|| html.contains("相关阅读"));
		assertEquals("轻松一刻", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		html = page(article(R.id.channel4, 0));
		assertTrue(html, html.contains("<p class=\"iimg\"><img src=\"http://www.52rkl.cn/p/302.jpg\"></p>"));
	}

	/**
	 * A volume key leaves the activity open. Back with canGoBack true calls goBack once and stays;
	 * back with canGoBack false finishes the activity.
	 */
	@Test
	public void backKeyGoesBackInThePageThenClosesAndOtherKeysDoNot() throws Exception {
		TucaoDetailActivity detail = article(0, 0);
		WebView web = detail.findViewById(R.id.web);
		detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(detail.isFinishing());
		shadowOf(web).setCanGoBack(true);
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(detail.isFinishing());
		shadowOf(web).setCanGoBack(false);
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}
}

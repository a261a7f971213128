/*
 * Shows one article in a WebView. A background thread fetches the article URL passed in the intent
 * extras and parses it with Jsoup. It strips or restyles parts of the page and keeps only the
 * article body's HTML in the html field. It then signals MyHandler with code 100. On the UI
 * thread, the handler either shows a failure toast or wraps the body in a styled page under an
 * escaped title and loads it.
 */
package com.dralevo.pinlun;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.pinlun.tool.Weburl;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TucaoDetailActivity extends Activity {
	private RelativeLayout fanhui;
	private String url;
	private String title;
	private String time;
	private WebView mWebView;
	private String html = null;
	private MyHandler myhandler;
	private ProgressBar loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_detail);
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		title = bundle.getString("title");
		time = bundle.getString("time");
		myhandler = new MyHandler();
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		TextView mTitleTv = findViewById(R.id.title);
		// The header text comes from a substring of the URL. Other URLs keep the layout's default
		// text.
		if (url != null && url.indexOf("xinwenge") > -1) {
			mTitleTv.setText("新闻哥");
		}
		if (url != null && url.indexOf("qingsong") > -1) {
			mTitleTv.setText("轻松一刻");
		}
		if (url != null && url.indexOf("funlaile") > -1) {
			mTitleTv.setText("FUN来了");
		}
		mWebView = findViewById(R.id.web);

		new Thread() {

			@Override
			public void run() {

				try {
					Document ldocs;
					// 52rkl.cn pages are decoded as UTF-8, and the body is the first cell of the
					// first table row in div.content. Any other page is decoded as gb2312 and uses
					// the articleBody div instead.
					if (url.indexOf("52rkl.cn") > -1) {
						String hl = Weburl.fetchDataDetail(url, "utf-8");
						ldocs = Jsoup.parse(hl);
						try {
							// Each cleanup step has its own try, so one failing step does not skip
							// the rest.
							ldocs.select("#nx").remove();
						} catch (Exception e) {
						}
						try {
							ldocs.select("#nz").remove();
						} catch (Exception e) {
						}
						try {
							ldocs.select("p:has(embed)").remove();
						} catch (Exception e) {
						}
						try {
							ldocs.select("p:has(img)").attr("class", "iimg");
						} catch (Exception e) {
						}
						try {
							ldocs.select("p:contains(52rkl)").remove();
						} catch (Exception e) {
						}
						html = ldocs.select("div.content table tr:eq(0) td:eq(0)")
								.html();
					} else {
						String hl = Weburl.fetchDataDetail(url, "gb2312");
						ldocs = Jsoup.parse(hl);
						try {
							ldocs.select("#nx").remove();
						} catch (Exception e) {
						}
						try {
							ldocs.select("#nz").remove();
						} catch (Exception e) {
						}
						try {
							ldocs.select("p:has(embed)").remove();
						} catch (Exception e) {
						}
						try {
							ldocs.select("p:has(img)").attr("class", "iimg");
						} catch (Exception e) {
						}
						try {
							ldocs.select("p:contains(52rkl)").remove();
						} catch (Exception e) {
						}
						try {
							Elements elements = ldocs
									.select("div.text-pic");
							// wrap puts the new paragraph around el, and removing el then leaves a
							// paragraph holding only the first image's src. The html declared
							// inside this loop shadows the field.
							for (int i = 0; i < elements.size(); i++) {
								Element el = elements.get(i);
								String imgUrl = el.select("img").first()
										.attr("src");
								String html = "<p class='iimg  imargin'><img  src='"
										+ imgUrl + "'/></p>";
								el.wrap(html);
								el.remove();
							}
						} catch (Exception e) {
						}
						html = ldocs.select(
								"div.text#contentText div[itemprop=articleBody]").html();
					}
				} catch (Exception e) {
				}

				// This runs after success or failure. The html field stays null if anything above
				// threw, including on a null url.
				Message msg = new Message();
				msg.what = 100;
				myhandler.sendMessage(msg);
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through the WebView's history. Otherwise the activity finishes
		// with a zoom animation, and the key still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoom_in_none, R.anim.zoom_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				loading.setVisibility(View.GONE);
				if (html == null) {
					Toast.makeText(TucaoDetailActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// String.valueOf turns a null title into "null" before htmlEncode escapes it,
					// so a title with markup shows as plain text.
					html = "<html><head><meta name='viewport' content='width=device-width,minimum-scale=1.0,maximum-scale=1.0' />"
							+ "<style>body{width:100%;background:#fff;color:#404040;margin:0 auto;min-width:300px;padding:0px;"
							+ "font-size:18px;line-height:26px;}p{padding:0 10px;margin: 0px;word-wrap: break-word; word-break: break-all;font-size:18px;line-height:26px;display:block;} "
							+ "img{width:100% ;height:auto !important;display:block;border:0px;padding: 0px;}h3{font-size: 18px;line-height: 26px;color:#3a3a3a;}p.iimg{padding:0px 10px 5px 10px!important;margin:0px auto!important;}p.imargin{padding-bottom:5px !important;}</style></head><body>"
							+ "<h3>"
							+ TextUtils.htmlEncode(String.valueOf(title))
							+ "</h3>"
							+ html
							+ "</body></html>";
					mWebView.loadDataWithBaseURL(null, html, "text/html",
							"gb2312", null);
				}

				break;
			}
		}
	}
}

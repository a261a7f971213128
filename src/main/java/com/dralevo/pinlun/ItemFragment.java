/*
 * A list fragment for one of four tags. It scrapes a listing page on a background thread with
 * Jsoup, stores the rows in a local cache through DBManager_cat, and then signals MyHandler with
 * code 100. The handler calls add(), which reads the cache 20 rows at a time into the adapter's
 * list. It then posts code 200 after a delay so the adapter refreshes. Scrolling to the last row
 * triggers the next page. Tapping a row opens TucaoDetailActivity with that row's link, title and
 * time.
 */
package com.dralevo.pinlun;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.pinlun.adapter.ItemListAdapter;
import com.dralevo.pinlun.tool.DBManager_cat;
import com.dralevo.pinlun.tool.Weburl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("ValidFragment")
public class ItemFragment extends Fragment {
	/**
	 * This is the adapter's backing list. It holds rows read back from the cache, not freshly
	 * scraped rows, and only grows.
	 */
	private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	private ListView mListView;
	private View loading;
	private TextView mTitleTv;
	private ItemListAdapter adapter;
	private MyHandler mHandler;
	private int mTag = 1;
	private String mUrl = "";
	/**
	 * Next cache page to read. It advances only after a read that leaves mList non-empty.
	 */
	private int mPg = 1;

	public ItemFragment() {
	}

	/**
	 * Tags 1 to 4 map to listing URLs, and both values go into the arguments. onCreate reads
	 * getArguments() unconditionally, so the no-argument constructor needs arguments set by some
	 * other means.
	 */
	public ItemFragment(int type) {
		mTag = type;
		if (mTag == 1) {
			mUrl = "http://news.sohu.com/spit/";
		}
		if (mTag == 2) {
			mUrl = "http://www.52rkl.cn/qingsong/";
		}
		if (mTag == 3) {
			mUrl = "http://www.52rkl.cn/xinwenge/";
		}
		if (mTag == 4) {
			mUrl = "http://www.52rkl.cn/funlaile/";
		}
		Bundle args = new Bundle();
		args.putInt("tag", mTag);
		args.putString("url", mUrl);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTag = getArguments().getInt("tag");
		mUrl = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ask, null);
		mTitleTv = view.findViewById(R.id.ask_id_txt);

		if (mTag == 2) {
			mTitleTv.setText("轻松一刻");
		}
		if (mTag == 3) {
			mTitleTv.setText("新闻哥");
		}
		if (mTag == 4) {
			mTitleTv.setText("FUN来了");
		}
		// The handler is created on the UI thread and before either fetch thread starts, so
		// mHandler is set when the thread sends to it, and the messages run on the UI thread.
		mHandler = new MyHandler();
		mListView = view.findViewById(R.id.list);
		adapter = new ItemListAdapter(getActivity(), mList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						TucaoDetailActivity.class);
				Bundle bundle = new Bundle();
				// The durl, dtitle and dtime keys are the ones the fetch methods write. position
				// indexes mList directly.
				bundle.putString("url", mList.get(position).get("durl"));
				bundle.putString("title", mList.get(position).get("dtitle"));
				bundle.putString("time", mList.get(position).get("dtime"));
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// 整个listview的最后一条
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						add();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		loading = view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		// 数据请求
		if (mTag == 1) {
			getTuCao();
		} else {
			getOther();
		}

		return view;
	}

	private void getOther() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
				try {
					String html = Weburl.fetchDataDetail(mUrl, "utf-8");
					Document doc = Jsoup.parse(html);
					Elements elements = doc
							.select("div.listbox  ul.e2:eq(1) li");
					for (Element el : elements) {
						try {
							String url = "";
							String title = "";
							if (mTag == 4) {
								url = el.select("a").first().attr("href");
								title = el.select("a").first().text().trim();
							} else {
								url = el.select("a").first().attr("href");
								// Tag 4 takes its title from the first link. The other tags take
								// it from the second link. All tags take the href from the first
								// link.
								title = el.select("a").eq(1).text().trim();
							}
							String time = el.select("span.info").first()
									.text().trim();
							time = time.replaceAll("\\(", "");
							time = time.replaceAll("\\)", "").trim();
							// Example: "(abc | 12)" becomes "abc | 12" and then "abc". With no
							// "|", indexOf gives -1, substring throws, and the inner catch drops
							// the item.
							int indx = time.indexOf("|");
							time = time.substring(0, indx).trim();

							// Tag 2 keeps only titles containing "每日轻松一刻" and drops those
							// mentioning "语音". Tag 4 keeps only titles containing "FUN".
							if (mTag == 2 && title.indexOf("每日轻松一刻") < 0) {
								continue;
							}
							if (mTag == 2 && title.indexOf("语音") > -1) {
								continue;
							}
							if (mTag == 4 && title.indexOf("FUN") < 0) {
								continue;
							}
							title = title.replaceAll("新闻哥吐槽：", "");
							title = title.replaceAll("神吐槽:", "");
							HashMap<String, String> mp = new HashMap<String, String>();
							mp.put("durl", url);
							mp.put("dtitle", title);
							mp.put("dtime", time);
							mp.put("dtag", "" + mTag);
							tmp.add(mp);
						} catch (Exception e1) {
						}
					}
					// The page's first item is inserted last, and getData reads in descending id
					// order.
					Collections.reverse(tmp);
					for (HashMap<String, String> mp : tmp) {
						DBManager_cat dbm = new DBManager_cat(getActivity());
						dbm.addcach(mp);
					}
				} catch (Exception e) {
				}
				// Code 100 is sent even when fetching or parsing failed, so loading still hides
				// and add() shows whatever the cache already holds.
				Message msg = new Message();
				msg.what = 100;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void getTuCao() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
				try {
					String html = Weburl.fetchDataDetail(
							"http://news.sohu.com/spit/", "GBK");
					Document doc = Jsoup.parse(html);
					Elements elements = doc
							.select("div.main div.lc ul li");
					for (Element el : elements) {
						try {
							// Without first(), attr returns the first matching link's href, and
							// text joins the text of every link in the row.
							String url = el.select("a").attr("href");
							String title = el.select("a").text().trim();
							String time = el.select("span").first().text()
									.trim();
							time = time.replaceAll("\\(", "");
							time = time.replaceAll("\\)", "").trim();
							title = title.replaceAll("神吐槽:", "").trim();
							HashMap<String, String> mp = new HashMap<String, String>();
							mp.put("durl", url);
							mp.put("dtitle", title);
							mp.put("dtime", time);
							mp.put("dtag", "" + mTag);
							tmp.add(mp);
						} catch (Exception e1) {
						}
					}
					Collections.reverse(tmp);
					for (HashMap<String, String> mp : tmp) {
						DBManager_cat dbm = new DBManager_cat(getActivity());
						dbm.addcach(mp);
					}
				} catch (Exception e) {
				}
				Message msg = new Message();
				msg.what = 100;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private ArrayList<HashMap<String, String>> getData(int pg) {
		DBManager_cat dbm = new DBManager_cat(getActivity());
		// Example: page 1 gives offset 0, and page 3 gives offset 40, which is this tag's rows 41
		// to 60 in descending id order.
		int lm = (pg - 1) * 20;
		return dbm.query_list("select * from mi_list where tag='" + mTag
				+ "' order by id desc limit 20 offset " + lm);
	}

	private void add() {
		loading.setVisibility(View.VISIBLE);
		ArrayList<HashMap<String, String>> tmp = getData(mPg);
		for (HashMap<String, String> mp : tmp) {
			mList.add(mp);
		}
		// This tests the whole list, not this page, so the toast appears only when nothing at all
		// has loaded.
		if (mList.size() <= 0) {
			Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
			loading.setVisibility(View.GONE);
		} else {
			Message msg = new Message();
			msg.what = 200;
			// The adapter is notified 1.5 seconds later by code 200. mPg advances now so the next
			// scroll reads the following page.
			mHandler.sendMessageDelayed(msg, 1500);
			mPg++;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				loading.setVisibility(View.GONE);
				// A fetch may end after the screen was recreated and this fragment left it.
				if (getActivity() != null) {
					add();
				}
				break;
			case 200:
				loading.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 300:
				loading.setVisibility(View.GONE);
				break;

			}
		}

	}

}

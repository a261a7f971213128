/*
 * A RelativeLayout that holds one Baidu AdView as its child. The constructor taking an
 * AttributeSet is the one that decides whether the ad is added. With checkRegion false, as
 * declared, it always adds the ad. With checkRegion true, a location check and a manifest metadata
 * check both run, and any failure sets x to 1, which suppresses the ad. The one-argument
 * constructor adds no view and leaves mContext null.
 */
package com.dralevo.pinlun;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

public class ADS extends RelativeLayout {
	private Context mContext;
	private String mKey = "pl";
	private boolean checkRegion = false;

	public ADS(Context context) {
		super(context);
	}

	public ADS(final Context context, AttributeSet attrs) {
		super(context, attrs);
		int x = 0;
		mContext = context;
		// When enabled, the ad is added only if x is still 0 after both checks below.
		if (checkRegion) {
			try {
				LocationManager locationManager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
				Location lc = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// Providers are tried in order: network, then GPS, then passive. If all three give
				// null, lc.getLatitude throws, and the catch sets x to 1.
				if (lc == null) {
					lc = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (lc == null) {
					lc = locationManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				Double wd = lc.getLatitude();
				Double jd = lc.getLongitude();
				// Example: latitude 40.5 with longitude 116.2 is inside both open ranges, so x
				// becomes 1. A boundary value such as 39.0 is outside.
				if ((wd > 39 && wd < 42) && (jd > 115 && jd < 118)) {
					x = 1;
				}
			} catch (Exception e) {
				x = 1;
			}

			try {
				PackageManager pm = mContext.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				// A missing metaData bundle throws and reaches the catch. A missing key, or the
				// value "nc", also sets x to 1.
				Object ids = appInfo.metaData.get("MY_CHANNE");
				if (null == ids) {
					x = 1;
				} else {
					if ("nc".equals(ids.toString())) {
						x = 1;
					}
				}
			} catch (Exception e) {
				x = 1;
			}
			if (x == 0) {
				addView();
			}
		} else {
			addView();
		}
	}

	private void addView() {
		final AdView adView = new AdView(mContext);
		// Every callback is empty, so load failures and clicks have no effect here.
		adView.setListener(new AdViewListener() {

			@Override
			public void onAdFailed(String arg0) {
			}

			@Override
			public void onAdReady(AdView arg0) {
			}

			@Override
			public void onAdShow(JSONObject arg0) {
			}

			@Override
			public void onAdSwitch() {

			}

			@Override
			public void onAdClick(JSONObject arg0) {

			}

			@Override
			public void onVideoClickAd() {

			}

			@Override
			public void onVideoClickClose() {

			}

			@Override
			public void onVideoClickReplay() {

			}

			@Override
			public void onVideoError() {

			}

			@Override
			public void onVideoFinish() {

			}

			@Override
			public void onVideoStart() {

			}

		});

		this.addView(adView);

	}
}

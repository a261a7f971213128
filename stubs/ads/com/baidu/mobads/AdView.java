// Stand-in for the ad SDK's banner view (the SDK is not served here): an empty view that keeps
// its listener and loads no ads.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdViewListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
}

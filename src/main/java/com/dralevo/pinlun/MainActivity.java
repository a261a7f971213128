package com.dralevo.pinlun;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

public class MainActivity extends FragmentActivity {
	static final int[] CHANNELS = { R.id.channel1, R.id.channel2,
			R.id.channel3, R.id.channel4 };
	private final ItemFragment[] fragments = new ItemFragment[CHANNELS.length];
	private ItemFragment shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int i = 0; i < CHANNELS.length; i++) {
			final int tag = i + 1;
			findViewById(CHANNELS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					show(tag);
				}
			});
			// After a rotation or a restore the fragment manager has brought the channels back.
			fragments[i] = (ItemFragment) getSupportFragmentManager().findFragmentByTag("" + tag);
			if (fragments[i] != null && !fragments[i].isHidden()) {
				shown = fragments[i];
			}
		}
		if (shown == null) {
			show(1);
		}
	}

	// Each channel keeps its fragment, so a list still loading stays attached when another is shown.
	private void show(int tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (shown != null) {
			ft.hide(shown);
		}
		shown = fragments[tag - 1];
		if (shown == null) {
			shown = fragments[tag - 1] = new ItemFragment(tag);
			ft.add(R.id.container, shown, "" + tag);
		} else {
			ft.show(shown);
		}
		ft.commit();
	}
}

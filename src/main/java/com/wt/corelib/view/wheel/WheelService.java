package com.wt.corelib.view.wheel;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelService {

	/**
	 * A wheel over the values min..max, each shown with the label after it, in rows itemSize
	 * high. Row index 0 is min.
	 */
	public static WheelView getBinInt(Activity ctx, int max, int min, int flag, String label,
			int itemSize, float density) {
		List<String> items = new ArrayList<String>();
		for (int value = min; value <= max; value++) {
			items.add(value + label);
		}
		WheelView wheel = new WheelView(ctx, items, itemSize, Math.min(itemSize * 0.6f, 20 * density));
		wheel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return wheel;
	}
}

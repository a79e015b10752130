package com.wt.corelib.view.wheel;

public interface OnWheelChangedListener {
	/**
	 * The selected row moved from index oldValue to index newValue (zero-based).
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

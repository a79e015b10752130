package com.valnolin.ikettle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The main screen's container: the left menu, its first child, sits off screen by its own width
 * (a negative left margin in the layout) until it slides in beside the content.
 */
public class SlidingLayout extends LinearLayout implements View.OnTouchListener {
	private float downX;
	private int downMargin;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private LayoutParams menuParams() {
		return (LayoutParams) getChildAt(0).getLayoutParams();
	}

	private void setMenuMargin(int margin) {
		LayoutParams params = menuParams();
		params.leftMargin = Math.max(-params.width, Math.min(0, margin));
		getChildAt(0).setLayoutParams(params);
	}

	/**
	 * A drag on this view slides the menu; let go, it opens or shuts, whichever is nearer.
	 */
	public void setScrollEvent(View view) {
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downMargin = menuParams().leftMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			setMenuMargin(downMargin + (int) (event.getRawX() - downX));
			break;
		case MotionEvent.ACTION_UP:
			if (menuParams().leftMargin > -menuParams().width / 2) {
				scrollToLeftLayout();
			} else {
				scrollToRightLayout();
			}
			break;
		}
		return true;
	}

	public boolean isLeftLayoutVisible() {
		return menuParams().leftMargin == 0;
	}

	/** Opens the menu. */
	public void scrollToLeftLayout() {
		setMenuMargin(0);
	}

	/** Shuts the menu and shows the content. */
	public void scrollToRightLayout() {
		setMenuMargin(-menuParams().width);
	}
}

/*
 * Draws a list of strings as a vertical column of rows with the selected row centred, and turns
 * vertical drags into selection changes. onTouchEvent gathers the drag into offset and calls
 * setCurrentItem once for each whole row moved; setCurrentItem clamps the index and tells the
 * listeners. onDraw places every row from currentItem and offset, so both must be updated together
 * before a redraw.
 */
package com.wt.corelib.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of rows with the selected one in the middle; a vertical drag moves the selection.
 */
public class WheelView extends View {
	private final List<String> items;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private int currentItem;
	private int centerColor, otherColor;
	private Drawable centerDrawable;
	private float offset, lastY;

	public WheelView(Context context, List<String> items, int itemHeight, float textSize) {
		super(context);
		this.items = items;
		// Kept at least 1 so that the row arithmetic in onTouchEvent never divides by zero.
		this.itemHeight = Math.max(1, itemHeight);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextColor(int centerColor, int otherColor) {
		this.centerColor = centerColor;
		this.otherColor = otherColor;
		invalidate();
	}

	public void setCenterDrawableSourceId(int resId) {
		centerDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public void setCurrentItem(int index) {
		// Clamped to the list: with 10 rows, 15 becomes 9 and -2 becomes 0, and an empty list
		// gives 0.
		index = Math.max(0, Math.min(items.size() - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : listeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
		for (int i = 0; i < items.size(); i++) {
			// Example: with a height of 300, rows 50 high and row 3 current, row 5 sits at 150 +
			// 2*50 = 250, plus any drag offset.
			float y = centerY + (i - currentItem) * itemHeight + offset;
			if (y > -itemHeight && y < getHeight() + itemHeight) {
				paint.setColor(i == currentItem ? centerColor : otherColor);
				canvas.drawText(items.get(i), getWidth() / 2, y + paint.getTextSize() / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// lastY is set after every event, ACTION_DOWN included, so the first move adds only
			// its own distance.
			offset += event.getY() - lastY;
			// Each full row dragged moves the selection by one: down to earlier rows, up to later.
			int rows = Math.round(offset / itemHeight);
			if (rows != 0) {
				int before = currentItem;
				setCurrentItem(currentItem - rows);
				// Keeps the leftover: with rows 50 high, a 60 px downward drag from row 3 selects
				// row 2 and leaves offset at 10. At either end the index cannot move, so nothing
				// is taken off offset.
				offset -= (before - currentItem) * itemHeight;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the leftover on release snaps the selected row back to the centre.
			offset = 0;
			break;
		}
		lastY = event.getY();
		invalidate();
		// Returning true claims the gesture, so the view goes on getting the moves that follow the
		// down.
		return true;
	}
}

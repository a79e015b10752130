package com.wt.corelib.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picture under a square crop frame. A drag moves the picture, which always covers the
 * frame; clip() gives the framed part.
 */
public class ClipImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final Paint framePaint = new Paint();
	private float lastX, lastY;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
	}

	private Rect frame() {
		int side = Math.min(getWidth(), getHeight()) * 4 / 5;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/**
	 * Scales the picture to cover the frame and centres it there.
	 */
	public void configPosition() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0) {
			return;
		}
		Rect f = frame();
		float scale = Math.max((float) f.width() / d.getIntrinsicWidth(),
				(float) f.height() / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(f.centerX() - d.getIntrinsicWidth() * scale / 2,
				f.centerY() - d.getIntrinsicHeight() * scale / 2);
	}

	/**
	 * Moves the picture back over any part of the frame it left uncovered, then shows it.
	 */
	public void checkAndDisplayMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		Rect f = frame();
		float dx = r.left > f.left ? f.left - r.left : (r.right < f.right ? f.right - r.right : 0);
		float dy = r.top > f.top ? f.top - r.top : (r.bottom < f.bottom ? f.bottom - r.bottom : 0);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		configPosition();
		checkAndDisplayMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			checkAndDisplayMatrix();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(frame(), framePaint);
	}

	/**
	 * The part of the picture inside the frame.
	 */
	public Bitmap clip() {
		Rect f = frame();
		Bitmap out = Bitmap.createBitmap(f.width(), f.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.translate(-f.left, -f.top);
		canvas.concat(matrix);
		getDrawable().draw(canvas);
		return out;
	}
}

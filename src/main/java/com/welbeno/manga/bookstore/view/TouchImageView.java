/*
 * Turns touches into an image matrix: ScaleGestureDetector sees each event first and applies pinch
 * zoom, while onTouchEvent handles drags and taps. The first touch switches to MATRIX scale type,
 * seeding the matrix from the fitted one so the image does not jump; setImageBitmap returns to
 * FIT_CENTER and resets scale.
 */
package com.welbeno.manga.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The reader's page view: pinch zooms and drags the image, and a tap still counts as a click.
 */
public class TouchImageView extends ImageView {
	static final float MIN_SCALE = 1f, MAX_SCALE = 4f;
	Matrix matrix = new Matrix();
	float scale = 1f;
	float lastX, lastY;
	boolean moved;
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamps the step so scale stays within MIN_SCALE to MAX_SCALE: at scale 3
						// a pinch factor of 2 becomes 4/3, landing exactly on 4.
						float factor = Math.max(MIN_SCALE / scale,
								Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
						scale *= factor;
						matrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						// Lifting the fingers after a pinch must not count as a tap.
						moved = true;
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			lastX = event.getX();
			lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX, dy = event.getY() - lastY;
			// A drag starts only once the finger passes the touch slop, after which every move
			// follows; during a pinch no translation is applied.
			if (!scaleDetector.isInProgress()
					&& (moved || Math.hypot(dx, dy) > ViewConfiguration.get(
							getContext()).getScaledTouchSlop())) {
				matrix.postTranslate(dx, dy);
				setImageMatrix(matrix);
				lastX = event.getX();
				lastY = event.getY();
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
			}
			break;
		}
		return true;
	}

	/** A new page starts unzoomed. */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setScaleType(ScaleType.FIT_CENTER);
		scale = 1f;
		super.setImageBitmap(bitmap);
	}
}

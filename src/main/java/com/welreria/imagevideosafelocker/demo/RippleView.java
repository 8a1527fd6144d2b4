/*
 * Plays a click ripple as an overlay over the layout's children. performClick starts a
 * ValueAnimator whose updates store the radius and invalidate the view. dispatchDraw paints the
 * circle from that shared radius field. The end callback clears the radius and then calls the
 * listener.
 */
package com.welreria.imagevideosafelocker.demo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that, when clicked, draws a translucent circle growing from its centre over its
 * children, and tells its OnRippleCompleteListener once the circle has filled it.
 */
public class RippleView extends RelativeLayout {

	/**
	 * Milliseconds the circle takes to grow from nothing to the view's corners.
	 */
	private static final int RIPPLE_DURATION = 250;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float radius;
	private OnRippleCompleteListener onCompletionListener;

	public interface OnRippleCompleteListener {
		void onComplete(RippleView rippleView);
	}

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// An ARGB colour with alpha 0x33 out of 0xFF, so the children stay visible through the
		// black circle.
		paint.setColor(0x33000000);
	}

	/**
	 * Like setOnClickListener, this makes the view clickable, so taps reach performClick.
	 */
	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.onCompletionListener = listener;
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		// A click while a ripple is still running starts no second one, so the listener runs once.
		if (animator == null || !animator.isStarted()) {
			startRipple();
		}
		// super.performClick still runs any OnClickListener, whether or not a new ripple started.
		return super.performClick();
	}

	private void startRipple() {
		// The end radius is half the diagonal, which is the distance from the centre to a corner.
		// For a 200 by 100 view, hypot(100, 50) is about 111.8, so the last frame covers the whole
		// view.
		animator = ValueAnimator.ofFloat(0f, (float) Math.hypot(getWidth() / 2f, getHeight() / 2f));
		animator.setDuration(RIPPLE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofFloat yields Float values; invalidate makes dispatchDraw paint again with the
				// new radius.
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A zero radius hides the circle, because dispatchDraw draws only a positive one.
				radius = 0;
				invalidate();
				if (onCompletionListener != null) {
					onCompletionListener.onComplete(RippleView.this);
				}
			}
		});
		animator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the circle lies on top of them.
		super.dispatchDraw(canvas);
		if (radius > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		}
	}
}

/*
 * Adds the Checkable contract to RippleView. setChecked stores the flag and rebuilds the drawable
 * state, and toggle goes through setChecked. onCreateDrawableState adds state_checked, so selector
 * backgrounds show the checked look.
 */
package com.welreria.imagevideosafelocker.gallerylock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.welreria.imagevideosafelocker.demo.RippleView;

/**
 * A RippleView that holds a checked state, so a ListView in a choice mode can check it as a row.
 * The state is shown as state_checked to its drawables.
 */
public class CheckableRelativeLayout extends RippleView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked;

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		// An unchanged value skips the refresh, so repeated calls with the same state cost
		// nothing.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved, so mergeDrawableStates has room to add state_checked to the
		// parent's states.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}

/*
 * setChecked stores the flag and pushes it to every direct child that implements Checkable. It
 * then refreshes the drawable state, so onCreateDrawableState adds state_checked for the selector.
 */
package com.zenvolio.library.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A checkable list row: its checked state shows in its drawable state and in its checkable
 * children.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked = false;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() { return checked; }

	public void setChecked(boolean checked) {
		this.checked = checked;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child instanceof Checkable) ((Checkable) child).setChecked(checked);
		}
		refreshDrawableState();
	}

	public void toggle() { setChecked(!checked); }

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is asked for so mergeDrawableStates has room for the single checked
		// state; without it that state would not fit in the array.
		final int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) mergeDrawableStates(state, CHECKED_STATE_SET);
		return state;
	}
}

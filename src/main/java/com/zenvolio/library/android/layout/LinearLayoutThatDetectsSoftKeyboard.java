package com.zenvolio.library.android.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard shows or hides: with the window
 * resized for the keyboard, the height it is measured to falls well short of the visible screen.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

	public interface Listener {
		void onSoftKeyboardShown(boolean isShowing);
	}

	private Listener listener;
	private boolean keyboardShown = false;

	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final Activity activity = (Activity) getContext();
		final Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		final int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		// A keyboard takes far more than a status bar or title bar does.
		final boolean shown = (screenHeight - rect.top) - height > screenHeight / 4;
		if (listener != null && shown != keyboardShown) {
			keyboardShown = shown;
			listener.onSoftKeyboardShown(shown);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

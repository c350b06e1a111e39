/*
 * Resizes the first child of an activity's content frame whenever a global layout shows that the
 * window's visible bottom edge has moved. When a keyboard covers more than a quarter of the root
 * view, the child ends at the keyboard's top; otherwise it fills its parent again.
 * usableHeightPrevious keeps each change from being handled more than once.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity adjustResize does not shrink the content for the soft keyboard: this
 * keeps the content's height equal to the visible frame while the keyboard shows.
 */
public class AndroidBug5497Workaround {
	private final View childOfContent;
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		// The new instance stays reachable only through the listener it registers, and that
		// listener is never removed.
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// setContentView must have run first, or getChildAt(0) is null.
		childOfContent = content.getChildAt(0);
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						possiblyResizeChildOfContent();
					}
				});
	}

	private void possiblyResizeChildOfContent() {
		Rect frame = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(frame);
		// full screen: the visible frame ends where the keyboard begins
		int usableHeightNow = frame.bottom;
		// Layout passes caused by the requestLayout below see an unchanged bottom and are skipped,
		// so the listener does not loop.
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
			int keyboardHeight = usableHeightSansKeyboard - usableHeightNow;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
			// Example: a root height of 1920 and a frame bottom of 1100 give a keyboard of 820,
			// which is above 480, so the height becomes 1100. A bottom of 1800 gives 120, which
			// restores MATCH_PARENT.
			if (keyboardHeight > usableHeightSansKeyboard / 4) {
				params.height = usableHeightSansKeyboard - keyboardHeight;
			} else {
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			}
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}

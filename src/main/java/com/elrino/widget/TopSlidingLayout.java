package com.elrino.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Panel at the top of a screen that opens over the content below it and closes back. Its first
 * child is the handle: a tap on it opens or closes the panel. Closed, the panel keeps the height
 * that its layout gives it; open, it takes all the height that its parent has left.
 */
public class TopSlidingLayout extends LinearLayout implements View.OnClickListener {

	private boolean opened;
	private int closedHeight;

	public TopSlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Without children there is no handle, and only open() and close() change the panel.
		if (getChildCount() > 0) {
			getChildAt(0).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (opened) {
			close();
		} else {
			open();
		}
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() {
		// The guard stops a second open from overwriting closedHeight with MATCH_PARENT, after
		// which close could no longer restore it.
		if (!opened) {
			ViewGroup.LayoutParams params = getLayoutParams();
			// The layout's height, pixels or WRAP_CONTENT, kept for close to restore.
			closedHeight = params.height;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// setLayoutParams triggers the new layout.
			setLayoutParams(params);
			opened = true;
		}
	}

	public void close() {
		if (opened) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = closedHeight;
			setLayoutParams(params);
			opened = false;
		}
	}
}

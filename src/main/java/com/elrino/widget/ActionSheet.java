/*
 * Bottom action sheet built as a fragment that has no view of its own. onCreateView builds a
 * dimmed overlay with a panel of buttons, adds it straight to the activity's decor view and
 * returns null; onDestroyView removes it and reports the dismissal. Builder collects titles and
 * the touch-outside flag as fragment arguments, and show adds the fragment by tag. Every button
 * click, and a tap outside when that is allowed, ends in dismiss. The listener lives only in a
 * field set by Builder.show, so a recreated sheet has none and the null checks skip its callbacks.
 */
package com.elrino.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elrino.R;

/**
 * Menu of buttons that rises from the bottom of the screen over a dimmed activity. Its look comes
 * from the ActionSheet attributes of the activity's theme (R.style.ActionSheetStyle).
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * Argument keys written by Builder and read back in createView.
	 */
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";
	/**
	 * Tag used when Builder.show adds the fragment, since the fragment has no container.
	 */
	private static final String TAG = "actionSheet";
	/**
	 * Black at alpha 0x99, which is 153 of 255 or about 60 percent opacity.
	 */
	private static final int DIM_COLOR = 0x99000000;
	/**
	 * Tag of the cancel button; the other buttons are tagged with their index.
	 */
	private static final int CANCEL_BUTTON_INDEX = -1;

	private ActionSheetListener listener;
	private ViewGroup decorView;
	private View sheetView;
	/**
	 * Starts true, so a sheet removed any other way, such as by its fragment manager, is reported
	 * as cancelled.
	 */
	private boolean isCancel = true;

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Adding to the decor view places the sheet above all of the activity's content. Returning
		// null leaves the fragment without a view of its own.
		decorView = (ViewGroup) getActivity().getWindow().getDecorView();
		sheetView = createView();
		decorView.addView(sheetView);
		return null;
	}

	@Override
	public void onDestroyView() {
		// The overlay is removed first, then the listener hears whether a non-cancel button closed
		// the sheet.
		decorView.removeView(sheetView);
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	public void dismiss() {
		// Allowing state loss lets a click after the activity has saved its state still close the
		// sheet instead of throwing IllegalStateException.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Every view with this listener is a button from createButton, which sets an Integer tag.
		int index = (Integer) v.getTag();
		// Set before dismiss, because onDestroyView reads it when the fragment is removed.
		isCancel = index == CANCEL_BUTTON_INDEX;
		if (!isCancel && listener != null) {
			listener.onOtherButtonClick(this, index);
		}
		dismiss();
	}

	private View createView() {
		// Attributes missing from the theme fall back to the defaults given below, mostly 0.
		TypedArray a = getActivity().getTheme().obtainStyledAttributes(R.styleable.ActionSheet);
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
		int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);
		int cancelMarginTop = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 0);
		// A size of 0 keeps the buttons' default text size, as createButton checks.
		float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, 0);

		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(DIM_COLOR);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument defaults to false when the builder never set it, so outside taps
				// then do nothing.
				if (getArguments().getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE)) {
					isCancel = true;
					dismiss();
				}
			}
		});

		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		panel.setBackgroundDrawable(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		// Taps on the panel itself do not reach the dimmed background.
		panel.setClickable(true);

		String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
		// With no titles set, the array is null and only the cancel button, if any, is shown.
		for (int i = 0; titles != null && i < titles.length; i++) {
			Button button = createButton(a, titles[i], i, R.styleable.ActionSheet_otherButtonMiddleBackground,
					R.styleable.ActionSheet_otherButtonTextColor, textSize);
			// Only buttons after the first get spacing: three titles with spacing 8 get top
			// margins 0, 8 and 8.
			panel.addView(button, buttonParams(i > 0 ? spacing : 0));
		}
		String cancelTitle = getArguments().getString(ARG_CANCEL_BUTTON_TITLE);
		// With no cancel title, the sheet has no cancel button and closes only through other
		// buttons or outside taps.
		if (cancelTitle != null) {
			Button cancel = createButton(a, cancelTitle, CANCEL_BUTTON_INDEX,
					R.styleable.ActionSheet_cancelButtonBackground, R.styleable.ActionSheet_cancelButtonTextColor,
					textSize);
			panel.addView(cancel, buttonParams(cancelMarginTop));
		}
		// Recycled only after createButton has read the background and colour attributes for every
		// button.
		a.recycle();

		root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	private Button createButton(TypedArray a, String title, int index, int backgroundAttr, int textColorAttr,
			float textSize) {
		Button button = new Button(getActivity());
		button.setText(title);
		button.setTag(index);
		button.setBackgroundDrawable(a.getDrawable(backgroundAttr));
		// Black is used when the theme gives no text colour.
		button.setTextColor(a.getColor(textColorAttr, Color.BLACK));
		if (textSize > 0) {
			// The dimension is already in pixels, so the size is set in px to avoid scaling it a
			// second time.
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		button.setOnClickListener(this);
		return button;
	}

	private static LinearLayout.LayoutParams buttonParams(int marginTop) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The spacing between buttons is set as each button's top margin.
		params.topMargin = marginTop;
		return params;
	}

	public static class Builder {

		private final FragmentManager fragmentManager;
		/**
		 * Filled by the setters and handed to the fragment whole in show.
		 */
		private final Bundle args = new Bundle();
		private ActionSheetListener listener;

		public Builder(Context context, FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			args.putString(ARG_CANCEL_BUTTON_TITLE, title);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, titles);
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelable);
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(args);
			// Set directly on the fragment because a listener cannot be put into the arguments
			// bundle.
			actionSheet.listener = listener;
			// commit runs later, so onCreateView, and with it the overlay, runs after show has
			// returned.
			fragmentManager.beginTransaction().add(actionSheet, TAG).commit();
			return actionSheet;
		}
	}
}

package com.elrino.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.elrino.R;

/**
 * A tablet list's highlight of its selected row, drawn as SpeakersAdapter draws it: the selected
 * row on the selection colour, the others back on the list selector.
 */
final class SelectedRow {

	private SelectedRow() {
	}

	static void show(View row, boolean selected) {
		if (selected) {
			row.setBackgroundResource(R.color.list_selector_color);
		} else if (row.getBackground() instanceof ColorDrawable) {
			row.setBackgroundResource(R.drawable.list_item_selector_phone);
		}
	}
}

/*
 * Stand-in: the pinned-section ListView that the app names com.hb.views.PinnedSectionListView.
 * The same widget is served on Maven Central as de.halfbit:pinned-section-listview; this class
 * only hands on to it. Its PinnedSectionListAdapter is the served one, inherited.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;

public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

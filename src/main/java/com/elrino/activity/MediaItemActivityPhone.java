/*
 * Phone screen for one media item. The Media object is read from the intent extras and handed to a
 * MediaDetailedFragment in the container. If there are no extras, the fragment gets null.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elrino.R;
import com.elrino.fragment.MediaDetailedFragment;
import com.elrino.model.Media;

public class MediaItemActivityPhone extends FragmentActivity {
	
	public static final String EXTRA_MEDIA_ITEM = "mediaItem";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_item_phone);
		
		Media media = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			media = (Media) getIntent().getExtras().getSerializable(EXTRA_MEDIA_ITEM);
		}
		
		// replace rather than add, so a fragment restored into the container after a rotation is
		// swapped out instead of stacked.
		MediaDetailedFragment detailedFragment = MediaDetailedFragment.newInstance(media);
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.activity_media_item_fragment_container, detailedFragment, MediaDetailedFragment.TAG)
			.commit();
		
	}

}

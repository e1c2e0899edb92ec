/*
 * Phone screen that lists the media inside one folder. The parent Media from the intent supplies
 * both the id passed to MediaListFragment and the header title. With no parent item, the list is
 * built for id -1 and the title stays unchanged.
 */
package com.elrino.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elrino.R;
import com.elrino.fragment.MediaListFragment;
import com.elrino.fragment.title.SimpleTitleFragmentPhone;
import com.elrino.model.Media;

public class MediaListActivityPhone extends FragmentActivity {

	public static final String EXTRA_PARENT_MEDIA_ITEM = "mediaItem";
	/**
	 * The parent item read from the intent extras; it is null when none was sent.
	 */
	private Media mediaItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_list_phone);
		
		long mediaParnetId = -1;
		if (getIntent() != null && getIntent().getExtras() != null) {
			mediaItem = (Media) getIntent()
					.getExtras()
					.getSerializable(EXTRA_PARENT_MEDIA_ITEM);
			if (mediaItem != null) {
				// The folder passed in is the parent of the items to list.
				mediaParnetId = mediaItem.getId();
				// Fix the title
	            SimpleTitleFragmentPhone titleFragment = (SimpleTitleFragmentPhone) getSupportFragmentManager().findFragmentById(R.id.activity_media_list_title_fragment);
	            titleFragment.setTitle(mediaItem.getTitle());
			}
		}
		// replace swaps out any fragment the manager restored into the container after a rotation.
		MediaListFragment mediaListFragment = MediaListFragment.newInstance(mediaParnetId);
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.activity_media_fragment_container, mediaListFragment, MediaListFragment.TAG)
			.commit();
	}

}

package com.elrino.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.model.Media;
import com.elrino.util.RSImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Folders and files of one media library level: thumb (or the file type's icon), title and
 * summary.
 */
public class MediaAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final boolean isTablet;
	private List<Media> items = new ArrayList<Media>();
	private Media selectedItem;

	public MediaAdapter(Context context, boolean isTablet) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.isTablet = isTablet;
	}

	/**
	 * A null list empties the adapter.
	 */
	public void update(List<Media> list) {
		// The caller's list is kept as given, so later changes to it show up at the next
		// notifyDataSetChanged.
		items = list != null ? list : new ArrayList<Media>();
		notifyDataSetChanged();
	}

	public Media getFirstItem() {
		return items.isEmpty() ? null : items.get(0);
	}

	public Media getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Highlights the item on a tablet; the rows on screen are redrawn at once.
	 */
	public void setSelectedItem(Media item, ListView listView) {
		selectedItem = item;
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Media getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the media ids, so they stay tied to an item when the list is replaced.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Media item = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.media_list_item_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.media_list_item_summary)).setText(item.getContentShort());
		ImageView image = (ImageView) convertView.findViewById(R.id.media_list_item_image);
		// The type's icon goes in first, so a row with no thumb, or one still loading, never shows
		// a recycled row's picture.
		image.setImageResource(item.getIconResource());
		if (!TextUtils.isEmpty(item.getThumbUrl())) {
			RSImageLoader.loadSpeakerImage(context.getAssets(), item.getThumbUrl(), image, true);
		} else {
			// A recycled row must not get the previous item's thumb when it arrives.
			image.setTag(null);
		}
		if (isTablet) {
			// Matching is by id rather than by reference, so an equal item from a reloaded list
			// stays highlighted.
			SelectedRow.show(convertView, selectedItem != null && selectedItem.getId() == item.getId());
		}
		return convertView;
	}
}

/*
 * Turns a list of sponsor categories into one flat row list for a pinned-section list view.
 * update() sorts a copy of the categories by their order value and writes each category followed
 * by its sponsors into rows, and every other method reads rows by position. Category rows stay
 * pinned at the top while scrolling and are drawn in their category's colours; sponsor rows show a
 * title and a logo loaded by RSImageLoader. On a tablet, the sponsor passed to setSelectedSponsor
 * is highlighted through SelectedRow, matched by id so another instance of the same sponsor still
 * counts.
 */
package com.elrino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.model.Sponsor;
import com.elrino.model.SponsorCategory;
import com.elrino.util.RSImageLoader;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sponsors under a pinned header for each category, the categories in their order; a header is
 * drawn in its category's colours.
 */
public class SponsorsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private static final int VIEW_TYPE_SPONSOR = 0;
	private static final int VIEW_TYPE_CATEGORY = 1;

	private final Context context;
	private final LayoutInflater inflater;
	private final boolean isTablet;
	private Sponsor selectedSponsor;
	/**
	 * Rows as shown: a SponsorCategory is a header, a Sponsor a row.
	 */
	private final List<Object> rows = new ArrayList<Object>();

	public SponsorsAdapter(Context context, boolean isTablet) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.isTablet = isTablet;
	}

	public void update(List<SponsorCategory> categories) {
		// The row list is rebuilt from scratch on each call, so repeated updates never pile up old
		// rows, and a null argument leaves it empty.
		rows.clear();
		if (categories != null) {
			// Sorting a copy leaves the caller's list in its own order. Collections.sort is
			// stable, so categories with equal order values keep their input order: for orders 2,
			// 1, 2 the rows come out as the order-1 category, then the two order-2 categories as
			// given.
			List<SponsorCategory> ordered = new ArrayList<SponsorCategory>(categories);
			Collections.sort(ordered, new Comparator<SponsorCategory>() {
				@Override
				public int compare(SponsorCategory lhs, SponsorCategory rhs) {
					return lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() == rhs.getOrder() ? 0 : 1);
				}
			});
			for (SponsorCategory category : ordered) {
				rows.add(category);
				// A category with a null or empty sponsor list still gets its header row, with
				// nothing under it.
				if (category.getSponsors() != null) {
					rows.addAll(category.getSponsors());
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Null for a category header.
	 */
	public Sponsor getSponsor(int position) {
		Object row = rows.get(position);
		return row instanceof Sponsor ? (Sponsor) row : null;
	}

	public Sponsor getSponsorById(long id) {
		for (Object row : rows) {
			if (row instanceof Sponsor && ((Sponsor) row).getId() == id) {
				return (Sponsor) row;
			}
		}
		return null;
	}

	/**
	 * Position of the sponsor with the same id, 0 if there is none.
	 */
	public int positionOf(Sponsor sponsor) {
		// Walks the rows in order and matches by id, so the first matching sponsor row wins;
		// header rows give null from getSponsor and are skipped.
		for (int i = 0; i < rows.size(); i++) {
			Sponsor item = getSponsor(i);
			if (item != null && item.getId() == sponsor.getId()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Highlights the sponsor on a tablet; the rows on screen are redrawn at once.
	 */
	public void setSelectedSponsor(Sponsor sponsor, int position, ListView listView) {
		selectedSponsor = sponsor;
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever update() rebuilds the rows.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof Sponsor ? VIEW_TYPE_SPONSOR : VIEW_TYPE_CATEGORY;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only category headers stick to the top of the list while their section scrolls.
		return viewType == VIEW_TYPE_CATEGORY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_CATEGORY) {
			SponsorCategory category = (SponsorCategory) rows.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sponsor_list_header_item, parent, false);
			}
			// Colors come from the server without alpha, so they are made opaque.
			convertView.findViewById(R.id.sponsor_list_header_wrapper).setBackgroundColor(
					0xFF000000 | category.getColor());
			TextView title = (TextView) convertView.findViewById(R.id.sponsor_list_header_title);
			title.setText(category.getTitle());
			// Uses the same opaque mask as the background, so a text colour of 0x336699 becomes
			// 0xFF336699.
			title.setTextColor(0xFF000000 | category.getTextColor());
			return convertView;
		}

		Sponsor sponsor = (Sponsor) rows.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sponsor_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.sponsor_list_item_title)).setText(sponsor.getTitle());
		ImageView logo = (ImageView) convertView.findViewById(R.id.sponsor_list_item_image);
		// The placeholder is set first so a recycled row never keeps the previous sponsor's logo,
		// whether or not an image is then loaded.
		logo.setImageResource(R.drawable.placeholder);
		if (sponsor.getImage() != null) {
			RSImageLoader.loadSpeakerImage(context.getAssets(), sponsor.getImage(), logo, true);
		}
		if (isTablet) {
			SelectedRow.show(convertView, selectedSponsor != null && selectedSponsor.getId() == sponsor.getId());
		}
		return convertView;
	}
}

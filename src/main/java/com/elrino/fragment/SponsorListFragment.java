/*
 * Shows sponsors grouped by category in a pinned-section list filled from the Cache, passing
 * itself as the CacheSponsorsListener so that onDataUpdated can refill the adapter. On tablet
 * (activity is MainActivityTablet), a click highlights the row and tells the activity through
 * OnSponsorSelectedListener. On phone, a click starts SponsorItemActivityPhone with the sponsor
 * under SponsorItemFragment.EXTRA_SPONSOR_ITEM, which SponsorItemFragment reads in onCreate.
 * selectedSponsor is the shared state: it is restored from the saved bundle, re-highlighted after
 * each data load, matched again by id after cache updates, and saved again on rotation.
 */
package com.elrino.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.activity.SponsorItemActivityPhone;
import com.elrino.adapter.SponsorsAdapter;
import com.elrino.cache.Cache;
import com.elrino.model.Sponsor;
import com.elrino.model.SponsorCategory;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.List;

/**
 * Fragment that handles list of sponsors.
 * On tablet layout (activity instance is MainActivityTablet),
 * this fragment will notify onSponsorSelected() to activity that
 * is listener at that moment.
 *
 */
public class SponsorListFragment extends Fragment implements Cache.CacheSponsorsListener  {

    /**
     * Interface that will notify all subscribers about sponsor selection.
     */
    public interface OnSponsorSelectedListener {
        /**
         * Receives a sponsor whose id differs from the previous selection, or the default row at
         * position 1 when nothing was selected.
         */
        public void onSponsorSelected(Sponsor sponsorSelected);
    }

    private PinnedSectionListView listView;
    private SponsorsAdapter adapter;
    /**
     * Null means nothing has been chosen yet, which lets onViewCreated and onDataUpdated pick a
     * default on tablet.
     */
    private Sponsor selectedSponsor = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        // Restored before the adapter is filled so the selection can be highlighted again once
        // data is loaded.
        if (savedInstanceState != null) {
            selectedSponsor = (Sponsor) savedInstanceState.getSerializable("selectedSponsor");
        }

        View view = inflater.inflate(R.layout.fragment_sponsor_list, null);
        listView = (PinnedSectionListView) view.findViewById(R.id.sponsor_list);
        // The layout flag is passed once at construction, so the adapter keeps it for this view's
        // lifetime.
        listView.setAdapter(adapter = new SponsorsAdapter(getActivity(), isTabletLayout()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                        long id) {

                // Rows for which getSponsor yields null are ignored.
                Sponsor sponsor = SponsorListFragment.this.adapter.getSponsor(position);
                if (sponsor != null) {
                    if (isTabletLayout()) {
                        // Comparing ids rather than references means a click on the current row
                        // sends no second notification, even after a reload created new objects.
                        if (selectedSponsor == null || selectedSponsor.getId() != sponsor.getId()) {
                            selectedSponsor = sponsor;
                            adapter.setSelectedSponsor(selectedSponsor, position, listView);
                            getSponsosrSelectedListener().onSponsorSelected(selectedSponsor);
                        }
                    } else {
                        // On phone, every click opens a new activity, even for the row that is
                        // already selected.
                        selectedSponsor = sponsor;
                        adapter.setSelectedSponsor(selectedSponsor, position, listView);
                        Intent intent = new Intent(getActivity(), SponsorItemActivityPhone.class);
                        intent.putExtra(SponsorItemFragment.EXTRA_SPONSOR_ITEM, sponsor);
                        startActivity(intent);
                    }
                }
            }
        });



        // The cache returns its current categories, and this fragment is handed over as the
        // listener for later updates.
        List<SponsorCategory> categories = Cache.getInstance().getSponsorsList(this);
        adapter.update(categories);

        //recover selection
        if (selectedSponsor != null) {
            //after data loading.
            adapter.setSelectedSponsor(selectedSponsor, adapter.positionOf(selectedSponsor), listView);
            adapter.notifyDataSetChanged();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //select and show the sponsor at position 1 of the list.
        if (isTabletLayout() && selectedSponsor == null && adapter.getCount() > 0) {
            // On tablet with no restored selection, the sponsor at position 1 becomes the default;
            // if there is none, nothing is selected.
            Sponsor selected = adapter.getSponsor(1);
            if (selected != null) {
                selectedSponsor = selected;
                if (selectedSponsor != null) {
                    adapter.setSelectedSponsor(selectedSponsor, adapter.positionOf(selectedSponsor), listView);
                }
                getSponsosrSelectedListener().onSponsorSelected(selectedSponsor);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView after an orientation change.
        outState.putSerializable("selectedSponsor", selectedSponsor);
    }

    //CacheSponsorsListener implementation

    @Override
    public void onDataUpdated(final List<SponsorCategory> categories) {
        //invoking ui updating must be invoke on UiThread.

        if (getActivity() != null) {

            // The runnable touches the adapter and views, so it runs on the UI thread; it is
            // skipped entirely when the fragment has no activity.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The adapter is null until onCreateView has run.
                    if (adapter != null) {
                        adapter.update(categories);
                    }

                    if (isTabletLayout()) {
                        if (selectedSponsor != null) {
                            /*
                             * update sponsor selection
                             */
                            Sponsor newSelectedSponsor = adapter.getSponsorById(selectedSponsor.getId());
                            // The reloaded data holds new objects, so the selection is looked up
                            // by id and replaced, and the listener is notified even though the id
                            // is the same. If the id is gone, the old object stays selected.
                            if (newSelectedSponsor != null) {
                                selectedSponsor = newSelectedSponsor;

                                /*
                                 * notify to subscribers that new sponsor has appeared
                                 */
                                OnSponsorSelectedListener listener = getSponsosrSelectedListener();
                                listener.onSponsorSelected(selectedSponsor);
                            }
                        }

                        // Same default as onViewCreated: the sponsor at position 1; if there is
                        // none, the method returns early and no row is highlighted.
                        if (selectedSponsor == null && adapter.getCount() > 0) {
                            //show the sponsor at position 1 of the list as default sponsor.
                            Sponsor selected = adapter.getSponsor(1);
                            if (selected == null) {
                                return;
                            }

                            selectedSponsor = selected;
                            OnSponsorSelectedListener listener = getSponsosrSelectedListener();
                            listener.onSponsorSelected(selectedSponsor);
                        }

                        // Highlights the row again after each update, because adapter.update
                        // replaced the data; positionOf finds the row of the current selection.
                        if (selectedSponsor != null) {
                            adapter.setSelectedSponsor(selectedSponsor, adapter.positionOf(selectedSponsor),
                                    listView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns Activity that implements OnSponsorSelectedListener
     * casted as OnSponsorSelectedListener (or null if parent activity
     * does not implement OnSponsorSelectedListener).
     * @return
     */
    private OnSponsorSelectedListener getSponsosrSelectedListener() {
        // Null when the fragment is detached or the activity does not implement the interface.
        return getActivity() == null || !(getActivity() instanceof OnSponsorSelectedListener) ? null
                : (OnSponsorSelectedListener) getActivity();
    }

    private boolean isTabletLayout() {
        return getActivity() != null && getActivity() instanceof MainActivityTablet;
    }
}

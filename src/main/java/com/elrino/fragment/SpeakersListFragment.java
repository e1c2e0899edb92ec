package com.elrino.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.cache.Cache;
import com.elrino.model.Speeker;
import com.elrino.util.RSImageLoader;

import java.util.List;

/**
 * This fragment represents list of speakers/speeches that can be selected to
 * see detailed information about speaker/speech.
 * <p />
 * This fragment is being used in two different layouts depending on activity's layout.
 * It determines layout by checking whether its parent activity is instance of
 * MainActivityTablet or not.
 * <p />
 * On phone layout, on speaker selection the detailed view fragment will be switched on passed place,
 * meaning old SpeakersListFragment will be replaced with SpeakerDetailedFragment.
 * <p />
 * On tablet layout, the parent activity must implement OnSpeakerSelectedListener; detailed view
 * is displayed on some other place in activity, and this fragment only
 * manages list view on left side.
 */
public class SpeakersListFragment extends Fragment implements Cache.CacheSpeekersListener {

    /**
     * Listener that wants to receive event when user selects speaker
     * from SpeakersListFragment.
     */
    public interface OnSpeakerSelectedListener {
        /**
         * This function will send notification to listener when speaker
         * is selected.
         * @param speaker
         */
        public void onSpeakerSelected(Speeker speaker);
    }


    private ListView mListView;
    private Speeker mSelectedSpeaker;

    private SpeakersAdapter adapter;
    private List<Speeker> spListData;



    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Restores the selection saved in onSaveInstanceState, for example after an orientation
        // change. It is applied below once the adapter exists.
        if (savedInstanceState != null) {
            mSelectedSpeaker = (Speeker) savedInstanceState.getSerializable("mSelectedSpeaker");
        }

        View v = inflater.inflate(R.layout.fragment_speaker_list, null);

        mListView = (ListView) v.findViewById(R.id.fragments_speakers_list_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (isTabletLayout()) {
                    ((MainActivityTablet) getActivity()).startRightToLeftAnimation();
                }

                showDetailedViewFragment(pos);

            }
        });


        // The cache may return data now and also call onDataUpdated later, because this fragment
        // is passed as its listener.
        spListData = Cache.getInstance().getSpeekersList(this);
        mListView.setAdapter(adapter = new SpeakersAdapter(inflater, spListData, isTabletLayout()));


        //if something is previously selected, re-highlight the element.
        if (mSelectedSpeaker != null) {
            //after data loading.
            adapter.setSelectedSpeeker(mSelectedSpeaker, adapter.positionOf(mSelectedSpeaker), mListView);
            // Forces a redraw of all rows. setSelectedSpeeker only refreshes rows that are
            // visible, and none are laid out yet.
            adapter.notifyDataSetChanged();
        }

        return v;
    }

    /**
     * Returns true if isTabletLayout is being used
     * @return
     */
    private boolean isTabletLayout() {
        return getActivity() != null && getActivity() instanceof MainActivityTablet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //select and show fragment for first element in the list.
        if (isTabletLayout() && mSelectedSpeaker == null && mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0) {
            showDetailedViewFragment(0);
        }
    }

    public SpeakersListFragment() {
    }

    /*
     * Save selected speaker for future orientation change.
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mSelectedSpeaker", mSelectedSpeaker);
    }

    /**
     * Shows detailed view fragments according to current layout.
     * @param position position of selected element in list
     */
    protected void showDetailedViewFragment(int position) {

        // On phone layout every click opens the detailed view. On tablet, clicking the speaker
        // that is already selected does nothing. spListData.get(position) runs before the null and
        // size check below, so it needs a valid position.
        if (!isTabletLayout() || (mSelectedSpeaker == null || mSelectedSpeaker.getId() != spListData.get(position).getId())) {

            // Guards the assignment only. The phone branch still calls spListData.get(position).
            if (spListData != null && spListData.size() > 0) {
                mSelectedSpeaker = spListData.get(position);
            } else {
                mSelectedSpeaker = null;
            }

            // On tablet the activity is cast to OnSpeakerSelectedListener, so a tablet activity
            // that does not implement it throws ClassCastException here.
            if (isTabletLayout()) { //sent onSpeakerSelected to listener
                ((OnSpeakerSelectedListener) getActivity()).onSpeakerSelected(mSelectedSpeaker);
                adapter.setSelectedSpeeker(mSelectedSpeaker, position, mListView);
            } else { //detailed view will replace this one

                // The list fragment is replaced in the container and the transaction is added to
                // the back stack, so Back returns to the list.
                FragmentTransaction fTrans = getActivity().getSupportFragmentManager().beginTransaction();
                SpeakerDetailedFragment speakerFragment = new SpeakerDetailedFragment();
                speakerFragment.setSpeakerData(spListData.get(position));
                fTrans.replace(R.id.activity_speakers_fragment_container_relativeLayout,
                        speakerFragment).addToBackStack(null);
                fTrans.commit();
                // Assumes the activity layout contains activity_speakers_title. findViewById
                // returns null otherwise, and setText would throw.
                TextView title = (TextView) getActivity().findViewById(R.id.activity_speakers_title);
                title.setText(getString(R.string.activity_home_speaker_text));
            }
        }
    }


    /**
     * Implementation of the adapter class.
     */
    public static class SpeakersAdapter extends BaseAdapter {

        private List<Speeker> mSpeakersList;
        private final LayoutInflater inflater;
        private final boolean isTabletLayout;
        private Speeker selectedSpeeker;
        private int selectedPosition;

        /**
         * Basic creator for the speakers adapter.
         *
         * @param inflater
         * @param speakersList
         * @param isTablet
         */
        public SpeakersAdapter(LayoutInflater inflater, List<Speeker> speakersList, boolean isTablet) {
            super();
            this.mSpeakersList = speakersList;
            this.inflater = inflater;
            isTabletLayout = isTablet;
        }

        /**
         * Rebinds the one visible row whose speaker id matches item, reusing its existing child
         * view. The position argument is ignored, and rows that are off screen are left for normal
         * recycling. A null item does nothing.
         */
        private void updateItemAtPosition(Speeker item, int position, ListView lv) {
            if (item != null) {
                int start = lv.getFirstVisiblePosition();
                int j = lv.getLastVisiblePosition();

                for (int i = start; i <= j; i++) {
                    Speeker listSpeeker = (Speeker) lv.getItemAtPosition(i);
                    if (listSpeeker != null && item.getId() == listSpeeker.getId()) {
                        // Child views are indexed from the first visible row. With start = 5 and i
                        // = 7, this gives child 2.
                        View v = lv.getChildAt(i - start);
                        getView(i, v, lv);
                        return;
                    }
                }
            }
        }

        /**
         * Returns position of speaker in list.
         * @param speeker
         * @return 0 if speaker doesn't exist in list.
         */
        public int positionOf(Speeker speeker) {
            for (int i = 0, n = mSpeakersList.size(); i < n; ++i) {
                Speeker item = mSpeakersList.get(i);
                if (item.getId() == speeker.getId()) {
                    return i;
                }
            }
            // Not found and found at index 0 give the same result.
            return 0;
        }

        public void update(List<Speeker> speakersList) {
            mSpeakersList = speakersList;
            notifyDataSetChanged();
        }

        /**
         * Reset selected speaker and update the list.
         * @param newlySelectedSpeeker
         * @param position
         * @param lv
         */
        public void setSelectedSpeeker(Speeker newlySelectedSpeeker, int position, ListView lv) {
            Speeker prevSelectedSpeeker = selectedSpeeker;
            selectedSpeeker = newlySelectedSpeeker;

            // The previous speaker is kept so its row can be redrawn without the highlight.
            int prevSelectedPosition = selectedPosition;
            selectedPosition = position;

            if (prevSelectedSpeeker != null) {
                updateItemAtPosition(prevSelectedSpeeker, prevSelectedPosition, lv);
            }

            if (newlySelectedSpeeker != null) {
                updateItemAtPosition(newlySelectedSpeeker, position, lv);
            }

        }

        @Override
        public int getCount() {
            // Throws if the list is null, unlike getItem.
            return mSpeakersList.size();
        }

        @Override
        public Speeker getItem(int position) {
            return mSpeakersList == null ? null : mSpeakersList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {

            Speeker currentSpeaker = getItem(index);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.speakers_list_item, parent, false);
            }

            TextView speechTitle = (TextView) convertView.findViewById(R.id.speaker_list_item_topic_textView);
            speechTitle.setText(currentSpeaker.getHtmlContentShort());

            TextView speakerNameTV = (TextView) convertView.findViewById(R.id.speaker_list_item_speaker_textView);
            speakerNameTV.setText(currentSpeaker.getTitle());

            final ImageView speakerImageView = (ImageView) convertView.findViewById(R.id.speaker_list_item_speaker_image_imageView);
            String extUrl = currentSpeaker.getExtUrl();
            // The placeholder is reset first so a recycled row does not keep the previous
            // speaker's image while the new one loads.
            speakerImageView.setImageResource(R.drawable.placeholder);
            if (extUrl != null) {
                RSImageLoader.loadSpeakerImage(inflater.getContext().getAssets(), currentSpeaker.getExtUrl(), speakerImageView, true);
            }

            if (isTabletLayout) {
                //tablet layout only.
                if (selectedSpeeker != null && selectedSpeeker.getId() == currentSpeaker.getId()) {
                    convertView.setBackgroundResource(R.color.list_selector_color);
                } else {
                    // Restores the normal selector only when the background is a plain color,
                    // which is what the highlight sets. Rows that already have the selector are
                    // left as they are.
                    if (convertView.getBackground() != null && convertView.getBackground() instanceof ColorDrawable) {
                        convertView.setBackgroundResource(R.drawable.list_item_selector_phone);
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * Called by the cache, possibly off the UI thread. The list, adapter and view work is posted
     * to the UI thread. If the fragment is detached, nothing is updated; its next view loads the
     * list from the cache.
     */
    @Override
    public void onDataUpdated(final List<Speeker> speekersList) {
        //invoking ui updating must be invoked on UiThread fo sure.
        FragmentActivity currentActivity = getActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                spListData = speekersList;
                adapter.update(speekersList);

                if (isTabletLayout() && !speekersList.isEmpty()) {
                    // On tablet, each data update selects and shows the first row, unless it is
                    // the speaker already selected.
                    showDetailedViewFragment(0);
                }
            }
        });
        }
    }




}

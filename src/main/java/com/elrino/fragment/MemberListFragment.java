/*
 * Shows the cached members through SpeakersListFragment's SpeakersAdapter, which works on Speeker,
 * and handles taps by phone or tablet layout, chosen by whether the host is MainActivityTablet.
 * membersList and the adapter are kept in step: both are set from the same list in onCreateView
 * and again in onDataUpdated, so a list position is also an index into membersList. On a tablet
 * the first member is selected when nothing is selected yet, both after the view is made and after
 * fresh data arrives. The selected member is saved across recreation.
 */
package com.elrino.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.activity.MainActivityTablet;
import com.elrino.cache.Cache;
import com.elrino.model.Member;
import com.elrino.model.Speeker;

import java.util.ArrayList;
import java.util.List;

/**
 * List of members, shown like the speakers. On a phone a tapped member's details replace the
 * list; on a tablet the member is handed to the activity, which must implement
 * OnMemberSelectedListener.
 */
public class MemberListFragment extends Fragment implements Cache.CacheMembersListener {

	private static final String STATE_SELECTED_MEMBER = "mSelectedMember";

	public interface OnMemberSelectedListener {
		public void onMemberSelected(Member member);
	}

	private ListView mListView;
	private Member mSelectedMember;
	private SpeakersListFragment.SpeakersAdapter adapter;
	private List<Member> membersList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mSelectedMember = (Member) savedInstanceState.getSerializable(STATE_SELECTED_MEMBER);
		}
		View v = inflater.inflate(R.layout.fragment_speaker_list, null);
		mListView = (ListView) v.findViewById(R.id.fragments_speakers_list_listView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isTabletLayout()) {
					((MainActivityTablet) getActivity()).startRightToLeftAnimation();
				}
				showDetailedViewFragment(position);
			}
		});

		// This fragment is passed as the Cache.CacheMembersListener, whose onDataUpdated below
		// replaces the list and the adapter's contents.
		membersList = Cache.getInstance().getMembersList(this);
		adapter = new SpeakersListFragment.SpeakersAdapter(inflater, asSpeekers(membersList), isTabletLayout());
		mListView.setAdapter(adapter);
		if (mSelectedMember != null) {
			// Re-applies the highlight of the member restored from saved state.
			adapter.setSelectedSpeeker(mSelectedMember, adapter.positionOf(mSelectedMember), mListView);
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so the adapter exists. On a tablet with no saved selection, the
		// first member is shown at once.
		if (isTabletLayout() && mSelectedMember == null && adapter.getCount() > 0) {
			showDetailedViewFragment(0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_SELECTED_MEMBER, mSelectedMember);
	}

	private boolean isTabletLayout() {
		return getActivity() != null && getActivity() instanceof MainActivityTablet;
	}

	private static List<Speeker> asSpeekers(List<Member> members) {
		// Copies into a new list typed as Speeker, which compiles because Member is a subtype of
		// Speeker. Null becomes an empty list, so the adapter never gets null.
		return members == null ? new ArrayList<Speeker>() : new ArrayList<Speeker>(members);
	}

	/**
	 * On a tablet the member already selected is not sent again.
	 */
	private void showDetailedViewFragment(int position) {
		Member member = membersList.get(position);
		if (isTabletLayout()) {
			// Compared by id, so tapping the selected row again, or a restored copy of the same
			// member, sends nothing.
			if (mSelectedMember == null || mSelectedMember.getId() != member.getId()) {
				mSelectedMember = member;
				((OnMemberSelectedListener) getActivity()).onMemberSelected(member);
				adapter.setSelectedSpeeker(member, position, mListView);
			}
		} else {
			mSelectedMember = member;
			MemberDetailedFragment memberFragment = new MemberDetailedFragment();
			memberFragment.setSpeakerData(member);
			FragmentTransaction fTrans = getActivity().getSupportFragmentManager().beginTransaction();
			// The detail replaces the list in the same container and goes on the back stack, so
			// Back returns to the list.
			fTrans.replace(R.id.activity_speakers_fragment_container_relativeLayout, memberFragment)
					.addToBackStack(null);
			fTrans.commit();
			TextView title = (TextView) getActivity().findViewById(R.id.activity_speakers_title);
			title.setText(getString(R.string.activity_home_member_text));
		}
	}

	@Override
	public void onDataUpdated(final List<Member> members) {
		FragmentActivity currentActivity = getActivity();
		if (currentActivity != null) {
			// The list and the adapter are touched only on the UI thread, whatever thread the
			// callback comes on. With no activity attached, the update is dropped.
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					membersList = members;
					adapter.update(asSpeekers(members));
					if (isTabletLayout() && mSelectedMember == null && !members.isEmpty()) {
						showDetailedViewFragment(0);
					}
				}
			});
		}
	}
}

/*
 * Displays a single member in the speaker detail layout: the title, a short HTML summary as text,
 * the full HTML content in a WebView, and a photo loaded from the member's external URL. The
 * member can be handed in through setSpeakerData before or after the view is built. It is also
 * saved to and restored from the instance state bundle, so it reappears after the fragment is
 * recreated.
 */
package com.elrino.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.html.HtmlWrapper;
import com.elrino.model.Member;
import com.elrino.util.AppWebViewClient;
import com.elrino.util.RSImageLoader;

/**
 * One member's name, text and photo, in the speaker's layout without its events panel.
 */
public class MemberDetailedFragment extends Fragment {

	private static final String STATE_SELECTED_MEMBER = "selectedMember";

	private Member selectedMember;
	private TextView personTextView;
	private TextView topicTextView;
	private WebView webView;
	private ImageView photoImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restoring here, before setSpeakerData below, means a recreated fragment shows the member
		// it had instead of nothing.
		if (savedInstanceState != null) {
			selectedMember = (Member) savedInstanceState.getSerializable(STATE_SELECTED_MEMBER);
		}
		View v = inflater.inflate(R.layout.fragment_speakers_detailed, null);
		v.findViewById(R.id.fragment_map_sliding_panel).setVisibility(View.GONE);
		personTextView = (TextView) v.findViewById(R.id.speakers_detailed_person_textView);
		topicTextView = (TextView) v.findViewById(R.id.speakers_detailed_topic_textView);
		webView = (WebView) v.findViewById(R.id.speakers_detailed_webView);
		webView.setWebViewClient(new AppWebViewClient(getActivity().getApplicationContext()));
		photoImageView = (ImageView) v.findViewById(R.id.speakers_detailed_speaker_photo_imageView);
		setSpeakerData(selectedMember);
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_SELECTED_MEMBER, selectedMember);
	}

	/**
	 * Before the view exists the member is only kept; onCreateView shows it.
	 */
	public void setSpeakerData(Member member) {
		selectedMember = member;
		// webView is set only in onCreateView, so it tells whether the views exist yet. A null
		// member leaves whatever is already shown.
		if (member != null && webView != null) {
			personTextView.setText(member.getTitle());
			topicTextView.setText(member.getHtmlContentShort());
			webView.loadDataWithBaseURL(null, HtmlWrapper.wrapAndUnescapeHtmlContent(member.getHtmlContent()),
					"text/html; charset=utf-8", "utf-8", null);
			// The placeholder stays when the member has no photo URL, and it covers a previous
			// member's photo while a new one loads.
			photoImageView.setImageResource(R.drawable.placeholder);
			if (member.getExtUrl() != null && member.getExtUrl().length() > 0) {
				RSImageLoader.loadSpeakerImage(getActivity().getAssets(), member.getExtUrl(), photoImageView, true);
			}
		}
	}
}

/*
 * Runs the tablet main screen, which shows a title fragment in the top container, a list in the
 * left container and a details fragment in a sliding right panel. onTabClick clears the previous
 * screen through onTabChanged and then calls a select*Tab method, which sets container visibility,
 * the details header and whether the panel is expanded, and commits one replace transaction. Most
 * selection callbacks look up the details fragment by its class-name tag and hand it the chosen
 * item, doing nothing when it is absent. The panel moves between a left margin of layoutOffset
 * (collapsed, list visible) and zero (expanded over the list). Container visibility, header state,
 * expansion, tab id and the speaker-schedule flag are written in onSaveInstanceState and restored
 * in onCreate.
 */
package com.elrino.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.cache.Block;
import com.elrino.dialog.ExitDialog;
import com.elrino.fragment.AboutFragment;
import com.elrino.fragment.AboutKZListFragment;
import com.elrino.fragment.HomeFragment;
import com.elrino.fragment.InformationListFragment;
import com.elrino.fragment.MediaDetailedFragment;
import com.elrino.fragment.MediaListFragment;
import com.elrino.fragment.MemberDetailedFragment;
import com.elrino.fragment.MemberListFragment;
import com.elrino.fragment.NewsDetaledFragment;
import com.elrino.fragment.NewsListFragment;
import com.elrino.fragment.RegistrationFormFragment;
import com.elrino.fragment.ScheduleDetailsFragment;
import com.elrino.fragment.ScheduleFragment;
import com.elrino.fragment.SpeakerDetailedFragment;
import com.elrino.fragment.SpeakersListFragment;
import com.elrino.fragment.SponsorItemFragment;
import com.elrino.fragment.SponsorListFragment;
import com.elrino.fragment.title.SimpleTitleFragmentTablet;
import com.elrino.model.Media;
import com.elrino.model.Member;
import com.elrino.model.News;
import com.elrino.model.ScheduleItem;
import com.elrino.model.Speeker;
import com.elrino.model.Sponsor;

public class MainActivityTablet extends FragmentActivity implements HomeFragment.OnTabClickListener,
        AboutKZListFragment.OnNewsSelectedListener, NewsListFragment.OnNewsSelectedListener,
        SpeakerDetailedFragment.ScheduleSelectedFromSpeakerListener, MediaListFragment.OnMediaSelectedListener,
        MemberListFragment.OnMemberSelectedListener, View.OnClickListener, SponsorListFragment.OnSponsorSelectedListener,
        SpeakersListFragment.OnSpeakerSelectedListener, ScheduleFragment.OnScheduleItemClickListener,
        InformationListFragment.OnInformationSelected {

    /**
     * Bundle keys for the saved state; each one written in onSaveInstanceState has a matching read
     * in onCreate, so adding a saved value means touching both places.
     */
    private static final String STATE_CONTAINER_RIGHT_VISIBILITY = "containerRightVisibility";
    private static final String STATE_CONTAINER_TOP_VISIBILITY = "containerTopVisibility";
    private static final String STATE_CONTAINER_LEFT_VISIBILITY = "containerLeftVisibility";
    private static final String STATE_DIVIDER_VISIBILITY = "dividerVisibility";

    private static final String STATE_CURRENT_TAB_ID = "selectedTabId";

    private static final String STATE_DETAILS_FRAGMENT_HEADER_VISIBLE = "detailsFragmentHeaderVisible";
    private static final String STATE_DETAILS_FRAGMENT_TITLE = "detailsFragmentTitle";
    private static final String STATE_DETAILS_FRAGMENT_EXPANDED = "detailsFragmentExpanded";
    private static final String STATE_SCHEDULE_SELECTED_BY_SPEAKER = "STATE_SCHEDULE_SELECTED_BY_PERSON";

    public static final String EXTRA_SCHEDULE_ITEM_ID = "scheduleItemId";
    private FrameLayout containerLeft;
    private FrameLayout containerRight;
    private View divider;
    /**
     * Starts at -1 so the first onTabClick never matches it and always builds a screen.
     */
    private int currentTabId = -1;

    private FrameLayout containerTop;
    private View secondContainer;
    /**
     * True when the details panel's left margin is zero and it covers the list; false when it sits
     * at layoutOffset. Both the click listener and startRightToLeftAnimation flip it after
     * starting an animation, so it holds the state the panel is moving toward.
     */
    private boolean isExpanded;
    /**
     * Left edge in pixels of the placeholder view fake_layout, measured once after the first
     * layout pass; it is the panel's collapsed left margin and the full travel distance of
     * LayoutAnimation.
     */
    private int layoutOffset;

    private TextView secondContainerTitile;
    private View secondContainerHeader;

    private ImageView mapButton;
    ScheduleItem currentScheduleItem;

    /**
     * Set once a schedule detail has been pushed over the speaker detail, so the next speaker or
     * member selection first pops that back stack entry.
     */
    private boolean isScheduleSelectedBySpeaker = false;

    // Animates the details container's left margin between zero and layoutOffset.
    private class LayoutAnimation extends Animation {
        /**
         * Margin captured when the animation is built, so a new animation continues from wherever
         * a cleared one stopped instead of jumping to an end.
         */
        private int startMargin;
        private static final int ANIMATION_DURATION = 500;
        private boolean isExpanded;

        /**
         * The flag is the panel's state before the move: true animates the margin from its current
         * value up to layoutOffset (collapse), false animates it down to zero (expand).
         */
        public LayoutAnimation(boolean isExpanded) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) secondContainer.getLayoutParams();
            startMargin = params.leftMargin;
            float distanceToTravel;
            if (isExpanded) {
                distanceToTravel = layoutOffset - startMargin;
            } else {
                distanceToTravel = startMargin;
            }
            // Scales the duration by the share of the full distance left to travel, keeping the
            // speed constant. For example, with layoutOffset 400 and startMargin 100, collapsing
            // travels 300 px and lasts 500 / 400 * 300 = 375 ms; expanding from 400 lasts the full
            // 500 ms.
            setDuration((int) (ANIMATION_DURATION / (float) layoutOffset * distanceToTravel));
            this.isExpanded = isExpanded;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) secondContainer.getLayoutParams();
            if (isExpanded) {
                // Linear move from startMargin to layoutOffset; at interpolatedTime 0.5 with start
                // 100 and offset 400 the margin is 100 + 150 = 250.
                params.leftMargin = startMargin + (int) ((layoutOffset - startMargin) * interpolatedTime);
            } else {
                // Shrinks the margin toward zero; at interpolatedTime 1 the cast product equals
                // startMargin, so the margin ends at exactly 0.
                params.leftMargin = startMargin - (int) (startMargin * interpolatedTime);
            }
            // Setting the params again is what makes the new margin take effect and triggers a
            // relayout each frame.
            secondContainer.setLayoutParams(params);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tablet);

        containerLeft = (FrameLayout) findViewById(R.id.fragment_container_first);
        containerRight = (FrameLayout) findViewById(R.id.fragment_container_second);
        containerTop = (FrameLayout) findViewById(R.id.fragment_container_top);
        divider = findViewById(R.id.divider);
        secondContainerTitile = (TextView) findViewById(R.id.container_second_title);
        secondContainer = findViewById(R.id.container_second);
        secondContainerHeader = findViewById(R.id.container_second_header);
        final View fakeLayout = findViewById(R.id.fake_layout);
        // layoutOffset cannot be read until the views are measured, so it is taken from the first
        // global layout pass of the placeholder view.
        fakeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                layoutOffset = fakeLayout.getLeft();
                // Fresh params sized from the container's measured size; when expanded the margin
                // stays zero, so a panel restored as expanded still covers the list.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(secondContainer.getWidth(), secondContainer.getHeight());
                if (!isExpanded) {
                    params.setMargins(layoutOffset, 0, 0, 0);
                }
                secondContainer.setLayoutParams(params);
                // The listener is removed after its first call so later layouts do not reset the
                // margin; removeOnGlobalLayoutListener exists only from Jelly Bean on, older
                // releases use the deprecated removeGlobalOnLayoutListener, hence the NewApi
                // suppression.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fakeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    fakeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Shared by the show/hide button and the header bar; clearAnimation stops a running slide
        // first, and the new animation starts from the margin reached so far.
        View.OnClickListener expandCollapseListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                secondContainer.clearAnimation();
                secondContainer.startAnimation(new LayoutAnimation(isExpanded));
                isExpanded = !isExpanded;
            }
        };
        findViewById(R.id.show_hide_button).setOnClickListener(expandCollapseListener);
        secondContainerHeader.setOnClickListener(expandCollapseListener);

        // Restoring runs after the layout listener is registered but before the first layout pass,
        // so onGlobalLayout already sees the restored isExpanded when it places the panel.
        if (savedInstanceState != null) {
            // VISIBLE is the fallback for each container and the divider when a key is missing
            // from the bundle.
            int containerLeftVisibility = savedInstanceState.getInt(STATE_CONTAINER_LEFT_VISIBILITY, View.VISIBLE);
            int containerRightVisibility = savedInstanceState.getInt(STATE_CONTAINER_RIGHT_VISIBILITY, View.VISIBLE);
            int containerTopVisibility = savedInstanceState.getInt(STATE_CONTAINER_TOP_VISIBILITY, View.VISIBLE);
            int dividerVisibility = savedInstanceState.getInt(STATE_DIVIDER_VISIBILITY, View.VISIBLE);
            currentTabId = savedInstanceState.getInt(STATE_CURRENT_TAB_ID);
            boolean isDetailsFragmentHeaderVisible = savedInstanceState.getBoolean(STATE_DETAILS_FRAGMENT_HEADER_VISIBLE);
            String detailsFragmentTitle = savedInstanceState.getString(STATE_DETAILS_FRAGMENT_TITLE);
            isExpanded = savedInstanceState.getBoolean(STATE_DETAILS_FRAGMENT_EXPANDED);
            isScheduleSelectedBySpeaker = savedInstanceState.getBoolean(STATE_SCHEDULE_SELECTED_BY_SPEAKER, false);

            containerLeft.setVisibility(containerLeftVisibility);
            containerRight.setVisibility(containerRightVisibility);
            containerTop.setVisibility(containerTopVisibility);
            divider.setVisibility(dividerVisibility);

            setDetailsFragmentHeaderVisible(isDetailsFragmentHeaderVisible);
            setDetailsFragmentTitle(detailsFragmentTitle);

            // selectScheduleTab sets this activity as the item click listener only on
            // ScheduleFragment instances it creates, so a ScheduleFragment restored by the
            // FragmentManager gets the listener set again here.
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(ScheduleFragment.class.getName()) != null) {
                ScheduleFragment scheduleFragment = (ScheduleFragment) fm.findFragmentByTag(ScheduleFragment.class
                        .getName());
                scheduleFragment.setOnScheduleItemClickListener(this);
            }
        }
    }

    private void setDetailsFragmentTitle(String title) {
        secondContainerTitile.setText(title);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden header takes no space in the panel.
     */
    private void setDetailsFragmentHeaderVisible(boolean isVisible) {
        if (isVisible) {
            secondContainerHeader.setVisibility(View.VISIBLE);
        } else {
            secondContainerHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Places the panel at once without animation; clearAnimation runs first so a slide still in
     * progress cannot overwrite the margin set here on its next frame.
     */
    private void setDetailsFragmentExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
        secondContainer.clearAnimation();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) secondContainer.getLayoutParams();
        if (isExpanded) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = layoutOffset;
        }
        secondContainer.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Any view registered with this listener is treated as a tab button, using its view id as
        // the tab id.
        onTabClick(v.getId());
    }

    public void onButtonScanClick(View v) {
        startScan();
    }

    /**
     * Each key written here is read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The title is saved as its displayed text and header visibility as a boolean, matching
        // the setters used to restore them.
        outState.putString(STATE_DETAILS_FRAGMENT_TITLE, secondContainerTitile.getText().toString());
        outState.putBoolean(STATE_DETAILS_FRAGMENT_HEADER_VISIBLE, secondContainerHeader.getVisibility() == View.VISIBLE);
        outState.putBoolean(STATE_DETAILS_FRAGMENT_EXPANDED, isExpanded);
        outState.putBoolean(STATE_SCHEDULE_SELECTED_BY_SPEAKER, isScheduleSelectedBySpeaker);

        outState.putInt(STATE_CONTAINER_LEFT_VISIBILITY, containerLeft.getVisibility());
        outState.putInt(STATE_CONTAINER_RIGHT_VISIBILITY, containerRight.getVisibility());
        outState.putInt(STATE_CONTAINER_TOP_VISIBILITY, containerTop.getVisibility());
        outState.putInt(STATE_DIVIDER_VISIBILITY, divider.getVisibility());
        // The tab id is saved so that clicking the tab already on screen after recreation is still
        // ignored by onTabClick.
        outState.putInt(STATE_CURRENT_TAB_ID, currentTabId);
    }

    @Override
    public void onTabClick(int buttonId) {
        // Clicking the tab already shown does nothing. For any other id the old fragments are
        // cleared and the id is recorded before the switch, so an id not listed below leaves the
        // screen cleared with no new content.
        if (currentTabId != buttonId) {
            onTabChanged();
            currentTabId = buttonId;
            switch (buttonId) {
            case R.id.activity_home_business_programm_imageView:
                // The schedule tab is built for Block.SCHEDULE, which selectScheduleTab titles
                // with the schedule string.
                selectScheduleTab(Block.SCHEDULE);
                break;
            case R.id.activity_home_speakers_imageView:
                selectSpeakersTab();
                break;
            case R.id.activity_home_partners_imageView:
                selectPartnersTab();
                break;
            case R.id.activity_home_info_imageView:
                selectInfoTab();
                break;
            default:
                break;
            }
        }
    }

    private void onTabChanged() {
        // Every class-name tag this activity uses for fragments; a fragment found under any of
        // them is removed in its own transaction.
        String[] allFragmentTags = { SimpleTitleFragmentTablet.class.getName(), NewsListFragment.class.getName(),
                NewsDetaledFragment.class.getName(), AboutKZListFragment.class.getName(),
                NewsDetaledFragment.class.getName(), SpeakersListFragment.class.getName(),
                SpeakerDetailedFragment.class.getName(), SponsorListFragment.class.getName(),
                SponsorItemFragment.class.getName(), MemberListFragment.class.getName(),
                MemberDetailedFragment.class.getName(), ScheduleFragment.class.getName(),
                ScheduleDetailsFragment.class.getName(), MediaListFragment.class.getName(),
                MediaDetailedFragment.class.getName(), RegistrationFormFragment.class.getName(),
                InformationListFragment.class.getName(), AboutFragment.class.getName() };
        FragmentManager fm = getSupportFragmentManager();
        for (String tag : allFragmentTags) {
            if (fm.findFragmentByTag(tag) != null) {
                Fragment fragment = fm.findFragmentByTag(tag);
                fm.beginTransaction().remove(fragment).commit();
            }
        }
        // Pops only the topmost back stack entry, such as a schedule detail pushed from a speaker
        // or a nested list added by aboutKzNestedSelected.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    private void selectAboutTab(Block block) {
        // The SPONSORS block gets the hotel title; every other block gets the general about title.
        String titleText = block == Block.SPONSORS ? getString(R.string.activity_home_about_hotel) : getString(R.string.activity_home_about_text);
        FragmentManager fm = getSupportFragmentManager();
        Fragment aboutFragment = AboutFragment.newInstance(block);
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(titleText);
        // INVISIBLE keeps the list and divider taking layout space while the expanded panel with
        // its header hidden fills the width.
        divider.setVisibility(View.INVISIBLE);
        containerLeft.setVisibility(View.INVISIBLE);
        setDetailsFragmentExpanded(true);
        setDetailsFragmentHeaderVisible(false);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerRight.getId(), aboutFragment, AboutFragment.class.getName()).commit();

        // The home panel, found by its container id, has its buttons cleared because this screen
        // does not belong to a tab.
        HomeFragment homeFragment = (HomeFragment) fm.findFragmentById(R.id.fragment_tablet_panel);
        if (homeFragment != null) {
            homeFragment.unselectAll();
        }
    }

    @Override
    public void onMediaSelected(Media selectedMedia) {
        FragmentManager fm = getSupportFragmentManager();
        // Only updates an existing media details fragment; nothing in this activity creates one.
        if (fm.findFragmentByTag(MediaDetailedFragment.class.getName()) != null) {
            MediaDetailedFragment detailedFragment = (MediaDetailedFragment) fm
                    .findFragmentByTag(MediaDetailedFragment.class.getName());
            detailedFragment.setMedia(selectedMedia);
        }
    }

    private void startScan() {
        Intent intent = new Intent(this, ScannerActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing ScannerActivity in the task to the front and
        // finishes the activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sponsor list on the left, sponsor details in the collapsed panel; onSponsorSelected later
     * fills the details fragment found by its tag.
     */
    private void selectPartnersTab() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment listFragment = new SponsorListFragment();
        Fragment itemFragment = new SponsorItemFragment();
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(getString(R.string.activity_home_partners_text));
        divider.setVisibility(View.VISIBLE);
        containerLeft.setVisibility(View.VISIBLE);
        setDetailsFragmentExpanded(false);
        setDetailsFragmentTitle(getString(R.string.activity_home_sponsors_text));
        setDetailsFragmentHeaderVisible(true);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerLeft.getId(), listFragment, SponsorListFragment.class.getName())
                .replace(containerRight.getId(), itemFragment, SponsorItemFragment.class.getName()).commit();
    }

    /**
     * News list and details in the split layout; onNewsSelected later looks up the details
     * fragment by its tag.
     */
    private void selectNewsTab() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment listFragment = new NewsListFragment();
        Fragment itemFragment = new NewsDetaledFragment();
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(getString(R.string.activity_home_news_text));
        divider.setVisibility(View.VISIBLE);
        containerLeft.setVisibility(View.VISIBLE);
        setDetailsFragmentExpanded(false);
        setDetailsFragmentTitle(getString(R.string.activity_home_news_text));
        setDetailsFragmentHeaderVisible(true);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerLeft.getId(), listFragment, NewsListFragment.class.getName())
                .replace(containerRight.getId(), itemFragment, NewsDetaledFragment.class.getName()).commit();
    }

    /**
     * Reuses the news details fragment for this list, with the date hidden; the flag is set before
     * the transaction commits.
     */
    private void selectAboutKzTab() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment listFragment = new AboutKZListFragment();
        NewsDetaledFragment itemFragment = new NewsDetaledFragment();
        // Because the details keep the NewsDetaledFragment tag, onNewsSelected can fill them when
        // this list reports a selection.
        itemFragment.setHideDate(true);
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(getString(R.string.activity_home_about_kz_text));
        divider.setVisibility(View.VISIBLE);
        containerLeft.setVisibility(View.VISIBLE);
        setDetailsFragmentExpanded(false);
        setDetailsFragmentTitle(getString(R.string.activity_home_about_kz_text));
        setDetailsFragmentHeaderVisible(true);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerLeft.getId(), listFragment, AboutKZListFragment.class.getName())
                .replace(containerRight.getId(), itemFragment, NewsDetaledFragment.class.getName()).commit();
    }

    /**
     * Opens one more level of the list: a new list for the given content id is added on top of the
     * current one in the left container and the top title is replaced, all on the back stack, so
     * Back through onKeyDown undoes the title and the added list together.
     */
    public void aboutKzNestedSelected(long id, String title) {
        FragmentManager fm = getSupportFragmentManager();
        AboutKZListFragment aboutKZListFragment = new AboutKZListFragment();
        aboutKZListFragment.setContentId(id, title);
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(title);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .add(containerLeft.getId(), aboutKZListFragment, AboutKZListFragment.class.getName() + id)
                .addToBackStack(null).commit();
    }

    @Override
    public void onNewsSelected(News news) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(NewsDetaledFragment.class.getName()) != null) {
            NewsDetaledFragment newsDetaledFragment = (NewsDetaledFragment) fm
                    .findFragmentByTag(NewsDetaledFragment.class.getName());
            newsDetaledFragment.setNews(news);
        }
    }

    /**
     * Shows the registration form in the right panel while the left container keeps its visibility
     * and contents.
     */
    private void selectRegistrationTab() {
        FragmentManager fm = getSupportFragmentManager();

        RegistrationFormFragment registrationFragment = new RegistrationFormFragment();
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(getString(R.string.activity_home_registration_text));
        divider.setVisibility(View.VISIBLE);
        containerLeft.setVisibility(View.VISIBLE);
        setDetailsFragmentExpanded(false);
        setDetailsFragmentTitle(getString(R.string.activity_home_registration_text));
        setDetailsFragmentHeaderVisible(true);

        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerRight.getId(), registrationFragment, RegistrationFormFragment.class.getName())
                .commit();
        // The panel was just placed collapsed, so with isExpanded false this slides the margin
        // from layoutOffset to zero and leaves isExpanded true.
        startRightToLeftAnimation();

    }

    /**
     * Only the left list and title are set; onTabChanged has cleared the tagged details fragments,
     * so the right panel stays empty until onInformationSelected fills it.
     */
    private void selectInfoTab() {
        FragmentManager fm = getSupportFragmentManager();
        InformationListFragment informationFragment = new InformationListFragment();
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(getString(R.string.activity_home_info_text));
        divider.setVisibility(View.VISIBLE);
        containerLeft.setVisibility(View.VISIBLE);
        setDetailsFragmentExpanded(false);
        setDetailsFragmentTitle(getString(R.string.activity_home_info_text));
        setDetailsFragmentHeaderVisible(true);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerLeft.getId(), informationFragment, InformationListFragment.class.getName())
                .commit();
    }

    @Override
    public void onInformationSelected(Block blockId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment aboutFragment = AboutFragment.newInstance(blockId);
        // Fallback title for any block not listed in the switch below.
        String secondTitle = getString(R.string.activity_home_info_text);
        switch (blockId) {
        case ABOUT_FORUM:
            secondTitle =  getString(R.string.about_forum);
            break;
        case RATE_THE_FORUM:
            secondTitle =  getString(R.string.rate_the_forum);
            break;
        case CONTACTS:
            secondTitle =  getString(R.string.activity_home_contacts);
            break;
        case MAP:
            secondTitle =  getString(R.string.map);
            break;
        case VENUE:
            secondTitle =  getString(R.string.venue);
            break;
        default:
            break;
        }
        secondContainerTitile.setText(secondTitle);
        fm.beginTransaction().replace(containerRight.getId(), aboutFragment, AboutFragment.class.getName()).commit();
    }

    /**
     * Plays the same slide as the show/hide button and flips isExpanded, so the panel moves to the
     * opposite of its current state.
     */
    public void startRightToLeftAnimation() {
        secondContainer.clearAnimation();
        secondContainer.startAnimation(new LayoutAnimation(isExpanded));
        isExpanded = !isExpanded;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the press, not the release, is checked, so one Back tap triggers one pop or one
        // dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    ExitDialog dialog = new ExitDialog();
                    dialog.show(getSupportFragmentManager(), "exit_dialog");
                }
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Member list on the left; whatever fragment is in the right container is removed, so the
     * panel starts empty.
     */
    private void selectMembersTab() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment listFragment = new MemberListFragment();
        Fragment itemFragment = new MemberDetailedFragment();
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(getString(R.string.activity_home_members_text));
        divider.setVisibility(View.VISIBLE);
        containerLeft.setVisibility(View.VISIBLE);
        setDetailsFragmentExpanded(false);
        setDetailsFragmentTitle(getString(R.string.activity_home_members_text));
        setDetailsFragmentHeaderVisible(true);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerLeft.getId(), listFragment, MemberListFragment.class.getName())
                .remove(getSupportFragmentManager().findFragmentById(containerRight.getId())).commit();
    }

    @Override
    public void onMemberSelected(Member member) {
        FragmentManager fm = getSupportFragmentManager();
        // When a schedule detail was pushed over the details panel from a speaker page, its back
        // stack entry is popped before the new member is handed over.
        if (isScheduleSelectedBySpeaker && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        if (fm.findFragmentByTag(MemberDetailedFragment.class.getName()) != null) {
            MemberDetailedFragment memberDetailedFragment = (MemberDetailedFragment) fm
                    .findFragmentByTag(MemberDetailedFragment.class.getName());
            // Members are shown through setSpeakerData on the member details fragment.
            memberDetailedFragment.setSpeakerData(member);
        }

    }

    /**
     * The header title uses the singular speaker string while the top title uses the plural
     * speakers string.
     */
    private void selectSpeakersTab() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment listFragment = new SpeakersListFragment();
        Fragment itemFragment = new SpeakerDetailedFragment();
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(getString(R.string.activity_home_speakers_text));
        divider.setVisibility(View.VISIBLE);
        containerLeft.setVisibility(View.VISIBLE);
        setDetailsFragmentExpanded(false);
        setDetailsFragmentTitle(getString(R.string.activity_home_speaker_text));
        setDetailsFragmentHeaderVisible(true);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerLeft.getId(), listFragment, SpeakersListFragment.class.getName())
                .replace(containerRight.getId(), itemFragment, SpeakerDetailedFragment.class.getName()).commit();
    }

    @Override
    public void onSpeakerSelected(Speeker speeker) {
        FragmentManager fm = getSupportFragmentManager();
        // Same pop as in onMemberSelected, so a schedule opened from a speaker page is dismissed
        // when another speaker is picked.
        if (isScheduleSelectedBySpeaker && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        if (fm.findFragmentByTag(SpeakerDetailedFragment.class.getName()) != null) {
            SpeakerDetailedFragment speakerDetailedFragment = (SpeakerDetailedFragment) fm
                    .findFragmentByTag(SpeakerDetailedFragment.class.getName());
            speakerDetailedFragment.setSpeakerData(speeker);
        }
    }

    @Override
    public void onSponsorSelected(Sponsor sponsor) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(SponsorItemFragment.class.getName()) != null) {
            SponsorItemFragment itemFragment = (SponsorItemFragment) fm
                    .findFragmentByTag(SponsorItemFragment.class.getName());
            itemFragment.setSponsor(sponsor);
        }
    }

    /**
     * Block.SCHEDULE gets the schedule title; any other block gets the business programme title.
     * The same block is passed to both the list and details fragments.
     */
    private void selectScheduleTab(Block block) {
        String title;
        if (block == Block.SCHEDULE) {
            title = getString(R.string.activity_schedule_schedule);
        } else {
            title = getString(R.string.activity_home_business_programm_text);
        }
        FragmentManager fm = getSupportFragmentManager();
        ScheduleFragment scheduleFragment = ScheduleFragment.newInstance(block);
        ScheduleDetailsFragment scheduleDetailsFragment = ScheduleDetailsFragment.newInstance(block);
        Fragment titleFragment = SimpleTitleFragmentTablet.newInstance(title);
        // The list reports item clicks straight to scheduleItemSelected, which fills the details
        // fragment tagged below.
        scheduleFragment.setOnScheduleItemClickListener(this);
        divider.setVisibility(View.VISIBLE);
        containerLeft.setVisibility(View.VISIBLE);
        setDetailsFragmentExpanded(false);
        setDetailsFragmentTitle(title);
        setDetailsFragmentHeaderVisible(true);
        fm.beginTransaction()
                .replace(containerTop.getId(), titleFragment, SimpleTitleFragmentTablet.class.getName())
                .replace(containerLeft.getId(), scheduleFragment, ScheduleFragment.class.getName())
                .replace(containerRight.getId(), scheduleDetailsFragment, ScheduleDetailsFragment.class.getName())
                .commit();
    }

    /**
     * Stores the schedule item only while the button is shown and clears it on hiding; when
     * mapButton is null neither the item nor visibility changes.
     */
    public void setMapButtonVisibility(boolean visible, ScheduleItem current) {
        if (mapButton != null) {
            if (visible) {
                currentScheduleItem = current;
                mapButton.setVisibility(View.VISIBLE);
            } else {
                currentScheduleItem = null;
                mapButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lets a fragment set the details header text through this activity.
     */
    public void setDetailsTitleFromFragment(String title) {
        setDetailsFragmentTitle(title);
    }

    @Override
    public void onScheduleSelectedFromSpeaker(ScheduleItem scheduleItem) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(SpeakerDetailedFragment.class.getName());
        if (fragment != null) {
            ScheduleDetailsFragment scheduleDetailsFragment = ScheduleDetailsFragment.newInstance(Block.SCHEDULE);
            scheduleDetailsFragment.setScheduleEvent(scheduleItem);
            fm.beginTransaction()
                    .replace(containerRight.getId(), scheduleDetailsFragment, ScheduleDetailsFragment.class.getName())
                    .addToBackStack(ScheduleDetailsFragment.class.getName())
                    .commit();
            // Kept across recreation through onSaveInstanceState so the pop in onSpeakerSelected
            // and onMemberSelected still happens after a rotation.
            isScheduleSelectedBySpeaker = true;
        }
    }

    @Override
    public void scheduleItemSelected(ScheduleItem scheduleItem) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(ScheduleDetailsFragment.class.getName()) != null) {
            ScheduleDetailsFragment scheduleDetailsFragment = (ScheduleDetailsFragment) fm
                    .findFragmentByTag(ScheduleDetailsFragment.class.getName());
            scheduleDetailsFragment.setScheduleEvent(scheduleItem);
        }
    }
}

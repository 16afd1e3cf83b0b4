/*
 * Hosts a home screen whose tab buttons switch among three feed child fragments (followed, campus
 * and hot) inside one container, with only one of them shown at a time. The child fragments live
 * in static fields, and mMode records the current tab as 1 for followed, 2 for campus and 3 for
 * hot. A broadcast receiver, registered for the fragment's lifetime, sends newly posted feeds to
 * the followed page and new comments to the page for the current mode. onResume refreshes that
 * same page, and a bottom line view sized to a share of the screen width slides under the tapped
 * tab.
 */
package com.jalmevik.teamie.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalmevik.teamie.R;
import com.jalmevik.teamie.manager.LocalNotificationManager;
import com.jalmevik.teamie.model.FeedModel;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.view.base.TMITextView;

public class HomeFragment extends Fragment {

    /**
     * Child fragment manager, set in onCreate; every transaction goes through it so the feed pages
     * are nested in this fragment.
     */
    public FragmentManager mFragmentManager;

    /**
     * Static, so shared by all instances; setupFragment reassigns all three each time a view is
     * created, so they point at the latest instance's children.
     */
    public static HomeFollowedFeedFragment mHomeFollowedFeedFragment;
    public static HomeHotFeedFragment mHomeHotFeedFragment;
    public static HomeCampusFeedFragment mHomeCampusFeedFragment;

    private TMITextView btnFollowedFeed;
    private TMITextView btnCampus;
    private TMITextView btnHotFeed;
    /**
     * Underline under the tabs; its width is the screen width divided by the number of visible
     * tabs.
     */
    private ImageView viewBottomLine;
    /**
     * Shared across instances and kept after the view is destroyed; a new view opens on the
     * followed page and sets it back to 1.
     */
    public static int mMode = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getChildFragmentManager();
        // Registered once here and unregistered in onDestroy.
        LocalNotificationManager.registerFeedAndCommentReceiver(getActivity(), mBroadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: changeFragment needs the three references that setupFragment fills, and
        // hideCampusPage uses btnCampus and viewBottomLine, which setupTabBar assigns.
        setupFragment();
        setupTabBar();
        hideCampusPage();
        mMode = 1;
        changeFragment(mHomeFollowedFeedFragment);
    }

    /**
     * Tags are the class names that changeFragment passes to add, so pages the child manager has
     * restored are found and reused instead of being added a second time.
     */
    private void setupFragment() {
        mHomeFollowedFeedFragment = (HomeFollowedFeedFragment) mFragmentManager
                .findFragmentByTag(HomeFollowedFeedFragment.class.getName());
        if (mHomeFollowedFeedFragment == null) {
            mHomeFollowedFeedFragment = new HomeFollowedFeedFragment();
        }
        mHomeHotFeedFragment = (HomeHotFeedFragment) mFragmentManager
                .findFragmentByTag(HomeHotFeedFragment.class.getName());
        if (mHomeHotFeedFragment == null) {
            mHomeHotFeedFragment = new HomeHotFeedFragment();
        }
        mHomeCampusFeedFragment = (HomeCampusFeedFragment) mFragmentManager
                .findFragmentByTag(HomeCampusFeedFragment.class.getName());
        if (mHomeCampusFeedFragment == null) {
            mHomeCampusFeedFragment = new HomeCampusFeedFragment();
        }
    }

    private void setupTabBar() {
        btnFollowedFeed = (TMITextView) getView().findViewById(R.id.btn_followed_feed);
        btnCampus = (TMITextView) getView().findViewById(R.id.btn_campus);
        btnHotFeed = (TMITextView) getView().findViewById(R.id.btn_hot_feed);
        HomeOnclickListener homeOnclickListener = new HomeOnclickListener();
        btnFollowedFeed.setOnClickListener(homeOnclickListener);
        btnCampus.setOnClickListener(homeOnclickListener);
        btnHotFeed.setOnClickListener(homeOnclickListener);

        viewBottomLine = (ImageView) getView().findViewById(R.id.viewBottomLine);
        ScreenUtils.initScreen(getActivity());
        // For example, on a 1080 px wide screen the line is 360 px wide and 2 dp tall.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ScreenUtils.getScreenW() / 3,
                CommonViewUtil.dp2Px(2.0F));
        viewBottomLine.setLayoutParams(lp);
    }

    /**
     * With the campus tab gone, two tabs share the width, so a 1080 px screen gives a 540 px line;
     * onViewCreated calls this on every new view, so the campus tab starts hidden. Call it only
     * after setupTabBar.
     */
    public void hideCampusPage() {
        btnCampus.setVisibility(View.GONE);
        ScreenUtils.initScreen(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ScreenUtils.getScreenW() / 2,
                CommonViewUtil.dp2Px(2.0F));
        viewBottomLine.setLayoutParams(lp);
    }

    /**
     * Restores three equal tabs; like hideCampusPage, it needs setupTabBar to have run first.
     */
    public void showCampusPage() {
        btnCampus.setVisibility(View.VISIBLE);
        ScreenUtils.initScreen(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ScreenUtils.getScreenW() / 3,
                CommonViewUtil.dp2Px(2.0F));
        viewBottomLine.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page for the remembered mode is refreshed; any other value refreshes nothing.
        switch (mMode) {
            case 1:
                mHomeFollowedFeedFragment.refreshPageWhenResume(getActivity());
                break;
            case 2:
                mHomeCampusFeedFragment.refreshPageWhenResume(getActivity());
                break;
            case 3:
                mHomeHotFeedFragment.refreshPageWhenResume(getActivity());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalNotificationManager.unregisterFeedAndCommentReceiver(getActivity(), mBroadcastReceiver);
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each intent is checked against both messages. A posted feed always goes to the
            // followed page whatever the mode, and the current mode is passed along so that page
            // can decide what to do.
            if (intent.getStringExtra("message")
                    .equals("postFeed")) {
                FeedModel justPostedFeed = (FeedModel) intent.getSerializableExtra("feed");
                if (justPostedFeed != null) {
                    // Author name and photo come from the stored current user, because a feed
                    // posted from this device belongs to that user.
                    UserModel userModel = PreferenceUtil.getCurrentUserInfo();
                    justPostedFeed.setUserName(userModel.getUserName());
                    justPostedFeed.setUserProfilePhotoUrl(userModel.getProfilePhotoUrl());
                    mHomeFollowedFeedFragment.refreshPageWhenGetFeed(justPostedFeed, mMode);
                }
            }
            if (intent.getStringExtra("message")
                    .equals("postComment")) {
                // Uses 0 when the intent has no feedId extra.
                int feedId = intent.getIntExtra("feedId", 0);
                // Only the page for the current tab receives the comment update.
                switch (mMode) {
                    case 1:
                        mHomeFollowedFeedFragment.refreshPageWhenGetComment(feedId, mMode);
                        break;
                    case 2:
                        mHomeCampusFeedFragment.refreshPageWhenGetComment(feedId, mMode);
                        break;
                    case 3:
                        mHomeHotFeedFragment.refreshPageWhenGetComment(feedId, mMode);
                        break;
                }
            }
        }
    };

    private class HomeOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Each tab sets mMode even when its page is already showing, but the slide, the switch
            // and the refresh run only when the page is not visible, so tapping the current tab
            // changes nothing on screen.
            switch (v.getId()) {
                case R.id.btn_followed_feed:
                    mMode = 1;
                    if (!mHomeFollowedFeedFragment.isVisible()) {
                        // Slides the underline to the tapped button's x position over 200 ms.
                        viewBottomLine.animate().x(btnFollowedFeed.getX()).setDuration(200).start();
                        changeFragment(mHomeFollowedFeedFragment);
                        mHomeFollowedFeedFragment.refreshPage(getActivity());
                    }
                    break;
                case R.id.btn_campus:
                    mMode = 2;
                    if (!mHomeCampusFeedFragment.isVisible()) {
                        viewBottomLine.animate().x(btnCampus.getX()).setDuration(200).start();
                        changeFragment(mHomeCampusFeedFragment);
                        mHomeCampusFeedFragment.refreshPage(getActivity());
                    }
                    break;
                case R.id.btn_hot_feed:
                    mMode = 3;
                    // Recorded on every tap of the hot tab, even when that page is already
                    // showing.
                    StatisticsUtil.markBrowseHotFeed(getActivity());
                    if (!mHomeHotFeedFragment.isVisible()) {
                        viewBottomLine.animate().x(btnHotFeed.getX()).setDuration(200).start();
                        changeFragment(mHomeHotFeedFragment);
                        mHomeHotFeedFragment.refreshPage(getActivity());
                    }
                    break;
            }
        }
    }


    /**
     * Does nothing if the target is already visible. Otherwise it hides all three pages and shows
     * the target; the first time a page is shown it is added under its class name, which is the
     * tag setupFragment looks up.
     */
    private void changeFragment(Fragment toFragment) {
        if (!toFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (!toFragment.isAdded()) {
                fragmentTransaction
                        .hide(mHomeFollowedFeedFragment)
                        .hide(mHomeCampusFeedFragment)
                        .hide(mHomeHotFeedFragment)
                        .add(R.id.layoutHomeFragment, toFragment, toFragment.getClass().getName())
                        .show(toFragment)
                        .commit();
            } else {
                fragmentTransaction
                        .hide(mHomeFollowedFeedFragment)
                        .hide(mHomeCampusFeedFragment)
                        .hide(mHomeHotFeedFragment)
                        .show(toFragment)
                        .commit();
            }
        }
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from this fragment opens with the scale_in animation, and the
        // current screen uses no_anim.
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }
}

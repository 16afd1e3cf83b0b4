/*
 * Hosts two child feed fragments, a follow feed and a concern feed, and switches between them with
 * two tab buttons and a sliding underline. onViewCreated finds or creates both children, wires the
 * tabs and shows the follow feed. changeFragment hides both children and shows the chosen one,
 * adding it under its class name the first time. mMode records the selected tab so that
 * refreshPageWhenResume reaches the matching child.
 */
package com.jalmevik.teamie.fragment;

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
import com.jalmevik.teamie.activity.ClubLeagueActivity;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.view.base.TMITextView;

public class CampusFollowFragment extends Fragment {

    CampusFollowFeedFragment mCampusFollowFeedFragment;
    CampusConcernFeedFragment mCampusConcernFeedFragment;
    private ClubLeagueActivity mClubLeagueActivity;
    public FragmentManager mFragmentManager;
    TMITextView btnFollow, btnConcern;
    private ImageView viewBottomLine;

    /**
     * 1 means the follow tab and 2 the concern tab. Each tab click sets it, even if that tab is
     * already showing.
     */
    int mMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mClubLeagueActivity = (ClubLeagueActivity) getActivity();
        // Children live in the child manager, so setupFragment can find them by tag after this
        // fragment is recreated.
        mFragmentManager = getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campus_follow, container, false);
        // On KitKat and later the content is pushed down by 49+24 = 73 dp.
        if (CommonUtil.afterKitKat()) {
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
            LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) parentLayout.getLayoutParams();
            lp.setMargins(0, CommonViewUtil.dp2Px(49+24), 0, 0);
            parentLayout.setLayoutParams(lp);
        }
        return view;
    }

    private void setupFragment() {
        // Children restored under their class-name tag are reused, so recreation does not add a
        // second copy of either.
        mCampusFollowFeedFragment = (CampusFollowFeedFragment) mFragmentManager.findFragmentByTag(CampusFollowFeedFragment.class.getName());
        if (mCampusFollowFeedFragment == null) {
            mCampusFollowFeedFragment = new CampusFollowFeedFragment();
        }
        mCampusConcernFeedFragment = (CampusConcernFeedFragment) mFragmentManager.findFragmentByTag(CampusConcernFeedFragment.class.getName());
        if (mCampusConcernFeedFragment == null) {
            mCampusConcernFeedFragment = new CampusConcernFeedFragment();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // setupFragment must run before changeFragment, because that method hides both children
        // and needs both fields set. setupTabBar relies on getView(), which is available here.
        setupFragment();
        setupTabBar();
        changeFragment(mCampusFollowFeedFragment);
    }

    private class CampusSquareOnclickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_follow:
                    mMode = 1;
                    // A click on the tab already showing only sets mMode. Otherwise the underline
                    // slides to the button's x over 200 ms, the child is shown, and its data is
                    // re-bound.
                    if(!mCampusFollowFeedFragment.isVisible()){
                        viewBottomLine.animate().x(btnFollow.getX()).setDuration(200).start();
                        changeFragment(mCampusFollowFeedFragment);
                        mCampusFollowFeedFragment.refreshPage(getActivity());
                    }
                    break;
                case R.id.btn_concern:
                    mMode = 2;
                    if(!mCampusConcernFeedFragment.isVisible()){
                        viewBottomLine.animate().x(btnConcern.getX()).setDuration(200).start();
                        changeFragment(mCampusConcernFeedFragment);
                        mCampusConcernFeedFragment.refreshPage(getActivity());
                    }
                    break;
            }
        }
    }

    private void setupTabBar() {
        btnFollow = (TMITextView) getView().findViewById(R.id.btn_follow);
        btnConcern = (TMITextView) getView().findViewById(R.id.btn_concern);
        CampusSquareOnclickListener campusSquareOnclickListener = new CampusSquareOnclickListener();
        btnFollow.setOnClickListener(campusSquareOnclickListener);
        btnConcern.setOnClickListener(campusSquareOnclickListener);

        viewBottomLine = (ImageView) getView().findViewById(R.id.viewBottomLine);
        ScreenUtils.initScreen(getActivity());
        // The underline is half the screen wide and 2 dp high, so it spans one of the two tabs.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenW()/2, CommonViewUtil.dp2Px(2));
        viewBottomLine.setLayoutParams(lp);
    }


    public void refreshPageWhenResume(Context context){
        // Only the child for the current mode is refreshed. Any mode other than 1 or 2, or a child
        // not yet created, does nothing.
        switch(mMode){
            case 1:
                if (mCampusFollowFeedFragment != null) {
                    mCampusFollowFeedFragment.refreshPageWhenResume(context);
                }
                break;
            case 2:
                if(mCampusConcernFeedFragment != null){
                    mCampusConcernFeedFragment.refreshPageWhenResume(context);
                }
        }
    }

    private void changeFragment(Fragment toFragment) {
        // A target that is already visible needs no transaction. Otherwise both children are
        // hidden before the target is added (first time) or shown.
        if(!toFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if(!toFragment.isAdded()) {
                fragmentTransaction.hide(mCampusFollowFeedFragment).hide(mCampusConcernFeedFragment).add(R.id.layoutCampusFollowFragment, toFragment, toFragment.getClass().getName()).show(toFragment).commit();
            } else {
                fragmentTransaction.hide(mCampusFollowFeedFragment).hide(mCampusConcernFeedFragment).show(toFragment).commit();
            }
        }
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }
}

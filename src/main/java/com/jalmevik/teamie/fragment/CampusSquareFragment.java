/*
 * Hosts two child fragments, a club list and a student list, under a two-button tab bar, and lets
 * the user pick a sort order for whichever list is shown. onViewCreated reuses or creates both
 * children, wires the tabs and shows the club list first. Tab clicks swap the visible child by
 * hiding and showing within one transaction, and slide an underline beneath the chosen button.
 * mSwitchMode records the active tab; the dialog from setChangeOrderDialog reads it to choose its
 * labels, which per-tab choice to update, which sort call to make and which title to give the host
 * ClubLeagueActivity.
 */
package com.jalmevik.teamie.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class CampusSquareFragment extends Fragment {

    /**
     * Child fragments kept for the life of this fragment; setupFragment fills them and only
     * changeFragment shows or hides them.
     */
    CampusSquareStudentFragment mCampusSquareStudentFragment;
    CampusSquareClubFragment mCampusSquareClubFragment;
    /**
     * The child fragment manager, so both lists are stored and restored with this fragment rather
     * than with the activity.
     */
    public FragmentManager mFragmentManager;

    /**
     * Host activity, cast in onCreate; the sort dialog and the tab listener call it to set the
     * title.
     */
    private ClubLeagueActivity mClubLeagueActivity;

    /**
     * Index 0 to 2 of the current sort order on each tab. Both start at 1, so the dialog first
     * marks its middle item, and choosing the index already held skips the reload.
     */
    private int mCampusStudentChoice = 1;
    private int mCampusClubChoice = 1;
    TMITextView btnClub;
    TMITextView btnStudent;
    private ImageView viewBottomLine;
    /**
     * Active tab: 1 for clubs, 2 for students. It starts at 1 to match the club list that
     * onViewCreated shows first.
     */
    int mSwitchMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        mClubLeagueActivity = (ClubLeagueActivity) getActivity();
        mFragmentManager = getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_campus_square, container, false);
        // When CommonUtil.afterKitKat() is true, a 73dp top margin pushes parentLayout down; the
        // cast assumes its layout params are margin params.
        if (CommonUtil.afterKitKat()) {
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
            lp.setMargins(0, CommonViewUtil.dp2Px(73), 0, 0);
            parentLayout.setLayoutParams(lp);
        }
        return view;
    }

    /**
     * Looks up each child by its class name, the same tag changeFragment adds it under, so an
     * instance restored by the child manager is kept instead of duplicated.
     */
    private void setupFragment() {
        mCampusSquareStudentFragment = (CampusSquareStudentFragment) mFragmentManager
                .findFragmentByTag(CampusSquareStudentFragment.class.getName());
        if (mCampusSquareStudentFragment == null) {
            mCampusSquareStudentFragment = new CampusSquareStudentFragment();
        }
        mCampusSquareClubFragment = (CampusSquareClubFragment) mFragmentManager
                .findFragmentByTag(CampusSquareClubFragment.class.getName());
        if (mCampusSquareClubFragment == null) {
            mCampusSquareClubFragment = new CampusSquareClubFragment();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The two child fragments must exist before the tab bar listeners or changeFragment use
        // them. Instances still held by the child manager are reused; new ones are created only
        // when none are held.
        setupFragment();
        setupTabBar();
        changeFragment(mCampusSquareClubFragment);
    }


    private void setupTabBar() {
        btnClub = (TMITextView) getView().findViewById(R.id.btn_club);
        btnStudent = (TMITextView) getView().findViewById(R.id.btn_student);
        // One listener serves both buttons and branches on the clicked view's id.
        CampusSquareOnclickListener levelOneOnclickListener = new CampusSquareOnclickListener();
        btnClub.setOnClickListener(levelOneOnclickListener);
        btnStudent.setOnClickListener(levelOneOnclickListener);

        viewBottomLine = (ImageView) getView().findViewById(R.id.viewBottomLine);
        // initScreen runs before getScreenW is read. The underline is half the screen wide, one
        // tab's width, and 2dp tall; the tab listener slides it to the x of the pressed button.
        ScreenUtils.initScreen(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.getScreenW() / 2, CommonViewUtil.dp2Px(2));
        viewBottomLine.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (mSwitchMode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
        }
    }

    public void setChangeOrderDialog() {
        // Fallback single label, used only if mSwitchMode is neither 1 nor 2.
        String[] items = {"请选择"};
        switch (mSwitchMode) {
            case 1:
                items = new String[]{"按最早创建排序", "按最近创建排序", "按最近发贴排序"};
                break;
            case 2:
                items = new String[]{"按人气最高排序", "按最近活跃排序", "按最新注册排序"};
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The checked item is the active tab's stored choice. Every choice follows one pattern:
        // set the title, then, if the index differs from the stored one, store it, reload through
        // the child's static method and close; otherwise just close. For example, on the club tab
        // with choice 1, picking item 2 stores 2 and calls
        // CampusSquareClubFragment.ChangingDataByAscend(activity, 0, 1), while picking item 1
        // again only sets the title and dismisses.
        builder.setSingleChoiceItems(items, (mSwitchMode == 1) ? mCampusClubChoice : mCampusStudentChoice, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (mSwitchMode == 1) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最早创建排序");
                            if (mCampusClubChoice == 0) {
                                dialog.dismiss();
                            } else {
                                mCampusClubChoice = 0;
                                // Club choices 0, 1 and 2 pass the pairs (1, 0), (0, 0) and (0, 1)
                                // to ChangingDataByAscend.
                                CampusSquareClubFragment.ChangingDataByAscend(getActivity(), 1, 0);
                                dialog.dismiss();
                            }
                        } else {
                            mClubLeagueActivity.setupSquareTitleActionBar("按人气最高排序");
                            if (mCampusStudentChoice == 0) {
                                dialog.dismiss();
                            } else {
                                mCampusStudentChoice = 0;
                                // Student choices call three different methods:
                                // ChangingDataWithLikeSum for 0, ChangingDataWithUpdateTime for 1
                                // and ChangingDataByAscend with 0 for 2.
                                CampusSquareStudentFragment.ChangingDataWithLikeSum(getActivity());
                                dialog.dismiss();
                            }
                        }
                        break;
                    case 1:
                        if (mSwitchMode == 1) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最近创建排序");
                            if (mCampusClubChoice == 1) {
                                dialog.dismiss();
                            } else {
                                mCampusClubChoice = 1;
                                CampusSquareClubFragment.ChangingDataByAscend(getActivity(), 0, 0);
                                dialog.dismiss();
                            }
                        } else {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最近活跃排序");
                            if (mCampusStudentChoice == 1) {
                                dialog.dismiss();
                            } else {
                                mCampusStudentChoice = 1;
                                CampusSquareStudentFragment.ChangingDataWithUpdateTime(getActivity());
                                dialog.dismiss();
                            }
                        }
                        break;
                    case 2:
                        if (mSwitchMode == 1) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最近发贴排序");
                            if (mCampusClubChoice == 2) {
                                dialog.dismiss();
                            } else {
                                mCampusClubChoice = 2;
                                CampusSquareClubFragment.ChangingDataByAscend(getActivity(), 0, 1);
                                dialog.dismiss();
                            }
                        } else {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最新注册排序");
                            if (mCampusStudentChoice == 2) {
                                dialog.dismiss();
                            } else {
                                mCampusStudentChoice = 2;
                                CampusSquareStudentFragment.ChangingDataByAscend(getActivity(), 0);
                                dialog.dismiss();
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    private void changeFragment(Fragment toFragment) {
        // The triple negation acts as a single not, so nothing happens if the target is already
        // visible. Both children are hidden first so that only the target ends up shown.
        if (!!!toFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // The first showing adds the fragment under its class name, the tag setupFragment
            // searches for; later showings only reveal the already-added instance.
            if (!toFragment.isAdded()) {
                fragmentTransaction
                        .hide(mCampusSquareClubFragment)
                        .hide(mCampusSquareStudentFragment)
                        .add(R.id.layoutCampusSquareFragment, toFragment, toFragment.getClass().getName())
                        .show(toFragment)
                        .commit();
            } else
                fragmentTransaction
                        .hide(mCampusSquareClubFragment)
                        .hide(mCampusSquareStudentFragment)
                        .show(toFragment)
                        .commit();
        }
    }

    private class CampusSquareOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_club:
                    // The mode is set on every click, even when the tab is already shown, so the
                    // dialog always follows the last pressed tab.
                    mSwitchMode = 1;
                    // Work happens only when switching: the underline slides to the button over
                    // 200ms, the child is swapped, and the title is restored from this tab's
                    // stored choice.
                    if (!mCampusSquareClubFragment.isVisible()) {
                        viewBottomLine.animate().x(btnClub.getX()).setDuration(200).start();
                        changeFragment(mCampusSquareClubFragment);
                        if (mCampusClubChoice == 0) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最早创建排序");
                        }
                        if (mCampusClubChoice == 1) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最近创建排序");
                        }
                        if (mCampusClubChoice == 2) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最近更新排序");
                        }
                    }
                    break;
                case R.id.btn_student:
                    mSwitchMode = 2;
                    // Same steps as the club branch, using the student choice and the student sort
                    // labels.
                    if (!mCampusSquareStudentFragment.isVisible()) {
                        viewBottomLine.animate().x(btnStudent.getX()).setDuration(200).start();
                        changeFragment(mCampusSquareStudentFragment);
                        if (mCampusStudentChoice == 0) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按人气最高排序");
                        }
                        if (mCampusStudentChoice == 1) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最近活跃排序");
                        }
                        if (mCampusStudentChoice == 2) {
                            mClubLeagueActivity.setupSquareTitleActionBar("按最新注册排序");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from this fragment enters with scale_in, and no_anim is applied
        // to the outgoing screen.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }
}

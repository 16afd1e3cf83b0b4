/*
 * Shows the signed-in user's profile page: personal fields, avatar, gender icon, four activity
 * counters, and entries to related screens. onCreate seeds mUserInfo from the stored preferences
 * and starts two async GETs, one for the user record and one for the counters. Their handlers
 * write to the views only after onActivityCreated has bound them, which they detect through
 * non-null view fields. onCreateView installs a pull-to-refresh that repeats both requests.
 * onActivityResult applies edits returned by other screens to mUserInfo, the UsersDatabase copy
 * and the matching views, and the click listeners read mUserInfo when clicked.
 */
package com.jalmevik.teamie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.ChangePasswordActivity;
import com.jalmevik.teamie.activity.ChangeThemeActivity;
import com.jalmevik.teamie.activity.DisplayFollowedTeamActivity;
import com.jalmevik.teamie.activity.DisplayJoinedTeamActivity;
import com.jalmevik.teamie.activity.DisplayProfilePhotoActivity;
import com.jalmevik.teamie.activity.EditProfileActivity;
import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.activity.PostedFeedListActivity;
import com.jalmevik.teamie.activity.ProfileLikeActivity;
import com.jalmevik.teamie.activity.SettingActivity;
import com.jalmevik.teamie.database.UsersDatabase;
import com.jalmevik.teamie.manager.ThemeManager;
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.model.UserModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestGetUserByUserId;
import com.jalmevik.teamie.protocol.request.RequestGetUserInteractiveRecord;
import com.jalmevik.teamie.protocol.response.ResponseGetInteractiveRecode;
import com.jalmevik.teamie.protocol.response.ResponseGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseGetUserByUserId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

public class ProfileFragment extends Fragment
{
    /**
     * Bound in onCreateView; only the user-record handlers of a pull-to-refresh stop its spinner.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * All view fields stay null until onActivityCreated binds them, so network handlers test one
     * of them to tell whether the screen exists yet.
     */
    TMITextView textViewUserName = null;
    TMITextView textViewWhatsUp = null;
    TMITextView textViewUserDisplayId = null;

    TMITextView textViewLocatedRegion = null;
    TMITextView textViewUniversity = null;
    TMITextView textViewDepartment = null;
    TMITextView textViewGrade = null;

    CircleImageViewWithRim imageViewUserProfilePhoto = null;
    ImageView imageViewGender = null;

    ViewGroup layoutJoined = null;
    ViewGroup layoutFollowed = null;
    ViewGroup layoutPosted = null;
    ViewGroup layoutLiked = null;
    TMITextView textViewJoinedNum = null;
    TMITextView textViewFollowedNum = null;
    TMITextView textViewPostedNum = null;
    TMITextView textViewLikedNum = null;

    ViewGroup layoutUserDisplayId = null;
    ViewGroup layoutLocatedRegion = null;
    ViewGroup layoutUniversity = null;
    ViewGroup layoutDepartment = null;
    ViewGroup layoutGrade = null;

    ViewGroup layoutEditProfile = null;
    ViewGroup layoutChangePassword = null;
    ViewGroup layoutChangeTheme = null;
    ViewGroup layoutSettings = null;

    /**
     * Static, so it holds the view from the most recently bound instance and can be reached
     * without a reference to this fragment; its visibility copies MainActivity2's profile red dot.
     */
    public static ImageView imageSettingRedDot;

    /**
     * State shared by every handler and listener here; the empty model is replaced in onCreate
     * before any view reads it, and later replaced or mutated by network replies and
     * onActivityResult.
     */
    private UserModel mUserInfo = new UserModel();
    private static final String TAG = "ProfileFragment";
    /**
     * Set by the theme switch just before it launches an activity, and cleared by the
     * startActivity override so the skip applies only to that one launch.
     */
    private boolean changingTheme = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Gives refreshUI data from the stored copy, so the page shows something before the
        // network replies arrive.
        mUserInfo = PreferenceUtil.getCurrentUserInfo();

        // First of two independent GETs, both keyed by the current user id; their replies may come
        // back in either order and before or after the views exist.
        NetworkUtil.asyncGet(132, new RequestGetUserByUserId(PreferenceUtil
                .getCurrentUserId()).getParams(), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String jsonData = new String(responseBody);
                ResponseGetUserByUserId resp = new Gson().fromJson(jsonData, ResponseGetUserByUserId.class);
                // Only the first result is used; a null body object, a null or empty list, or a
                // null first entry all fall to the error branch.
                if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null)
                {
                    mUserInfo = resp.results.get(0);

                    // Persisted even when the views are not bound yet, so the local copy stays
                    // current regardless of timing.
                    UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);

                    // If the reply arrives before onActivityCreated, only mUserInfo changes here;
                    // onActivityCreated's own refreshUI call then renders the newer data.
                    if (textViewUserName != null)
                    {
                        refreshUI();
                    }
                }
                else
                {
                    // The same JSON is re-read as a generic error reply; only codes 4002 and 1003
                    // force a logout, and any other code is ignored.
                    ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                    {
                        JurisdictionUtil.ForceLogOut(getActivity());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // A transport or HTTP failure only shows a toast built from the status code;
                // mUserInfo keeps its stored values.
                ToastUtil.show(getActivity(), statusCode);
            }
        });

        // Counter request; it runs in parallel with the user request and updates only the counter
        // fields of mUserInfo.
        NetworkUtil.asyncGet(54, new RequestGetUserInteractiveRecord(PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String jsonData = new String(responseBody);
                ResponseGetInteractiveRecode resp = new Gson().fromJson(jsonData, ResponseGetInteractiveRecode.class);

                // The error branch runs only when parsing produced no object at all; a parsed
                // reply is treated as counters.
                if (resp != null)
                {
                    // When the views are not bound yet, this reply is applied neither to the views
                    // nor to mUserInfo, so the page shows the counts already held in mUserInfo.
                    if (textViewJoinedNum != null)
                    {
                        refreshInteractiveRecord(resp);
                    }

                }
                else
                {
                    ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                    if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                    {
                        JurisdictionUtil.ForceLogOut(getActivity());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                ToastUtil.show(getActivity(), statusCode);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        textViewUserName = (TMITextView) getView().findViewById(R.id.textViewUserName);
        textViewWhatsUp = (TMITextView) getView().findViewById(R.id.textViewWhatsUp);
        textViewUserDisplayId = (TMITextView) getView().findViewById(R.id.textViewUserDisplayId);
        textViewLocatedRegion = (TMITextView) getView().findViewById(R.id.textViewLocatedRegion);
        textViewUniversity = (TMITextView) getView().findViewById(R.id.textViewUniversity);
        textViewDepartment = (TMITextView) getView().findViewById(R.id.textViewDepartment);
        textViewGrade = (TMITextView) getView().findViewById(R.id.textViewGrade);

        imageViewUserProfilePhoto = (CircleImageViewWithRim) getView().findViewById(R.id.imageViewUserProfilePhoto);
        imageViewGender = (ImageView) getView().findViewById(R.id.imageViewGender);
        layoutJoined = (ViewGroup) getView().findViewById(R.id.layoutJoined);
        layoutFollowed = (ViewGroup) getView().findViewById(R.id.layoutFollowed);
        layoutPosted = (ViewGroup) getView().findViewById(R.id.layoutPosted);
        layoutLiked = (ViewGroup) getView().findViewById(R.id.layoutLiked);
        textViewJoinedNum = (TMITextView) getView().findViewById(R.id.textViewJoinedNum);
        textViewFollowedNum = (TMITextView) getView().findViewById(R.id.textViewFollowedNum);
        textViewPostedNum = (TMITextView) getView().findViewById(R.id.textViewPostedNum);
        textViewLikedNum = (TMITextView) getView().findViewById(R.id.textViewLikedNum);
        layoutUserDisplayId = (ViewGroup) getView().findViewById(R.id.layoutUserDisplayId);
        layoutLocatedRegion = (ViewGroup) getView().findViewById(R.id.layoutLocatedRegion);
        layoutUniversity = (ViewGroup) getView().findViewById(R.id.layoutUniversity);
        layoutDepartment = (ViewGroup) getView().findViewById(R.id.layoutDepartment);
        layoutGrade = (ViewGroup) getView().findViewById(R.id.layoutGrade);
        layoutEditProfile = (ViewGroup) getView().findViewById(R.id.layoutEditProfile);
        layoutChangePassword = (ViewGroup) getView().findViewById(R.id.layoutChangePassword);
        // This row is looked up by the switch button's id and cast to ViewGroup, so that layout
        // element must be a ViewGroup.
        layoutChangeTheme = (ViewGroup) getView().findViewById(R.id.switchButton_changeTheme);
        layoutSettings = (ViewGroup) getView().findViewById(R.id.layoutSettings);

        imageSettingRedDot = (ImageView) getView().findViewById(R.id.red_dot_setting);
        // The dot mirrors MainActivity2's static profile dot; a null reference or any state other
        // than VISIBLE gives INVISIBLE, which keeps the dot's layout space.
        if (MainActivity2.imageViewProfileRedDot != null
                && MainActivity2.imageViewProfileRedDot.getVisibility() == View.VISIBLE)
        {
            imageSettingRedDot.setVisibility(View.VISIBLE);
        }
        else
        {
            imageSettingRedDot.setVisibility(View.INVISIBLE);
        }

        // Needs every text and image view above to be bound. It leaves the counters alone, so they
        // are filled just below from mUserInfo.
        refreshUI();

        // String concatenation turns each int sum into its text, e.g. a joined sum of 3 becomes
        // "3".
        textViewJoinedNum.setText("" + mUserInfo.getJoinedTeamsSum());
        textViewFollowedNum.setText("" + mUserInfo.getFollowedTeamsSum());
        textViewPostedNum.setText("" + mUserInfo.getPostedFeedsSum());
        textViewLikedNum.setText("" + mUserInfo.getBeingLikedSum());

        // Each listener reads mUserInfo at click time, not at registration, so it picks up changes
        // made later by network replies or onActivityResult.
        imageViewUserProfilePhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), DisplayProfilePhotoActivity.class);

                intent.putExtra("PhotoUrl", mUserInfo.getProfilePhotoUrl());
                startActivity(intent);
            }
        });

        layoutJoined.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), DisplayJoinedTeamActivity.class);
                startActivity(intent);
            }
        });

        layoutFollowed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), DisplayFollowedTeamActivity.class);
                startActivity(intent);
            }
        });

        layoutPosted.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), PostedFeedListActivity.class);
                // The same user id goes under both keys, so the posted-feed list is scoped to this
                // user in both roles.
                intent.putExtra("likeUserId", mUserInfo.getUserId());
                intent.putExtra("belikedUserId", mUserInfo.getUserId());
                intent.putExtra("userName", mUserInfo.getUserName());
                startActivity(intent);
            }
        });

        layoutLiked.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ProfileLikeActivity.class);
                // The whole model is passed, including the counter sums last written by
                // refreshInteractiveRecord.
                intent.putExtra("userModel", mUserInfo);
                startActivity(intent);
            }
        });


        layoutEditProfile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                Bundle bundle = new Bundle();
                // Passed as a Serializable, which also lets onActivityResult case 1 read a full
                // model back under the same key.
                bundle.putSerializable("user", mUserInfo);
                intent.putExtras(bundle);
                // Request code 0 is not checked on return; onActivityResult switches on the result
                // code alone.
                startActivityForResult(intent, 0);
                // startActivityForResult does not pass through this class's startActivity
                // override, so the same scale transition is applied here directly.
                getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
            }
        });

        // Only login channel 0 gets a working password-change row; any other channel hides the row
        // with GONE, which also removes its space.
        if (PreferenceUtil.getLoginChannel() == 0)
        {
            layoutChangePassword.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                    intent.putExtra("UserModel", mUserInfo);
                    startActivity(intent);
                }
            });
        }
        else
        {
            layoutChangePassword.setVisibility(View.GONE);
        }


        layoutChangeTheme.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The theme is toggled and the page redrawn before leaving. changingTheme must be
                // set before startActivity, because the override reads it right after launching.
                // The hosting activity is then finished.
                ThemeManager.changeTheme();
                refreshUI();

                changingTheme = true;
                Intent intent = new Intent(getActivity(), ChangeThemeActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        layoutSettings.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        startActivity(intent);
                    }
                }
                                         );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.page_profile, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_profile);
        // Takes color resource ids, not resolved color values.
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Repeats the user request from onCreate; only this request's success and failure
                // handlers stop the refresh spinner, so the counter request below never affects
                // it.
                NetworkUtil.asyncGet(132, new RequestGetUserByUserId(PreferenceUtil
                        .getCurrentUserId()).getParams(), new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        // Stopped first, so the spinner ends even if parsing or rendering below
                        // throws.
                        swipeRefreshLayout.setRefreshing(false);

                        String jsonData = new String(responseBody);
                        // Logs the whole reply body at debug level on every pull-to-refresh.
                        Log.d("ProfileFragmentJson", jsonData);
                        ResponseGetUserByUserId resp = new Gson().fromJson(jsonData, ResponseGetUserByUserId.class);
                        if (resp != null && resp.results != null && resp.results.size() > 0 && resp.results.get(0) != null)
                        {
                            mUserInfo = resp.results.get(0);

                            UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);

                            // Unlike the onCreate handler, this also requires a non-null user name
                            // before redrawing; a reply without one is still stored but not shown
                            // until the next refreshUI.
                            if (textViewUserName != null && mUserInfo != null && mUserInfo.getUserName() != null)
                            {
                                refreshUI();
                            }
                        }
                        else
                        {
                            // Same error handling as in onCreate: codes 4002 and 1003 force a
                            // logout, and other codes are ignored.
                            ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                            {
                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        swipeRefreshLayout.setRefreshing(false);

                        ToastUtil.show(getActivity(), statusCode);
                    }
                });

                // Counter request repeated; it runs in parallel with the user request, and the two
                // replies may arrive in either order.
                NetworkUtil.asyncGet(54, new RequestGetUserInteractiveRecord(
                        PreferenceUtil.getCurrentUserId()).getParams(), new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        String jsonData = new String(responseBody);
                        ResponseGetInteractiveRecode resp = new Gson().fromJson(jsonData, ResponseGetInteractiveRecode.class);

                        if (resp != null)
                        {
                            // refreshInteractiveRecord writes into mUserInfo, so it needs both the
                            // bound views and a model to update.
                            if (textViewJoinedNum != null && mUserInfo != null)
                            {
                                refreshInteractiveRecord(resp);
                            }

                        }
                        else
                        {
                            ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003))
                            {
                                JurisdictionUtil.ForceLogOut(getActivity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                    {
                        // A failed counter refresh leaves the previous counts on screen and only
                        // shows a toast.
                        ToastUtil.show(getActivity(), statusCode);
                    }
                });

            }
        });

        return view;
    }

    /**
     * Reloads from stored preferences only, with no network call; if the views are not bound yet,
     * only mUserInfo changes.
     */
    public void refreshUserInfo()
    {
        mUserInfo = PreferenceUtil.getCurrentUserInfo();
        if (textViewUserName != null)
        {
            refreshUI();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes not listed below, including 0 from a cancelled screen, change nothing. Each
        // listed case expects data to carry its extras under the exact keys read.
        switch (resultCode)
        {
            case 1:
                // Case 1 replaces the whole model, so any fields the returned model lacks are lost
                // from mUserInfo and from the database copy written next.
                mUserInfo = (UserModel) data.getSerializableExtra("user");
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);
                refreshUI();

                // A school lookup is posted only for a non-zero school id, which here stands for a
                // school being set.
                if (mUserInfo.getSchoolId() != 0)
                {
                    RequestGetSchoolInfoBySchoolId req = new RequestGetSchoolInfoBySchoolId(mUserInfo.getUserId(), mUserInfo.getSchoolId());

                    NetworkUtil.asyncPost(192, req, new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                        {
                            String jsonData = new String(responseBody);
                            ResponseGetSchoolInfoBySchoolId resp = new Gson().fromJson(jsonData, ResponseGetSchoolInfoBySchoolId.class);
                            // A missing or empty result ends the handler early; only the first
                            // school entry is read.
                            if (resp == null || resp.results == null || resp.results.isEmpty() || resp.results.get(0) == null)
                            {
                                return;
                            }
                            SchoolModel schoolModel = resp.results.get(0);

                            if (schoolModel.getEnableLeague() <= 0)
                            {
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                        {

                        }
                    });
                }

                break;
            // Avatar-only update; a null or empty URL falls back to the default avatar drawable,
            // as refreshUI does.
            case 11:
                mUserInfo.setProfilePhotoUrl(data.getStringExtra("ProfilePhotoUrl"));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);

                if (mUserInfo.getProfilePhotoUrl() != null && !mUserInfo.getProfilePhotoUrl().equals(""))
                {
                    ImageUtil.displayCommonImage(mUserInfo.getProfilePhotoUrl(), imageViewUserProfilePhoto);
                }
                else
                {
                    imageViewUserProfilePhoto.setImageResource(R.drawable.user_avatar_default);
                }
                break;

            // Only the name view is updated instead of a full refreshUI, so other views keep their
            // current text.
            case 12:
                mUserInfo.setUserName(data.getStringExtra("UserName"));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);
                textViewUserName.setText(mUserInfo.getUserName());
                break;

            case 13:
                mUserInfo.setUserDisplayId(data.getStringExtra("UserDisplayId"));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);
                textViewUserDisplayId.setText(mUserInfo.getUserDisplayId());
                break;

            case 14:
                // A missing extra defaults to 0, which selects the neutral gender icon below.
                mUserInfo.setGender(data.getIntExtra("UserGender", 0));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);

                // Same mapping as in refreshUI: 1 gives the male icon, 2 the female icon, and any
                // other value the neutral icon.
                if (mUserInfo.getGender() == 1)
                {
                    imageViewGender.setImageResource(R.drawable.gender_icon_male);
                }
                else if (mUserInfo.getGender() == 2)
                {
                    imageViewGender.setImageResource(R.drawable.gender_icon_female);
                }
                else
                {
                    imageViewGender.setImageResource(R.drawable.gender_icon_secret);
                }
                break;

            case 15:
                mUserInfo.setLocatedRegion(data.getStringExtra("LocatedRegion"));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);
                textViewLocatedRegion.setText(mUserInfo.getLocatedRegion());
                break;

            case 16:
                mUserInfo.setWhatsUp(data.getStringExtra("WhatsUp"));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);
                textViewWhatsUp.setText(mUserInfo.getWhatsUp());
                break;

            // Five school fields arrive together; missing ints default to 0, so an absent
            // enrollment year makes refreshUI show the placeholder grade.
            case 17:
                mUserInfo.setSchoolId(data.getIntExtra("schoolId", 0));
                mUserInfo.setDepartmentId(data.getIntExtra("departmentId", 0));
                mUserInfo.setEnrollmentYear(data.getIntExtra("enrollmentYear", 0));
                mUserInfo.setSchoolName(data.getStringExtra("schoolName"));
                mUserInfo.setDepartmentName(data.getStringExtra("departmentName"));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);
                // A full redraw, because the school, department and grade views all depend on the
                // fields just set.
                refreshUI();
                break;
            // Stored and persisted only; no view on this page shows this value.
            case 18:
                mUserInfo.setWbUId(data.getStringExtra("wbUId"));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);
                break;
            case 19:
                mUserInfo.setEnableSchoolMode(data.getIntExtra("EnableSchoolMode", 0));
                UsersDatabase.UpdateUserInfoToDataBase(getActivity(), mUserInfo);

                // Any value of 1 or more asks the discovery fragment, reached through
                // MainActivity2's static field, to set its entrance header; 0 or less leaves that
                // fragment unchanged.
                if (mUserInfo.getEnableSchoolMode() >= 1)
                {
                    MainActivity2.discoveryFragment.setEntranceHeaderView();
                }

                break;
        }
    }

    /**
     * Writes each counter to both the view and mUserInfo. The liked figure adds post likes and
     * comment likes, e.g. 5 + 2 shows "7" and stores 7 as the being-liked sum.
     */
    private void refreshInteractiveRecord(ResponseGetInteractiveRecode resp)
    {
        textViewJoinedNum.setText("" + resp.getJoinedTeamsSum());
        textViewFollowedNum.setText("" + resp.getFollowedTeamsSum());
        textViewPostedNum.setText("" + resp.getPostedFeedsSum());
        textViewLikedNum.setText("" + (resp.getBeingLikedSum() + resp.getCommentBeingLikedSum()));

        mUserInfo.setJoinedTeamsSum(resp.getJoinedTeamsSum());
        mUserInfo.setFollowedTeamsSum(resp.getFollowedTeamsSum());
        mUserInfo.setPostedFeedsSum(resp.getPostedFeedsSum());
        mUserInfo.setBeingLikedSum(resp.getBeingLikedSum() + resp.getCommentBeingLikedSum());
    }

    /**
     * Precondition: views bound and mUserInfo non-null. Each text field shows its value, or the
     * fixed placeholder when the value is null or empty. Counters are not touched here.
     */
    private void refreshUI()
    {
        if (mUserInfo.getUserName() != null && !mUserInfo.getUserName().equals(""))
        {
            textViewUserName.setText(mUserInfo.getUserName());
        }
        else
        {
            textViewUserName.setText("未设置");
        }

        if (mUserInfo.getWhatsUp() != null && !mUserInfo.getWhatsUp().equals(""))
        {
            textViewWhatsUp.setText(mUserInfo.getWhatsUp());
        }
        else
        {
            textViewWhatsUp.setText("未设置");
        }

        if (mUserInfo.getUserDisplayId() != null && !mUserInfo.getUserDisplayId().equals(""))
        {
            textViewUserDisplayId.setText(mUserInfo.getUserDisplayId());
        }
        else
        {
            textViewUserDisplayId.setText("未设置");
        }

        if (mUserInfo.getLocatedRegion() != null && !mUserInfo.getLocatedRegion().equals(""))
        {
            textViewLocatedRegion.setText(mUserInfo.getLocatedRegion());
        }
        else
        {
            textViewLocatedRegion.setText("未设置");
        }

        if (mUserInfo.getSchoolName() != null && !mUserInfo.getSchoolName().equals(""))
        {
            textViewUniversity.setText(mUserInfo.getSchoolName());
        }
        else
        {
            textViewUniversity.setText("未设置");
        }

        if (mUserInfo.getDepartmentName() != null && !mUserInfo.getDepartmentName().equals(""))
        {
            textViewDepartment.setText(mUserInfo.getDepartmentName());
        }
        else
        {
            textViewDepartment.setText("未设置");
        }

        // An enrollment year of 0 counts as unset; otherwise, e.g., 2015 is shown as "2015"
        // followed by the fixed suffix text.
        if (mUserInfo.getEnrollmentYear() == 0)
        {
            textViewGrade.setText("未设置");
        }
        else
        {
            textViewGrade.setText(mUserInfo.getEnrollmentYear() + " 年入学");
        }

        // Same null-or-empty rule as the text fields: a real URL is loaded through ImageUtil,
        // otherwise the default avatar drawable is shown.
        if (mUserInfo.getProfilePhotoUrl() != null && !mUserInfo.getProfilePhotoUrl().equals(""))
        {
            ImageUtil.displayCommonImage(mUserInfo.getProfilePhotoUrl(), imageViewUserProfilePhoto);
        }
        else
        {
            imageViewUserProfilePhoto.setImageResource(R.drawable.user_avatar_default);
        }

        if (mUserInfo.getGender() == 1)
        {
            imageViewGender.setImageResource(R.drawable.gender_icon_male);
        }
        else if (mUserInfo.getGender() == 2)
        {
            imageViewGender.setImageResource(R.drawable.gender_icon_female);
        }
        else
        {
            imageViewGender.setImageResource(R.drawable.gender_icon_secret);
        }
    }

    /**
     * This and the lifecycle overrides below only log before or after the framework call, except
     * onResume, which also redraws.
     */
    @Override
    public void onStart()
    {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause");

        super.onPause();
    }

    @Override
    public void onAttach(Activity activity)
    {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume");
        // Redraws from mUserInfo on every resume, so edits applied while the fragment was paused
        // appear. The views are bound because onActivityCreated runs before onResume.
        refreshUI();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDetach()
    {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Every plain startActivity from this fragment is followed by the scale transition, except the
     * single launch right after a theme switch. That launch only clears the flag, so the next one
     * animates again.
     */
    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);

        // The theme switch skips the usual transition once
        if (!changingTheme)
        {
            getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
        }
        else
        {
            changingTheme = false;
        }

    }
}

/*
 * Displays a team's profile fields from the host TeamActivity's mTeamModel and reloads them on
 * pull-to-refresh. onCreateView binds the views and click targets in initWidget, fills them once
 * from the current model through refreshUI, then wires the refresh gesture. A successful refresh
 * replaces the activity's mTeamModel with the first returned team and redraws, so anything else
 * reading that model sees the new data. Tapping the members row opens the member list, and tapping
 * the owner row opens the owner's homepage.
 */
package com.jalmevik.teamie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.activity.TeamMembersActivity;
import com.jalmevik.teamie.activity.UserHomepageActivity;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseGetTeamInfoByTeamId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonUtil;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.view.base.TMITextView;

import org.apache.http.Header;

/**
 * 团队资料Fragment
 */
public class TeamInformationFragment extends Fragment {

    /**
     * Cast from the host activity, so this fragment needs a TeamActivity; mTeamModel is read from
     * it each time rather than copied, so the click handlers see a model swapped in by refresh.
     */
    private TeamActivity mTeamActivity;

    private TMITextView textViewTeamName;
    private TMITextView textViewTeamDisplayId;
    private TMITextView textViewCategory;

    private TMITextView textViewPrivateLevel;
    private TMITextView textViewSubmitType;
    private TMITextView textViewReviewType;

    private TMITextView textViewMemberSum;
    private TMITextView textViewOwnerName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTeamActivity = (TeamActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_team_information, container, false);

        // On KitKat and later the content gets a 73 dp top margin; the cast relies on the root
        // layout's params being margin params.
        if (CommonUtil.afterKitKat()) {
            LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
            lp.setMargins(0, CommonViewUtil.dp2Px(73), 0, 0);
            parentLayout.setLayoutParams(lp);
        }

        // initWidget must run first because refreshUI writes into the views it looks up.
        initWidget(view);
        refreshUI();

        //设置下拉刷新的进程条颜色
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_teamInfo);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //发起异步的网络请求, 获取数据并更新UI
                NetworkUtil.asyncGet(158,
                        new RequestGetTeamInfoByTeamId(PreferenceUtil.getCurrentUserId(),
                        mTeamActivity.mTeamModel.getTeamId()).getParams(), new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                //隐藏出在最顶端的进度条
                                swipeRefreshLayout.setRefreshing(false);

                                String jsonData = new String(responseBody);

                                ResponseGetTeamInfoByTeamId resp = new Gson().fromJson(jsonData, ResponseGetTeamInfoByTeamId.class);
                                // Only the first team of a non-empty result is used; any other
                                // body is read as an error response.
                                if (resp != null && resp.results != null && !resp.results.isEmpty() && resp.results.get(0) != null) {
                                    // Writes into the activity's shared model, not a local copy,
                                    // so the followers list and the click handlers here use the
                                    // new team data.
                                    TeamInformationFragment.this.mTeamActivity.mTeamModel = resp.results.get(0);
                                    TeamInformationFragment.this.refreshUI();
                                } else {
                                    //判断resp_err里面的错误代码，来决定是否需要强制用户登出
                                    ResponseToPost resp_err = new Gson().fromJson(jsonData, ResponseToPost.class);
                                    if (resp_err != null) {
                                        // Codes 4002 and 1003 force the user to log out; other
                                        // errors leave the current data shown.
                                        if ((resp_err.getCode() == 4002) || (resp_err.getCode() == 1003)) {
                                            JurisdictionUtil.ForceLogOut(getActivity());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A network failure keeps the current data and only shows a toast
                                // for the status code.
                                ToastUtil.show(getActivity(), statusCode);
                                //隐藏出在最顶端的进度条
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        });

            }
        });

        return view;
    }

    private void initWidget(View view) {
        textViewTeamName = (TMITextView) view.findViewById(R.id.textViewTeamName);
        textViewTeamDisplayId = (TMITextView) view.findViewById(R.id.textViewTeamDisplayId);
        textViewCategory = (TMITextView) view.findViewById(R.id.textViewCategory);

        textViewPrivateLevel = (TMITextView) view.findViewById(R.id.textViewPrivateLevel);
        textViewSubmitType = (TMITextView) view.findViewById(R.id.textViewSubmitType);
        textViewReviewType = (TMITextView) view.findViewById(R.id.textViewReviewType);

        textViewMemberSum = (TMITextView) view.findViewById(R.id.textViewMemberSum);
        textViewOwnerName = (TMITextView) view.findViewById(R.id.textViewOwnerName);

        // Both click handlers read the team model at click time, so they follow any refresh that
        // happened after binding.
        RelativeLayout layoutMembers = (RelativeLayout) view.findViewById(R.id.layoutMembers);
        layoutMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TeamMembersActivity.class);
                intent.putExtra("teamId", TeamInformationFragment.this.mTeamActivity.mTeamModel.getTeamId());
                intent.putExtra("teamName", TeamInformationFragment.this.mTeamActivity.mTeamModel.getTeamName());
                startActivity(intent);
            }
        });

        RelativeLayout layoutOwner = (RelativeLayout) view.findViewById(R.id.layoutOwner);
        layoutOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserHomepageActivity.class);
                intent.putExtra("userId", TeamInformationFragment.this.mTeamActivity.mTeamModel.getOwnerUserId());
                startActivity(intent);
            }
        });

    }

    /**
     * Does nothing while the model is null, leaving the views as inflated.
     */
    private void refreshUI() {
        if (this.mTeamActivity.mTeamModel != null) {
            textViewTeamName.setText(this.mTeamActivity.mTeamModel.getTeamName());
            textViewTeamDisplayId.setText(this.mTeamActivity.mTeamModel.getTeamDisplayId());

            // Example: names "A" and "B" give "A · B"; an empty or null first name with "B" gives
            // "B"; an empty second name leaves the first name alone, which may be null.
            String categoryString = this.mTeamActivity.mTeamModel.getCategoryName1();
            if (this.mTeamActivity.mTeamModel.getCategoryName2() != null &&
                    !this.mTeamActivity.mTeamModel.getCategoryName2().equals("")) {
                if (categoryString != null && !categoryString.equals("")) {
                    categoryString += " · ";
                } else {
                    categoryString = "";
                }
                categoryString += this.mTeamActivity.mTeamModel.getCategoryName2();
            }
            textViewCategory.setText(categoryString);

            // Levels 0 to 2 each map to a fixed label, and any other value clears the text so no
            // label from an earlier model is kept.
            switch (this.mTeamActivity.mTeamModel.getPrivateLevel()) {
                case 0:
                    textViewPrivateLevel.setText("所有人可见");
                    break;
                case 1:
                    textViewPrivateLevel.setText("关注者可见");
                    break;
                case 2:
                    textViewPrivateLevel.setText("成员可见");
                    break;
                default:
                    textViewPrivateLevel.setText("");
            }

            // Submit types 0 to 2 map to fixed labels in the same way, with other values shown
            // blank.
            switch (this.mTeamActivity.mTeamModel.getSubmitType()) {
                case 0:
                    textViewSubmitType.setText("接受任何人投稿");
                    break;
                case 1:
                    textViewSubmitType.setText("接受关注者投稿");
                    break;
                case 2:
                    textViewSubmitType.setText("不接受投稿");
                    break;
                default:
                    textViewSubmitType.setText("");
            }

            // Only review types 0 and 3 have labels; any other value, 1 and 2 included, shows
            // blank.
            switch (this.mTeamActivity.mTeamModel.getReviewType()) {
                case 0:
                    textViewReviewType.setText("不需要审核");
                    break;
                case 3:
                    textViewReviewType.setText("需要管理员审核");
                    break;
                default:
                    textViewReviewType.setText("");
            }

            // Example: a member sum of 12 is shown as "12 人".
            textViewMemberSum.setText(this.mTeamActivity.mTeamModel.getMemberSum() + " 人");
            textViewOwnerName.setText(this.mTeamActivity.mTeamModel.getOwnerName());
        }
    }

    /**
     * Both the members and owner screens open with the scale_in enter animation and no_anim exit
     * animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

}

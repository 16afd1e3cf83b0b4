/*
 * Shows a discovery grid of recommended teams behind three fixed entry cells, with a header that
 * reflects the current school's league state. A pull-to-refresh or a call to refresh() reloads
 * page 0 of recommendations into mRecommendedTeamList, and the endless adapter fetches later pages
 * on a background thread, appending them in appendCachedData. mRecommendedTeamList and
 * mChangingList are parallel lists, so every team added needs a matching false flag, and
 * getTeamView reads both at the same offset. refreshSchoolInfo fetches the school, then swaps the
 * grid header between three layouts, using mSchoolFormerStatus to know which header is currently
 * attached. Follow and unfollow buttons post requests and show a spinning icon while a team's flag
 * is set.
 */
package com.jalmevik.teamie.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalmevik.teamie.R;
import com.jalmevik.teamie.activity.ClubLeagueActivity;
import com.jalmevik.teamie.activity.ClubLeagueListActivity;
import com.jalmevik.teamie.activity.DiscoveryTeamActivity;
import com.jalmevik.teamie.activity.MainActivity2;
import com.jalmevik.teamie.activity.MyTeamGridActivity;
import com.jalmevik.teamie.activity.TeamActivity;
import com.jalmevik.teamie.model.SchoolModel;
import com.jalmevik.teamie.model.TeamModel;
import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestFollowTeam;
import com.jalmevik.teamie.protocol.request.RequestGetRecommendedTeams;
import com.jalmevik.teamie.protocol.request.RequestGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.protocol.request.RequestUnfollowTeam;
import com.jalmevik.teamie.protocol.response.ResponseGetRecommendedTeams;
import com.jalmevik.teamie.protocol.response.ResponseGetSchoolInfoBySchoolId;
import com.jalmevik.teamie.protocol.response.ResponseToPost;
import com.jalmevik.teamie.util.CommonViewUtil;
import com.jalmevik.teamie.util.ImageUtil;
import com.jalmevik.teamie.util.JurisdictionUtil;
import com.jalmevik.teamie.util.PreferenceUtil;
import com.jalmevik.teamie.util.ScreenUtils;
import com.jalmevik.teamie.util.ShareSDKUtil;
import com.jalmevik.teamie.util.StatisticsUtil;
import com.jalmevik.teamie.util.ToastUtil;
import com.jalmevik.teamie.util.WeiBoUtil;
import com.jalmevik.teamie.util.WeiXinUtil;
import com.jalmevik.teamie.view.base.CircleImageViewWithRim;
import com.jalmevik.teamie.view.base.GridViewWithHeaderAndFooter;
import com.jalmevik.teamie.view.base.TMITextView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class DiscoveryFragment extends Fragment implements IWeiboHandler.Response {
    /**
     * Index of the next recommendation page for the endless adapter. A refresh loads page 0 itself
     * and sets this to 1, and each non-empty endless load increments it.
     */
    private int page;
    /**
     * A single animation shared by every loading icon. It is built once in onCreate and restarted
     * on each cell that is changing.
     */
    private RotateAnimation loadingRotate;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Header views and the grid are static, so every instance of this fragment shares them, and
     * each onCreateView or refreshSchoolInfo call replaces them with new inflations.
     */
    private static View mEmptyHeaderView;
    private static View mEntranceHeaderView;
    private static View mNotAvailableHeaderView;
    /**
     * Records which header is attached to the grid: 0 for the empty header, 1 for the
     * not-available header, 2 for the entrance header. refreshSchoolInfo uses it to remove the
     * right view before adding a new one.
     */
    private static int mSchoolFormerStatus;
    /**
     * Returned by cacheInBackground to tell the endless adapter whether to keep loading. It is set
     * false on any error or empty page, and set true again by a successful refresh followed by
     * restartAppending.
     */
    private boolean shouldAppendMore = true;
    private SchoolModel mSchoolModel;
    private static GridViewWithHeaderAndFooter mGridView;
    /**
     * Teams shown after the three fixed cells. Grid position p maps to index p - 3 here and in
     * mChangingList.
     */
    private List<TeamModel> mRecommendedTeamList = new ArrayList<TeamModel>();
    /**
     * One flag per team, at the same index as mRecommendedTeamList, set true while a follow or
     * unfollow request for that team is in flight.
     */
    private List<Boolean> mChangingList = new ArrayList<Boolean>();
    private discoveryEndlessAdapter mAdapter;
    /**
     * The share API, auth info and SSO handler are only used by the Weibo option in the invite
     * dialog and by onResponse.
     */
    private IWeiboShareAPI iWeiboShareAPI;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;


    /**
     * Builds the loading animation, takes the school model that MainActivity2 holds statically,
     * and prepares the Weibo share objects before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 360*150 degrees over 100000 ms with a linear interpolator gives 150 full turns in 100
        // seconds, which is 1.5 turns per second about the view's centre.
        loadingRotate = new RotateAnimation(0, 360*150, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        loadingRotate.setInterpolator(lin);
        loadingRotate.setDuration(100000);
        // This is only the starting value. refreshSchoolInfo overwrites it with whatever the
        // server returns.
        mSchoolModel = MainActivity2.mSchoolModel;

        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), WeiBoUtil.sinaAppKey);
        // Registration must happen before the API is used for sharing or for handleWeiboResponse
        // below.
        iWeiboShareAPI.registerApp();

        mAuthInfo = new AuthInfo(getActivity(), WeiBoUtil.sinaAppKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);

        // A share result is only read from the activity's intent when the fragment is being
        // recreated. On a fresh start the intent is not inspected.
        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
        }
    }

    /**
     * Callback for a share result. It shows a toast for codes 0, 1 and 2, and appends errMsg only
     * in the failure case. Any other code shows nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // 0: ok, 1: cancelled, 2: failed
        switch (baseResp.errCode){
            case 0:
                Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getActivity(), "分享失败" + " Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Redraws all cells on return to the fragment, so the third fixed cell picks up the current
     * MainActivity2.myClubRedDot value.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the grid, attaches one header chosen from the starting school model, requests fresh
     * school info, and wires the pull-to-refresh, the adapter and item clicks. The header has to
     * be added before setAdapter is called on the grid.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        mGridView = (GridViewWithHeaderAndFooter)view.findViewById(R.id.discoveryGrid);

        // Inflates all three headers so that any of them can be attached below. The branches keep
        // mSchoolFormerStatus in step with the view actually added.
        initHeaderView();
        // A missing model or a school id of 0 selects the empty header (status 0). An enableLeague
        // of 0 selects not-available (status 1), and a positive value selects entrance (status 2).
        // A negative enableLeague with a valid id adds no header and leaves the status unchanged.
        if (mSchoolModel != null && mSchoolModel.getSchoolId() != 0) {
            if (mSchoolModel.getEnableLeague() == 0) {
                mSchoolFormerStatus = 1;
                mGridView.addHeaderView(mNotAvailableHeaderView);
                setNotAvailableHeaderViewHeaderView();
            } else if (mSchoolModel.getEnableLeague() > 0) {
                mSchoolFormerStatus = 2;
                mGridView.addHeaderView(mEntranceHeaderView);
                setEntranceHeaderView();
            }
        } else {
            mSchoolFormerStatus = 0;
            mGridView.addHeaderView(mEmptyHeaderView);
        }
        // Runs right away so the header can switch once the server's current school state arrives.
        refreshSchoolInfo();

        mAdapter = new discoveryEndlessAdapter();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_in_discovery_activity);
        swipeRefreshLayout.setColorScheme(R.color.tmi_yellow);
        // The pull-to-refresh reloads school info and the red dot, then replaces the team list
        // with page 0 of recommendations.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 is fetched directly here, so the next endless load should ask for page 1.
                // The error branch below resets this to 0.
                page = 1;
                refreshSchoolInfo();

                ((MainActivity2)DiscoveryFragment.this.getActivity()).checkDiscoveryRedDot();

                final int GET_RECOMMENDED_TEAM = 123;
                // The second argument is the page number. It is always 0 here, while the endless
                // adapter passes the page field.
                RequestGetRecommendedTeams req = new RequestGetRecommendedTeams(PreferenceUtil.getCurrentUserId(), 0);
                NetworkUtil.asyncGet(GET_RECOMMENDED_TEAM, req.getParams(),
                        new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The spinner is stopped before the response is parsed, so it disappears
                        // even if the parsing below throws.
                        DiscoveryFragment.this.swipeRefreshLayout.setRefreshing(false);
                        String jsonData = new String(responseBody);
                        Gson gson = new Gson();
                        ResponseGetRecommendedTeams resp = gson.fromJson(jsonData, ResponseGetRecommendedTeams.class);
                        // A results list that is present, even if empty, counts as a successful
                        // reload. Anything else is parsed again as an error reply.
                        if (resp != null && resp.results != null) {
                            // Both lists are cleared together so their indices stay aligned before
                            // new teams are added.
                            DiscoveryFragment.this.mRecommendedTeamList.clear();
                            DiscoveryFragment.this.mChangingList.clear();
                            if (resp.results.isEmpty()) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < DiscoveryFragment.this.mRecommendedTeamList.size(); i++) {
                                    if (DiscoveryFragment.this.mRecommendedTeamList.get(i) == null) {
                                        DiscoveryFragment.this.mRecommendedTeamList.remove(i);
                                        i--;
                                    }
                                }

                                // Appending is turned back on because a previous end-of-data or
                                // error may have switched it off.
                                DiscoveryFragment.this.shouldAppendMore = true;
                                DiscoveryFragment.this.mRecommendedTeamList.addAll(resp.results);
                                // Runs after addAll, so for example 20 teams produce 20 false
                                // flags at indices 0 to 19.
                                for (int i = 0; i < DiscoveryFragment.this.mRecommendedTeamList.size(); i++) {
                                    DiscoveryFragment.this.mChangingList.add(false);
                                }
                                for (int i = 0; i < DiscoveryFragment.this.mRecommendedTeamList.size(); i++) {
                                    if (DiscoveryFragment.this.mRecommendedTeamList.get(i) == null) {
                                        DiscoveryFragment.this.mRecommendedTeamList.remove(i);
                                        i--;
                                    }
                                }

                                // restartAppending lets the endless adapter call cacheInBackground
                                // again, starting from page 1.
                                mAdapter.notifyDataSetChanged();
                                mAdapter.restartAppending();
                            }
                        } else {
                            // The same body is parsed as a generic reply to read its code. Codes
                            // 4002 or 1003 force a logout, and 4026 shows a toast.
                            ResponseToPost resp_err = gson.fromJson(new String(responseBody), ResponseToPost.class);
                            if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                JurisdictionUtil.ForceLogOut(DiscoveryFragment.this.getActivity());
                            }

                            if (resp_err != null && resp_err.getCode() == 4026) {
                                ToastUtil.show(DiscoveryFragment.this.getActivity(), "暂无推荐的Club");
                            }

                            // Code 1 empties both lists and redraws, leaving only the three fixed
                            // cells.
                            if(resp_err != null && resp_err.getCode() == 1) {
                                DiscoveryFragment.this.mRecommendedTeamList.clear();
                                DiscoveryFragment.this.mChangingList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            // Any non-list reply sets the page back to 0 and stops endless loading
                            // until the next successful refresh.
                            DiscoveryFragment.this.page = 0;
                            DiscoveryFragment.this.shouldAppendMore = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On a network failure only the spinner is stopped. The list, page and
                        // appending state are left as they were.
                        DiscoveryFragment.this.swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        mGridView.setAdapter(mAdapter);

        // Positions 0 to 2 open the fixed entry screens. Any other position is treated as a team
        // cell and opened for a result.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            Intent intent;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        intent = new Intent(getActivity(), DiscoveryTeamActivity.class);
                        startActivity(intent);

                        break;
                    case 1:
                        intent = new Intent(getActivity(), ClubLeagueListActivity.class);
                        startActivity(intent);

                        break;
                    case 2:
                        intent = new Intent(getActivity(), MyTeamGridActivity.class);
                        startActivity(intent);

                        break;
                    default:
                        // getItem maps position p to team index p - 3, so a position of 3 is the
                        // first recommended team.
                        TeamModel clickedTeam = (TeamModel) mAdapter.getItem(position);
                        intent = new Intent(getActivity(), TeamActivity.class);
                        intent.putExtra("team", clickedTeam);
                        // Request code 0 is not checked in onActivityResult, which only looks at
                        // resultCode.
                        startActivityForResult(intent, 0);
                }
            }
        });

        return view;
    }

    /**
     * Inflated without a parent, so the views carry no layout params until the grid attaches them
     * as headers.
     */
    private void initHeaderView() {
        mEmptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.null_row_in_listview, null);
        mEntranceHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_gridview_discovery, null);
        mNotAvailableHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_gridview_not_available_discovery, null);
    }

    /**
     * Fills the entrance header from mSchoolModel with a sized cover image, name, counts and an
     * unread hint, and wires the button that opens the league screen.
     */
    public void setEntranceHeaderView() {
        RelativeLayout buttonCampusPage = (RelativeLayout) mEntranceHeaderView.findViewById(R.id.buttonCampusPage);
        ImageView imageViewSchoolCover = (ImageView) mEntranceHeaderView.findViewById(R.id.imageViewSchoolCover);
        // The screen must be measured before getScreenW is read. The cover's width is the screen
        // width minus 20 dp, and its height is that width divided by 2.912, so a width of 1000 px
        // gives 343 px.
        ScreenUtils.initScreen(getActivity());
        int imageWidth = ScreenUtils.getScreenW() - CommonViewUtil.dp2Px(20);
        imageViewSchoolCover.setLayoutParams(
                new RelativeLayout.LayoutParams(imageWidth, (int)((float)imageWidth/2.912)));
        final TMITextView textViewSchoolName = (TMITextView) mEntranceHeaderView.findViewById(R.id.textViewSchoolName);
        final TMITextView textViewSchoolInfo = (TMITextView) mEntranceHeaderView.findViewById(R.id.textViewSchoolInfo);
        final TMITextView textViewHintInfo = (TMITextView) mEntranceHeaderView.findViewById(R.id.textViewHint);

        // Tapping hides the unread hint straight away and opens the league screen. leagueId comes
        // from the stored current school id, not from mSchoolModel.
        buttonCampusPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewHintInfo.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), ClubLeagueActivity.class);
                if (mSchoolModel != null) {
                    intent.putExtra("schoolName", mSchoolModel.getSchoolName());
                }
                intent.putExtra("leagueId", PreferenceUtil.getCurrentSchoolId());
                startActivity(intent);
            }
        });

        if (mSchoolModel != null) {
            // A null or empty background URL falls back to a bundled drawable.
            if (mSchoolModel.getBackgroundUrl() != null && !mSchoolModel.getBackgroundUrl().equals("")) {
                ImageUtil.displayCommonImage(mSchoolModel.getBackgroundUrl(), imageViewSchoolCover);
            } else {
                imageViewSchoolCover.setImageResource(R.drawable.campus_title_ustc);
            }
            textViewSchoolName.setText(mSchoolModel.getSchoolName());
            textViewSchoolInfo.setText(mSchoolModel.getTeamSum() + " Clubs" + " · " + mSchoolModel.getFeedSum() + " 贴" + " · " + mSchoolModel.getUserSum() + " 人");
            // The unread counts come from PreferenceUtil for this model. Only its feed sum drives
            // the hint.
            SchoolModel unreadSchoolModel = PreferenceUtil.getSchoolNewInfoSum(mSchoolModel);
            int newFeed = unreadSchoolModel.getFeedSum();
            // Any positive count shows the hint. A value of 0 or less hides it as INVISIBLE, so
            // its space stays in the layout.
            if (newFeed > 0) {
                textViewHintInfo.setVisibility(View.VISIBLE);
                String string = "新增 ";
                if (newFeed > 0) {
                    // Counts above 99 are capped, so 150 shows "99+" and 42 shows 42.
                    if(newFeed > 99) {
                        string += "99+ 篇内容";
                    } else {
                        string += newFeed+" 篇内容";
                    }
                }
                textViewHintInfo.setText(string);
            } else {
                textViewHintInfo.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Fills the not-available header with the school name and registration progress, and wires the
     * invite button to a share dialog.
     */
    public void setNotAvailableHeaderViewHeaderView() {
        TMITextView textViewSchoolName = (TMITextView) mNotAvailableHeaderView.findViewById(R.id.textViewSchoolName);
        TMITextView textViewSchoolInfo = (TMITextView) mNotAvailableHeaderView.findViewById(R.id.textViewSchoolInfo);
        TMITextView btnInvite = (TMITextView) mNotAvailableHeaderView.findViewById(R.id.btnInvite);
        if (mSchoolModel != null) {
            textViewSchoolName.setText(mSchoolModel.getSchoolName());
            // Below 100 registered users the text shows the count and the 100-user threshold. At
            // 100 or more it shows the other message. For example, 37 users gives the threshold
            // message.
            if (mSchoolModel.getUserSum() < 100) {
                textViewSchoolInfo.setText("该校有 " + mSchoolModel.getUserSum() + " 人注册 Club" + " " +
                        " · " + " " + "达到 " + 100 + " 人才能开通");
            } else {
                textViewSchoolInfo.setText("该校有 " + mSchoolModel.getUserSum() + " 人注册 Club" + " " +
                        " · " + " " + "正在申请");
            }
        }
        // The listener is attached even when mSchoolModel is null, but every share option reads
        // mSchoolModel when it is picked.
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of these labels must match the case indices in the click handler
                // below: 0 and 1 are the two WeiXinUtil shares, 2 and 3 go through ShareSDKUtil, 4
                // is Weibo, and 5 copies to the clipboard.
                String[] items = {"微信朋友圈", "微信好友", "QQ 空间", "QQ 好友", "新浪微博", "复制 Club 下载地址"};
                new AlertDialog.Builder(getActivity()).setTitle("分享到").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Share text is built for every choice, including those that do not use
                        // it.
                        HashMap<String,String> hashMap = ShareSDKUtil.getShareSchoolText(mSchoolModel);
                        switch (which) {
                            case 0:
                                // The first constructor argument selects the target: 1 for the
                                // first option and 0 for the second. Each branch also records a
                                // share statistic under its own key with the school id.
                                new WeiXinUtil.ShareSchool(1, hashMap).execute();
                                StatisticsUtil.markShare(getActivity(),"wxTimeline", mSchoolModel.getSchoolId());
                                break;
                            case 1:
                                new WeiXinUtil.ShareSchool(0, hashMap).execute();
                                StatisticsUtil.markShare(getActivity(),"wxSession", mSchoolModel.getSchoolId());
                                break;
                            case 2:
                                ShareSDKUtil.shareToQZone(getActivity(), mSchoolModel);
                                StatisticsUtil.markShare(getActivity(),"QZone", mSchoolModel.getSchoolId());
                                break;
                            case 3:
                                ShareSDKUtil.shareToQQ(getActivity(), mSchoolModel);
                                StatisticsUtil.markShare(getActivity(),"QQSession", mSchoolModel.getSchoolId());
                                break;
                            case 4:
                                // Whether the Weibo app is installed is passed in, and the SSO
                                // handler is supplied for the case where WeiBoUtil needs it.
                                WeiBoUtil.shareSchoolToWeiBo(getActivity(), iWeiboShareAPI, iWeiboShareAPI.isWeiboAppInstalled(), mSsoHandler, hashMap);
                                StatisticsUtil.markShare(getActivity(),"weibo", mSchoolModel.getSchoolId());
                                break;
                            case 5:
                                // Puts the download address on the system clipboard as plain text
                                // with the label "feedContent".
                                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                String urlString = "http://app-download.example";
                                ClipData clip = ClipData.newPlainText("feedContent", urlString);
                                clipboard.setPrimaryClip(clip);
                                if (!urlString.equals("")) {
                                    ToastUtil.show(getActivity(), "复制成功");
                                }
                                StatisticsUtil.markShare(getActivity(),"copy", mSchoolModel.getSchoolId());
                                break;
                            default:
                                break;
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }
    /**
     * Fetches the current school and swaps the grid header to match it. It is called at view
     * creation and on every refresh.
     */
    public void refreshSchoolInfo() {
        RequestGetSchoolInfoBySchoolId req = new RequestGetSchoolInfoBySchoolId(PreferenceUtil.getCurrentUserId(), PreferenceUtil.getCurrentSchoolId());
        // Both callbacks run later, so the header may change after the caller has returned.
        NetworkUtil.asyncPost(192, req, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                Gson gson = new Gson();
                ResponseGetSchoolInfoBySchoolId resp =
                        gson.fromJson(jsonData, ResponseGetSchoolInfoBySchoolId.class);
                // The model is replaced only when the first result is non-null. An empty or
                // malformed reply keeps the previous model, and the header is then recomputed from
                // that model.
                if (resp != null && resp.results != null && !resp.results.isEmpty() && resp.results.get(0) != null) {
                    mSchoolModel = resp.results.get(0);
                }
                try {
                    // Each branch removes the header that mSchoolFormerStatus says is attached,
                    // inflates a fresh target header, adds it, fills it and records the new
                    // status. For example, status 0 with enableLeague 3 removes the empty header,
                    // adds a new entrance header and sets the status to 2.
                    if (mSchoolModel != null && mSchoolModel.getSchoolId() != 0) {
                        if (mSchoolModel.getEnableLeague() == 0) {
                            // If the status is already 1, the existing not-available header stays
                            // and is only refilled.
                            if (mSchoolFormerStatus == 0) {
                                mGridView.removeHeaderView(mEmptyHeaderView);
                                mNotAvailableHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_gridview_not_available_discovery, null);
                                mGridView.addHeaderView(mNotAvailableHeaderView);
                            } else if (mSchoolFormerStatus == 2) {
                                mGridView.removeHeaderView(mEntranceHeaderView);
                                mNotAvailableHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_gridview_not_available_discovery, null);
                                mGridView.addHeaderView(mNotAvailableHeaderView);
                            }
                            // Runs in every not-available case, so a header that is already
                            // attached is refreshed with new counts.
                            setNotAvailableHeaderViewHeaderView();
                            mSchoolFormerStatus = 1;
                        } else if (mSchoolModel.getEnableLeague() > 0) {
                            if (mSchoolFormerStatus == 0) {
                                mGridView.removeHeaderView(mEmptyHeaderView);
                                mEntranceHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_gridview_discovery, null);
                                mGridView.addHeaderView(mEntranceHeaderView);
                            } else if (mSchoolFormerStatus == 1) {
                                mGridView.removeHeaderView(mNotAvailableHeaderView);
                                mEntranceHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_gridview_discovery, null);
                                mGridView.addHeaderView(mEntranceHeaderView);
                            }
                            setEntranceHeaderView();
                            mSchoolFormerStatus = 2;
                        }
                    } else {
                        if (mSchoolFormerStatus == 1) {
                            mGridView.removeHeaderView(mNotAvailableHeaderView);
                            mEmptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.null_row_in_listview, null);
                            mGridView.addHeaderView(mEmptyHeaderView);
                        } else if (mSchoolFormerStatus == 2) {
                            mGridView.removeHeaderView(mEntranceHeaderView);
                            mEmptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.null_row_in_listview, null);
                            mGridView.addHeaderView(mEmptyHeaderView);
                        }
                        mSchoolFormerStatus = 0;
                    }
                } catch (Exception e) {
                }
            }

            // A failed request leaves the model, the header and mSchoolFormerStatus unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * A result code of 1 from any started activity redraws the grid, so any change made to the
     * passed team can show.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Matches by reference, not equals, and sets only the first match. If a refresh has already
     * replaced the list, the team is not found and no flag changes.
     */
    private void setChanging(TeamModel team, boolean changing) {
        for (int i = 0; i < mRecommendedTeamList.size(); i++) {
            if (mRecommendedTeamList.get(i) == team) {
                mChangingList.set(i, changing);
                return;
            }
        }
    }

    /**
     * Inner adapter wrapped by the endless adapter. It reports three fixed cells followed by one
     * cell per team in mRecommendedTeamList.
     */
    private class DiscoveryGridViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        public DiscoveryGridViewAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        /**
         * Two view types keep recycled fixed-cell views from being handed to team cells, and the
         * reverse.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position){
            if (position < 3) {
                return 0;
            } else {
                return 1;
            }
        }
        /**
         * Three more than the team count, so an empty list still shows the three fixed cells.
         */
        @Override
        public int getCount() {
            return mRecommendedTeamList.size() + 3;
        }

        // The first three cells are fixed entries; teams follow after them.
        @Override
        public Object getItem(int position) {
            if (position < 3) {
                return null;
            } else {
                return mRecommendedTeamList.get(position - 3);
            }
        }

        /**
         * The position is used as the id, so ids are not stable across refreshes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Dispatches on the view type. Both cases return a view for positions within getCount.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View tmpView = null;
            switch(getItemViewType(position)) {
                case 0:
                    tmpView = getBaseView(position, convertView, parent);
                    break;
                case 1:
                    tmpView = getTeamView(position, convertView, parent);
                    break;
            }
            return tmpView;
        }
        /**
         * Reuses a view only if it carries a holder. The fixed cell at each position 0 to 2 sets
         * its own icon, title and subtitle.
         */
        public View getBaseView(int position, View convertView, ViewGroup parent) {
            BaseViewHolder viewHolder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.gridview_item_base, null);
                viewHolder = new BaseViewHolder();
                viewHolder.imageViewIcon = (CircleImageView) convertView.findViewById(R.id.imageViewIcon);
                viewHolder.textViewTitle = (TMITextView) convertView.findViewById(R.id.textViewTitle);
                viewHolder.textViewSubTitle = (TMITextView) convertView.findViewById(R.id.textViewSubTitle);
                viewHolder.imageViewRedDot = (ImageView) convertView.findViewById(R.id.imageViewRedDot);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BaseViewHolder) convertView.getTag();
            }
            switch(position) {
                case 0:
                    viewHolder.imageViewIcon.setImageResource(R.drawable.card_icon_discovery);
                    viewHolder.textViewTitle.setText("分类 Club");
                    viewHolder.textViewSubTitle.setText("· 分类浏览" + " ·" + "\n" + "· 所有咖博" + " ·");
                    break;
                case 1:
                    viewHolder.imageViewIcon.setImageResource(R.drawable.card_icon_union);
                    viewHolder.textViewTitle.setText("Club 联盟");
                    viewHolder.textViewSubTitle.setText("· 已开通的" + " ·" + "\n" + "· 咖博联盟" + " ·");
                    break;
                case 2:
                    // Only the third cell shows the red dot, taken from the static flag in
                    // MainActivity2. The other cells never change the dot's visibility.
                    if (MainActivity2.myClubRedDot) {
                        viewHolder.imageViewRedDot.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageViewRedDot.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.imageViewIcon.setImageResource(R.drawable.card_icon_mine);
                    viewHolder.textViewTitle.setText("我的 Club");
                    viewHolder.textViewSubTitle.setText("· 我加入的" + " ·" + "\n" + "· 和关注的" + " ·");
                    break;
            }
            return convertView;
        }
        /**
         * Binds the team at position - 3 into a holder-backed view: logo, name, counts, a relation
         * button chosen by relation type, and the loading icon driven by mChangingList.
         */
        public View getTeamView(int position, View convertView, ViewGroup parent) {
            final TeamViewHolder viewHolder;
            // A recycled view without a tag is inflated again, so a holder is always available
            // below.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.gridview_item_team, null);
                viewHolder = new TeamViewHolder();
                viewHolder.imageViewTeamLogo = (CircleImageViewWithRim) convertView.findViewById(R.id.imageViewTeamLogo);
                viewHolder.textViewTeamName = (TMITextView) convertView.findViewById(R.id.textViewTeamName);
                viewHolder.textViewTeamDisplayId = (TMITextView) convertView.findViewById(R.id.textViewTeamDisplayId);
                viewHolder.textViewMemberSum = (TMITextView) convertView.findViewById(R.id.textViewMemberSum);
                viewHolder.textViewFollowerSum = (TMITextView) convertView.findViewById(R.id.textViewFollowerSum);
                viewHolder.imageViewRedDot = (ImageView) convertView.findViewById(R.id.imageViewRedDot);
                viewHolder.btnRelation = (ImageView) convertView.findViewById(R.id.btn_relation);
                viewHolder.iconLoading = (ImageView) convertView.findViewById(R.id.icon_loading_round);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TeamViewHolder) convertView.getTag();
            }

            // getItem returns null only for positions below 3, and this method is reached only for
            // view type 1, which means position 3 or higher.
            final TeamModel tmpTeamModel = (TeamModel) getItem(position);
            // The default avatar is set first so a recycled cell never shows a previous team's
            // logo while a new one loads.
            viewHolder.imageViewTeamLogo.setImageResource(R.drawable.user_avatar_default);
            if (tmpTeamModel.getLogoUrl() != null && !tmpTeamModel.getLogoUrl().equalsIgnoreCase("")) {
                ImageUtil.displayCommonImage(tmpTeamModel.getLogoUrl(), viewHolder.imageViewTeamLogo);
            } else {
                viewHolder.imageViewTeamLogo.setImageResource(R.drawable.user_avatar_default);
            }
            viewHolder.textViewTeamName.setText(tmpTeamModel.getTeamName());
            viewHolder.textViewTeamDisplayId.setText(tmpTeamModel.getTeamDisplayId());
            viewHolder.textViewMemberSum.setText(tmpTeamModel.getMemberSum() + " 成员");
            viewHolder.textViewFollowerSum.setText(tmpTeamModel.getFollowerSum() + " 关注");
            viewHolder.imageViewRedDot.setVisibility(View.INVISIBLE);

            // Type 0 shows a clickable follow button, and type 1 a clickable following button.
            // Types 2, 32 and 64 show a non-clickable joined image. Any other value leaves the
            // button as the recycled view had it.
            switch (tmpTeamModel.getRelationType()) {
                case 0:
                    viewHolder.btnRelation.setVisibility(View.VISIBLE);
                    viewHolder.btnRelation.setImageResource(R.drawable.relation_btn_follow_round);
                    viewHolder.btnRelation.setClickable(true);
                    // Marks the team as changing and redraws at once so the spinner shows, then
                    // posts the follow request.
                    viewHolder.btnRelation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is looked up by the team itself, so a refresh before the
                            // reply arrives cannot mark a different team.
                            setChanging(tmpTeamModel, true);
                            mAdapter.notifyDataSetChanged();
                            RequestFollowTeam req = new RequestFollowTeam(PreferenceUtil.getCurrentUserId(), tmpTeamModel.getTeamId());
                            NetworkUtil.asyncPost(13, req, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    setChanging(tmpTeamModel, false);
                                    String jsonData = new String(responseBody);
                                    Gson gson = new Gson();
                                    ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);
                                    // Only a reply code of 0 changes the team's relation type to
                                    // 1. Every reply clears the changing flag and redraws.
                                    if (resp != null && resp.getCode() == 0) {
                                        tmpTeamModel.setRelationType(1);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    setChanging(tmpTeamModel, false);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                    break;
                case 1:
                    viewHolder.btnRelation.setVisibility(View.VISIBLE);
                    viewHolder.btnRelation.setImageResource(R.drawable.relation_btn_following_round);
                    viewHolder.btnRelation.setClickable(true);
                    // Mirrors the follow path: unfollow is posted, and a reply code of 0 sets the
                    // relation type back to 0.
                    viewHolder.btnRelation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setChanging(tmpTeamModel, true);
                            mAdapter.notifyDataSetChanged();
                            RequestUnfollowTeam req = new RequestUnfollowTeam(PreferenceUtil.getCurrentUserId(), tmpTeamModel.getTeamId());
                            NetworkUtil.asyncPost(14, req, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    setChanging(tmpTeamModel, false);
                                    String jsonData = new String(responseBody);
                                    Gson gson = new Gson();
                                    ResponseToPost resp = gson.fromJson(jsonData, ResponseToPost.class);
                                    if (resp != null && resp.getCode() == 0) {
                                        tmpTeamModel.setRelationType(0);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    setChanging(tmpTeamModel, false);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                    break;
                // These three types share a single display. The button has no click handling, and
                // the listener attached earlier stays but is not clickable.
                case 2:
                case 32:
                case 64:
                    viewHolder.btnRelation.setVisibility(View.VISIBLE);
                    viewHolder.btnRelation.setImageResource(R.drawable.relation_btn_joined_round);
                    viewHolder.btnRelation.setClickable(false);
                    break;
            }
            // The flag index is position - 3, the same offset getItem uses, so both lists must
            // have the same length for every visible team.
            if(mChangingList.get(position - 3)) {
                viewHolder.iconLoading.setVisibility(View.VISIBLE);
                viewHolder.iconLoading.startAnimation(loadingRotate);
            } else {
                // Clearing the animation stops the shared rotation on this view when a recycled
                // cell is no longer changing.
                viewHolder.iconLoading.setAnimation(null);
                viewHolder.iconLoading.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holder for the three fixed cells, stored as the view's tag.
     */
    public static class BaseViewHolder {
        CircleImageView imageViewIcon;
        TMITextView textViewTitle;
        TMITextView textViewSubTitle;
        ImageView imageViewRedDot;
    }
    /**
     * Holder for a team cell, including the relation button and the loading icon that the changing
     * flag controls.
     */
    public static class TeamViewHolder {
        CircleImageViewWithRim imageViewTeamLogo;
        TMITextView textViewTeamName;
        TMITextView textViewTeamDisplayId;
        TMITextView textViewMemberSum;
        TMITextView textViewFollowerSum;
        ImageView imageViewRedDot;
        ImageView btnRelation;
        ImageView iconLoading;
    }


    /**
     * Wraps the grid adapter with cwac-endless. When the pending view is shown, cacheInBackground
     * runs off the main thread, and appendCachedData then runs on the main thread to add the
     * results.
     */
    private class discoveryEndlessAdapter extends EndlessAdapter {
        /**
         * Holds a fetched page between cacheInBackground and appendCachedData. It is set to null
         * once appended.
         */
        private List<TeamModel> mPendingTeams;
        public discoveryEndlessAdapter(){
            super(new DiscoveryGridViewAdapter(getActivity()));
        }
        /**
         * The placeholder cell shown at the end of the grid while the next page loads.
         */
        @Override
        protected View getPendingView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.cwac_endless_for_grid, null);
        }

        /**
         * Requests the current page and returns whether loading should continue. The callbacks set
         * shouldAppendMore, and it is read only after syncGet returns.
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            // An empty list means nothing has been loaded yet, so loading starts from page 0.
            if(DiscoveryFragment.this.mRecommendedTeamList.size() == 0) {
                DiscoveryFragment.this.page = 0;
            }
            final int GET_RECOMMENDED_TEAM = 123;
            final int GET_MORE_RECOMMENDED_TEAM = 124;
            final int uri;
            RequestGetRecommendedTeams req = new RequestGetRecommendedTeams(PreferenceUtil.getCurrentUserId(), page);
            // A non-empty list selects the "more" request id. That request is also the only one
            // that records a browse statistic below.
            if (DiscoveryFragment.this.mRecommendedTeamList.size() > 0) {
                uri = GET_MORE_RECOMMENDED_TEAM;
            } else {
                uri = GET_RECOMMENDED_TEAM;
            }
            NetworkUtil.syncGet(uri, req.getParams(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    Gson gson = new Gson();
                    ResponseGetRecommendedTeams resp = gson.fromJson(jsonData, ResponseGetRecommendedTeams.class);
                    // A non-empty page is kept for appendCachedData and advances the page. For
                    // example, after loading page 1 the next call asks for page 2.
                    if (resp != null && resp.results != null && !resp.results.isEmpty()) {
                        mPendingTeams = resp.results;
                        if (uri == GET_MORE_RECOMMENDED_TEAM) {
                            StatisticsUtil.markBrowseRecommendPage(getActivity());
                        }
                        DiscoveryFragment.this.shouldAppendMore = true;
                        DiscoveryFragment.this.page++;

                    } else {
                        // An empty or unparsable page is read as an error reply. Codes 4002 or
                        // 1003 force a logout, 4026 shows a toast, and loading stops whatever the
                        // code.
                        ResponseToPost resp_err = gson.fromJson(new String(responseBody), ResponseToPost.class);
                        if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                            JurisdictionUtil.ForceLogOut(getActivity());
                        }

                        if (resp_err != null && resp_err.getCode() == 4026) {
                            ToastUtil.show(getActivity(), "暂无推荐的Club");
                        }

                        DiscoveryFragment.this.shouldAppendMore = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A network failure also stops loading until a successful refresh calls
                    // restartAppending.
                    DiscoveryFragment.this.shouldAppendMore = false;
                }
            });
            return DiscoveryFragment.this.shouldAppendMore;
        }

        /**
         * Appends the pending page and adds one false flag for each added team, then redraws.
         */
        @Override
        protected void appendCachedData() {
            if (mPendingTeams != null) {
                // The size before adding is kept so the number of new teams can be worked out. For
                // example, 20 existing plus 10 pending gives 30, and 10 flags are added.
                int size = DiscoveryFragment.this.mRecommendedTeamList.size();
                DiscoveryFragment.this.mRecommendedTeamList.addAll(mPendingTeams);
                // Cleared so that a call without a fresh fetch does not add the same teams twice.
                mPendingTeams = null;
                size = DiscoveryFragment.this.mRecommendedTeamList.size() - size;
                for (int i = 0; i < size; i++) {
                    DiscoveryFragment.this.mChangingList.add(false);
                }

                for (int i = 0; i < DiscoveryFragment.this.mRecommendedTeamList.size(); i++) {
                    if (DiscoveryFragment.this.mRecommendedTeamList.get(i) == null) {
                        DiscoveryFragment.this.mRecommendedTeamList.remove(i);
                        i--;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Every startActivity from this fragment, including the item clicks and the header button,
     * plays the scale-in transition on the hosting activity.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.no_anim);
    }

    /**
     * Programmatic refresh. It shows the spinner, scrolls to the top and reloads the school info
     * and page 0 of recommendations. It does nothing before onCreateView has set
     * swipeRefreshLayout.
     */
    public void refresh(){
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);

            // Selecting position 0 scrolls the grid back to its first item.
            mGridView.setSelection(0) ;
            // The reload runs only once the lists and adapter exist. Otherwise the spinner is left
            // showing.
            if (mChangingList != null && mRecommendedTeamList != null && mAdapter != null) {
                // As with pull-to-refresh, page 0 is loaded here, so the endless adapter continues
                // from page 1.
                page = 1;
                refreshSchoolInfo();
                final int GET_RECOMMENDED_TEAM = 123;
                RequestGetRecommendedTeams req = new RequestGetRecommendedTeams(PreferenceUtil.getCurrentUserId(), 0);
                NetworkUtil.asyncGet(GET_RECOMMENDED_TEAM, req.getParams(),
                        new AsyncHttpResponseHandler(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                String jsonData = new String(responseBody);
                                Gson gson = new Gson();
                                ResponseGetRecommendedTeams resp = gson.fromJson(jsonData, ResponseGetRecommendedTeams.class);
                                // Handles the reply like the pull-to-refresh handler: a present
                                // results list replaces both lists, and appending restarts when
                                // the list is non-empty.
                                if (resp != null && resp.results != null) {
                                    DiscoveryFragment.this.mRecommendedTeamList.clear();
                                    DiscoveryFragment.this.mChangingList.clear();
                                    if (resp.results.isEmpty()) {
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        for (int i = 0; i < DiscoveryFragment.this.mRecommendedTeamList.size(); i++) {
                                            if (DiscoveryFragment.this.mRecommendedTeamList.get(i) == null) {
                                                DiscoveryFragment.this.mRecommendedTeamList.remove(i);
                                                i--;
                                            }
                                        }

                                        DiscoveryFragment.this.shouldAppendMore = true;
                                        DiscoveryFragment.this.mRecommendedTeamList.addAll(resp.results);
                                        for (int i = 0; i < DiscoveryFragment.this.mRecommendedTeamList.size(); i++) {
                                            DiscoveryFragment.this.mChangingList.add(false);
                                        }
                                        for (int i = 0; i < DiscoveryFragment.this.mRecommendedTeamList.size(); i++) {
                                            if (DiscoveryFragment.this.mRecommendedTeamList.get(i) == null) {
                                                DiscoveryFragment.this.mRecommendedTeamList.remove(i);
                                                i--;
                                            }
                                        }

                                        mAdapter.notifyDataSetChanged();
                                        // Lets the endless adapter load again after an earlier
                                        // end-of-data.
                                        mAdapter.restartAppending();
                                    }
                                } else {
                                    // Error replies force a logout on codes 4002 or 1003, toast on
                                    // 4026 and empty the grid on 1, then reset the page to 0 and
                                    // stop appending.
                                    ResponseToPost resp_err = gson.fromJson(new String(responseBody), ResponseToPost.class);
                                    if (resp_err != null && (resp_err.getCode() == 4002 || resp_err.getCode() == 1003)) {
                                        JurisdictionUtil.ForceLogOut(DiscoveryFragment.this.getActivity());
                                    }

                                    if (resp_err != null && resp_err.getCode() == 4026) {
                                        ToastUtil.show(DiscoveryFragment.this.getActivity(), "暂无推荐的Club");
                                    }

                                    if(resp_err != null && resp_err.getCode() == 1) {
                                        DiscoveryFragment.this.mRecommendedTeamList.clear();
                                        DiscoveryFragment.this.mChangingList.clear();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    DiscoveryFragment.this.page = 0;
                                    DiscoveryFragment.this.shouldAppendMore = false;
                                }
                                // Unlike the pull-to-refresh handler, the spinner is stopped only
                                // after the reply has been handled.
                                DiscoveryFragment.this.swipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                DiscoveryFragment.this.swipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        }
    }
}
